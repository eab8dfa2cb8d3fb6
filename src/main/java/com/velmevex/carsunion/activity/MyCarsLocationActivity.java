/*
 * Logs in to the vehicle GPS service and hands off to the map through a broadcast. Saved
 * credentials from the "config" preferences prefill the fields. companyLoginDialog sends the typed
 * account with ispersonal "0", demoAccountLogin sends a fixed demo account with "1", and the
 * "flag" extra runs one of them automatically. accountLogin posts on a background thread and
 * always messages mHandler, which checks the parsed result on the main thread. On success it
 * stores the result on the application, saves typed credentials for non-demo logins, broadcasts
 * LOGINCAR_ACTION with isDemoAccount and finishes.
 */
package com.velmevex.carsunion.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.BaseActivity;
import com.velmevex.carsunion.bean.AccountInfo;
import com.velmevex.carsunion.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * @描述	我的车辆GPS监控界面
 */
public class MyCarsLocationActivity extends BaseActivity {

	private static String LOGINCAR_ACTION = "com.velmevex.carsunion.login.car";
	
	/** 是否为示例登录 **/
	private boolean isDemoAccount = false;
	private static final String ACCOUNT_LOGIN_URL = "http://203.0.113.10:8030/wcaruniongps/gpsusercs/gpsUserLogin";
	/** 账户输入框 **/
	private EditText accountEdt;
	/** 密码输入框 **/
	private EditText pwdEdt;
	/** 等待框 **/
	private ProgressDialog dialog;
	/** 账户信息 **/
	private AccountInfo accountInfo;
	/** 应用程序 */
	private MyApplication application;
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs on the main thread. Message 1000 comes from accountLogin's finally block, so
			// the dialog is dismissed whether the request succeeded, failed or threw. A null
			// accountInfo is reported as a network or server error, and result code "1" means
			// success.
			switch (msg.what) {
			case 1000: // 登录
				if (accountInfo != null) {
					// 1:查询成功
					if ("1".equals(accountInfo.getResultcode())) {
						application.setAccountInfo(accountInfo);
						startMonitorMyCars();
						showText("登录成功!");
					} else {
						showText("账户名或密码错误!");
					}
				} else {
					showText("网络不可用或服务器出错!");
				}
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};
	/** 是否为自动登录 **/
	private boolean autoLogin = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_cars_location);
		application = (MyApplication) getApplication();
		findView();
		dialog = new ProgressDialog(this);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.setMessage("正在登录...");

		SharedPreferences sharedPre = getSharedPreferences("config", MODE_PRIVATE);
		String username = sharedPre.getString("account_mycar", "");
		String password = sharedPre.getString("password_mycar", "");
		accountEdt.setText(username);
		pwdEdt.setText(password);
		
		// With "flag" true, a logged-in app user is logged in with the prefilled saved
		// credentials, which only shows the input prompt if either is empty; otherwise the demo
		// account is used.
		autoLogin = getIntent().getBooleanExtra("flag", false);
		if(autoLogin) {
			if(application.getLoginResult() != null) { // 所在公司登录
				companyLoginDialog(null);
			} else { // 用户示例登录
				demoAccountLogin(null);
			}
		}
	}
	
	/**
	 * 查找组件
	 */
	private void findView() {
		accountEdt = (EditText) findViewById(R.id.accountEdt);
		pwdEdt = (EditText) findViewById(R.id.pwdEdt);
	}
	
	/**
	 * 所在公司登录
	 * @param view
	 */
	public void companyLoginDialog(View view) {
		String account = accountEdt.getText().toString();
		String pwd = pwdEdt.getText().toString();
		// Both fields must be non-empty; isDemoAccount is reset so the result is handled as a
		// company login.
		if (account.equals("") || pwd.equals("")) {
			Toast.makeText(this, "请输入账号和密码", Toast.LENGTH_SHORT).show();
		} else {
			isDemoAccount = false;
			dialog.show();
			accountLogin(account, pwd, "0");
		}
	}
	
	/**
	 * 示例登录
	 * @param view
	 */
	public void demoAccountLogin(View view) {
		// Marks the login as demo so startMonitorMyCars skips saving the fields' contents.
		isDemoAccount = true;
		String account = "demo_user";
		String pwd = "DEMO_PASSWORD";
		dialog.show();
		accountLogin(account, pwd, "1");
	}
	
	/**
	 * 账户登录
	 * @param account
	 * @param pwd
	 * @param ispersonal
	 */
	private void accountLogin(final String account, final String pwd, final String ispersonal) {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					/* 服务器接口参数 */
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("account", account));
					params.add(new BasicNameValuePair("password", pwd));
					params.add(new BasicNameValuePair("ispersonal", ispersonal));
					
					Log.i("accountLogin", "account:" + account + ", ispersonal:" + ispersonal);
					String result = HttpUtil.postRequest(ACCOUNT_LOGIN_URL, params);
					Log.i("accountLogin", "result:" + result);
					// The parsed JSON goes into the shared field, which the handler reads after
					// message 1000.
					accountInfo = new Gson().fromJson(result, AccountInfo.class);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mHandler.sendEmptyMessage(1000);
				}

			}
		});
		t.start();

	}
	
	/**
	 * 开始监控我的车辆GPS定位
	 */
	private void startMonitorMyCars() {
		// Reads the fields again rather than the values that were sent, so what gets saved is
		// whatever the fields hold when the success message arrives.
		String account = accountEdt.getText().toString();
		String pwd = pwdEdt.getText().toString();
		if(!isDemoAccount) {
			saveLoginInfo(account, pwd);
		}
		Intent intent = new Intent();
		intent.setAction(LOGINCAR_ACTION);
		intent.putExtra("isDemoAccount", isDemoAccount);
		// The broadcast carries isDemoAccount so the receiver can tell demo logins from company
		// logins.
		sendBroadcast(intent); // 发送广播告诉监听地图显示
		finish();
	}
	
	/**
	 * 保存账户信息
	 * @param account
	 * @param password
	 */
	private void saveLoginInfo(String account, String password) {
		SharedPreferences sharedPre = getSharedPreferences("config", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putString("account_mycar", account);
		editor.putString("password_mycar", password);
		editor.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending message 1000 so the handler does not touch the dialog after destruction;
		// the login thread itself keeps running.
		mHandler.removeCallbacksAndMessages(null);
	}

}
