/*
 * Shows the scheduled orders for a chosen date, fetched from a server, after making sure the user
 * has a schedule login. onCreate builds the list and the date field, then either opens a modal
 * login dialog (when the stored cuserid is "0") or loads the list at once. Both network calls run
 * on a new thread and post their result to mHandler: code 1000 for login, 100 for the list. A
 * successful login stores the returned id in the shared LoginResult and in cuserid, saves the
 * credentials to preferences and then loads the list. Tapping a row opens the order detail for
 * that row's scheid.
 */
package com.velmevex.carsunion.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.adapter.OrderListAdp;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.BaseActivity;
import com.velmevex.carsunion.bean.LoginResult;
import com.velmevex.carsunion.bean.OrderSche;
import com.velmevex.carsunion.model.SchUserLoginResult;
import com.velmevex.carsunion.utils.HttpUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class OrderReceivedListActivity extends BaseActivity {
	private static final String GETSCHEORDERLISTURL = "http://203.0.113.10:8030"
			+ "/wcarunionschedule/scheduleordercs/getScheOrderList";
	private static String SCHUSERLOGINURL =  "http://203.0.113.10:8030"+"/wcarunionschedule/scheduleusercs/schUserLogin";
	private ListView sate_work_list_view;
	private List<OrderSche> orderSches;
	private OrderListAdp orderListAdp;
	private MyApplication application;
	private LoginResult loginResult;
	private EditText startTimeEdt;
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * account and pwd are captured when the login button is pressed, and read again in the handler
	 * so they are saved only after the server accepts them.
	 */
	String account;
	String pwd;
	/**
	 * cuserid is sent as the cuserid parameter of the list request; in onCreate, "0" means no
	 * schedule login has been made yet.
	 */
	String cuserid;
	AlertDialog alertDialog;
	/**
	 * Built without a Looper argument, so it binds to the thread that creates the activity, the
	 * main thread; worker-thread results are handled here, where touching views is allowed.
	 */
	private final Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// This is the list result. Clearing before adding means the list always shows only the
			// latest query, and a null or empty result leaves it empty with a toast.
			case 100:
				dialog.dismiss();
				// orderSches is the very list the adapter was given, so it is changed in place
				// rather than replaced, and notifyDataSetChanged then redraws it.
				orderSches.clear();
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					List<OrderSche> sateWorks = (List<OrderSche>) msg.obj;
					if (sateWorks != null && sateWorks.size() > 0) {
						orderSches.addAll(sateWorks);
					} else {
						showText("暂无订单信息");
					}
				} else {
					showText("暂无订单信息");
				}

				orderListAdp.notifyDataSetChanged();

				break;
			// This is the login result; resultcode "1" means success. Any other code, or null
			// (from a failed request or unparsable JSON), shows a message and reopens the login
			// dialog for another try.
			case 1000:
				if (msg.obj != null) {
					SchUserLoginResult schUserLoginResult = (SchUserLoginResult) msg.obj;
					if ("1".equals(schUserLoginResult.getResultcode())) {
						application.getLoginResult().setCuserid(schUserLoginResult.getId());
						cuserid = application.getLoginResult().getCuserid();
						// Saving only here keeps the preferences holding the last credentials the
						// server accepted.
						saveLoginInfo(account, pwd);
						getOrderMimeList();
					} else {
						showText(schUserLoginResult.getMsg() + "");
						alertDialog.show();
					}

				} else {
					showText("登录出错,稍后再试!");
					alertDialog.show();
				}
				break;
			}
		};
	};

	@Override
	public void showText(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_received_list_act);
		application = (MyApplication) getApplication();
		loginResult = application.getLoginResult();
		sate_work_list_view = (ListView) findViewById(R.id.sate_work_list_view);
		orderSches = new ArrayList<OrderSche>();
		orderListAdp = new OrderListAdp(this, orderSches);

		sate_work_list_view.setAdapter(orderListAdp);

		/** 获取当前时间 **/
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		startTimeEdt = (EditText) findViewById(R.id.startTimeEdt);
		startTimeEdt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new DatePickerDialog(OrderReceivedListActivity.this, mDateSetListener, mYear, mMonth, mDay).show();
			}
		});
		// Calendar months are zero-based, hence the +1, and nothing is zero-padded: a month index
		// of 2 with day 5 gives the text year-3-5.
		startTimeEdt.setText(mYear + "-" + (mMonth + 1) + "-" + mDay);
		cuserid = loginResult.getCuserid();
		// The dialog is always built, even when it is not shown now, because the handler and
		// guanlian show it later.
		showLoginDialog();
		if ("0".equals(cuserid)) {
			alertDialog.show();
		} else {
			getOrderMimeList();
		}
		sate_work_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(OrderReceivedListActivity.this, OrderReceivedActivity.class);
				// Concatenating with "" turns the scheid value into the string extra that the
				// detail screen receives.
				i.putExtra("scheid", orderSches.get(position).getScheid() + "");
				startActivity(i);
			}
		});

	}

	/*
	 * 弹出对话框的步骤： 1.创建alertDialog的builder. 2.要给builder设置属性, 对话框的内容,样式,按钮 3.通过builder
	 * 创建一个对话框
	 */
	private void showLoginDialog() {

		// The dialog is built but not shown. Its fields are prefilled from the "config"
		// preferences under the same keys that saveLoginInfo writes.
		LayoutInflater factory = LayoutInflater.from(OrderReceivedListActivity.this);

		final View textEntryView = factory.inflate(R.layout.activity_order_relevance, null);
		final EditText accountEdt = (EditText) textEntryView.findViewById(R.id.accountEdt);
		final EditText pwdEdt = (EditText) textEntryView.findViewById(R.id.pwdEdt);
		SharedPreferences sharedPre = getSharedPreferences("config", Context.MODE_PRIVATE);
		String username = sharedPre.getString("account_mycar", "");
		String password = sharedPre.getString("password_mycar", "");
		accountEdt.setText(username);
		pwdEdt.setText(password);
		// With setCancelable(false) the back key cannot dismiss it; only Login, or Cancel (which
		// finishes the activity), closes it.
		alertDialog = new AlertDialog.Builder(OrderReceivedListActivity.this).setIconAttribute(android.R.attr.alertDialogIcon).setTitle("订单管理登录").setView(textEntryView).setCancelable(false)
				.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						account = accountEdt.getText().toString().trim();
						pwd = pwdEdt.getText().toString().trim();

						// A request is sent only when both trimmed fields are non-empty.
						if ("".equals(accountEdt.getText().toString().trim()) || "".equals(pwdEdt.getText().toString().trim())) {
							showText("请输入账号和密码!");
						} else {
							schUserLogin(accountEdt.getText().toString().trim(), pwdEdt.getText().toString().trim());
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).create();

	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// The picked date is kept so the next picker opens on it; the list is not reloaded
			// until search or onRestart runs.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			startTimeEdt.setText(mYear + "-" + (mMonth + 1) + "-" + mDay);
		}
	};

	/**
	 * Sends the typed account and password with ifcation and userid from the app's LoginResult.
	 * The finally block always posts message 1000, carrying null on any failure, so the handler
	 * always gets an answer.
	 */
	private void schUserLogin(final String username, final String password) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				SchUserLoginResult schUserLoginResult = null;
				try {

					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("saccount", username));
					params.add(new BasicNameValuePair("spassword", password));
					params.add(new BasicNameValuePair("ifcation", loginResult.getIfcation()));
					params.add(new BasicNameValuePair("userid", loginResult.getUserid()));
					Log.i("schUserLogin", "saccount:" + username);
					String result = HttpUtil.postRequest(SCHUSERLOGINURL, params);
					Log.i("schUserLogin", "result:" + result);
					if (result != null) {
						Gson gson = new Gson();
						schUserLoginResult = gson.fromJson(result, SchUserLoginResult.class);
					}

				} catch (Exception e) {
				} finally {
					Message msg = new Message();
					msg.what = 1000;
					msg.obj = schUserLoginResult;
					mHandler.sendMessage(msg);
				}
			}
		});
		t.start();
	}

	private void saveLoginInfo(String account, String password) {
		SharedPreferences sharedPre = getSharedPreferences("config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putString("account_mycar", account);
		editor.putString("password_mycar", password);
		editor.commit();
	}

	// 订单列表
	private void getOrderMimeList() {
		// This progress dialog is dismissed only in handler case 100, which the finally block
		// below always sends.
		dialog.setMessage("正在查询...");
		dialog.show();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				List<OrderSche> works = null;
				try {

					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("userid", loginResult.getUserid()));
					params.add(new BasicNameValuePair("cuserid", cuserid));
					params.add(new BasicNameValuePair("ifcation", loginResult.getIfcation()));
					// Requests the first page of up to 100 orders; no later pages are fetched.
					params.add(new BasicNameValuePair("skipcount", 0 + ""));
					params.add(new BasicNameValuePair("pagesize", "100"));
					// usetime is sent only when the date field has text, in the year-month-day
					// form the picker writes.
					if (!startTimeEdt.getText().toString().equals("")) {
						params.add(new BasicNameValuePair("usetime", startTimeEdt.getText().toString()));
					}

					Log.i("getOrderMimeList", "params:" + params);
					String result = HttpUtil.postRequest(GETSCHEORDERLISTURL, params);
					Log.i("getOrderMimeList", "result:" + result);
					if (result != null) {
						Gson gson = new Gson();
						// The TypeToken keeps the generic element type, so Gson builds OrderSche
						// objects rather than untyped maps.
						works = gson.fromJson(result, new TypeToken<List<OrderSche>>() {
						}.getType());
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					Message msg = new Message();
					msg.what = 100;
					msg.obj = works;
					mHandler.sendMessage(msg);
				}
			}
		});
		t.start();
	}

	public void selectDataOrder(View view) {
		new DatePickerDialog(OrderReceivedListActivity.this, mDateSetListener, mYear, mMonth, mDay).show();
	}

	public void search(View view) {
		// Reruns the query with the current cuserid and whatever date the field shows.
		getOrderMimeList();
	}

	public void guanlian(View view) {
		// Reopens the login dialog, so a different account can be entered; success replaces
		// cuserid and reloads.
		alertDialog.show();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads whenever the activity returns from being stopped, for example after coming back
		// from the detail screen.
		getOrderMimeList();
	}
}
