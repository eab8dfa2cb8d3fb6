/*
 * Lists the logged-in user's friends and opens a chat with the one tapped. onCreate shows the
 * friends cached in the local database first, then getMyFriends() posts the user id on a worker
 * thread. The parsed reply travels through mHandler to the main thread, where it replaces this
 * user's cache and the shown list. The parallel lists friends and friendNames are always cleared
 * and refilled together.
 */
package com.velmevex.carsunion.chat.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velmevex.carsunion.BaseActivity;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.activity.AddNewFriendsByMailListActivity;
import com.velmevex.carsunion.model.MyUser;
import com.velmevex.carsunion.sqlite.DBManager;
import com.velmevex.carsunion.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 好友互联: 我的好友列表(先显示本地缓存, 再从服务器更新), 点击好友进入聊天
 */
public class ChatMainActivity extends BaseActivity {
	private static final String GETMYFRIENDS_URL = "http://203.0.113.10:8030/wcarunionread/userfriendcs/getMyFriends";
	/**
	 * This stays empty when nobody is logged in, and that empty id is then used for both the cache
	 * lookup and the request.
	 */
	private String userid = "";
	private DBManager dbManager;
	private ListView friendListView;
	private List<MyUser> friends = new ArrayList<MyUser>();
	private List<String> friendNames = new ArrayList<String>();
	private ArrayAdapter<String> friendAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_main);
		setTitle("好友互联");
		setRightMenu("通讯录", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ChatMainActivity.this, AddNewFriendsByMailListActivity.class));
			}
		});
		if (loginResult != null) {
			userid = loginResult.getUserid();
		}
		friendListView = (ListView) findViewById(R.id.friendListView);
		friendListView.setEmptyView(findViewById(R.id.emptyTv));
		friendAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, friendNames);
		friendListView.setAdapter(friendAdapter);
		friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ChatMainActivity.this, ChatActivity.class);
				// Position indexes friends directly; this holds because showFriends builds
				// friendNames from friends in the same order.
				intent.putExtra("userId", friends.get(position).getAccount());
				intent.putExtra("chatType", 1);
				startActivity(intent);
			}
		});
		dbManager = new DBManager(this);
		showFriends(dbManager.getMyFriends(userid));
		getMyFriends();
	}

	private void showFriends(List<MyUser> list) {
		friends.clear();
		friendNames.clear();
		friends.addAll(list);
		for (MyUser user : friends) {
			friendNames.add(user.getName() + "(" + user.getAccount() + ")");
		}
		friendAdapter.notifyDataSetChanged();
	}

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply arriving after the screen began finishing is dropped, so nothing writes to
			// the database that onDestroy closes.
			if (isFinishing()) {
				return;
			}
			if (msg.obj != null) {
				// Obj is non-null only when the reply parsed into a list. A network error,
				// unparsable text or an empty body, which Gson turns into null, all show the
				// failure text instead.
				List<MyUser> list = (List<MyUser>) msg.obj;
				// The server list overwrites this userid's cached friends, so the next launch
				// starts from it.
				dbManager.updateFriendsByUserId(list, userid);
				showFriends(list);
			} else {
				showText("获取好友失败!");
			}
		}
	};

	private void getMyFriends() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<MyUser> list = null;
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("userid", userid));
					String result = HttpUtil.postRequest(GETMYFRIENDS_URL, params);
					Log.i("getMyFriends", "result:" + result);
					list = new Gson().fromJson(result, new TypeToken<List<MyUser>>() {}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// This runs on every path, so the main thread always receives either a list or
					// null.
					Message msg = new Message();
					msg.obj = list;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbManager.closeDB();
	}
}
