/*
 * Shows a one-to-one text chat with the account given as "userId" and sends messages through the
 * chat SDK. onCreate resolves the title from the local friend cache, binds an adapter to the
 * messages list, fetches the SDK conversation and registers for new-message broadcasts. Every
 * change, sent or received, goes through refresh(), which rebuilds all lines from the
 * conversation.
 */
package com.velmevex.carsunion.chat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.velmevex.carsunion.BaseActivity;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.sqlite.DBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 单聊: extra userId 是对方账号(环信用户名), chatType 1 单聊
 */
public class ChatActivity extends BaseActivity {
	private String toChatUsername;
	private String toChatName;
	private EMConversation conversation;
	private ListView messageListView;
	private EditText messageEdt;
	private List<String> messages = new ArrayList<String>();
	private ArrayAdapter<String> messageAdapter;
	private NewMessageReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		toChatUsername = getIntent().getStringExtra("userId");
		// The raw account is the fallback, so the title shows it when nobody is logged in or the
		// cache has no name.
		toChatName = toChatUsername;
		if (loginResult != null) {
			DBManager dbManager = new DBManager(this);
			String name = dbManager.getUserByAccount(loginResult.getUserid(), toChatUsername).getName();
			dbManager.closeDB();
			if (name != null && !"".equals(name)) {
				toChatName = name;
			}
		}
		setTitle(toChatName);
		messageListView = (ListView) findViewById(R.id.messageListView);
		messageEdt = (EditText) findViewById(R.id.messageEdt);
		// The adapter wraps this same list, so refresh() must change it in place and then notify;
		// assigning a new list would show nothing.
		messageAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, messages);
		messageListView.setAdapter(messageAdapter);
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		receiver = new NewMessageReceiver();
		// This registration is paired with unregisterReceiver in onDestroy.
		registerReceiver(receiver, new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction()));
		refresh();
	}

	private void refresh() {
		messages.clear();
		// Rebuilds every line on each call as "我" for own messages or the friend's name, then ": "
		// and the text.
		for (EMMessage message : conversation.getAllMessages()) {
			String text = ((TextMessageBody) message.getBody()).getMessage();
			messages.add((message.direct == EMMessage.Direct.SEND ? "我" : toChatName) + ": " + text);
		}
		messageAdapter.notifyDataSetChanged();
	}

	public void sendMessage(View view) {
		String content = messageEdt.getText().toString();
		if (content.trim().length() == 0) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		message.setReceipt(toChatUsername);
		// The message is added locally before sending, so refresh() shows it at once, even if the
		// send later fails.
		conversation.addMessage(message);
		messageEdt.setText("");
		refresh();
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String error) {
				// showText touches the UI, so it is posted through runOnUiThread in case the SDK
				// calls back on another thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showText("消息发送失败!");
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/** 收到新消息时刷新 */
	private class NewMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
}
