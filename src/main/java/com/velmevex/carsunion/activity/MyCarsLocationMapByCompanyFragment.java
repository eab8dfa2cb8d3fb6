/*
 * Shows an account's vehicles as markers on a map and refreshes their positions from a backend
 * every ten seconds while monitoring is on. Worker threads build MarkerCarOptions lists:
 * structureMarkOptions does this on the first load and getGpsData on each poll. Each list is
 * posted to mHandler as message 1004, which stores it in carOptions, updates the run, stop and
 * offline counts and the side lists, and calls resetMarkerOptions. resetMarkerOptions filters the
 * options to the visible region, optionally clusters them, and posts 1005 so that addMarkToMap
 * redraws on the handler's thread. A login broadcast reloads account data through resetData, and a
 * marker click fetches extra car details (1006), which trigger one non-repeating refresh.
 */
package com.velmevex.carsunion.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.DrawerLayout.DrawerListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.AMap.OnInfoWindowClickListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.adapter.MyCasGpsInfoListAdapter;
import com.velmevex.carsunion.adapter.MyCompanyCarsExplistAdp;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.bean.AccountInfo;
import com.velmevex.carsunion.bean.Car;
import com.velmevex.carsunion.bean.Company;
import com.velmevex.carsunion.bean.LoginResult;
import com.velmevex.carsunion.model.MarkerCarOptions;
import com.velmevex.carsunion.model.MyMarkerCluster;
import com.velmevex.carsunion.utils.AsyncImageLoader;
import com.velmevex.carsunion.utils.AsyncImageLoader.ImageCallback;
import com.velmevex.carsunion.utils.HttpUtil;
import com.velmevex.carsunion.utils.RedressGps;
import com.velmevex.carsunion.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * One instance is the camera, geocode, marker-click, info-window adapter and info-window-click
 * listener; setUpMap registers it for each of these on aMap.
 */
public class MyCarsLocationMapByCompanyFragment extends Fragment implements OnCameraChangeListener, OnGeocodeSearchListener,
	OnMarkerClickListener, InfoWindowAdapter, OnInfoWindowClickListener{

	/**
	 * Receives the checked bus ids as one comma-joined "key" parameter and returns a JSON array of
	 * cars; getGpsData parses it into Car objects.
	 */
	private static String GETLASTMESSAGE_URL = "http://203.0.113.10:8030/wcaruniongps/gpsmemcs/getLastMessage";
	private static String GETGPSCARINFO = "http://203.0.113.10:8030/wcaruniongps/gpsusercs/getGpsCarInfo";
	/**
	 * The action loginReceiver listens for; onCreate registers it on the activity and onDestroy
	 * unregisters it.
	 */
	private static String LOGINCAR_ACTION = "com.velmevex.carsunion.login.car";
	private MapView mapView;
	private AMap aMap;
	private UiSettings mUiSettings;
	private GeocodeSearch geocoderSearch;
	private String addressName = "";
	//所有的点
	List<MarkerCarOptions> carOptions = new ArrayList<MarkerCarOptions>();
	private CheckBox clusterBtn;
	private CheckBox motionlessBtn;
	private ListView carListView;
	private ExpandableListView myCompanyCarsListView;
	/**
	 * While true, resetMarkerOptions passes every option through unfiltered, onCameraChangeFinish
	 * does not refilter, and addMarkToMap fits the camera once and then clears it; loginReceiver
	 * sets it back to true for a new account.
	 */
	private boolean showAll = true;
	/**
	 * Gates the polling runnable; loginReceiver clears it and resetData sets it again, and
	 * onDestroy clears it for good.
	 */
	private boolean isMonitor = true;  //实时监控车辆
	private boolean isCluster = true;  //聚合点
	private boolean isMotionless = true; //静止
	private int screenWidth; //屏幕宽
	private int screenHeight; //屏幕高
	/**
	 * When true, getGpsData skips the network call and parses "[]", so markers are rebuilt from
	 * the positions already stored on the Car objects.
	 */
	private boolean isOnPause = false;  //暂停
	private List<Marker> markers;  //加入地图的点
	private LayoutInflater inflater;
	private AsyncImageLoader asyncImageLoader;  //图片异步加载方式
	/**
	 * Bus id whose marker gets its info window opened on every redraw; onInfoWindowClick sets it
	 * to -1 to stop that.
	 */
	private int currentBusid = 0;  //车辆id
	private String busPlate = "";
	private Button accountBtn;  //帐号按钮
	private AccountInfo accountInfo;
	private MyCasGpsInfoListAdapter casGpsInfoListAdapter;
	private MyCompanyCarsExplistAdp companyCarsExplistAdp;
	/**
	 * Backing list of casGpsInfoListAdapter; it is cleared and refilled in place, never
	 * reassigned, so the adapter keeps seeing the same list.
	 */
	private List<Car> myCars = null;
	List<Company> companys = null;
	private DrawerLayout mDrawerLayout;
	private Button companuListBtn;
	private LinearLayout mDrawer;
	private RoundImageView imageView;
	private TextView tipsTv;
	private MyApplication application;
	private Car currentCar; //当前选中的车辆
	private TextView runNumTv ;
	private TextView stopNumTv ;
	private TextView offNumTv;
	
	/**
	 * One polling step: getGpsData(true) ends by sending 1003, which reposts this runnable ten
	 * seconds later and so forms the refresh loop.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			//定位
			if(isMonitor){
				getGpsData(isMonitor);
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A worker may finish after the fragment is gone.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 1003:  //定时刷新
				// Removing before posting keeps at most one pending runnable, even if several 1003
				// messages arrive close together.
				mHandler.removeCallbacks(runnable);
				mHandler.postDelayed(runnable, 10*1000);
				break;
			case 1004:  //获得车辆数据
				// The worker built this list and does not touch it after sending, so it can
				// replace carOptions directly.
				List<MarkerCarOptions> carOptionsList = (ArrayList<MarkerCarOptions>)msg.obj;
				carOptions = carOptionsList;
				resetMarkerOptions();
				Bundle bundle = msg.getData();
				int runNum = bundle.getInt("runNum");
				int stopNum = bundle.getInt("stopNum");
				int offNum = bundle.getInt("offNum");
				runNumTv.setText(runNum+"");
				stopNumTv.setText(stopNum+"");
				offNumTv.setText(offNum+"");
				// Only checked cars are listed; for a demo account, their owner code, plate and
				// company are overwritten on the shared Car objects before they are added.
				myCars.clear();
				List<Car> cars =	accountInfo.getCars();
				for (Car car : cars) {
					if(car.isChecked()){
						if(isDemoAccount){
							car.setBusownercode("演示自编号");
							car.setBuslicplate("演示车辆");
							car.setCompanyname("演示公司");
						}
						myCars.add(car);
					}
				}
				casGpsInfoListAdapter.notifyDataSetChanged();
				companyCarsExplistAdp.notifyDataSetChanged();
				break;
			case 1005:  //聚合后的点加入地图
				List<MarkerCarOptions> markerCarOptions = (ArrayList<MarkerCarOptions>)msg.obj;
				// Filtered or clustered options are drawn here, on the handler's thread, not in
				// the worker that produced them.
				addMarkToMap(markerCarOptions);
				break;
			case 1006:  //获得车辆信息
				// getGpsCarInfo always sends 1006 and sends null when the request or parsing
				// failed; null leaves currentCar unchanged and triggers no refresh.
				if(msg.obj!=null){
					currentCar = (Car)msg.obj;
					// With false, this refresh sends no 1003 and so does not start a second
					// polling chain; rebuilding lets the selected car's snippet gain currentCar's
					// site name.
					getGpsData(false);
				}
				break;

			default:
				break;
			}
		}
	};

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (MyApplication)getActivity().getApplication();
		asyncImageLoader = new AsyncImageLoader(getActivity());
		//添加marker相关
		markers = new ArrayList<Marker>();
		//屏幕尺寸相关
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		//动态注册监听器
		IntentFilter filter_dynamic = new IntentFilter();
		filter_dynamic.addAction(LOGINCAR_ACTION);
		// Registered on the activity so that onDestroy can unregister it through the same
		// activity.
		getActivity().registerReceiver(loginReceiver, filter_dynamic);
	}


	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		Log.i("MyCarsLocationMapByCompanyFragment", "onCreateView");
		// The inflated root is cached across view re-creation: later calls detach it from its old
		// parent and reuse it, so map setup, view lookup and adapters run only once per fragment
		// instance.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_my_cars_location_by_company, container,
					false);
			//根据布局文件初始化地图
			mapView = (MapView) contentView.findViewById(R.id.map);
			mapView.onCreate(savedInstanceState);// 此方法必须调用
			if (savedInstanceState != null) {
				mapView.onSaveInstanceState(savedInstanceState);
			}
			// Order matters: init obtains aMap, findView looks up the widgets that setAdapter
			// binds, and resetData needs both aMap and the adapter lists.
			init();
			findView();
			setAdapter();
			// Without account info, MyCarsLocationActivity is opened with flag true, and no
			// polling starts until a login broadcast calls resetData.
			if(application.getAccountInfo()!=null){
				resetData();
			}else{
				Intent intent = new Intent();
				intent.putExtra("flag", true);
				intent.setClass(getActivity(), MyCarsLocationActivity.class);
				startActivity(intent);
			}
		} else {
			ViewGroup parent = (ViewGroup) contentView.getParent();
			if (parent != null) {
				parent.removeView(contentView);
			}
		}
		return contentView;
	}
	
	/**
	 * Copies the account's cars and companies into the adapter lists in place, masks labels for a
	 * demo account, moves the camera to a fixed start view, schedules the first poll, and builds
	 * initial markers in the background.
	 */
	private void resetData() {
		accountInfo = application.getAccountInfo();
		if(myCars!=null){
			myCars.clear();
			myCars.addAll(accountInfo.getCars());
		}
		if(companys!=null){
			companys.clear();
			companys.addAll(accountInfo.getCompanys());
		}
		if(isDemoAccount){
			for (Car car : myCars) {
				car.setBusownercode("演示自编号");
				car.setBuslicplate("演示车辆");
				car.setCompanyname("演示公司");
			}
		
		}
		if(isDemoAccount){
			for (Company company : companys) {
				company.setCompanyname("演示公司");
			}
		}
		
		// A fixed start view at zoom 4; once markers exist, addMarkToMap recentres on the cars
		// because showAll is still true.
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.54, 116.23), 4));
		// The first poll runs 3000 ms later; after that each poll reschedules itself through 1003
		// every 10 s.
		mHandler.postDelayed(runnable, 3000);
		isMonitor = true;
		// Passes all account cars, not just checked ones, so the first counts cover every car;
		// later polls through getGpsData count only checked cars.
		structureMarkOptions(accountInfo.getCars());
	}

	private void setAdapter() {
		myCars = new ArrayList<Car>();
		companys = new ArrayList<Company>();
		casGpsInfoListAdapter = new MyCasGpsInfoListAdapter(getActivity(), myCars);
		carListView.setAdapter(casGpsInfoListAdapter);
		carListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions map straight into myCars because the adapter was built on that same
				// list. busPlate becomes "plate/ownercode", the camera recentres at the current
				// zoom, and the next redraw opens this car's info window through currentBusid.
				Car car = myCars.get(position);
				currentBusid = car.getBusid();
				busPlate = car.getBuslicplate()+"/"+car.getBusownercode();
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(RedressGps.transform(car.getLatLng()), aMap.getCameraPosition().zoom));
			}
		});
		companyCarsExplistAdp = new MyCompanyCarsExplistAdp(getActivity(), companys);
		myCompanyCarsListView.setAdapter(companyCarsExplistAdp);
	}

	private void findView() {
		mapView = (MapView) contentView.findViewById(R.id.map);
		clusterBtn = (CheckBox)contentView.findViewById(R.id.clusterBtn);
		motionlessBtn = (CheckBox)contentView.findViewById(R.id.motionlessBtn);
		imageView = (RoundImageView) contentView.findViewById(R.id.user_head_icon_img);
		tipsTv = (TextView)contentView.findViewById(R.id.tipsTv);
		// Each checkbox only flips its flag and reruns resetMarkerOptions over the stored
		// carOptions; no network request is made.
		clusterBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(clusterBtn.isChecked()){
					isCluster = true;
				}else{
					isCluster = false;
				}
				resetMarkerOptions();
			}
		});
		motionlessBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(motionlessBtn.isChecked()){
					isMotionless = true;
				}else{
					isMotionless = false;
				}
				resetMarkerOptions();
			}
		});
		carListView = (ListView)contentView.findViewById(R.id.carListView);
		myCompanyCarsListView = (ExpandableListView)contentView.findViewById(R.id.myCompanyCarsListView);
		mDrawerLayout = (DrawerLayout)contentView.findViewById(R.id.drawer_layout);
		mDrawer = (LinearLayout)contentView.findViewById(R.id.mDrawer);
		mDrawerLayout.setDrawerListener(new DrawerListener() {
			
			@Override
			public void onDrawerStateChanged(int newState) {
				
			}
			
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				
			}
			
			@Override
			public void onDrawerOpened(View drawerView) {
				
			}
			
			@Override
			public void onDrawerClosed(View drawerView) {
				// Redraws from the stored options, then fetches positions once for whichever cars
				// are checked now; false keeps this from starting a second polling chain.
				resetMarkerOptions();
				getGpsData(false);
			}
		});
		companuListBtn = (Button)contentView.findViewById(R.id.companuListBtn);
		companuListBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mDrawerLayout.isDrawerOpen(mDrawer)){
					mDrawerLayout.closeDrawer(mDrawer);
				}else {
					mDrawerLayout.openDrawer(mDrawer);
				}
			}
		});
		accountBtn = (Button)contentView.findViewById(R.id.accountBtn);
		accountBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), MyCarsLocationActivity.class);
				startActivity(intent);
			}
		});
		runNumTv = (TextView) contentView.findViewById(R.id.runNumTv);
		stopNumTv = (TextView) contentView.findViewById(R.id.stopNumTv);
		offNumTv = (TextView) contentView.findViewById(R.id.offNumTv);
	}

	//根据车辆列表构造markerOptions
	private void structureMarkOptions(final List<Car> cars) {
		Thread t = new Thread(new Runnable() {
			int runNum = 0;
			int stopNum = 0;
			int offNum = 0;
			List<MarkerCarOptions> carOptionsList =new ArrayList<MarkerCarOptions>();
			
			public void run() {
				try {
					for (Car car : cars) {
						MarkerCarOptions carOptions = new MarkerCarOptions();
						car.setTime(car.getTime());
						carOptions.car = car;
						if (car.isMonitor()) {
							if (car.getSpeed()==0) {
								stopNum++;
								// Here the title is the plate, whereas getGpsData uses the owner
								// code; onMarkerClick copies the title into busPlate. Positions
								// are the cars' own coordinates flagged with setGps(true); code
								// that tests them against map regions converts them first with
								// RedressGps.transform.
								carOptions.markerOptions = new MarkerOptions().anchor(0.5f, 0.5f).title(car.getBuslicplate()).snippet("车牌：" + car.getBuslicplate()+"\n速度："+car.getSpeed()+"km/h\n公司："+car.getCompanyname()+"\n时间："+car.getFormtTime())
										.position(car.getLatLng()).icon(BitmapDescriptorFactory.fromView(getCarView(car,R.drawable.mark_car_stop))).setGps(true);
							}else{
								runNum++;
								carOptions.markerOptions = new MarkerOptions().anchor(0.5f, 0.5f).title(car.getBuslicplate()).snippet("车牌：" + car.getBuslicplate()+"\n速度："+car.getSpeed()+"km/h\n公司："+car.getCompanyname()+"\n时间："+car.getFormtTime())
										.position(car.getLatLng()).icon(BitmapDescriptorFactory.fromView(getCarView(car,R.drawable.mark_car_runing))).setGps(true);
							}
						}else{
							offNum++;
							carOptions.markerOptions = new MarkerOptions().anchor(0.5f, 0.5f).title(car.getBuslicplate()).snippet("车牌：" + car.getBuslicplate()+"\n速度："+car.getSpeed()+"km/h\n公司："+car.getCompanyname()+"\n时间："+car.getFormtTime())
									.position(car.getLatLng()).icon(BitmapDescriptorFactory.fromView(getCarView(car,R.drawable.mark_car_offline))).setGps(true);
						}
						carOptionsList.add(carOptions);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					Message msg = new Message();
					msg.what = 1004;
					msg.obj = carOptionsList;
					Bundle bundle = new Bundle();
					bundle.putInt("runNum", runNum);
					bundle.putInt("stopNum", stopNum);
					bundle.putInt("offNum", offNum);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			}
		});
		t.start();
	}

	//构造车辆标记的view
	private View getCarView(Car car, int imgRes) {
		// Creates the inflater lazily and reuses it; each call inflates a fresh view because
		// BitmapDescriptorFactory.fromView takes a snapshot of it, and the call runs on worker
		// threads.
		if(inflater==null){
			inflater = LayoutInflater.from(getActivity());
		}
		View view =	inflater.inflate(R.layout.sate_map_car_view2, null);
		ImageView carImg = (ImageView) view.findViewById(R.id.car_img);
		carImg.setImageResource(imgRes);
		// Rotates the car icon by the reported angle so that it points along the car's heading
		// value.
		carImg.setRotation(car.getAngle());
		TextView carPlateTv = (TextView)view .findViewById(R.id.carPlateTv);
		TextView busownercode = (TextView)view .findViewById(R.id.busownercode);
		carPlateTv.setText(car.getBuslicplate());
		busownercode.setText("["+car.getBusownercode()+"]");
		return view;
	}

	/**
	 * 获取定位信息等信息,
	 * @param update
	 */
	private void getGpsData(final boolean update) {
		Thread t = new Thread(new Runnable() {
			int runNum = 0;
			int stopNum = 0;
			int offNum = 0;
			@Override
			public void run() {
				try {
					long start = System.currentTimeMillis();
					List<Car> cars = accountInfo.getCars();
					// Builds a comma-joined list with a trailing comma; for example, checked ids 5
					// and 9 give "5,9,".
					String busIds = "";
					for (Car car : cars) {
						if(car.isChecked()){
							busIds += car.getBusid()+",";
						}
					}
					//访问服务后台获取车辆信息
					String result = "[]";
					// When paused, result stays "[]", so no car is updated and the markers reflect
					// the stored values.
					if(!isOnPause){
						List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
						params.add(new BasicNameValuePair("key", busIds));
						Log.i("getGpsData", "params:"+params);
						result = HttpUtil.postRequest(GETLASTMESSAGE_URL, params);
						Log.i("getGpsData", "result:"+result);
					}
					// The parsed cars are used only to copy angle, dimx, dimy, speed and time onto
					// the account Car with the same busid, and the first match wins. Checked cars
					// that are absent from the response keep their old values.
					List<Car> latestCars = new Gson().fromJson(result, new TypeToken<List<Car>>(){}.getType());
					List<MarkerCarOptions> carOptionsList = new ArrayList<MarkerCarOptions>();
					for (Car car : cars) {
						if(car.isChecked()){
							MarkerCarOptions carOptions = new MarkerCarOptions();
							for (Car c: latestCars) {
								if(c.getBusid()!=car.getBusid()){
									continue;
								}else{
									car.setAngle(c.getAngle());
									car.setDimx(c.getDimx());
									car.setDimy(c.getDimy());
									car.setSpeed(c.getSpeed());
									car.setTime(c.getTime());
									break;
								}
							}
							carOptions.car = car;
							if (car.isMonitor()) {
								if (car.getSpeed()==0) {
									stopNum++;
									// The car last returned by getGpsCarInfo gets an extra snippet
									// line with its site name; all other cars get the four
									// standard lines.
									if(currentCar!=null&&currentCar.getBusid()==car.getBusid()){
										carOptions.markerOptions = new MarkerOptions().anchor(0.5f, 0.5f).title(car.getBusownercode()).snippet("车牌：" + car.getBuslicplate()+"\n速度："+car.getSpeed()+"km/h\n公司："+car.getCompanyname()+"\n时间："+car.getFormtTime()+"\n送料工地:"+currentCar.getPointname())
												.position(car.getLatLng()).icon(BitmapDescriptorFactory.fromView(getCarView(car,R.drawable.mark_car_stop))).setGps(true);
									}else{
										carOptions.markerOptions = new MarkerOptions().anchor(0.5f, 0.5f).title(car.getBusownercode()).snippet("车牌：" + car.getBuslicplate()+"\n速度："+car.getSpeed()+"km/h\n公司："+car.getCompanyname()+"\n时间："+car.getFormtTime())
												.position(car.getLatLng()).icon(BitmapDescriptorFactory.fromView(getCarView(car,R.drawable.mark_car_stop))).setGps(true);
									}
								}else{
									runNum++;
									if(currentCar!=null&&currentCar.getBusid()==car.getBusid()){
										carOptions.markerOptions = new MarkerOptions().anchor(0.5f, 0.5f).title(car.getBusownercode()).snippet("车牌：" + car.getBuslicplate()+"\n速度："+car.getSpeed()+"km/h\n公司："+car.getCompanyname()+"\n时间："+car.getFormtTime()+"\n送料工地:"+currentCar.getPointname())
												.position(car.getLatLng()).icon(BitmapDescriptorFactory.fromView(getCarView(car,R.drawable.mark_car_runing))).setGps(true);
									}else{
										carOptions.markerOptions = new MarkerOptions().anchor(0.5f, 0.5f).title(car.getBusownercode()).snippet("车牌：" + car.getBuslicplate()+"\n速度："+car.getSpeed()+"km/h\n公司："+car.getCompanyname()+"\n时间："+car.getFormtTime())
												.position(car.getLatLng()).icon(BitmapDescriptorFactory.fromView(getCarView(car,R.drawable.mark_car_runing))).setGps(true);
									}
								}
							}else{
								offNum++;
								if(currentCar!=null&&currentCar.getBusid()==car.getBusid()){
									carOptions.markerOptions = new MarkerOptions().anchor(0.5f, 0.5f).title(car.getBusownercode()).snippet("车牌：" + car.getBuslicplate()+"\n速度："+car.getSpeed()+"km/h\n公司："+car.getCompanyname()+"\n时间："+car.getFormtTime()+"\n送料工地:"+currentCar.getPointname())
											.position(car.getLatLng()).icon(BitmapDescriptorFactory.fromView(getCarView(car,R.drawable.mark_car_offline))).setGps(true);
								}else{
									carOptions.markerOptions = new MarkerOptions().anchor(0.5f, 0.5f).title(car.getBusownercode()).snippet("车牌：" + car.getBuslicplate()+"\n速度："+car.getSpeed()+"km/h\n公司："+car.getCompanyname()+"\n时间："+car.getFormtTime())
											.position(car.getLatLng()).icon(BitmapDescriptorFactory.fromView(getCarView(car,R.drawable.mark_car_offline))).setGps(true);
								}
							}
							carOptionsList.add(carOptions);
						}
					}
					Log.i("getGpsData:", "time:" + (System.currentTimeMillis()-start));
					// 1004 is sent only when the whole rebuild succeeds; after an exception the
					// markers and counts stay as they were.
					Message msg = new Message();
					msg.what = 1004;
					msg.obj = carOptionsList;
					Bundle bundle = new Bundle();
					bundle.putInt("runNum", runNum);
					bundle.putInt("stopNum", stopNum);
					bundle.putInt("offNum", offNum);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// The reschedule runs in finally, so a failed request or parse does not stop
					// the ten-second loop.
					if(update){
						mHandler.sendEmptyMessage(1003);
					}
				}
			}
		});
		t.start();
	}

	/**
	 * Removes every marker and then re-adds the given ones, so an empty or null list leaves the
	 * map blank. Unless showAll is set, options flagged as off-screen are skipped. Each marker
	 * carries its busid as its object, which onMarkerClick reads back.
	 */
	private void addMarkToMap(List<MarkerCarOptions> markerCarOptions){
		LatLngBounds.Builder builder = null;
		//清空所有点
		markers.clear();
		aMap.clear();
		if(markerCarOptions==null||markerCarOptions.size()==0) return;
		Projection projection = aMap.getProjection();
		long start = System.currentTimeMillis();
		for (MarkerCarOptions options : markerCarOptions) {
			if(!showAll){
				if(!options.isInScreen){ // 不在显示范围内
					continue;
				}
			}
			Marker marker = aMap.addMarker(options.markerOptions);
			marker.setObject(options.car.getBusid());
			//选中的车辆显示信息窗口
			if(currentBusid == options.car.getBusid()){
				marker.showInfoWindow();
				Point point = projection.toScreenLocation(RedressGps.transform(options.car.getLatLng()));
				// The camera recentres when the selected car falls outside the middle half of the
				// screen; on a 1080x1920 screen, x must stay within 270..810 and y within
				// 480..1440.
				if (point.x > screenWidth * 3 / 4 || point.x < screenWidth / 4
						|| point.y < screenHeight / 4
						|| point.y > screenHeight * 3 / 4) {
					aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(RedressGps.transform(options.car.getLatLng()), aMap.getCameraPosition().zoom));
				}
			}
			markers.add(marker);
			//设置一开始显示所有的点
			if(showAll){
				// Cars at zero latitude or longitude still get a marker but are left out of the
				// bounds, so they do not drag the fitted view away.
				if (options.markerOptions.getPosition().latitude == 0|| options.markerOptions.getPosition().longitude == 0) {
					continue;
				}
				if (builder==null) {
					builder = LatLngBounds.builder().include(RedressGps.transform(options.markerOptions.getPosition()));
				}else {
					builder.include(RedressGps.transform(options.markerOptions.getPosition()));
				}
			}
		}
		Log.i("addMarkToMap:","time:"+(System.currentTimeMillis()-start));
		// Fits the view only once, to the centre of the bounds at zoom 12; for example, NE
		// (40,117) and SW (39,116) give a centre of (39.5,116.5). If the map view is not laid out
		// yet (width 0), showAll is restored so that the next redraw tries again.
		if(showAll&&builder!=null){
			showAll = false;
			if(mapView.isEnabled()&&mapView.getWidth()>0){
				Log.i("MyCarsLocationMapByCompanyFragment", "animateCamera");
				LatLng northeast = builder.build().northeast;
				LatLng southwest = builder.build().southwest;
				LatLng center = new LatLng((northeast.latitude + southwest.latitude) / 2, (northeast.longitude + southwest.longitude) / 2);
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(RedressGps.transform(center), 12));
			}else{
				showAll = true;
			}
		}
	}

	/**
	 * 筛选屏幕内的车辆点并聚合
	 */
	private void resetMarkerOptions(){
		Thread t = new Thread(new Runnable() {
			List<MarkerCarOptions> markerCarOptionsIn = new ArrayList<MarkerCarOptions>();
			@Override
			public void run() {
				try {
					long start = System.currentTimeMillis();
					Projection projection = aMap.getProjection();
					LatLngBounds latLngBounds =	projection.getVisibleRegion().latLngBounds;
					// With showAll, every option passes, including unchecked and off-screen ones,
					// and isInScreen is not updated.
					if(showAll){
						markerCarOptionsIn.addAll(carOptions);
					}else{
						for (MarkerCarOptions options : carOptions) {
							if(!options.car.isChecked()){
								continue;
							}
							// Stored on the shared option so that addMarkToMap can skip off-screen
							// options without projecting them again.
							options.isInScreen = latLngBounds.contains(RedressGps.transform(options.car.getLatLng()));
							//将所有选中的点添加到地图
							if(isMotionless){
								if(options.isInScreen){
									markerCarOptionsIn.add(options);
								}
								continue;
							}
							//只添加在线车辆
							if(options.car.isMonitor()){
								if(options.isInScreen){
									markerCarOptionsIn.add(options);
								}
							}
						}
					}
					Log.i("resetMarkerOptions:", "屏幕内点数："+markerCarOptionsIn.size());
					// Greedy clustering: each checked option joins the first existing cluster
					// whose bounds contain its converted position, or else seeds a new cluster, so
					// the result depends on input order. Each cluster then contributes a single
					// option to the map.
					if(isCluster){
						List<MyMarkerCluster> markerClusters = new ArrayList<MyMarkerCluster>();
						for (MarkerCarOptions markerCarOptions : markerCarOptionsIn) {
							if(!markerCarOptions.car.isChecked()){
								continue;
							}
							if(markerClusters.size()==0){
								markerClusters.add(new MyMarkerCluster(getActivity(), markerCarOptions, projection));
								continue;
							}
							boolean isAdd = false;
							for (MyMarkerCluster cluster : markerClusters) {
								if(cluster.getBounds().contains(RedressGps.transform(markerCarOptions.car.getLatLng()))){
									cluster.addMarker(markerCarOptions);
									isAdd = true;
									break;
								}
							}	
							if(!isAdd){
								markerClusters.add(new MyMarkerCluster(getActivity(), markerCarOptions, projection));
							}
						}
						//最终放入地图中的点
						markerCarOptionsIn.clear();
						for (MyMarkerCluster myMarkerCluster : markerClusters) {
							markerCarOptionsIn.add(myMarkerCluster.getCarOptions());
						}
						Log.i("resetMarkerOptions:", "time:" + (System.currentTimeMillis()-start));
						Log.i("resetMarkerOptions:", "聚合点个数："+markerCarOptionsIn.size());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// Always posts 1005, even after an exception, so the map is redrawn with
					// whatever was collected; an empty list clears all markers.
					Message msg = new Message();
					msg.what = 1005;
					msg.obj = markerCarOptionsIn;
					mHandler.sendMessage(msg);
				}
			}
		});
		t.start();
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// The guard keeps listeners and UI settings from being registered twice if init runs
		// again.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		aMap.setOnCameraChangeListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
		mUiSettings = aMap.getUiSettings();
		/**
		 * 设置地图是否可以倾斜
		 */
		mUiSettings.setTiltGesturesEnabled(false);
		/**
		 * 设置地图是否可以旋转
		 */
		mUiSettings.setRotateGesturesEnabled(false);
		// 地址转换
		geocoderSearch = new GeocodeSearch(getActivity());
		geocoderSearch.setOnGeocodeSearchListener(this);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		// Clears the pause flag so the next poll reaches the network again; the account button
		// shows only when logged in, and the tip text shows otherwise.
		isOnPause = false;
		Log.i("MyCarsLocationMapByCompanyFragment", "onResume");
		if(application.getLoginResult()!=null){
			accountBtn.setVisibility(View.VISIBLE);
			tipsTv.setVisibility(View.GONE);
		}else{
			accountBtn.setVisibility(View.GONE);
			tipsTv.setVisibility(View.VISIBLE);
		}
		setUserInfo();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		isOnPause = true;
		Log.i("MyCarsLocationMapByCompanyFragment", "onPause");
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("MyCarsLocationMapByCompanyFragment", "onDestroy");
		// Stops polling by clearing the flag, dropping the pending runnable and removing queued
		// worker messages before the map is cleared and destroyed.
		getActivity().unregisterReceiver(loginReceiver);
		isMonitor =false;
		mHandler.removeCallbacks(runnable);
		mHandler.removeMessages(1003);
		mHandler.removeMessages(1004);
		mHandler.removeMessages(1005);
		mHandler.removeMessages(1006);
		aMap.clear();
		mapView.onDestroy();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i("MyCarsLocationMapByCompanyFragment", "onDestroyView");
	}


	@Override
	public void onCameraChange(CameraPosition cameraPosition) {

	}

	/**
	 * 当地图的覆盖内容更新完成后调用的方法
	 * @param cameraPosition
	 */
	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// Camera moves made while showAll is true do not refilter, because every option is drawn
		// in that mode anyway.
		if(!showAll){
			resetMarkerOptions();
		}
	}

	/**
	 * 根据地址返回经纬度信息
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

	}

	/**
	 * 根据经纬度得到位置信息
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				// Only a successful lookup with a formatted address updates addressName, adding a
				// suffix; every failure code just prints a message.
				addressName = result.getRegeocodeAddress().getFormatAddress()+"附近";
				Log.i("onRegeocodeSearched", "addressName:"+addressName);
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
	/**
	 * 经纬度转换成中文地址
	 */
	private void getAddress(LatLonPoint latLonPoint) {
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				"autonavi");// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		// The lookup is asynchronous, and its result arrives in onRegeocodeSearched through the
		// listener set in setUpMap.
		geocoderSearch.getFromLocationAsyn(query);
	}


	/**
	 * 方法必须重写
	 */
	@Override
	public View getInfoContents(Marker marker) {
		// getInfoContents and getInfoWindow inflate the same layout and fill it through render.
		View infoContent = getActivity().getLayoutInflater().inflate(R.layout.custom_info_window, null);
		render(marker, infoContent);
		return infoContent;
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		View infoWindow = getActivity().getLayoutInflater().inflate(R.layout.custom_info_window, null);
		render(marker, infoWindow);
		return infoWindow;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// The marker's object is the busid set in addMarkToMap; returning true tells the map the
		// click is handled here.
		currentBusid = Integer.valueOf(marker.getObject().toString());
		busPlate = marker.getTitle();
		marker.showInfoWindow();
		//获取车辆工地名称
		getGpsCarInfo(marker.getObject().toString());
		return true;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		marker.hideInfoWindow();
		// -1 clears the selection so that later redraws stop reopening this window.
		currentBusid = -1;
	}

	/**
	 * 自定义infowinfow窗口
	 * @param marker
	 * @param view
	 */
	public void render(Marker marker, View view) {
		String title = marker.getTitle();
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		Button playbackBtn =((Button) view.findViewById(R.id.playbackBtn));
		if (title != null) {
			titleUi.setText(title);
		} else {
			titleUi.setText("");
		}
		// A marker titled "聚合点" gets no playback button; for other markers the button reads
		// currentBusid and busPlate when it is clicked, not from this marker.
		if ("聚合点".equals(title)) {
			playbackBtn.setVisibility(View.GONE);
		} else {
			playbackBtn.setVisibility(View.VISIBLE);
			playbackBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("busId", String.valueOf(currentBusid));
					intent.putExtra("busPlate", busPlate);
					intent.setClass(getActivity(), PathPlaybackActivity.class);
					startActivity(intent);
				}
			});
		}
		String snippet = marker.getSnippet();
		TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
		if (snippet != null) {
			snippetUi.setText(snippet);
		} else {
			snippetUi.setText("");
		}
	}

	//根据车辆id获取车辆信息
	private void getGpsCarInfo(final String busid) {
		// Always posts 1006 from finally, with null when the request or parsing failed.
		Thread t = new Thread(new Runnable() {
			public void run() {
				Car car = null;
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("busid", busid));
					Log.i("getGpsCarInfo", "params:"+params);
					String result = HttpUtil.postRequest(GETGPSCARINFO, params);
					Log.i("getGpsCarInfo", "result:"+result);
					car = new Gson().fromJson(result, Car.class);
				} catch (Exception e) {
					e.printStackTrace();
				}finally {
					Message msg = new Message();
					msg.what = 1006;
					msg.obj = car;
					mHandler.sendMessage(msg);
				}
			}
		}); 
		t.start();
	}
	
	/**
	 * Set only by the login broadcast; while true, resetData and every 1004 overwrite car and
	 * company labels with placeholder text.
	 */
	private boolean isDemoAccount = false;
	/**
	 * The cached root view reused by onCreateView across view re-creation.
	 */
	View contentView = null;
	private void setUserInfo(){
		LoginResult loginResult = application.getLoginResult();
		if(loginResult!=null){
			showUserHeadImg(imageView, loginResult.getUser_head_image());
		}else{
			showUserHeadImg(imageView, null);
		}
	}

	private void showUserHeadImg(final ImageView userHeadImg,
			final String imgUrl) {
		// The image path is joined to a fixed host; a cached drawable is shown at once, otherwise
		// the default image is shown until the callback supplies one.
		if(imgUrl!=null&&!"".equals(imgUrl)){
			Drawable cachedImage = asyncImageLoader.loadDrawable("http://203.0.113.10:8030"+imgUrl,  
			    new ImageCallback() {  
			        @Override
					public void imageLoaded(Drawable imageDrawable,String imageUrl) {  
			        	if(imageDrawable!=null){
			        		userHeadImg.setImageDrawable(imageDrawable);
			        	}else{
			        		userHeadImg.setImageResource(R.drawable.user_default);
			        	}
			        }  
			    });  
			if(cachedImage!=null){
				userHeadImg.setImageDrawable(cachedImage);
			}else{
				userHeadImg.setImageResource(R.drawable.user_default);
			}
		}else{
			userHeadImg.setImageResource(R.drawable.user_default);
		}
	}
	
	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Stops the current loop before resetData starts a new one; showAll is set to true so
			// that the new account's cars are fitted into view.
			isDemoAccount = intent.getBooleanExtra("isDemoAccount", false);
			isMonitor = false;
			showAll = true;
			mHandler.removeCallbacks(runnable);
			resetData();
			casGpsInfoListAdapter.notifyDataSetChanged();
			companyCarsExplistAdp.notifyDataSetChanged();
		}
	};

}
