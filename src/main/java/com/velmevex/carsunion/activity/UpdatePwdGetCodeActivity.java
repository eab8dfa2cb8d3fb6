/*
 * Verifies a phone number by SMS before a password change. The send button validates the number,
 * and sendMsgByPhone posts it from a worker thread. The reply comes back as message 1001; on
 * resultcode "1" the returned code is stored in md5code and a 60-second countdown starts through
 * self-reposted 1002 messages. updatePwd hashes the typed code with MD5Util, compares it with
 * md5code and on a match opens UpdatePwdActivity with the account. The fields account, md5code and
 * countdown are shared between the click handlers and the handler.
 */
package com.velmevex.carsunion.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.BaseActivity;
import com.velmevex.carsunion.bean.UpdateResult;
import com.velmevex.carsunion.utils.HttpUtil;
import com.velmevex.carsunion.utils.MD5Util;
import com.velmevex.carsunion.utils.Validation;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class UpdatePwdGetCodeActivity extends BaseActivity {
	/**
	 * Takes a single form field, "phonenumber".
	 */
	private static final String SENDMSG_URL = "http://203.0.113.10:8030/wcarunionread/usercs/getUserSms";

	private EditText accountEdt;

	private Button codeBtn;
	private EditText codeEdt;

	/**
	 * Starts as the intent extra, then is overwritten with the edit text on every send click.
	 * updatePwd forwards it, so the next screen gets the number last used to request a code.
	 */
	private String account;

	/**
	 * Stays null until a send succeeds; while it is null, updatePwd rejects every input.
	 */
	private String md5code = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_pwd_get_code);
		accountEdt = (EditText) findViewById(R.id.accountEdt);
		account = getIntent().getStringExtra("account");
		accountEdt.setText(account);
		// Puts the cursor after the prefilled number. This requires the "account" extra to be
		// present, because length() is called on it.
		accountEdt.setSelection(account.length());
		codeEdt = (EditText) findViewById(R.id.codeEdt);

		codeBtn = (Button) findViewById(R.id.getCodeBtn);
		codeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				account = accountEdt.getText().toString();
				if (!Validation.isMobileNO(account)) {
					showText("请输入正确的手机号码!");
				} else {
					sendMsgByPhone(account);
				}
			}
		});
	}

	public void updatePwd(View view) {
		String code = codeEdt.getText().toString();
		// The typed code is hashed and compared with the stored value. On a match, this screen is
		// replaced by the password screen.
		if (md5code != null && md5code.equals(MD5Util.md5(code))) {
			Intent intent = new Intent();
			intent.putExtra("account", account);
			intent.setClass(this, UpdatePwdActivity.class);
			startActivity(intent);
			finish();

		} else {
			showText("验证码错误,请重新输入!");
		}
	}

	/**
	 * Seconds left before the button can send again. Each 1002 tick decrements it, and it is reset
	 * to 60 when it reaches 0.
	 */
	private int countdown = 60;

	private void sendMsgByPhone(final String account) {
		// Disabling at once keeps repeated taps from starting parallel requests. The button is
		// re-enabled on failure or when the countdown ends.
		codeBtn.setEnabled(false);
		codeBtn.setText("正在发送...");

		Thread t = new Thread(new Runnable() {
			String result;

			@Override
			public void run() {
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					BasicNameValuePair account_pair = new BasicNameValuePair(
							"phonenumber", account);
					params.add(account_pair);
					Log.i("sendMsgByPhone", "params:" + params);
					result = HttpUtil.postRequest(SENDMSG_URL, params);
					Log.i("sendMsgByPhone", "result:" + result);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Sent from finally, so 1001 always arrives; obj is null when the request
					// threw.
					Message msg = new Message();
					msg.what = 1001;
					msg.obj = result;
					mHandler.sendMessage(msg);

				}
			}
		});
		t.start();

	}

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1001:
				String result = (String) msg.obj;
				if (result != null) {
					UpdateResult updateResult = null;
					try {
						// Catching JsonSyntaxException makes a malformed body fall through to the
						// failure branch with updateResult still null.
						updateResult = new Gson().fromJson(result, UpdateResult.class);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					if (updateResult != null
							&& "1".equals(updateResult.getResultcode())) {
						showText("发送验证码成功!请注意查收!");
						md5code = updateResult.getCode();
						// The first tick is sent immediately, so the label changes at once.
						mHandler.sendEmptyMessage(1002);
					} else {
						showText("发送验证码失败");
						codeBtn.setEnabled(true);
						codeBtn.setText("发送验证码");
					}
				} else {
					showText("发送验证码失败");
					codeBtn.setEnabled(true);
					codeBtn.setText("发送验证码");
				}
				break;
			case 1002:
				// Trace: the first tick shows "60秒…", sets 59 and reposts after 1000 ms. The tick
				// showing "1秒…" sets 0, and the next tick re-enables the button and restores 60.
				// That makes 60 labels over about a minute.
				if (countdown > 0) {
					codeBtn.setEnabled(false);
					codeBtn.setText(countdown + "秒后重新发送");
					countdown--;
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mHandler.sendEmptyMessage(1002);
						}
					}, 1000);
				} else {
					codeBtn.setEnabled(true);
					codeBtn.setText("发送验证码");
					countdown = 60;
				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any 1001 or 1002 messages still queued for this handler.
		mHandler.removeMessages(1001);
		mHandler.removeMessages(1002);
	}
}
