/*
 * Home of the scheduling feature. Each time the screen resumes it fetches the user's bound car on
 * a background thread. mHandler, on the main thread, parses the raw JSON and shows either the
 * binding with a line-up button or a prompt to bind. The same JSON text is read twice, once as the
 * company and car and once as the plant area, so one server object carries both. A confirmed
 * binding is also stored on the application as the selected company and point.
 */
package com.velmevex.carsunion.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velmevex.carsunion.BaseActivity;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.model.BindingCompany;
import com.velmevex.carsunion.model.BindingPoint;
import com.velmevex.carsunion.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 排班调度首页: 显示绑定的车辆和厂区; 已绑定可进入排队, 未绑定先去绑定
 */
public class ConcreteHomeActivity extends BaseActivity {
	private static final String GETBINDINGCAR_URL = "http://203.0.113.10:8030/wcarunionread/lovecarcs/getBindingCar";
	private MyApplication application;
	private String userid;
	private TextView bindingInfoTv;
	private Button bindingBtn, lineUpBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_concrete_home);
		setTitle("排班调度");
		application = (MyApplication) getApplication();
		if (loginResult != null) {
			userid = loginResult.getUserid();
		}
		bindingInfoTv = (TextView) findViewById(R.id.bindingInfoTv);
		bindingBtn = (Button) findViewById(R.id.bindingBtn);
		lineUpBtn = (Button) findViewById(R.id.lineUpBtn);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching in onResume rather than onCreate refreshes the display after returning from the
		// binding screen.
		getBindingCar();
	}

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dialog.dismiss();
			BindingCompany company = null;
			BindingPoint point = null;
			if (msg.obj != null) {
				try {
					// Both objects come from the same JSON string; a parse failure is caught and
					// leaves them unset.
					company = new Gson().fromJson(msg.obj.toString(), BindingCompany.class);
					point = new Gson().fromJson(msg.obj.toString(), BindingPoint.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The car counts as bound only when flag is "1".
			if (company != null && "1".equals(company.getFlag())) {
				application.setSelectCompany(company);
				application.setSelectPoint(point);
				bindingInfoTv.setText("【" + company.getPlatenum() + ";自编:" + company.getBusownercode() + "】\n"
						+ company.getCompanyname() + "\n厂区:" + (point.getPointname() == null ? "" : point.getPointname()));
				bindingBtn.setText("重新绑定");
				lineUpBtn.setVisibility(View.VISIBLE);
			} else {
				// A null message object means the request itself failed; any other response
				// without flag "1" means no car is bound yet.
				bindingInfoTv.setText(msg.obj == null ? "获取绑定车辆信息失败" : "请绑定你的车辆");
				bindingBtn.setText("绑定");
				lineUpBtn.setVisibility(View.GONE);
			}
		}
	};

	private void getBindingCar() {
		dialog.setMessage("正在获取绑定车辆信息...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = null;
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("userid", userid));
					result = HttpUtil.postRequest(GETBINDINGCAR_URL, params);
					Log.i("getBindingCar", "result:" + result);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Sent from finally so the dialog always closes; result stays null when the
					// request throws.
					Message msg = new Message();
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	public void binding(View view) {
		startActivity(new Intent(this, ConcreteCarBindingActivity.class));
	}

	/** 排队界面解除绑定后会重新打开本界面, 所以进入排队时关闭自己 */
	public void lineUp(View view) {
		startActivity(new Intent(this, ConcreteCarLineUpActivity.class));
		finish();
	}
}
