/*
 * Opens or creates the local database that caches friends, with one keyless user table.
 */
package com.velmevex.carsunion.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地好友缓存数据库: 表 user, 每个登录用户(userid)的好友一行.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "carsunion.db";
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// With no primary key, duplicates are possible, so callers replace a user's rows as a
		// whole rather than appending.
		db.execSQL("CREATE TABLE IF NOT EXISTS user (id INTEGER, account TEXT, name TEXT, userid TEXT, user_head_image TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version bump drops the cache, which stays empty until friends are fetched again.
		db.execSQL("DROP TABLE IF EXISTS user");
		onCreate(db);
	}
}
