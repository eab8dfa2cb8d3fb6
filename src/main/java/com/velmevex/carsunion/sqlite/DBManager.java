/*
 * Stores each login user's friends in the SQLite table "user", tagging every row with the owning
 * userid so several logins can share one table. The constructor opens a writable database once,
 * and all methods reuse that connection until closeDB. updateFriendsByUserId replaces a user's
 * whole set, and the query methods map rows back into MyUser objects.
 */
package com.velmevex.carsunion.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.velmevex.carsunion.model.MyUser;

import java.util.ArrayList;
import java.util.List;

public class DBManager {

	private String tag = "DBManager.class";
	// 管理数据库的辅助类
	private DatabaseHelper helper;
	// 该类对象就是用来实现数据库的添加，删除，更新，查询操作的
	private SQLiteDatabase db;

	public DBManager(Context context) {
		Log.d(tag, "DBManager --> Constructor");
		helper = new DatabaseHelper(context);
		// The connection is held for the object's lifetime and cannot be used after closeDB.
		db = helper.getWritableDatabase();
		// 执行了此方法，就会去检测数据库是否存在，不存在，调用
		// DatabaseHelper的onCreate方法，存在就不调用了
	}

	/**
	 * 本地更新所有好友
	 * */
	public void updateFriendsByUserId(List<MyUser> list, String userid) {
		String table = "user";
		String whereClause = "userid=?";
		String[] whereArgs = { userid };
		// The delete commits on its own before the transaction begins, so if the inserts roll
		// back, this user is left with no rows.
		db.delete(table, whereClause, whereArgs);

		Log.d(tag, "DBManager --> updateFriendsByUserId");

		// All inserts are committed together; an exception before setTransactionSuccessful rolls
		// all of them back.
		db.beginTransaction();
		try {
			for (MyUser myUser : list) {
				ContentValues cv = new ContentValues();

				cv.put("id", myUser.getId());
				cv.put("account", myUser.getAccount());
				cv.put("name", myUser.getName());
				cv.put("userid", userid);
				cv.put("user_head_image", myUser.getUserheadimage());

				// SQLiteDatabase.insert reports a rejected row by returning -1 rather than
				// throwing, so that row is skipped without a rollback.
				db.insert(table, "id", cv);
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

	}

	/**
	 * 获取同一登录用户所有好友信息
	 */
	public List<MyUser> getMyFriends(String userid) {

		List<MyUser> result = new ArrayList<MyUser>();
		// Returns an empty list when the user has no stored friends.
		String sql = "select * from user where userid = ?";

		String[] args = { userid };
		Cursor c = db.rawQuery(sql, args);
		while (c.moveToNext()) {
			MyUser myUser = new MyUser();
			// The id is read as an integer and turned back into a string, so stored 42 comes back
			// as "42".
			myUser.setId(String.valueOf((c.getInt(c.getColumnIndex("id")))));
			myUser.setAccount(c.getString(c.getColumnIndex("account")));
			myUser.setName(c.getString(c.getColumnIndex("name")));

			myUser.setUserheadimage(c.getString(c
					.getColumnIndex("user_head_image")));

			result.add(myUser);
		}
		c.close();

		return result;
	}

	/**
	 * 根据用户ID，获取好友信息
	 * */
	public MyUser getUserById(String id, String userid) {
		String sql = "select * from user where userid = ?and id=?";
		String[] args = { userid, id };
		Cursor c = db.rawQuery(sql, args);
		// A new MyUser is returned even when no row matches, with its fields unset, so callers
		// never get null; if several rows match, the last one wins.
		MyUser myUser = new MyUser();
		while (c.moveToNext()) {
			myUser.setId(String.valueOf((c.getInt(c.getColumnIndex("id")))));
			myUser.setAccount(c.getString(c.getColumnIndex("account")));
			myUser.setName(c.getString(c.getColumnIndex("name")));
			myUser.setUserheadimage(c.getString(c
					.getColumnIndex("user_head_image")));
		}
		c.close();
		return myUser;
	}

	/**
	 * 根据账号，获取好友信息
	 * */
	public MyUser getUserByAccount(String userid, String account) {
		String sql = "select * from user where userid = ?and account=?";
		String[] args = { userid, account };
		Cursor c = db.rawQuery(sql, args);
		// Same as getUserById: no match gives an empty MyUser, and with several matches the last
		// row wins.
		MyUser myUser = new MyUser();
		while (c.moveToNext()) {
			myUser.setId(String.valueOf((c.getInt(c.getColumnIndex("id")))));
			myUser.setAccount(c.getString(c.getColumnIndex("account")));
			myUser.setName(c.getString(c.getColumnIndex("name")));
			myUser.setUserheadimage(c.getString(c.getColumnIndex("user_head_image")));
		}
		c.close();
		return myUser;
	}

	/**
	 * 关闭数据库
	 */
	public void closeDB() {
		Log.d(tag, "DBManager --> closeDB");
		db.close();
	}
}
