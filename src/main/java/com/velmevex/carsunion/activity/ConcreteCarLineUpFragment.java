/*
 * Drives the concrete-truck queue screen: it looks up which truck the logged-in user has bound,
 * shows that truck's queue position and task details, and lets the driver unbind the truck or join
 * the queue. Every network call runs on its own worker thread and returns through mHandler, keyed
 * by the message code, except getMytask, which sends its result as a broadcast that
 * ConcreteCarReceiver turns into queue lists. Bound-truck data is kept on MyApplication and copied
 * into fields by setDate. The views must exist before any result arrives, because the handler,
 * receiver and location callback all write into the views that findview looks up. The fragment
 * also compares location fixes against the bound point's position to switch between the step-one
 * layouts, and reverse-geocodes the task's coordinates into an address.
 */
package com.velmevex.carsunion.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.Gson;
import com.google.protobuf.ByteString;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.model.BindingCompany;
import com.velmevex.carsunion.model.BindingPoint;
import com.velmevex.carsunion.bean.LoginResult;
import com.velmevex.carsunion.model.Mymission;
import com.velmevex.carsunion.model.MymissionInfo;
import com.velmevex.carsunion.protobuf.CarProtos;
import com.velmevex.carsunion.service.ConcreteCarService;
import com.velmevex.carsunion.utils.HttpUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as the listener for both reverse-geocode results and AMap location fixes, so both callback
 * sets run on this fragment.
 */
public class ConcreteCarLineUpFragment extends Fragment implements
		GeocodeSearch.OnGeocodeSearchListener, AMapLocationListener {
	private ProgressDialog dialog;
	/**
	 * Copied from MyApplication in setDate. lineUp, the unbind dialog and onLocationChanged read
	 * these fields, so all three see null until a binding result with flag "1" has been handled.
	 */
	private BindingPoint selectPoint;
	private BindingCompany selectCompany;
	/**
	 * Stays null when the application holds no login result; every request still sends it as the
	 * "userid" parameter.
	 */
	private String userid = null;
	private LinearLayout paidui_shoudong_lyt; // 排队手动layout
	private LinearLayout paidui_step_one_lyt;
	private LinearLayout paidui_step_two_lyt;

	private LinearLayout paidui_step_one_ok_lyt;
	private TextView weightTv; // 方量
	private TextView currentInfoTv; // 排队消息
	private TextView myCarNumTv; // 排队车牌
	private TextView myCarActionTv; // 车辆动作
	private TextView pointnameTv; // 站点名字
	private TextView distanceTv; // 站点离我距离
	private TextView locationTv; // 当前位置
	private TextView speedTv; // 当前车辆的速度
	private TextView carPlateTv1; // 绑定车辆的车牌 (车牌 + "自编")
	private TextView carPlateTv2; // 绑定车辆的车牌 (车牌 + "自编")
	private MyApplication application;
	private LocationManagerProxy mLocationManagerProxy;
	private ConcreteCarReceiver carReceiver;
	private GeocodeSearch geocoderSearch;

	private Button bindingBtn;

	private Button lineUpBtn;

	private View contentView;

	/**
	 * Moves worker-thread results onto the main thread. Codes: 999 is the binding lookup, 1000 the
	 * task info, 1001 the unbind and 1002 the queue request. Every code except 1000 dismisses the
	 * shared progress dialog that its starter showed.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 999: // getBindingCar()的结果
				dialog.dismiss();
				if (msg.obj != null) {
					String result = msg.obj.toString();
					// These locals hide the fields of the same name. The same JSON is parsed as
					// both types, stored on the application, and copied into the fields afterwards
					// by setDate.
					BindingCompany selectCompany = new Gson().fromJson(result,
							BindingCompany.class);
					BindingPoint selectPoint = new Gson().fromJson(result,
							BindingPoint.class);
					if (selectCompany != null
							&& "1".equals(selectCompany.getFlag())) {

						application.setSelectCompany(selectCompany);
						application.setSelectPoint(selectPoint);

						// Refreshes the queue and the task details, then copies the new binding
						// into the fields and the plate labels.
						getMytask();
						getMytaskInfo();
						setDate();

						bindingBtn.setText("解除绑定");
					} else {
						showText("请绑定你的车辆");
						bindingBtn.setText("绑定");
						Intent intent = new Intent();
						intent.setClass(getActivity(),
								ConcreteCarBindingActivity.class);
						startActivity(intent);
					}

				} else {
					showText("请绑定你的车辆");
					bindingBtn.setText("绑定");
					Intent intent = new Intent();
					intent.setClass(getActivity(),
							ConcreteCarBindingActivity.class);
					startActivity(intent);
				}

				break;
			case 1000:
				if (msg.obj != null) {
					String result = msg.obj.toString();
					MymissionInfo mymissionInfo = new Gson().fromJson(result,
							MymissionInfo.class);
					showTaskInfo(mymissionInfo);
				}
				break;
			case 1001: // 解除绑定
				dialog.dismiss();
				if (msg.obj != null) {

					showText("解除绑定成功!");
					bindingBtn.setText("绑定");
					((MainActivityV4) getActivity()).reStartLineUp();
				} else {
					showText("解除绑定失败!");
				}
				break;
			case 1002: // 排队
				dialog.dismiss();
				if (msg.obj != null) {
					// obj holds the parsed protobuf reply, or null when the socket exchange threw
					// before parsing.
					CarProtos.DuMomClient duMomClient = (CarProtos.DuMomClient) msg.obj;
					if (CarProtos.LoginId.LOGIN_SUCCESS.equals(duMomClient.getResult())) {
						showText("排队成功!正在获取排队信息...");
						getMytask();
					} else {
						showText("排队失败!稍后再试.");
					}
				} else {
					showText("排队失败!稍后再试.");
				}

				break;
			default:
				break;
			}

		}

	};

	private void showText(String showString) {
		Toast.makeText(getActivity(), showString, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application object holds the login result, the selected company and point, and the
		// car-changed flag that this fragment reads and clears.
		application = (MyApplication) getActivity().getApplication();
		LoginResult loginResult = application.getLoginResult();
		if (loginResult != null)
			userid = loginResult.getUserid();
		// One dialog is shared by the binding, unbind and queue requests; each shows it with its
		// own message, and the handler case for its result code dismisses it.
		dialog = new ProgressDialog(getActivity());
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		Intent intent = new Intent();
		intent.setClass(getActivity(), ConcreteCarService.class);
		// The service started here is stopped in onDestroy, and also when the receiver sees
		// busstate "-2".
		getActivity().startService(intent);
		carReceiver = new ConcreteCarReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.velmevex.carsunion.mytask");
		// Registered before the delayed fetch below, so the broadcast from getMytask always has a
		// receiver.
		getActivity().registerReceiver(carReceiver, filter);

		// Runs the first task and task-info fetch half a second after creation, on the main
		// thread, through the same handler.
		mHandler.postDelayed(new Runnable() {
			public void run() {

				getMytask();
				getMytaskInfo();
			}
		}, 500);
		geocoderSearch = new GeocodeSearch(getActivity());
		geocoderSearch.setOnGeocodeSearchListener(this);
		initLocation();
	}

	// 设置车辆信息
	private void setDate() {
		// Reads the binding from the application, not from the last reply, and writes the same
		// "plate;自编" label to both plate views.
		selectCompany = application.getSelectCompany();
		selectPoint = application.getSelectPoint();
		if (selectCompany != null) {
			carPlateTv1.setText("【" + selectCompany.getPlatenum() + ";自编:"
					+ selectCompany.getBusownercode() + "】");
			carPlateTv2.setText("【" + selectCompany.getPlatenum() + ";自编:"
					+ selectCompany.getBusownercode() + "】");
		}
	}

	private void initLocation() {
		// Requests "lbs" fixes at most every 5000 ms or every 15 m of movement; each fix arrives
		// in onLocationChanged(AMapLocation).
		mLocationManagerProxy = LocationManagerProxy.getInstance(getActivity()); // 获取实例
		mLocationManagerProxy.requestLocationData("lbs", 5000, 15, this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is kept for the fragment's lifetime, so findview and its click
		// listeners are set up only once. Each later call reuses the same widgets.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_concrete_car_line_up,
					container, false);
			findview();
		} else { 
			// 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
			 ViewGroup parent = (ViewGroup) contentView.getParent();
			 if (parent != null) {
			 parent.removeView(contentView);
			 }
		}
		// The binding is re-queried every time the view is handed out, including when a cached
		// view is reused.
		getBindingCar();
		return contentView;
	}

	private static String TAG = "ConcreteCarLineUpActivity.class";

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume()");
		// Clears the flag before reloading, so one change causes exactly one extra binding lookup.
		if (application.isCarChanged()) {
			application.setCarChanged(false);
			getBindingCar();
		}
	}

	private LinearLayout zhuangLiaoLinearLayout; // 装料列表
	private LinearLayout dengdaiLinearLayout; // 等待列表

	/**
	 * Caches every widget the callbacks write to. It must run before any handler message,
	 * broadcast or location fix touches these fields.
	 */
	private void findview() {
		zhuangLiaoLinearLayout = (LinearLayout) contentView
				.findViewById(R.id.zhuangLiaoLinearLayout);
		dengdaiLinearLayout = (LinearLayout) contentView
				.findViewById(R.id.dengdaiLinearLayout);

		currentInfoTv = (TextView) contentView.findViewById(R.id.currentInfoTv);
		myCarNumTv = (TextView) contentView.findViewById(R.id.myCarNumTv);
		myCarActionTv = (TextView) contentView.findViewById(R.id.myCarActionTv);

		paidui_shoudong_lyt = (LinearLayout) contentView
				.findViewById(R.id.paidui_shoudong_lyt);
		paidui_step_one_lyt = (LinearLayout) contentView
				.findViewById(R.id.paidui_step_one_lyt);
		paidui_step_two_lyt = (LinearLayout) contentView
				.findViewById(R.id.paidui_step_two_lyt);
		paidui_step_one_ok_lyt = (LinearLayout) contentView
				.findViewById(R.id.paidui_step_one_ok_lyt);

		pointnameTv = (TextView) contentView.findViewById(R.id.pointnameTv);
		distanceTv = (TextView) contentView.findViewById(R.id.distanceTv);
		weightTv = (TextView) contentView.findViewById(R.id.weightTv);
		locationTv = (TextView) contentView.findViewById(R.id.locationTv);
		speedTv = (TextView) contentView.findViewById(R.id.speedTv);
		
		carPlateTv1 = (TextView) contentView.findViewById(R.id.carPlateTv1);
		carPlateTv2 = (TextView) contentView.findViewById(R.id.carPlateTv2);
		
		bindingBtn = (Button) contentView.findViewById(R.id.bindingBtn);
		bindingBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The button's own label serves as the binding state: "绑定" means no truck is
				// bound. Any other label opens the unbind confirmation.
				String bdString = bindingBtn.getText().toString();
				if ("绑定".equals(bdString)) {
					Intent intent = new Intent();
					intent.setClass(getActivity(),
							ConcreteCarBindingActivity.class);
					startActivity(intent);
					return;
				}
				// Builds the prompt from the selectCompany field, which setDate filled after a
				// successful lookup.
				new AlertDialog.Builder(getActivity())
						.setTitle("解除绑定")
						.setMessage(
								"确定解除绑定车辆【" + selectCompany.getPlatenum()
										+ "】?")
						.setNegativeButton("取消", null)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										updateUnBinding();
									}

								}).show();

			}
		});
		lineUpBtn = (Button) contentView.findViewById(R.id.lineUpBtn);
		lineUpBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				lineUp(v);
			}
		});

	}

	/**
	 * Rebuilds both lists from scratch on each call. The loading list shows a station number and
	 * plate for each entry; the waiting list shows plates only.
	 */
	private void showPaiDui(Mymission mymission) {

		LayoutInflater inflater = LayoutInflater.from(getActivity());

		zhuangLiaoLinearLayout.removeAllViews();
		List<MymissionInfo> list0 = mymission.getList0();
		List<MymissionInfo> list1 = mymission.getList1();

		if (list0 != null) {

			for (int i = 0; i < list0.size(); i++) {
				View view = inflater.inflate(R.layout.scroll_item_zhuangliao,
						null);
				TextView stationNumTv = (TextView) view
						.findViewById(R.id.stationNumTv); // 站号
				stationNumTv.setText(new StringBuilder().append(
						list0.get(i).getProductionline()).append("号站")
						.toString());
				TextView carNumTv = (TextView) view
						.findViewById(R.id.carNumTv); // 站上车辆车牌
				carNumTv.setText(new StringBuilder().append(
						list0.get(i).getOwnercode()).toString());
				zhuangLiaoLinearLayout.addView(view);
			}

		}

		dengdaiLinearLayout.removeAllViews();
		if (list1 != null) {
			for (MymissionInfo mymissionInfo : list1) {
				View view = inflater.inflate(R.layout.scroll_item_dengdai,
						null);
				TextView textView = (TextView) view.findViewById(R.id.carnum_tv);
				textView.setText(new StringBuilder().append(mymissionInfo.getOwnercode()).toString());
				dengdaiLinearLayout.addView(view);
			}
		}

		String busstate = mymission.getBusstate();
		if (busstate != null && !"".equals(busstate)) {
			// The state must be an integer string. -1 shows the manual queue layout, and every
			// other value shows the step-two layout.
			int state = Integer.valueOf(busstate);
			if (state == -1) { // 手动排队
				paidui_shoudong_lyt.setVisibility(View.VISIBLE);
				paidui_step_two_lyt.setVisibility(View.GONE);
			} else {
				paidui_shoudong_lyt.setVisibility(View.GONE);
				paidui_step_two_lyt.setVisibility(View.VISIBLE);
			}

			switch (state) {
			case -2:
				currentInfoTv.setText("你的车辆被另一个账号绑定,你被迫下线");
				myCarActionTv.setText("被另一个账号绑定,你被迫下线");
				break;
			case -1:
				currentInfoTv.setText("你的车辆正在运输途中");
				myCarActionTv.setText("正在运输途中");
				break;
			case 0:
				currentInfoTv.setText("你的车辆正在装料");
				myCarActionTv.setText("正在装料");
				break;
			case 1:
				currentInfoTv.setText("你的车辆正在等待装料");
				myCarActionTv.setText("正在等待装料");
				break;
			// Counts from 2 upward give the number of trucks ahead. For example, a busstate of "3"
			// shows "你的前面还有3辆车".
			default:
				currentInfoTv.setText("你的前面还有" + busstate + "辆车");
				myCarActionTv.setText("正在排队");
				break;
			}
		}
		// The plate text is updated even when busstate is null or empty.
		myCarNumTv.setText(new StringBuilder().append(mymission.getOwnercode())
				.toString());

	}

	/**
	 * Null fields blank their label, except speed, which falls back to "0km/h". When both
	 * coordinates are present, the method ends with an asynchronous address lookup.
	 */
	private void showTaskInfo(MymissionInfo mymissionInfo) {
		if (mymissionInfo != null) {
			String pointName = mymissionInfo.getPointname();
			if (pointName == null) {
				pointnameTv.setText("");
			} else {
				pointnameTv.setText(new StringBuilder().append(
						mymissionInfo.getPointname()).toString());
			}

			if (mymissionInfo.getDistance() == null
					|| mymissionInfo.getDistance().equals("")) {
				distanceTv.setText("");
			} else {
				// Integer division picks the unit. A distance of "999" gives 0 and shows "999米",
				// while "1500" gives 1 and shows "1km", so the fraction is dropped.
				int distance = Integer.valueOf(mymissionInfo.getDistance());
				distance = distance / 1000;
				if (distance == 0) {
					distanceTv.setText(new StringBuilder()
							.append(mymissionInfo.getDistance()).append("米")
							.toString());
				} else {
					distanceTv.setText(new StringBuilder().append(distance)
							.append("km").toString());
				}
			}
			if (mymissionInfo.getWeight() == null) {
				weightTv.setText("");
			} else {
				weightTv.setText(new StringBuilder()
						.append(mymissionInfo.getWeight()).append("方")
						.toString());
			}

			if (mymissionInfo.getSpeed() == null) {
				speedTv.setText("0km/h");
			} else {
				speedTv.setText(new StringBuilder().append(
						mymissionInfo.getSpeed()).append("km/h").toString());
			}
			// 得到当前经纬度,通过调用Geocodersearch查询地址

			if (mymissionInfo.getLan() == null
					|| mymissionInfo.getLon() == null) {
				return;
			}
			// getLan is read as the latitude and getLon as the longitude; both must be numeric
			// strings.
			double latitude = Double.valueOf(mymissionInfo.getLan());
			double longitude = Double.valueOf(mymissionInfo.getLon());

			getAddress(new LatLonPoint(latitude, longitude));
		}
	}

	private static String GETMYTASK_URL = "http://203.0.113.99:8030/wcarunionschedule/busqueuingcs/getMyTask";
	private static String GETMYTASKINFO_URL = "http://203.0.113.99:8030/wcarunionschedule/busqueuingcs/getMyTaskInfo";
	/**
	 * The distance in metres that onLocationChanged uses. A fix closer than this to the bound
	 * point swaps the step-one layout for its "ok" variant.
	 */
	private static float RANGE = 500f; // 车辆离工地指定距离,触发第二步操作

	// 获取我的任务
	private void getMytask() {
		// Unlike the other requests, the result goes out as a broadcast with the receiver's
		// action. setPackage keeps that broadcast within this app, and ConcreteCarReceiver picks
		// it up.
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("userid", userid));
					Log.i("getMyTask:", "params:" + params);
					String result = HttpUtil.postRequest(GETMYTASK_URL, params);

					Intent intent = new Intent("com.velmevex.carsunion.mytask");
					intent.setPackage(getActivity().getPackageName());
					intent.putExtra("result", result);
					intent.putExtra("userid", userid);
					getActivity().sendBroadcast(intent);
					Log.i("getMyTask:", "result:" + result);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		t.start();

	}

	// 获取我的任务详情
	private void getMytaskInfo() {
		// The finally block always posts code 1000, with a null obj when the request threw. The
		// handler skips null, so a failed fetch leaves the labels unchanged.
		Thread t = new Thread(new Runnable() {
			String result = null;

			@Override
			public void run() {
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("userid", userid));
					Log.i("getMytaskInfo:", "params:" + params);
					result = HttpUtil.postRequest(GETMYTASKINFO_URL, params);
					Log.i("getMytaskInfo:", "result:" + result);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					Message msg = new Message();
					msg.what = 1000;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			}
		});
		t.start();
	}

	private static final String UPDATEUNBINDING_URL = "http://203.0.113.99:8030/wcarunion/lovecarcs/updateUnBinding";

	/**
	 * Shows the progress dialog first. The finally block always posts code 1001, so the dialog is
	 * dismissed whether the request succeeds or not.
	 */
	private void updateUnBinding() {
		dialog.setMessage("正在解除绑定...");
		dialog.show();
		Thread t = new Thread(new Runnable() {
			String result = null;

			@Override
			public void run() {
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("userid", userid));
					Log.i("updateUnBinding:", "params:" + params);
					result = HttpUtil.postRequest(UPDATEUNBINDING_URL, params);
					Log.i("updateUnBinding:", "result:" + result);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The handler treats any non-null body as a successful unbind; the body itself
					// is not inspected.
					Message msg = new Message();
					msg.what = 1001;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			}
		});
		t.start();
	}

	/**
	 * Handles every broadcast with the "com.velmevex.carsunion.mytask" action, not only the ones
	 * getMytask sends. The "result" extra must be Mymission JSON.
	 */
	private class ConcreteCarReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String result = intent.getExtras().getString("result");
			Mymission mymission = new Gson().fromJson(result, Mymission.class);
			if (mymission != null) {
				// Each queue update also triggers a fresh task-info fetch, so the details follow
				// the queue.
				getMytaskInfo();
				showPaiDui(mymission);
				String busstate = mymission.getBusstate();
				// A busstate of "-2" stops the service and shows a dialog that cannot be
				// cancelled. The dialog names the other binder and offers to reopen the binding
				// screen.
				if ("-2".equals(busstate)) {
					Intent intent_service = new Intent();
					intent_service.setClass(getActivity(),
							ConcreteCarService.class);
					getActivity().stopService(intent_service);
					String message = "你的车辆被:<" + mymission.getCname()
							+ ">绑定;\n你需要重新绑定,才能查看排班信息.";

					new AlertDialog.Builder(getActivity())
							.setTitle("绑定异常")
							.setMessage(message)
							.setCancelable(false)
							.setNegativeButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									})
							.setPositiveButton("重新绑定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent intent = new Intent();
											intent.setClass(
													getActivity(),
													ConcreteCarBindingActivity.class);
											startActivity(intent);
										}

									}).show();
				}
			}

		}

	}

	/**
	 * Undoes what onCreate set up: it stops the service, unregisters the receiver, and releases
	 * the location proxy after removing this listener.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Intent intent = new Intent();
		intent.setClass(getActivity(), ConcreteCarService.class);
		getActivity().stopService(intent);
		getActivity().unregisterReceiver(carReceiver);
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destroy();
		}
	}

	private static final String GETBINDINGCAR_URL = "http://203.0.113.99:8030/wcarunionread/lovecarcs/getBindingCar";

	/**
	 * Runs from onCreateView and from onResume. Its code-999 result decides whether the screen
	 * loads the queue or redirects to binding.
	 */
	private void getBindingCar() {
		dialog.setMessage("正在获取绑定车辆信息...");
		dialog.show();
		Thread t = new Thread(new Runnable() {
			String result = null;

			@Override
			public void run() {

				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("userid", userid));
					Log.i("getBindingCar", "params:" + params);
					result = HttpUtil.postRequest(GETBINDINGCAR_URL, params);
					Log.i("getBindingCar", "result:" + result);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					Message message = new Message();
					message.what = 999;
					message.obj = result;
					mHandler.sendMessage(message);
				}
			}

		});
		t.start();

	}

	/**
	 * The plain Android location callbacks do nothing; all fix handling happens in the
	 * AMapLocation overload below.
	 */
	@Override
	public void onLocationChanged(Location arg0) {
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
	}

	@Override
	public void onProviderEnabled(String arg0) {
	}

	@Override
	public void onProviderDisabled(String arg0) {
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		Log.i(TAG, "onLocationChanged()");
		if (location != null) {
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();
			// The default of 1000 is larger than RANGE, so the plain step-one layout shows when no
			// point is bound or the point has no coordinates.
			float distance = 1000;
			if (selectPoint == null) {
				distance = 1000;
			} else {
				LatLng latLngc = selectPoint.getLatLng();
				if (latLngc != null) {
					distance = AMapUtils.calculateLineDistance(latLngc,
							new LatLng(geoLat, geoLng));
				}
			}
			Log.i(TAG, "geoLat:" + geoLat + ";geoLng:" + geoLng + ";distance:"
					+ distance);
			// For example, a fix 320 m from the point shows the "ok" layout, while one 600 m away
			// restores the plain step-one layout.
			if (distance < RANGE) {
				paidui_step_one_ok_lyt.setVisibility(View.VISIBLE);
				paidui_step_one_lyt.setVisibility(View.GONE);
			} else {
				paidui_step_one_ok_lyt.setVisibility(View.GONE);
				paidui_step_one_lyt.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Returns silently unless the bound company has a non-empty busid and cuserid. Both IDs must
	 * parse as integers, and the exchange itself runs on a worker thread.
	 */
	public void lineUp(View view) {
		// 取得当前选择的绑定车辆,然后排队操作
		if (selectCompany == null || selectCompany.getBusid() == null
				|| "".equals(selectCompany.getBusid())) {
			return;
		}
		if (selectCompany.getCuserid() == null
				|| "".equals(selectCompany.getCuserid())) {
			return;
		}
		final int uid = Integer.valueOf(selectCompany.getCuserid());
		final int busid = Integer.valueOf(selectCompany.getBusid());

		dialog.setMessage("正在为你排队,请等待...");
		dialog.show();
		Log.i("lineUp", "uid:" + uid + ";busid:" + busid);

		// Holds the parsed reply. It stays null if any step throws, and the handler reports that
		// as a queue failure.
		Thread t = new Thread(new Runnable() {

			CarProtos.DuMomClient companyInfoMon = null;

			@Override
			public void run() {
				Socket socket = new Socket();
				try {
					String IP_ADDR = "203.0.113.104";// 服务器地址
					// Gives up if the connection is not made within 10000 ms; the exception is
					// then caught and code 1002 is posted with null.
					socket.connect(new InetSocketAddress(IP_ADDR, 8189),
							10000);

					OutputStream out = socket.getOutputStream();
					CarProtos.DuMomClient.Builder duClientMonBuilder = CarProtos.DuMomClient
							.newBuilder();

					duClientMonBuilder.setType(CarProtos.ClientId.USERLOGIN);

					CarProtos.ParamData.Builder builder_userid = CarProtos.ParamData
							.newBuilder();
					// Each parameter carries an id from 1001 to 1003, type 2 and a two-byte value,
					// high byte first. For example, uid 300 is sent as {1, 44}.
					builder_userid.setParamid(1001);
					builder_userid.setParamtype(2);
					byte[] useridValue = new byte[2];
					useridValue[0] = (byte) (uid >> 8);
					useridValue[1] = (byte) (uid % 256);
					ByteString useridbs = ByteString.copyFrom(useridValue);
					builder_userid.setValue(useridbs);
					builder_userid.setParamlen(2);

					CarProtos.ParamData.Builder builder_busid = CarProtos.ParamData
							.newBuilder();
					builder_busid.setParamid(1002);
					builder_busid.setParamtype(2);
					byte[] busidValue = new byte[2];
					busidValue[0] = (byte) (busid >> 8);
					busidValue[1] = (byte) (busid % 256);
					ByteString busidbs = ByteString.copyFrom(busidValue);
					builder_busid.setValue(busidbs);
					builder_busid.setParamlen(2);

					CarProtos.ParamData.Builder builder_state = CarProtos.ParamData
							.newBuilder();
					builder_state.setParamid(1003);
					builder_state.setParamtype(2);
					byte[] stateValue = new byte[2];
					// The third parameter always carries the fixed value {0, 1}.
					stateValue[0] = (byte) 0;
					stateValue[1] = (byte) 1;
					ByteString statebs = ByteString.copyFrom(stateValue);
					builder_state.setValue(statebs);
					builder_state.setParamlen(2);
					// 添加参数类型
					duClientMonBuilder.addExtraParam(builder_userid.build());
					duClientMonBuilder.addExtraParam(builder_busid.build());
					duClientMonBuilder.addExtraParam(builder_state.build());

					CarProtos.DuMomClient duMomClient = duClientMonBuilder.build();
					byte[] bs = duMomClient.toByteArray();

					// 两字节长度头 + 数据
					int dataLength = bs.length;
					// Frames the message with a two-byte big-endian length before the protobuf
					// bytes. For example, a 300-byte body gets the header {1, 44}.
					byte[] sendMsgBytes = new byte[dataLength + 2];
					sendMsgBytes[0] = (byte) (dataLength / 256);
					sendMsgBytes[1] = (byte) (dataLength % 256);
					for (int i = 0; i < dataLength; i++) {
						sendMsgBytes[i + 2] = bs[i];
					}

					// 发送信息
					out.write(sendMsgBytes);
					out.flush();
					// 获得服务器传回信息

					InputStream input = socket.getInputStream();
					// Reads the reply's two-byte length header the same way. Header bytes {0x01,
					// 0x2C} give 300; at end of stream the length stays 0 and an empty array is
					// parsed.
					byte[] by = new byte[2];
					int length = input.read(by);
					int pro_length = 0;
					if (length != -1)
						pro_length = (by[0] & 0xFF) * 256 + (by[1] & 0xFF);
					byte[] pro = new byte[pro_length];
					input.read(pro);
					companyInfoMon = CarProtos.DuMomClient.parseFrom(pro);

					out.close();
					System.out.println("关闭输出流。。。"
							+ companyInfoMon.getResult());
					socket.close();
					System.out.println("socket.close()。。。");

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Closes the socket again and always posts code 1002, so the dialog shown in
					// lineUp is always dismissed.
					try {
						socket.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					Message message = new Message();
					message.what = 1002;
					message.obj = companyInfoMon;
					mHandler.sendMessage(message);
				}

			}

		});
		t.start();

	}

	// 逆地理编码获取地址
	private void getAddress(LatLonPoint latLonPoint) {
		// Asks for an address within 200 of the point, in the "autonavi" coordinate type; the
		// answer arrives in onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				"autonavi");
		geocoderSearch.getFromLocationAsyn(query);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult addressResult, int rCode) {
		// Only result code 0 with a formatted address updates locationTv; every other outcome just
		// prints a failure line and leaves the last address shown.
		String addressName = "";
		if (rCode == 0) {
			if (addressResult != null
					&& addressResult.getRegeocodeAddress() != null
					&& addressResult.getRegeocodeAddress().getFormatAddress() != null) {
				addressName = addressResult.getRegeocodeAddress()
						.getFormatAddress();
				locationTv.setText(new StringBuilder().append(addressName)
						.toString());
			} else {
				System.out.println("查询失败...");
			}
		} else if (rCode == 27) {
			System.out.println("查询失败...网络出错");
		} else if (rCode == 32) {
			System.out.println("查询失败...key出错");
		} else {
			System.out.println("查询失败...未知错误");
		}
	}

	public void onlineNav(View view) {
	}
}
