/*
 * Lets the user set a new password for the account passed in the "account" intent extra. A click
 * first checks the password's length, then shows a progress dialog and posts the account and
 * password from a worker thread. The worker always sends message 1000 to the main-thread handler,
 * even when the request fails. The handler closes the dialog, parses the reply into UpdateResult
 * and closes the screen only when resultcode is "1".
 */
package com.velmevex.carsunion.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.BaseActivity;
import com.velmevex.carsunion.bean.UpdateResult;
import com.velmevex.carsunion.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class UpdatePwdActivity extends BaseActivity {
	/**
	 * Takes the form fields "account" and "password" in a POST request.
	 */
	private static final String UPDATEPWD_URL = "http://203.0.113.10:8030/wcarunion/usercs/updatePassword";

	/**
	 * Read once in onCreate and sent unchanged; it is null if the extra was not supplied.
	 */
	private String account;
	private EditText pwdEdt;
	/**
	 * Created in onCreate, shown before each submit and dismissed only by the handler on message
	 * 1000.
	 */
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_pwd_act);
		account = getIntent().getStringExtra("account");

		pwdEdt = (EditText) findViewById(R.id.pwdEdt);

		dialog = new ProgressDialog(this);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.setMessage("正在提交...");
	}

	/**
	 * The View argument is the clicked view and is not read. Input is not trimmed, so spaces
	 * count: "abc12" (5 chars) is rejected and "abc123" (6) is submitted.
	 */
	public void updateSetPwd(View view) {
		String pwd = pwdEdt.getText().toString();
		if (pwd.length() < 6) {
			showText("密码长度不能少于6位!");
		} else {
			dialog.show();
			submitUpdateSetPwd(account, pwd);
		}
	}

	private void submitUpdateSetPwd(final String account, final String pwd) {
		// The network call runs off the main thread. result stays null if postRequest throws.
		Thread t = new Thread(new Runnable() {
			String result = null;

			@Override
			public void run() {
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					BasicNameValuePair account_pair = new BasicNameValuePair(
							"account", account);
					BasicNameValuePair pwd_pair = new BasicNameValuePair(
							"password", pwd);
					params.add(account_pair);
					params.add(pwd_pair);
					Log.i("submitUpdateSetPwd", "account:" + account);
					result = HttpUtil.postRequest(UPDATEPWD_URL, params);
					Log.i("submitUpdateSetPwd", "result:" + result);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs in finally so the handler gets 1000 on success or failure; a null obj
					// means no reply.
					Message msg = new Message();
					msg.what = 1000;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			}
		});
		t.start();
	}

	/**
	 * The no-argument Handler binds to the looper of the creating thread, here the main thread, so
	 * UI calls below are allowed.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				dialog.dismiss();
				String result = null;
				if (msg.obj != null) {
					result = msg.obj.toString();
				}
				if (result != null) {
					UpdateResult updateResult = new Gson().fromJson(result,
							UpdateResult.class);
					// Only resultcode "1" counts as success. Any other code, or a body that parses
					// to null, shows the failure text and keeps the screen open.
					if (updateResult != null
							&& "1".equals(updateResult.getResultcode())) {
						// 设置新密码成功
						showText("密码设置成功,请登录!");
						finish();

					} else {
						showText("密码设置失败,请稍后再试！");
					}
				} else {
					showText("密码设置失败,请稍后再试！");
				}
				break;

			default:
				break;
			}
		}

	};

}
