/*
 * Shows the item passed in the "sate" intent extra and lets the user pick a term and invoice
 * options, which the listeners store as string codes. When the user places the order, the form is
 * posted as name/value pairs on a background thread. A Handler on the UI thread receives the
 * parsed result under message code 100. On success it opens SateOrderPayActivity with the returned
 * id and closes this screen; otherwise it only shows a failure message.
 */
package com.velmevex.carsunion.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.BaseActivity;
import com.velmevex.carsunion.model.Sate;
import com.velmevex.carsunion.bean.UpdateResult;
import com.velmevex.carsunion.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/***
 * 预订
 * 
 */
public class SateOrderPlaceActivity extends BaseActivity {

	/**
	 * Endpoint that receives the order form as POST parameters through HttpUtil.postRequest.
	 */
	private static String SATEORDERPLACE_URL = "http://203.0.113.1:8030/wcarunionschedule/"
			+ "pointordercs/addPointorder";
	private TextView qy_name_tv, gd_name_tv, price_tv, price_hz_tv;
	private CheckBox fp_cbx;
	private RadioGroup zfbz_rdg, fp_rdg;
	private LinearLayout fp_layout;
	private EditText billaddressEdt, linktelEdt, linkmanEdt, billtitleEdt;
	
	/**
	 * Read in onCreate from the Serializable "sate" extra; its names fill the header and its pid
	 * is sent as the order's "pid".
	 */
	private Sate sate = null;
	private MyApplication application;
	
	/**
	 * Form codes that the listeners change and orderPay sends; these defaults equal what the first
	 * term button, an unchecked invoice box and the fp_dw_btn choice set, so an untouched form
	 * sends "1", "0", "1".
	 */
	private String traid = "1", isbill = "0", billtype = "1";
	private String userid ="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sate_order_place);
		// Must run before setInfo and setRdg, because both dereference the view fields it assigns.
		findView();
		sate = (Sate) getIntent().getExtras().getSerializable("sate");
		setInfo(sate);
		setRdg();
		application = (MyApplication) getApplication();
		// Sent as the "userid" parameter of every order placed from this screen.
		userid = application.getLoginResult().getUserid();
	}

	private void findView() {
		qy_name_tv = (TextView) findViewById(R.id.qy_name_tv);
		gd_name_tv = (TextView) findViewById(R.id.gd_name_tv);
		price_tv = (TextView) findViewById(R.id.price_tv);
		price_hz_tv = (TextView) findViewById(R.id.price_hz_tv);
		fp_cbx = (CheckBox) findViewById(R.id.fp_cbx);
		zfbz_rdg = (RadioGroup) findViewById(R.id.zfbz_rdg);
		fp_rdg = (RadioGroup) findViewById(R.id.fp_rdg);
		fp_layout = (LinearLayout) findViewById(R.id.fp_layout);
		billaddressEdt = (EditText) findViewById(R.id.billaddressEdt);
		linktelEdt = (EditText) findViewById(R.id.linktelEdt);
		linkmanEdt = (EditText) findViewById(R.id.linkmanEdt);
		billtitleEdt = (EditText) findViewById(R.id.billtitleEdt);
	}

	private void setInfo(Sate sate) {
		qy_name_tv.setText(sate.getCusername());
		gd_name_tv.setText(sate.getPointname());
	}

	private void setRdg() {
		// Each term button sets both price labels and traid to "1", "2" or "3"; any other id
		// leaves traid as it was.
		zfbz_rdg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.zf_3000_btn:
					price_tv.setText("一年期");
					price_hz_tv.setText("面议");
					traid = "1";
					break;
				case R.id.zf_5000_btn:
					price_tv.setText("二年期");
					price_hz_tv.setText("面议");
					traid = "2";
					break;
				case R.id.zf_6500_btn:
					price_tv.setText("三年期");
					price_hz_tv.setText("面议");
					traid = "3";
					break;
				default:
					break;
				}
			}
		});
		
		// Toggles the invoice section and isbill between "1" and "0"; the invoice text fields are
		// still read and sent when the section is hidden.
		fp_cbx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (fp_cbx.isChecked()) {
					fp_rdg.setVisibility(View.VISIBLE);
					fp_layout.setVisibility(View.VISIBLE);
					isbill = "1";
				} else {
					fp_rdg.setVisibility(View.GONE);
					fp_layout.setVisibility(View.GONE);
					isbill = "0";
				}
			}
		});
		
		// fp_gr_btn maps to billtype "2" and fp_dw_btn to "1".
		fp_rdg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.fp_gr_btn:
					billtype = "2";
					break;
				case R.id.fp_dw_btn:
					billtype = "1";
					break;
				default:
					break;
				}
			}
		});
	}

	public void orderPay(View view) {
		dialog.setMessage("正在提交...");
		dialog.show();
		
		// The EditText values are captured here on the UI thread; traid, isbill and billtype are
		// instead read by the worker when it runs.
		final String billtitle = billtitleEdt.getText().toString();
		final String linkman = linkmanEdt.getText().toString();
		final String linktel = linktelEdt.getText().toString();
		final String billaddress = billaddressEdt.getText().toString();
		
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				UpdateResult result = null;
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("pid", sate.getPid()+""));
					params.add(new BasicNameValuePair("userid", userid));
					params.add(new BasicNameValuePair("traid", traid));
					params.add(new BasicNameValuePair("isbill", isbill));
					params.add(new BasicNameValuePair("billtype", billtype));
					params.add(new BasicNameValuePair("billtitle", billtitle));
					params.add(new BasicNameValuePair("linkman", linkman));
					params.add(new BasicNameValuePair("linktel", linktel));
					params.add(new BasicNameValuePair("billaddress", billaddress));
					Log.i("SateOrderPlace", "params:" + params);
					String res = HttpUtil.postRequest(SATEORDERPLACE_URL, params);
					Log.i("SateOrderPlace", "result:" + res);
					// A null response leaves result null, and a Gson parse error is caught below,
					// so both cases reach the handler as a failure.
					if (res != null) {
						result = new Gson()
								.fromJson(res, UpdateResult.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs on every path, so the progress dialog is always dismissed; a null obj
					// stands for a failed request.
					Message msg = new Message();
					msg.what = 100;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			}
		});
		t.start();
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs where
	 * the dialog and showText may be used.
	 */
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				dialog.dismiss();
				UpdateResult updateResult = null;
				if (msg.obj != null) {
					updateResult = (UpdateResult) msg.obj;
				}
				// Success requires a parsed result whose resultcode is exactly "1"; finish() then
				// removes this form so Back does not return to it.
				if (null != updateResult&& "1".equals(updateResult.getResultcode())) {
					showText("下单成功!");
					Intent intent = new Intent();
					intent.setClass(SateOrderPlaceActivity.this,SateOrderPayActivity.class);
					intent.putExtra("id", updateResult.getId());
					startActivity(intent);
					finish();
				} else {
					showText("下单失败!");
				}
				break;
			default:
				break;
			}
		}
	};
}
