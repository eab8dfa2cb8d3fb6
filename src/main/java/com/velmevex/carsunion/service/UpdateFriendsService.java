/*
 * Syncs the logged-in user's friend list once per start command and then stops the service. A
 * worker thread reads userid from the "config" preferences, posts it to the server and parses the
 * JSON array into MyUser objects. It replaces that user's rows through the DBManager opened in
 * onCreate and rebuilds the application's account-keyed friend map. Every path ends by sending
 * message 1000 to mHandler, which calls stopSelf.
 */
package com.velmevex.carsunion.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.model.MyUser;
import com.velmevex.carsunion.sqlite.DBManager;
import com.velmevex.carsunion.utils.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class UpdateFriendsService extends Service {
	/*
	 * 获取用户的所有好友
	 */
	private static final String GETMYFRIENDS_URL = "http://203.0.113.10:8030/wcarunionread/userfriendcs/getMyFriends";

	private MyApplication application;

	private String tag = "UpdateFriendsService.class";

	/**
	 * Created in onCreate, which opens a writable database right away; it is then shared by every
	 * fetch thread.
	 */
	private DBManager dbManager = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(tag, "onCreate()");
		application = (MyApplication) getApplication();
		dbManager = new DBManager(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(tag, "onStartCommand()");
		// Each start command launches its own fetch thread, so overlapping starts run in parallel
		// and each one stops the service when it finishes.
		getUserFriends();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 获取用户的所有好友
	 * */
	private void getUserFriends() {
		Thread t = new Thread(new Runnable() {
			String result = null;

			@Override
			public void run() {
				try {
					SharedPreferences sharedPre = getSharedPreferences(
							"config", MODE_PRIVATE);
					String userid = sharedPre.getString("userid", "");

					// A missing key reads as "", meaning no one is logged in; returning here still
					// reaches finally, so the service stops.
					if ("".equals(userid)) {
						return;
					}
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					BasicNameValuePair userid_pair = new BasicNameValuePair(
							"userid", userid);

					params.add(userid_pair);
					Log.i("getMyFriends", "params:" + params);

					result = HttpUtil.postRequest(GETMYFRIENDS_URL, params);
					Log.i("getMyFriends", "result:" + result);

					// An empty or null response skips parsing and leaves both the database and the
					// application map unchanged.
					if (result == null || "".equals(result)) {
						// 信息有误
						return;
					}
					// 解析返回信息
					Gson gson = new Gson();
					// The TypeToken keeps the generic List<MyUser> type, so Gson builds MyUser
					// elements rather than plain maps.
					List<MyUser> list = gson.fromJson(result,
							new TypeToken<List<MyUser>>() {
							}.getType());

					if (list != null) {
						// 更新所有好友
						dbManager.updateFriendsByUserId(list, userid);
						// 更新application
						HashMap<String, MyUser> hashMap = new HashMap<>();
						for (MyUser myUser : list) {
							// Keyed by account; if two friends share an account, the later one in
							// the list wins.
							hashMap.put(myUser.getAccount(), myUser);
						}
						application.setMyUsers(hashMap);
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs on every path, including the early returns and exceptions, so the
					// service always stops, with stopSelf called on the handler's thread.
					mHandler.sendEmptyMessage(1000);
				}
			}
		});
		t.start();
	}

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				// 关闭此service
				stopSelf();
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(tag, "onDestroy()");
	}

}
