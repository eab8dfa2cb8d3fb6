/*
 * Runs a two-step phone sign-up. The first step sends an SMS code to the number and records the
 * returned code value and that number. `submit` then checks the typed code locally and, on a
 * match, swaps the first-step layout for the second. The second step posts name, password,
 * invitation code and spinner choice to the server. Both requests run on plain background threads,
 * and each always ends by posting a message to `mHandler`. `mHandler` works on the main thread,
 * which owns all UI state and the shared fields `countdown`, `md5code` and `codeAccount`.
 */
package com.velmevex.carsunion.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.BaseActivity;
import com.velmevex.carsunion.bean.AddUserResult;
import com.velmevex.carsunion.bean.UpdateResult;
import com.velmevex.carsunion.utils.HttpUtil;
import com.velmevex.carsunion.utils.MD5Util;
import com.velmevex.carsunion.utils.Validation;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/***
 * 用户注册
 *
 */
public class UserRegisterActivity extends BaseActivity implements View.OnClickListener {
	
	private EditText accountEdt;
	private EditText pwdEdt;
	private EditText codeEdt;
	private EditText nameEdt;
	private Spinner cation_spn;
	private EditText invitation_code_edt;
	private Button codeBtn;
	private Button registerBtn;
	private LinearLayout regFirstStepLayout;
	private LinearLayout regSecondSteptLayout;
	private ProgressDialog dialog;
	/**
	 * Seconds left before another code can be requested. Each 1002 tick lowers it by one, and it
	 * is reset to 120 once it reaches 0.
	 */
	private int countdown = 120;
	private static final String USERREGISTERURL = "http://203.0.113.10:8030/wcarunion/usercs/addUser";// 添加用户
	private static final String SENDMSG_URL = "http://203.0.113.10:8030/wcarunionread/usercs/getUserSms";// 发短信
	/**
	 * Value from the last successful SMS reply. It stays null until a send succeeds, and `submit`
	 * compares it with the MD5 of the typed code.
	 */
	private String md5code = null;
	/**
	 * Number the last successful code was sent to. If the number field is edited after sending,
	 * verification fails because `submit` requires an exact match.
	 */
	private String codeAccount = null;
	
	/**
	 * Created on the main thread during construction, so it uses the main looper. Background
	 * threads can therefore hand results here and touch views safely.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:// 注册返回
				// Dismissed before parsing so the spinner closes on every outcome, including a
				// null body.
				dialog.dismiss();
				if (msg.obj != null) {
					final String result = (String) msg.obj;
					Gson gson = new Gson();
					AddUserResult addUserResult = gson.fromJson(result, AddUserResult.class);
					// Result code "1" means success and closes the screen, and "2" means the
					// account already exists. Any other code, or an unparsed reply, falls through
					// to the generic failure text.
					if (addUserResult != null && "1".equals(addUserResult.getResultcode())) {
						showText("恭喜你,注册成功!");
						UserRegisterActivity.this.finish();
					} else if (addUserResult != null && "2".equals(addUserResult.getResultcode())) {
						showText("账号已注册,请登录!");
					} else {
						showText("注册失败 ,稍后再试!");
					}
				} else {
					showText("注册失败 ,稍后再试!");
				}
				break;
			case 1001:// 发短信返回
				final String updateJson = (String) msg.obj;
				if (updateJson != null) {
					UpdateResult updateResult = new Gson().fromJson(updateJson,
							UpdateResult.class);
					if (updateResult != null
							&& "1".equals(updateResult.getResultcode())) {
						showText("发送验证码成功!请注意查收!");
						// The code is stored before the first countdown tick is queued. The number
						// is read from the message bundle, so it is the one the request used, not
						// whatever the field holds now.
						md5code = updateResult.getCode();
						mHandler.sendEmptyMessage(1002);
						codeAccount = msg.getData().getString("account");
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
			case 1002:// 验证码时间变计时器
				// Each tick shows the remaining seconds and queues the next tick 1000 ms later.
				// Starting from 120, the ticks show 120 down to 1, and the next tick (countdown 0)
				// re-enables the button and restores 120.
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
					countdown = 120;
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_register);
		findView();
		// 初始化用户注册的dialog
		this.dialog = new ProgressDialog(this);
		dialog.setIndeterminate(true);
		// Cancelable, so Back can hide the spinner, but the request thread keeps running and its
		// reply is still handled.
		dialog.setCancelable(true);
			
	}
	
	/**
	 * Must run before any click arrives, because both buttons route to `onClick` here.
	 */
	private void findView() {
		this.accountEdt = (EditText) findViewById(R.id.account_edt);
		this.pwdEdt = (EditText) findViewById(R.id.pwd_edt);
		this.codeEdt = (EditText) findViewById(R.id.code_edt);
		this.codeBtn = (Button) findViewById(R.id.code_btn);
		this.registerBtn = (Button) findViewById(R.id.register_btn);
		this.codeBtn.setOnClickListener(this);
		this.registerBtn.setOnClickListener(this);
		this.nameEdt = (EditText) findViewById(R.id.name_edt);
		this.invitation_code_edt = (EditText) findViewById(R.id.invitation_code_edt);
		this.cation_spn = (Spinner) findViewById(R.id.cation_spn);
		this.regFirstStepLayout = (LinearLayout) findViewById(R.id.regFirstStepLayout);
		this.regSecondSteptLayout = (LinearLayout) findViewById(R.id.regSecondSteptLayout);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 发验证码
		case R.id.code_btn:
			String phoneNum = this.accountEdt.getText().toString().trim();
			// Validation of the number happens inside `sendMsgByPhone`.
			sendMsgByPhone(phoneNum);
			break;
		// 注册
		case R.id.register_btn:
			// Only the password is checked here, because the account was already validated in
			// `submit` before this layout became visible. Name and invitation code are sent as
			// typed, even when empty.
			String name = this.nameEdt.getText().toString().trim();
			String account = this.accountEdt.getText().toString().trim();
			String pwd = this.pwdEdt.getText().toString().trim();
			
			if (pwd.equals("")) {
				showText("请输入密码!");
				return;
			}
			// Length is measured after trimming. For example, "12345" or " 12345 " is rejected.
			if (pwd.length() < 6) {
				showText("密码长度不能少于6位!");
				return;
			}
			
			String invitationCode = this.invitation_code_edt.getText().toString().trim();
			
			// Spinner positions start at zero but the sent value starts at one, so the first item
			// sends "1".
			String ifcation = (this.cation_spn.getSelectedItemPosition() + 1)+"";
			
			submitRegister(account, pwd, name, invitationCode, ifcation);
			
			break;
		}
	}

	// 点击下一步
	public void submit(View view){
		// Works as the gate between the two steps, using only local checks with no network call.
		String account = this.accountEdt.getText().toString().trim();
		String code = this.codeEdt.getText().toString().trim();
		if (!Validation.isMobileNO(account)) {
			showText("请输入正确的手机号码!");
			return;
		}
		if (code.equals("")) {
			showText("请输入验证码!");
			return;
		}
		//验证验证码
		if(this.md5code != null && account.equals(this.codeAccount) && this.md5code.equals(MD5Util.md5(code))){
			this.regFirstStepLayout.setVisibility(View.GONE);
			this.regSecondSteptLayout.setVisibility(View.VISIBLE);
		}else{
			showText("验证码错误,请重新输入!");
		}
	}
	
	// 注册
	private void submitRegister(final String account, final String pwd, final String name, final String invitationCode, final String ifcation) {
		dialog.setMessage("正在注册...");
		dialog.show();
		Thread t = new Thread(new Runnable() {
			// Stays null if `postRequest` throws, so the handler takes its failure branch.
			String result;
			@Override
			public void run() {
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					BasicNameValuePair account_pair = new BasicNameValuePair(
							"account", account);
					BasicNameValuePair pwd_pair = new BasicNameValuePair(
							"password", pwd);
					BasicNameValuePair name_pair = new BasicNameValuePair(
							"name", name);
					BasicNameValuePair invicode_pair = new BasicNameValuePair(
							"invicode", invitationCode);
					BasicNameValuePair ifcation_pair = new BasicNameValuePair(
							"ifcation", ifcation);
					
					params.add(account_pair);
					params.add(pwd_pair);
					params.add(name_pair);
					params.add(invicode_pair);
					params.add(ifcation_pair);
					
					
					// 不记录密码
					Log.i("params", "account:" + account);
					result = HttpUtil.postRequest(USERREGISTERURL, params);
					Log.i("submitRegister", "result:" + result);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Sending from `finally` guarantees exactly one 1000 message per attempt, so
					// the progress dialog is always dismissed.
					Message msg = new Message();
					msg.what = 1000;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			}
		});
		t.start();
	}
	
	// 发短信
	private void sendMsgByPhone(final String account) {	
		// An invalid number returns before the button is disabled, so no countdown or request
		// starts.
		if (!Validation.isMobileNO(account)) {
			showText("请输入正确的手机号码!");
			return;
		}
		// Disabled before the thread starts, so repeated taps cannot send duplicate requests while
		// one is in flight.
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
					Message msg = new Message();
					msg.what = 1001;
					msg.obj = result;
					// Carries the requested number to the handler, which stores it as
					// `codeAccount` only on success.
					msg.getData().putString("account", account);
					mHandler.sendMessage(msg);
				}
			}

		});
		t.start();
	}
}
