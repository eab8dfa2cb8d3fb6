/*
 * Shows a concrete truck's loading queue and current task, and lets the driver join the queue or
 * unbind the vehicle. onCreate reads the user and the selected company and point from
 * MyApplication, starts ConcreteCarService and registers ConcreteCarReceiver on the
 * "com.velmevex.carsunion.mytask" action, which is the same action getMytask broadcasts its HTTP
 * result on. The receiver renders the queue lists and the bus state, then asks getMytaskInfo for
 * task details. Worker threads for task info, unbinding and the TCP line-up each hand their result
 * to mHandler with what codes 1000, 1001 and 1002, so every view update runs on the main thread.
 * Location updates switch the step-one layouts by distance to the selected point, and task
 * coordinates are reverse-geocoded into locationTv.
 */
package com.velmevex.carsunion.activity;

import android.annotation.SuppressLint;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.velmevex.carsunion.BaseActivity;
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
 * Implements the geocode listener for reverse geocoding and AMapLocationListener for position
 * updates; only onRegeocodeSearched and onLocationChanged(AMapLocation) do any work.
 */
public class ConcreteCarLineUpActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener,AMapLocationListener{
	/**
	 * Log tag used by the location callbacks.
	 */
	private static String tag = "ConcreteCarLineUpActivity.class";
	private static String GETMYTASK_URL = "http://203.0.113.10:8030/wcarunionschedule/busqueuingcs/getMyTask";
	private static String GETMYTASKINFO_URL = "http://203.0.113.10:8030/wcarunionschedule/busqueuingcs/getMyTaskInfo";
	private static final String UPDATEUNBINDING_URL = "http://203.0.113.10:8030/wcarunion/lovecarcs/updateUnBinding";
	/**
	 * Threshold in metres compared with the straight-line distance from the current fix to the
	 * selected point; a fix closer than this counts as having arrived at the station.
	 */
	private static float RANGE = 500f;
	private LinearLayout zhuangLiaoLinearLayout,dengdaiLinearLayout;
	private LinearLayout paidui_shoudong_lyt,paidui_step_one_lyt,paidui_step_two_lyt,paidui_step_one_ok_lyt;
	/**
	 * Stays null when there is no login result, and is still sent as the "userid" parameter in all
	 * three HTTP posts.
	 */
	private String userid = null;
	private TextView currentInfoTv,myCarNumTv,myCarActionTv;
	private TextView pointnameTv,distanceTv,weightTv,locationTv,speedTv,carPlateTv1,carPlateTv2;
	/**
	 * Shared by unbinding and line-up; mHandler dismisses it when the 1001 or 1002 result arrives,
	 * whether the request succeeded or not.
	 */
	private ProgressDialog dialog;
	private MyApplication application;
	/**
	 * Supplies the plate and self-numbering for the header, and the busid and cuserid that lineUp
	 * sends over TCP.
	 */
	private BindingCompany selectCompany;
	/**
	 * Station whose coordinates onLocationChanged measures distance against; when null the screen
	 * always shows the not-arrived layout.
	 */
	private BindingPoint selectPoint;
	private ConcreteCarReceiver carReceiver;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_concrete_car_line_up);
		application = (MyApplication) this.getApplication();  
		LoginResult loginResult = application.getLoginResult();
		if(loginResult!=null){
			this.userid = loginResult.getUserid();
		}
		// Read once at creation, so a selection changed elsewhere is not seen until the activity
		// is recreated.
		selectCompany = application.getSelectCompany();
		selectPoint = application.getSelectPoint();
		this.findview();
		if(selectCompany!=null){
			carPlateTv1.setText("【"+selectCompany.getPlatenum()+";自编:"+selectCompany.getBusownercode()+"】");
			carPlateTv2.setText("【"+selectCompany.getPlatenum()+";自编:"+selectCompany.getBusownercode()+"】");
		}
		
		dialog = new ProgressDialog(this);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		//启动后台服务
		Intent intent = new Intent();
		intent.setClass(this, ConcreteCarService.class);
		startService(intent);
		//注册广播接收器
		carReceiver = new ConcreteCarReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.velmevex.carsunion.mytask");
		// The receiver is registered before getMytask starts its thread, so the first broadcast
		// cannot arrive before anyone is listening for it.
		this.registerReceiver(carReceiver, filter);
		getMytask();
		getMytaskInfo();
		// Assigned inside onCreate, before the main thread can handle the 1000 message from
		// getMytaskInfo; showTaskInfo, which calls getAddress, therefore always finds this field
		// set.
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		initLocation();
	}
	
	private void initLocation(){
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		// 每隔5秒或移动15米发起一次定位请求，在onDestroy中调用removeUpdates()和destroy()
		this.mLocationManagerProxy.requestLocationData("lbs", 5*1000, 15, this);
	}
	
	private void findview(){
		this.zhuangLiaoLinearLayout = (LinearLayout)this.findViewById(R.id.zhuangLiaoLinearLayout);
		this.dengdaiLinearLayout = (LinearLayout)this.findViewById(R.id.dengdaiLinearLayout);
		this.currentInfoTv = (TextView)this.findViewById(R.id.currentInfoTv);
		this.myCarNumTv = (TextView)this.findViewById(R.id.myCarNumTv);
		this.myCarActionTv = (TextView)this.findViewById(R.id.myCarActionTv);
		this.paidui_shoudong_lyt = (LinearLayout)this.findViewById(R.id.paidui_shoudong_lyt);
		this.paidui_step_one_lyt = (LinearLayout)this.findViewById(R.id.paidui_step_one_lyt);
		this.paidui_step_two_lyt = (LinearLayout)this.findViewById(R.id.paidui_step_two_lyt);
		this.paidui_step_one_ok_lyt = (LinearLayout)this.findViewById(R.id.paidui_step_one_ok_lyt);
		this.pointnameTv = (TextView)this.findViewById(R.id.pointnameTv);
		this.distanceTv = (TextView)this.findViewById(R.id.distanceTv);
		this.weightTv = (TextView)this.findViewById(R.id.weightTv);
		this.locationTv = (TextView)this.findViewById(R.id.locationTv);
		this.speedTv = (TextView)this.findViewById(R.id.speedTv);
		this.carPlateTv1 = (TextView)this.findViewById(R.id.carPlateTv1);
		this.carPlateTv2 = (TextView)this.findViewById(R.id.carPlateTv2);
		
	}
	
	@SuppressWarnings("deprecation")
	private void showPaiDui(Mymission mymission){
		LayoutInflater inflater = LayoutInflater.from(this);
		zhuangLiaoLinearLayout.removeAllViews();//先清空原先的装料排队
		List<MymissionInfo> list0 = mymission.getList0();
		List<MymissionInfo> list1 = mymission.getList1();
		if(list0!=null){
			for(int i=0;i<list0.size();i++){
				// One row per loading entry, showing its production line followed by "号站" and the
				// owner code of the truck loading there.
				View view = inflater.inflate(R.layout.scroll_item_zhuangliao, null);
				TextView stationNumTv = (TextView)view.findViewById(R.id.stationNumTv);
				stationNumTv.setText(list0.get(i).getProductionline()+"号站");
				TextView carNumTv = (TextView)view.findViewById(R.id.carNumTv);
				carNumTv.setText(list0.get(i).getOwnercode()+"");
				zhuangLiaoLinearLayout.addView(view);
			}
		}
		dengdaiLinearLayout.removeAllViews();//先清空原先的等待装料排队
		if(list1!=null){
			for(MymissionInfo m:list1){
				View view = inflater.inflate(R.layout.scroll_item_dengdai, null);
				TextView textView = (TextView)view.findViewById(R.id.carnum_tv);
				textView.setText(m.getOwnercode()+"");
				dengdaiLinearLayout.addView(view);
			}
		}
		// A null or empty busstate leaves the layouts and status texts as they were; only
		// myCarNumTv is refreshed.
		String busstate = mymission.getBusstate();
		if(busstate!=null&&!"".equals(busstate)){
			int state = Integer.valueOf(busstate);
			// State -1 shows the manual line-up layout; every other state shows the step-two
			// layout instead.
			if(state==-1){
				this.paidui_shoudong_lyt.setVisibility(View.VISIBLE);
				this.paidui_step_two_lyt.setVisibility(View.GONE);
			}else{
				this.paidui_shoudong_lyt.setVisibility(View.GONE);
				this.paidui_step_two_lyt.setVisibility(View.VISIBLE);
			}
			
			// Values -2 to 1 have fixed messages; any other value is shown as the number of cars
			// ahead, so "3" reads "你的前面还有3辆车" with the action "正在排队".
			switch(state){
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
			
			default:
				currentInfoTv.setText("你的前面还有"+busstate+"辆车");
				myCarActionTv.setText("正在排队");
			}
		}
		myCarNumTv.setText(mymission.getOwnercode()+"");
	}
	
	@SuppressLint("DefaultLocale")
	private void showTaskInfo(MymissionInfo mymissionInfo){
		if(mymissionInfo!=null){
			if(mymissionInfo.getPointname()==null){
				pointnameTv.setText("");
			}else{
				pointnameTv.setText(mymissionInfo.getPointname()+"");
			}
			if(mymissionInfo.getDistance()==null||mymissionInfo.getDistance().equals("")){
				distanceTv.setText("");
			}else{
				// Distance is in metres and is shown in km once it reaches 1000: "2500" gives dis
				// 2 and "2km", while "800" gives dis 0 and is shown as "800米".
				int dis = Integer.valueOf(mymissionInfo.getDistance())/1000;
				if(dis==0){
					distanceTv.setText(mymissionInfo.getDistance()+"米");
				}else{
					distanceTv.setText(dis+"km");
				}
			}
			if(mymissionInfo.getWeight()==null){
				weightTv.setText("");
			}else{
				weightTv.setText(mymissionInfo.getWeight()+"方");
			}
			
			// A missing speed is shown as 0km/h rather than left blank.
			if(mymissionInfo.getSpeed()==null){
				speedTv.setText("0km/h");
			}else{
				speedTv.setText(mymissionInfo.getSpeed()+"km/h");
			}
			// Both coordinates must be present; the lookup is asynchronous and its answer lands in
			// onRegeocodeSearched, which writes locationTv.
			if(mymissionInfo.getLan()!=null&&mymissionInfo.getLon()!=null){
				double lat = Double.valueOf(mymissionInfo.getLan());
				double lon = Double.valueOf(mymissionInfo.getLon());
				getAddress(new LatLonPoint(lat,lon));
			}
		}
	}

	/**
	 * 接收排队信息广播
	 */
	private class ConcreteCarReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast carries the queue JSON under "result"; if the HTTP post returned null,
			// Gson yields null and the failure toast is shown.
			String result = intent.getExtras().getString("result");
			Gson gson = new Gson();
			Mymission mymission = gson.fromJson(result, Mymission.class);
			if(mymission!=null){
				// Every queue update also re-requests the task info, so the task panel refreshes
				// together with the queue.
				getMytaskInfo();
				showPaiDui(mymission);
				String busstate  = mymission.getBusstate();
				// State "-2" stops the background service and shows a non-cancelable dialog; both
				// buttons finish this screen, one after opening the binding screen.
				if("-2".equals(busstate)){
					Intent intent_service = new Intent();
					intent_service.setClass(ConcreteCarLineUpActivity.this, ConcreteCarService.class);
					stopService(intent_service);
					String message = "你的车辆被:<"+mymission.getCname()+">绑定;\n你需要重新绑定,才能查看排班信息.";
					new AlertDialog.Builder(ConcreteCarLineUpActivity.this)
					.setTitle("绑定异常")
					.setMessage(message)
					.setCancelable(false)
					.setNegativeButton("退出",new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ConcreteCarLineUpActivity.this.finish();
						}
					})
					.setPositiveButton("重新绑定", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.setClass(ConcreteCarLineUpActivity.this, ConcreteCarBindingActivity.class);
							ConcreteCarLineUpActivity.this.startActivity(intent);
							ConcreteCarLineUpActivity.this.finish();
						}
					}).show();
				}
			}else{
				showText("获取排队信息失败");
			}
			
			
			
		}
	}
	
	/**
	 * Does not go through mHandler: it rebroadcasts the response on the receiver's action, so
	 * ConcreteCarReceiver does the parsing. If the post throws, nothing is broadcast and the
	 * screen keeps its old data.
	 */
	private void getMytask(){
		Thread t = new Thread(new Runnable(){
			public void run() {
				try{
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("userid", userid));
					Log.i("getMyTask:", "params:"+params);
					String result = HttpUtil.postRequest(GETMYTASK_URL,params);
					Intent intent = new Intent("com.velmevex.carsunion.mytask");
					intent.putExtra("result", result);
					intent.putExtra("userid", userid);
					sendBroadcast(intent);
					Log.i("getMyTask:", "result:"+result);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		t.start();
	}
	
	
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views; the what codes
	 * 1000, 1001 and 1002 each belong to one of the worker threads below.
	 */
	private final Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case 1000:
					// A null obj means the task-info request failed; the panel is then left
					// unchanged.
					if(msg.obj!=null){
						String result = msg.obj.toString();
						Gson gson = new Gson();
						MymissionInfo mymissionInfo = gson.fromJson(result, MymissionInfo.class);
						showTaskInfo(mymissionInfo);
					}
					break;
				case 1001:
					dialog.dismiss();
					// Any non-null response counts as success; its content is not inspected before
					// moving to ConcreteHomeActivity.
					if(msg.obj!=null){
						showText("解除绑定成功!");
						Intent intent = new Intent();
						intent.setClass(ConcreteCarLineUpActivity.this, ConcreteHomeActivity.class);
						ConcreteCarLineUpActivity.this.startActivity(intent);
						ConcreteCarLineUpActivity.this.finish();//解除绑定之后移除此界面
					}else{
						showText("解除绑定失败!");
					}
					break;
				case 1002:
					dialog.dismiss();
					if(msg.obj!=null){
						CarProtos.DuMomClient client = (CarProtos.DuMomClient) msg.obj;
						// Only a LOGIN_SUCCESS result in the server's reply counts as queued, and
						// only then is the queue reloaded through getMytask.
						if(CarProtos.LoginId.LOGIN_SUCCESS.equals(client.getResult())){
							showText("排队成功!正在获取排队信息...");
							getMytask();
						}else{
							showText("排队失败!稍后再试.");
						}
					}else{
						showText("排队失败!稍后再试.");
					}
					break;
			}
		}
	};
	
	private void getMytaskInfo(){
		Thread t = new Thread(new Runnable(){
			// Kept as a field of the runnable so the finally block can read it; it stays null when
			// the post throws.
			String result = null; 
			public void run() {
				try{
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("userid", userid));
					Log.i("getMytaskInfo:", "params:"+params);
					result = HttpUtil.postRequest(GETMYTASKINFO_URL,params);
					Log.i("getMytaskInfo:", "result:"+result);
				}catch(Exception e){
					e.printStackTrace();
				}finally{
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
	 * Shows the progress dialog before starting the thread; the 1001 message from finally always
	 * dismisses it.
	 */
	private void updateUnBinding(){
		dialog.setMessage("正在解除绑定...");
		dialog.show();
		Thread t = new Thread(new Runnable(){
			String  result = null;
			public void run() {
				try{
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("userid", userid));
					Log.i("updateUnBinding:", "params:"+params);
					result = HttpUtil.postRequest(UPDATEUNBINDING_URL,params);    
					Log.i("updateUnBinding:", "result:"+result);
				}catch(Exception e){
					e.printStackTrace();
				}finally{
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
	 * Button handler that asks for confirmation showing the bound plate; only the positive button
	 * starts updateUnBinding.
	 */
	public void unBinding(View view){
		new AlertDialog.Builder(ConcreteCarLineUpActivity.this)
		.setTitle("解除绑定")
		.setMessage("确定解除绑定车辆【"+selectCompany.getPlatenum()+"】?")
		.setNegativeButton("取消",null)
		.setPositiveButton("确定", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog,int which) {
				updateUnBinding();
			}
		}).show();
	}
	
	/**
	 * Undoes onCreate: stops the service, unregisters the receiver and releases the location proxy
	 * that initLocation obtained.
	 */
	protected void onDestroy() {
		super.onDestroy();
		Intent intent = new Intent();
		intent.setClass(this, ConcreteCarService.class);
		stopService(intent);
		unregisterReceiver(carReceiver);
		if(mLocationManagerProxy!=null){
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destroy();
		}
	}
	/**
	 * Created in onCreate and used by getAddress; this activity is its listener.
	 */
	GeocodeSearch geocoderSearch;
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		
	}
	
	/**
	 * MAP逆地址解析
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only code 0 with a non-null formatted address updates locationTv; every other code is
		// just logged to standard output.
		if (rCode == 0) {
			if (result != null
					&& result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress()
					.getFormatAddress() != null) {
				String addressName = result.getRegeocodeAddress().getFormatAddress()+ "";
				 locationTv.setText(addressName+"");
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
	
	private void getAddress(LatLonPoint latLonPoint) {
		// A 200-metre search radius around the task coordinates.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,"autonavi");// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}
	@Override
	public void onLocationChanged(Location arg0) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider){
	} 

	@Override
	public void onProviderDisabled(String provider) {
	}

	/**
	 * Called every 5 seconds or 15 metres of movement, as requested in initLocation.
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		Log.i(tag, "onLocationChanged()");
		if(amapLocation != null){
			Double geoLat = amapLocation.getLatitude();
			Double geoLng = amapLocation.getLongitude();
			// The default of 1000 is above RANGE, so a missing point or missing point coordinates
			// always shows the not-arrived layout.
			float distance  = 1000;
			if(selectPoint==null){
				distance  = 1000;
			}else{
				LatLng latLngc = selectPoint.getLatLng();
				if(latLngc!=null){
					distance = AMapUtils.calculateLineDistance(latLngc,new LatLng(geoLat, geoLng));  
				}
			}
			Log.i(tag, "geoLat:"+geoLat+";geoLng:"+geoLng+";distance:"+distance);
			// For example, a fix 320 m from the point shows the step-one ok layout, while one 600
			// m away shows step one again.
			if(distance<RANGE){
				//距离站点500米以内
				this.paidui_step_one_ok_lyt.setVisibility(View.VISIBLE);
				this.paidui_step_one_lyt.setVisibility(View.GONE);
				
			}else{
				//距离站点500米以外
				this.paidui_step_one_ok_lyt.setVisibility(View.GONE);
				this.paidui_step_one_lyt.setVisibility(View.VISIBLE);
			}
		}
	}
	private LocationManagerProxy mLocationManagerProxy;
	/**
	 * 通过tcp连接服务器进行排队
	 * @param view
	 */
	public void lineUp(View view){
		if(selectCompany!=null&&selectCompany.getBusid()!=null&&!"".equals(selectCompany.getBusid())&&selectCompany.getCuserid()!=null&&!"".equals(selectCompany.getCuserid())){
			// Both ids must be numeric strings, since they are parsed as int here.
			final int uid = Integer.valueOf(selectCompany.getCuserid());
			final int busid = Integer.valueOf(selectCompany.getBusid());
			dialog.setMessage("正在为你排队,请等待...");
			dialog.show();
			Log.i("lineUp", "uid:"+uid+";busid:"+busid);
			Thread t = new Thread(new Runnable(){
				// Holds the parsed reply for the finally block; it stays null on any failure,
				// which mHandler reports as a failed line-up.
				CarProtos.DuMomClient client = null;
				@Override
				public void run() {
					Socket socket = null;
					try {
						socket = new Socket();
						// Connecting gives up after 10 seconds, and the exception leads to a null
						// result.
						socket.connect(new InetSocketAddress("203.0.113.11", 8189), 10000);
						OutputStream out = socket.getOutputStream();
						CarProtos.DuMomClient.Builder duClientMonBuilder = CarProtos.DuMomClient.newBuilder();
				        duClientMonBuilder.setType(CarProtos.ClientId.USERLOGIN);//发送数据包的类型
				        CarProtos.ParamData.Builder builder_userid = CarProtos.ParamData.newBuilder();
				        CarProtos.ParamData.Builder builder_busid = CarProtos.ParamData.newBuilder();
				        CarProtos.ParamData.Builder builder_state = CarProtos.ParamData.newBuilder();
				        
				        // Written as two big-endian bytes, so only the low 16 bits of uid are
				        // sent; 300 becomes bytes 1 and 44.
				        byte[] useridValue =new byte[2];
				        useridValue[0]= (byte)(uid>>8);   //取高8位
				        useridValue[1]= (byte)(uid%256);  //取低8位  
				        builder_userid.setParamid(1001);
				        builder_userid.setParamtype(2);
				        builder_userid.setValue(ByteString.copyFrom(useridValue));
				        builder_userid.setParamlen(2);
				        
				        byte[] busidValue ={(byte)(busid>>8),(byte)(busid%256)}; 
				        builder_busid.setParamid(1002);
				        builder_busid.setParamtype(2);
				        builder_busid.setValue(ByteString.copyFrom(busidValue));
				        builder_busid.setParamlen(2);
				        
				        // The state parameter always carries the fixed two-byte value 0, 1.
				        byte[] stateValue =new byte[2];
				        stateValue[0]= 0;
				        stateValue[1]= 1;
				        builder_state.setParamid(1003);
				        builder_state.setParamtype(2);
				        builder_state.setValue(ByteString.copyFrom(stateValue));
				        builder_state.setParamlen(2);
				 
				        // The parameters are added in the order userid, busid, state.
				        duClientMonBuilder.addExtraParam(builder_userid.build());
				        duClientMonBuilder.addExtraParam(builder_busid.build());
				        duClientMonBuilder.addExtraParam(builder_state.build());
				        
				        CarProtos.DuMomClient duMomClient = duClientMonBuilder.build(); 
				        byte[] bs = duMomClient.toByteArray(); 
				        int dataLength = bs.length;
				        // Each frame is a two-byte big-endian length followed by the protobuf
				        // bytes; a 300-byte message is prefixed with 1 and 44.
				        byte[] sendMsgBytes = new byte[dataLength+2]; //2个字节表示数据包长度
				        
				        sendMsgBytes[0] = (byte)(dataLength/256);
				        sendMsgBytes[1] = (byte)(dataLength%256);
				        
				        for(int i=0;i<dataLength;i++){
				        	sendMsgBytes[i+2] = bs[i];
				        }
				        out.write(sendMsgBytes);
			            out.flush();
			            
			            //再接受服务器的回应消息
			            InputStream input = socket.getInputStream();
			            byte[] length = new byte[2];
			            // Reads the reply with the same framing; at end of stream the length stays
			            // 0 and an empty array is parsed.
			            int index = input.read(length);
			            int pro_length = 0;
			            if (index !=-1) { // 还没到达流的末尾
			            	// Masking with 0xFF keeps bytes above 127 from turning negative; bytes
			            	// 1 and 0x2C give 300.
			            	pro_length = (length[0]&0xFF)*256+(length[1]&0xFF);
			            }
			            byte[] pro = new byte[pro_length];  
			            input.read(pro); 
			            
			            client = CarProtos.DuMomClient.parseFrom(pro);
			            
			            out.close();//关闭输出流
			            System.out.println("关闭输出流。。。"+client.getResult());  
			            socket.close();
			            System.out.println("socket.close()。。。");
					} catch (Exception e) {
						e.printStackTrace();
					}  finally{
						if (socket != null) {
							try {
								socket.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						Message message = new Message();
						message.what = 1002;
						message.obj = client;
						mHandler.sendMessage(message);
					}
				}
			});
			t.start();
		}
	}

	public void onlineNav(View view){
		
	}
	
}
