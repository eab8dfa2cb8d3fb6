/*
 * Looks up company cars by plate number and binds a chosen car to one of its company's plant
 * areas. Network calls run on plain background threads and always pass their outcome to mHandler,
 * which was created on the main thread. The handler closes the shared progress dialog, then either
 * refreshes the list (message 100) or handles the binding result (message 101). Tapping a row
 * opens a chooser of the car's plant areas, and picking one starts the binding request.
 */
package com.velmevex.carsunion.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velmevex.carsunion.BaseActivity;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.bean.UpdateResult;
import com.velmevex.carsunion.model.BindingCompany;
import com.velmevex.carsunion.model.BindingPoint;
import com.velmevex.carsunion.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 绑定车辆: 按车牌查找企业的车辆, 选择车辆和它企业的厂区后绑定
 */
public class ConcreteCarBindingActivity extends BaseActivity {
	private static final String GETCOMPANYCARLIST_URL = "http://203.0.113.10:8030/wcarunionread/lovecarcs/getCompanyCarList";
	private static final String UPDATEBINDING_URL = "http://203.0.113.10:8030/wcarunion/lovecarcs/updateBinding";
	private MyApplication application;
	private String userid;
	private EditText plateEdt;
	private ListView carListView;
	/**
	 * Parallel lists: carNames[i] is the row text for cars[i]. Both are cleared and refilled
	 * together, so a row position indexes cars directly.
	 */
	private List<BindingCompany> cars = new ArrayList<BindingCompany>();
	private List<String> carNames = new ArrayList<String>();
	private ArrayAdapter<String> carAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_concrete_car_binding);
		setTitle("绑定车辆");
		application = (MyApplication) getApplication();
		if (loginResult != null) {
			userid = loginResult.getUserid();
		}
		plateEdt = (EditText) findViewById(R.id.plateEdt);
		carListView = (ListView) findViewById(R.id.carListView);
		carAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, carNames);
		carListView.setAdapter(carAdapter);
		carListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectPoint(cars.get(position));
			}
		});
		// Starts a search right away with the plate field's current text; searchCar ignores its
		// view argument, so null is accepted.
		searchCar(null);
	}

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message ends a request, so the progress dialog is closed before either case is
			// handled.
			dialog.dismiss();
			switch (msg.what) {
			case 100:// 车辆列表
				cars.clear();
				carNames.clear();
				// A null list means the request or the JSON parse failed; the list is still
				// cleared so stale rows vanish.
				if (msg.obj != null) {
					cars.addAll((List<BindingCompany>) msg.obj);
				} else {
					showText("获取车辆失败!");
				}
				for (BindingCompany car : cars) {
					carNames.add("【" + car.getPlatenum() + ";自编:" + car.getBusownercode() + "】" + car.getCompanyname());
				}
				// The empty-result notice is only for a successful call, so a failure shows only
				// the failure text.
				if (msg.obj != null && cars.size() == 0) {
					showText("没有找到车辆");
				}
				carAdapter.notifyDataSetChanged();
				break;
			case 101:// 绑定
				UpdateResult updateResult = (UpdateResult) msg.obj;
				// Only a result code of "1" counts as bound; a null result from a failed call or
				// parse goes to the failure branch.
				if (updateResult != null && "1".equals(updateResult.getResultcode())) {
					// The flag stays on the shared application object after this screen finishes.
					application.setCarChanged(true);
					showText("绑定成功!");
					finish();
				} else {
					showText("绑定失败!");
				}
				break;
			}
		}
	};

	public void searchCar(View view) {
		final String platenum = plateEdt.getText().toString().trim();
		dialog.setMessage("正在查找车辆...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<BindingCompany> list = null;
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("userid", userid));
					params.add(new BasicNameValuePair("platenum", platenum));
					String result = HttpUtil.postRequest(GETCOMPANYCARLIST_URL, params);
					Log.i("getCompanyCarList", "result:" + result);
					list = new Gson().fromJson(result, new TypeToken<List<BindingCompany>>() {}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Sending from finally means message 100 arrives even after an exception, so
					// the dialog is always dismissed; the list is null in that case.
					Message msg = new Message();
					msg.what = 100;
					msg.obj = list;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/** 选择车辆所属企业的厂区, 选中即绑定 */
	private void selectPoint(final BindingCompany car) {
		final List<BindingPoint> points = car.getPointxylist();
		// A company without plant areas cannot be bound, so no chooser opens.
		if (points == null || points.size() == 0) {
			showText("该企业暂无厂区,无法绑定");
			return;
		}
		String[] names = new String[points.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = points.get(i).getPointname();
		}
		new AlertDialog.Builder(this)
				.setTitle("绑定【" + car.getPlatenum() + "】到厂区")
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// which indexes names and points alike, since names was filled in point
						// order.
						binding(car, points.get(which));
					}
				})
				.setNegativeButton("取消", null).show();
	}

	private void binding(final BindingCompany car, final BindingPoint point) {
		dialog.setMessage("正在绑定...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				UpdateResult updateResult = null;
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("userid", userid));
					// The plant area is sent by its name, not by an id.
					params.add(new BasicNameValuePair("busid", car.getBusid()));
					params.add(new BasicNameValuePair("companyid", car.getCompanyid()));
					params.add(new BasicNameValuePair("pointname", point.getPointname()));
					String result = HttpUtil.postRequest(UPDATEBINDING_URL, params);
					Log.i("updateBinding", "result:" + result);
					updateResult = new Gson().fromJson(result, UpdateResult.class);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// As in searchCar, message 101 is sent from finally so the handler runs even
					// when the request fails.
					Message msg = new Message();
					msg.what = 101;
					msg.obj = updateResult;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}
}
