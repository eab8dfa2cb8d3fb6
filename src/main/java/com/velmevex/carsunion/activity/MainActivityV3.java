/*
 * Shows the current construction site, its plant and their vehicles on an AMap map, with a sliding
 * side menu and a satellite menu that lead to the app's other screens. onCreate builds the map and
 * menus, starts UpdateFriendsService, then calls getPointCar. getPointCar and getCarList each run
 * an HTTP POST on a worker thread, parse the JSON into a PointCar with Gson, and post it to
 * mHandler as message 100 or 101. On message 100, addMarker redraws the site, plant, circles and
 * route. It also stores cuserid, pointid and startpid for later requests and schedules
 * getCarListRunnable. That runnable refreshes the car markers every 10 seconds until the activity
 * is destroyed or a site-change broadcast stops it.
 */
package com.velmevex.carsunion.activity;

import com.velmevex.carsunion.LoginActivity;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.adapter.LeftMenuAdapter;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.chat.activity.ChatMainActivity;
import com.velmevex.carsunion.model.AreaPoint;
import com.velmevex.carsunion.bean.Car;
import com.velmevex.carsunion.bean.LoginResult;
import com.velmevex.carsunion.model.MyMenu;
import com.velmevex.carsunion.model.PointCar;
import com.velmevex.carsunion.model.Sate;
import com.velmevex.carsunion.service.UpdateFriendsService;
import com.velmevex.carsunion.utils.AsyncImageLoader;
import com.velmevex.carsunion.utils.HttpUtil;
import com.velmevex.carsunion.utils.RedressGps;
import com.velmevex.carsunion.widget.RoundImageView;
import com.velmevex.carsunion.widget.SatelliteMenu;
import com.velmevex.carsunion.widget.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 主界面
 */
public class MainActivityV3 extends Activity implements AMap.OnMapClickListener,
		AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener, AMap.OnMarkerClickListener {
	/** 地图容器*/
	private MapView mapView;
	/** 高德地图*/
	private AMap aMap;
	/** 悬浮菜单：新增、切换、查看工地*/
	private SatelliteMenu satelliteMenu;
	/** 累计方量、计划方量*/
	private TextView jhfl_v, ljfl_v;
	/** 首页异步获取工地和厂区信息*/
	private static String GETPOINTCAR_URL = "http://203.0.113.10:8030/wcarunionschedule/platformcs/getPointCar";
	/** 获取车辆信息列表*/
	private static String GETCARLIST_URL = "http://203.0.113.10:8030/wcarunionschedule/platformcs/getCarList";
	/** 自定义广播的Action：切换工地信息*/
	private static String CHANGEGD_ACTION = "com.velmevex.carsunion.changegd";
	/** 异步下载图片工具类*/
	private AsyncImageLoader asyncImageLoader;
	/** 获取工地信息时的四个参数：cuserid、userid、pointid、startpid*/
	private String cuserid, userid="", pointid, startpid;
	/** 侧边栏*/
	private SlidingMenu mMenu;
	/** 侧边栏列表*/
	private ListView leftMenuListView;
	/** 侧边栏列表数据*/
	private List<MyMenu> menuList;
	/** 侧边栏列表适配器*/
	private LeftMenuAdapter leftMenuAdapter;
	/** 用户名*/
	private TextView userNameTv;
	/** 用户账号*/
	private TextView accountTv;
	/** 用户头像*/
	private RoundImageView imageView;
	/** 用于点击车时弹出InfoWindow，刷新界面时车依然显示InfoWindow */
	private int markerShowId = -1;
	/** 车辆的Marker数组 */
	private List<Marker> carMarkers;
	/** 界面是否处于暂停状态，暂停时不刷新车辆 */
	private boolean icPause = false;
	/**
	 * Created lazily by getCarView on first use and then reused for every car icon.
	 */
	private LayoutInflater inflater;
	/** 当前工地信息*/
    private Sate sate;
    private MyApplication application;
    /**
     * Created in onCreate, shown by getPointCar and dismissed when message 100 arrives, whether or
     * not data came back.
     */
    ProgressDialog dialog = null;

	/** 获取车辆信息线程：每10秒获取一次*/
	private Runnable getCarListRunnable = new Runnable() {
		@Override
		public void run() {
			// The next run is scheduled before the pause check, so the 10-second chain keeps going
			// while paused and only the request is skipped.
			mHandler.postDelayed(this, 10000);
			if (!icPause){
				getCarList();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//窗口无标题，放在setContentView()的前面
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_activity_v3);

		application = (MyApplication) getApplication();
        asyncImageLoader = new AsyncImageLoader(this);
		sate = new Sate();
        
		mMenu = (SlidingMenu) findViewById(R.id.id_menu);
		mapView = (MapView) findViewById(R.id.map);
		// The MapView must receive onCreate before init calls getMap on it.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		jhfl_v = (TextView) findViewById(R.id.jhfl_v);
		ljfl_v = (TextView) findViewById(R.id.ljfl_v);

		// Runs before the camera move below and before any marker is added, because those use
		// aMap.
		init();

        //初始化侧边栏
		leftMenuListView = (ListView) findViewById(R.id.leftMenuListView);
		// The list view must be looked up first, because initMenu adds its header and adapter to
		// it.
		initMenu();

		satelliteMenu = (SatelliteMenu) findViewById(R.id.satellite_menu);
		satelliteMenu.setOnMenuItemClickListener(new SatelliteMenu.OnMenuItemClickListener() {

			@Override
			public void onClick(View view, int pos) {
				// Each satellite item is told apart by its view tag: "add" opens site creation,
				// "switch" opens the site list, and any other tag opens details of the current
				// site.
				String tag = view.getTag().toString();
				if ("add".equals(tag)) {
					if(application.getLoginResult() == null){
						showText("账户未登录!请先登录");
						startActivity(new Intent(MainActivityV3.this,LoginActivity.class));
					}else{
						startActivity(new Intent(MainActivityV3.this, SateAddActivity.class));
					}
				} else if ("switch".equals(tag)) {
					if(application.getLoginResult() == null){
						showText("账户未登录!请先登录");
						startActivity(new Intent(MainActivityV3.this,LoginActivity.class));
					}else{
						startActivity(new Intent(MainActivityV3.this, SateListActivity.class));
					}
				} else {
					if(application.getLoginResult() == null){
						showText("账户未登录!请先登录");
						startActivity(new Intent(MainActivityV3.this,LoginActivity.class));
					}else if(sate.getPid() == 0){
						showText("暂无工地信息,无法查看!");
					}else{
						Intent intent = new Intent();
						intent.putExtra("sate", sate);
						intent.setClass(MainActivityV3.this, SateDetailActivity.class);
						startActivity(intent);
					}
				}
			}
		});

		Intent intent = new Intent();
		intent.setClass(this, UpdateFriendsService.class);
		startService(intent);
		
		// Must exist before any server reply arrives, because addCarMarker iterates over it to
		// remove the old markers.
		carMarkers = new ArrayList<Marker>();

		/*
		 * 地图默认显示当前位置
		 */
		if(application.getCurrentLatLng() != null){
			// Zoom level 16 is used only when the application already knows a position; otherwise
			// the map keeps its default view until a site loads.
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(application.getCurrentLatLng(), 16));
		}
		
		// The dialog must exist before getPointCar, because getPointCar shows it.
		dialog = new ProgressDialog(this);
		//获取工地信息
		getPointCar();

		IntentFilter filter_dynamic = new IntentFilter();
		filter_dynamic.addAction(CHANGEGD_ACTION);
		// Registered with LocalBroadcastManager, so only broadcasts sent inside the app reach
		// changeGdReceiver; onDestroy unregisters it.
		LocalBroadcastManager.getInstance(this).registerReceiver(changeGdReceiver, filter_dynamic);
	}

	/**
	 * 初始化地图
	 */
	private void init() {
		// Guards against fetching the map and re-registering listeners twice.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		// This activity serves as the map-click, marker-click and info-window listener and as the
		// info-window view adapter.
		aMap.setOnMapClickListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		UiSettings uiSettings = aMap.getUiSettings();
		//是否显示缩放控件
		uiSettings.setZoomControlsEnabled(false);
		//倾斜手势
		uiSettings.setTiltGesturesEnabled(false);
		//旋转手势
		uiSettings.setRotateGesturesEnabled(false);
	}

	/**
	 * 初始化侧边栏
	 */
	private void initMenu(){
		menuList = new ArrayList<MyMenu>();
		MyMenu menu = new MyMenu();
		menu.menuIcon = R.drawable.home_menu_icon_acdw;
		menu.menuName = "车辆监控";
		menuList.add(menu);

		menu = new MyMenu();
		menu.menuIcon = R.drawable.home_menu_icon_cyhl;
		menu.menuName = "好友互联";
		menuList.add(menu);

		menu = new MyMenu();
		menu.menuIcon = R.drawable.home_menu_icon_zbfw;
		menu.menuName = "周边服务";
		menuList.add(menu);

		menu = new MyMenu();
		menu.menuIcon = R.drawable.home_menu_icon_zbcy;
		menu.menuName = "周边好友";
		menuList.add(menu);

		menu = new MyMenu();
		menu.menuIcon = R.drawable.home_menu_icon_zdcx;
		menu.menuName = "组团活动";
		menuList.add(menu);

		menu = new MyMenu();
		menu.menuIcon = R.drawable.home_menu_icon_qt;
		menu.menuName = "排班调度";
		menuList.add(menu);

		menu = new MyMenu();
		menu.menuIcon = R.drawable.menu_icon_shezhi;
		menu.menuName = "设置";
		menuList.add(menu);

		menu = new MyMenu();
		menu.menuIcon = R.drawable.left_menu_icon_lxwm;
		menu.menuName = "联系我们";
		menuList.add(menu);
		
		leftMenuAdapter = new LeftMenuAdapter(this, menuList);
		
		// The header holds the user's name, account and avatar, and it is filled by setUserInfo
		// before it is attached.
		View headView = getLayoutInflater().inflate(R.layout.list_item_left_menu_head, null);
		userNameTv = (TextView) headView.findViewById(R.id.user_name_tv);
		accountTv = (TextView) headView.findViewById(R.id.user_account_tv);
		imageView = (RoundImageView) headView.findViewById(R.id.user_head_icon_img);
		setUserInfo();
		// The header must be added before setAdapter; it also takes list position 0, which shifts
		// every menu item down by one.
		leftMenuListView.addHeaderView(headView);
		leftMenuListView.setAdapter(leftMenuAdapter);
		leftMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				LoginResult loginResult = application.getLoginResult();
				// Because of the header, position equals menu index plus one: for example, "车辆监控"
				// at index 0 arrives as position 1, and "联系我们" at index 7 as position 8.
				switch (position) {
					case 0://用户信息（列表头）

						if(loginResult!=null){
							intent.setClass(MainActivityV3.this,UserInfoActivity.class);
						}else{
							intent.setClass(MainActivityV3.this,LoginActivity.class);
						}
						startActivity(intent);
						break;

					case 1://车辆监控
						startActivity(new Intent(MainActivityV3.this,MyCarsLocationActivity.class));
						break;

					case 2://好友互联
						// This branch checks MyApplication.getinstance().isLogined() rather than
						// the loginResult read above.
						if(MyApplication.getinstance().isLogined()){
							startActivity(new Intent(MainActivityV3.this, ChatMainActivity.class));
						}else{
							startActivity(new Intent(MainActivityV3.this,LoginActivity.class));
						}

						break;
					case 3://周边服务
						startActivity(new Intent(MainActivityV3.this,NearbyQret.class));
						break;

					case 4://周边好友
						if(loginResult!=null){
							startActivity(new Intent(MainActivityV3.this, SurroundingFriendsActivity.class));
						}else{
							startActivity(new Intent(MainActivityV3.this,LoginActivity.class));
						}
						break;

					case 5://组团活动
						if(loginResult!=null){
							startActivity(new Intent(MainActivityV3.this, TeamTravelTabsActivity.class));
						}else{
							startActivity(new Intent(MainActivityV3.this,LoginActivity.class));
						}
						break;

					case 6://排班调度
						if(loginResult!=null){
							startActivity(new Intent(MainActivityV3.this,ConcreteHomeActivity.class));
						}else{
							startActivity(new Intent(MainActivityV3.this,LoginActivity.class));
						}
						break;
					case 7://设置
						startActivity(new Intent(MainActivityV3.this, SystemSetActivity.class));
						break;
					case 8://联系我们
						// 用intent启动拨打电话
						Uri uri = Uri.parse("tel:4001234567");
						// ACTION_DIAL only opens the dialer with the number filled in; the user
						// still has to place the call.
						Intent intentcall = new Intent(Intent.ACTION_DIAL, uri);
						startActivity(intentcall);
						break;
				}
			}
		});
	}

	/**
	 * 侧边栏切换按钮事件
	 */
	public void slidMenu(View view){
		mMenu.toggle();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();// 此方法必须重写
		// Clearing the flag lets the next scheduled run of getCarListRunnable fetch cars again.
		icPause = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();// 此方法必须重写
		// The polling chain is not removed here, so it resumes fetching as soon as onResume clears
		// the flag.
		icPause = true;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);// 此方法必须重写
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();// 此方法必须重写
		// Stops the self-rescheduling poll so it does not keep firing against a destroyed
		// activity.
		mHandler.removeCallbacks(getCarListRunnable);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(changeGdReceiver);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Refreshes the side-menu header after returning from another screen, such as
		// LoginActivity, where the login state may have changed.
		setUserInfo();
	}

	/**
	 * 地图放大
	 */
	public void zoomAdd(View view) {
		// Keeps the current camera target and changes only the zoom, for example from 15 to 16;
		// zoomPlus does the reverse and goes from 15 to 14.
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(aMap.getCameraPosition().target, aMap.getCameraPosition().zoom + 1));
	}

	/**
	 * 地图缩小
	 */
	public void zoomPlus(View view) {
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(aMap.getCameraPosition().target, aMap.getCameraPosition().zoom - 1));
	}

	/**
	 * 工地切换按钮
	 */
	public void sateList(View view) {
		if(application.getLoginResult() == null){
			showText("账户未登录!请先登录");
			startActivity(new Intent(MainActivityV3.this,LoginActivity.class));
		}else{
			startActivity(new Intent(MainActivityV3.this, SateListActivity.class));
		}
	}

	/**
	 * 点击地图事件
	 */
	@Override
	public void onMapClick(LatLng arg0) {
		// A map tap only closes an open side menu; it never opens one.
		if(mMenu.isOpen()){
			mMenu.closeMenu();
		}
	}

	/**
	 * 设置用户信息
	 */
	private void setUserInfo(){
		LoginResult loginResult = application.getLoginResult();
		if(loginResult!=null){
			accountTv.setVisibility(View.VISIBLE);
			// When logged out, only the account text and avatar change and userNameTv keeps its
			// layout text.
			userNameTv.setText(loginResult.getName());
			accountTv.setText(loginResult.getAccount());
			showUserHeadImg(imageView,loginResult.getUser_head_image());
		}else{
			accountTv.setText("登录");
			showUserHeadImg(imageView,null);
		}
	}

	/**
	 * 显示用户头像
	 * @param userHeadImg 用户头像
	 * @param imgUrl 图片url
	 */
	private void showUserHeadImg(final ImageView userHeadImg, String imgUrl) {
		// A null or empty path shows the default avatar and skips loading.
		if(imgUrl==null||"".equals(imgUrl)){
			userHeadImg.setImageResource(R.drawable.user_default);
			return;
		}

		// The relative image path is appended to the server base. loadDrawable returns a cached
		// drawable at once if it has one, and otherwise the callback sets the image when the
		// download ends.
		Drawable cachedImage = asyncImageLoader.loadDrawable("http://203.0.113.10:8030" + imgUrl, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				if (imageDrawable != null) {
					userHeadImg.setImageDrawable(imageDrawable);
				}else{
					userHeadImg.setImageResource(R.drawable.user_default);
				}
			}
		});

		// Until the callback fires, the default avatar is shown so the view never keeps a stale
		// picture.
		if (cachedImage != null) {
			userHeadImg.setImageDrawable(cachedImage);
		}else{
			userHeadImg.setImageResource(R.drawable.user_default);
		}
	}

	/************************ 提示信息 ***********************/
	public void showText(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/************************ 异步获取工地和厂区信息 ***********************/
	private void getPointCar() {
		// Without a login no request is made and the dialog is not shown, so the map keeps
		// whatever it showed before.
		if(application.getLoginResult() != null){
			// userid is read on the main thread and captured by the worker through the field.
			userid = application.getLoginResult().getUserid();
			//显示进度框
			dialog.setMessage("正在获取工地信息...");
			dialog.show();
			Thread t = new Thread(new Runnable() {
				public void run() {
					PointCar pointCar = null;
					try {
						List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
						// cuserid, pointid and startpid are empty after a "login" broadcast or
						// hold the values chosen in an "exchange" broadcast.
						params.add(new BasicNameValuePair("userid", userid));
						params.add(new BasicNameValuePair("cuserid", cuserid));
						params.add(new BasicNameValuePair("pointid", pointid));
						params.add(new BasicNameValuePair("startpid", startpid));
						Log.i("getPointCar", "params:" + params);

						// Runs on a worker thread, because the network call must not block the
						// main thread.
						String result = HttpUtil.postRequest(GETPOINTCAR_URL, params);
						Log.i("getPointCar", "result:" + result);
						if (result != null) {
							pointCar = new Gson().fromJson(result, PointCar.class);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// The finally block always posts message 100, even after an exception, so
						// the handler dismisses the dialog; obj is null when the request or
						// parsing failed.
						Message msg = new Message();
						msg.what = 100;
						msg.obj = pointCar;
						mHandler.sendMessage(msg);
					}
				}
			});
			t.start();
		}else{
			showText("账户未登录!");
		}

	}
	/************************ 异步获取车辆信息 ***********************/
	private void getCarList() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				PointCar pointCar = null;
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					// Sends the three ids that addMarker stored from the last site reply, but not
					// userid.
					params.add(new BasicNameValuePair("cuserid", cuserid));
					params.add(new BasicNameValuePair("pointid", pointid));
					params.add(new BasicNameValuePair("startpid", startpid));
					Log.i("getCarList", "params:" + params);
					
					String result = HttpUtil.postRequest(GETCARLIST_URL, params);
					Log.i("getCarList", "result:" + result);
					if(result != null){
						pointCar = new Gson().fromJson(result, PointCar.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally {
					Message msg = new Message();
					msg.what = 101;
					msg.obj = pointCar;
					// Posts message 101 on every run, with a null obj on failure, which the
					// handler ignores.
					mHandler.sendMessage(msg);
				}
			}
		});
		t.start();
	}

	/****************************** 处理工地和车辆信息的返回结果 **************************/
	private final Handler mHandler = new Handler() {
		// Created on the main thread, so the replies posted by the worker threads are handled
		// there and may update views and the map.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 100 is the site reply. It draws the site, copies its fields into sate for
			// the detail screen, and fetches the cars once at once.
			case 100:
				dialog.dismiss();
				if (msg.obj != null) {
					PointCar pointCar = (PointCar)msg.obj;
					addMarker(pointCar);
					sate.setPid(pointCar.getPid());
					sate.setPointid(pointCar.getPointid());
					sate.setPointname(pointCar.getPointname());
					sate.setCusername(pointCar.getCusername());
					sate.setStartdate(pointCar.getStartdate());
					sate.setEnddate(pointCar.getEnddate());
					getCarList();
				}else{
					// Marks the site as missing, so the satellite detail action shows its "no
					// site" toast.
					sate.setPid(0);
				}
				break;
			// Message 101 is a car refresh. It updates only the two volume labels and the car
			// markers, and leaves the site markers in place.
			case 101:
				if (msg.obj != null) {
					PointCar pointCar = (PointCar) msg.obj;
					jhfl_v.setText("累计方量:"+pointCar.getTotalweight()+"方");
					ljfl_v.setText("计划方量:"+pointCar.getTotalplanweight()+"方");
					addCarMarker(pointCar.getCars());
				}
				break;
			default:
				break;
			}
		}
	};
	
	
	/****************************** 工地显示 **************************/
	private void addMarker(PointCar pointCar) {
		if (pointCar != null) {
			// Concatenating with "" turns the numeric ids into the strings that the request
			// parameters need; these become the ids for all later polls.
			cuserid = pointCar.getCuserid()+"";
			pointid = pointCar.getPointid()+"";
			startpid = pointCar.getStartpid()+"";
			
			jhfl_v.setText("累计方量:"+pointCar.getTotalweight()+"方");
			ljfl_v.setText("计划方量:"+pointCar.getTotalplanweight()+"方");
			
			// Starts the 10-second poll with its first run after 1 second; the receiver removes it
			// before the site is reloaded.
			mHandler.postDelayed(getCarListRunnable, 1000);

			// Removes every overlay, including the old car markers, before the new site is drawn.
			aMap.clear();

			List<Car> cars = pointCar.getCars();
			List<AreaPoint> areaPoints = pointCar.getAreapoints();

			// LatLng takes latitude first, so the y values (pdimy, sdimy) are latitude and the x
			// values are longitude.
			LatLng gdLatLng = new LatLng(pointCar.getPdimy(), pointCar.getPdimx());
			LatLng startLatLng = new LatLng(pointCar.getSdimy(), pointCar.getSdimx());

			/* 移动地图显示合适范围 */
			LatLngBounds.Builder builder = LatLngBounds.builder().include(gdLatLng);
			builder.include(startLatLng);
			// Frames both the site and the plant with 10 pixels of padding.
			aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 10));

			// The marker object is the point id, which onMarkerClick casts to Integer and stores
			// in markerShowId.
			aMap.addMarker(new MarkerOptions().title("工地").snippet("工地:" + pointCar.getPointname())
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.sate_map_gd_icon)).position(gdLatLng)).setObject(pointCar.getPointid());
			aMap.addMarker(new MarkerOptions().title("厂区").icon(BitmapDescriptorFactory.fromResource(R.drawable.sate_map_cq_icon))
					.snippet("厂区:" + pointCar.getStartpname()).position(startLatLng)).setObject(pointCar.getStartpid());
			// Both circles have a radius of 1000 metres, in red around the site and in green
			// around the plant.
			aMap.addCircle(new CircleOptions().center(gdLatLng)
					.radius(1000).strokeColor(Color.argb(150, 248, 10, 87)).fillColor(Color.argb(150, 254, 219, 230)).strokeWidth(10));
			aMap.addCircle(new CircleOptions().center(startLatLng)
					.radius(1000).strokeColor(Color.argb(150, 155, 205, 63)).fillColor(Color.argb(150, 244, 252, 221)).strokeWidth(10));

			// Null lists from the server are replaced by empty ones, so the loop and addCarMarker
			// below do not fail.
			if (cars == null) {
				cars = new ArrayList<Car>();
			}
			if (areaPoints == null) {
				areaPoints = new ArrayList<AreaPoint>();
			}
			List<LatLng> latLngs = new ArrayList<LatLng>();
			for (AreaPoint areaPoint : areaPoints) {
				latLngs.add(new LatLng(areaPoint.getArealan(), areaPoint.getArealon()));
			}
			// The route is drawn only with three or more area points; with two or fewer points no
			// line is added.
			if(latLngs.size() > 2){
				LatLng latLng1 = latLngs.get(0);
				LatLng latLng2 = latLngs.get(1);
				Polyline polyline = aMap.addPolyline((new PolylineOptions()).add(latLng1, latLng2).color(Color.BLUE).width(10).setDottedLine(true).geodesic(true));
				// The polyline is created with the first two points and then replaced by the full
				// point list.
				polyline.setPoints(latLngs);
			}
			addCarMarker(cars);
		}
	}

	/****************************** 车辆显示 **************************/
	/**
	 * 加载车辆标记到地图上
	 */
	private void addCarMarker(List<Car> cars) {
		/* 清除原先的车辆标注 */
		for (Marker marker : carMarkers) {
			// remove takes the marker off the map, and destroy releases its resources; the list is
			// then cleared so the next refresh starts empty.
			marker.remove();
			marker.destroy();
		}
		carMarkers.clear();
		// A null or empty list leaves the map with no car markers.
		if (cars != null && cars.size() != 0) {
			for (Car car : cars) {
				/*
				 * 添加车辆标注，并传输车辆的数据到需要显示的地方（Object）用于在需要的时候使用
				 * 用于InfoWindow显示车辆信息
				 */
				// latLng坐标转换
				LatLng latLng = RedressGps.transform(car.getLatLng());
				// The server position is passed through RedressGps.transform before it is placed.
				// The anchor (0.5, 0.5) centres the icon on that point, which matters for the
				// rotated car image.
				Marker marker = aMap.addMarker(new MarkerOptions()
						.anchor(0.5f, 0.5f)
						.title("车")
						.snippet("车牌号码：" + car.getBuslicplate()
								+ "\t\t自编号："
								+ car.getBusownercode()
								+ "\n隶属公司："
								+ car.getCompanyname() + "\n本车方量："
								+ car.getWeight() + "(方)\n参考里程：(总)"
								+ car.getTotdistance() + "km;  (余)"
								+ car.getDistance() + "km\n已经出厂："
								+ car.getOutfaclong() + "\n预计到达："
								+ car.getArrtime() + "\n当前时间："
								+ car.getTime() + "\n车辆状态："
								+ car.getCarstatusStr())
						.icon(BitmapDescriptorFactory.fromView(getCarView(car))).position(latLng));
				// The Car object is attached so that onMarkerClick and render can read its bus id
				// and pass it to the path-playback button.
				marker.setObject(car);
				/*
				 * 显示InfoWindow，用于改变显示界面后依然显示选中的车辆InfoWindow
				 * markerShowId 保存车辆的id信息
				 * car.getBusid() 车辆的id信息
				 */
				if (markerShowId == car.getBusid()) {
					// Re-opens the info window of the car the user last selected, so a 10-second
					// refresh does not close it.
					marker.showInfoWindow();
				}
				carMarkers.add(marker);
			}
		}
	}

	/**
	 * 生成车辆标注的图标视图
	 */
	private View getCarView(Car car) {
		if(inflater == null){
			inflater = LayoutInflater.from(this);
		}
		View view = inflater.inflate(R.layout.sate_map_car_view, null);
		TextView carPlateTv = (TextView) view.findViewById(R.id.carPlateTv);
		TextView timeTv = (TextView) view.findViewById(R.id.timeTv);
		carPlateTv.setText(car.getBuslicplate());
		timeTv.setText(car.getArrtime());
		ImageView carImg = (ImageView) view.findViewById(R.id.car_img);
		// Status 0 and any unlisted status use the car icon rotated by heading; statuses 7 and 8
		// use their own unrotated icons.
		switch (car.getCarstatus()) {
		case 0://车头按行驶方向旋转
			carImg.setImageResource(R.drawable.sate_map_icon_car);
			// The angle is offset by -90 degrees: for example, a heading of 90 gives a rotation of
			// 0, and a heading of 0 gives -90.
			carImg.setRotation(car.getAngle() - 90);
			break;
		case 7:
			carImg.setImageResource(R.drawable.sate_map_icon_zcxl);
			carImg.setRotation(0);
			break;

		case 8:
			carImg.setImageResource(R.drawable.sate_map_icon_ffxl);
			carImg.setRotation(0);
			break;

		default:
			carImg.setImageResource(R.drawable.sate_map_icon_car);
			carImg.setRotation(car.getAngle() - 90);
			break;
		}
		return view;
	}

	/****************************** InfoWindow 创建 **************************/
	@Override
	public View getInfoContents(Marker marker) {
		// Builds the same layout as getInfoWindow; both fill it through render.
		View infoContent = getLayoutInflater().inflate(R.layout.sate_map_custom_info_contents, null);
		render(marker, infoContent);
		return infoContent;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View infoWindow = getLayoutInflater().inflate(R.layout.sate_map_custom_info_contents, null);
		render(marker, infoWindow);
		return infoWindow;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Closing by tap also clears the selection, so later refreshes do not reopen this window.
		markerShowId = -1;
		marker.hideInfoWindow();
	}

	/**
	 * 使用监听来进行InfoWindow的显示
	 * 
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning true below consumes the click, so the map does not run its own default
		// marker-click handling.
		marker.showInfoWindow();
		if (marker.getTitle().contains("车")) {
			Car car = (Car) marker.getObject();
			markerShowId = car.getBusid();
		} else {
			// Non-car markers carry the point id set in addMarker, so markerShowId may hold either
			// a bus id or a point id.
			markerShowId = (Integer) marker.getObject();
		}
		return true;
	}

	/**
	 * 显示车辆InfoWindow
	 */
	public void render(Marker marker, View view) {

		// A marker without a snippet gets an empty text, so the reused layout shows no placeholder
		// text.
		String snippet = marker.getSnippet();
		TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
		if (snippet != null) {
			snippetUi.setText(snippet);
		} else {
			snippetUi.setText("");
		}
		String title = marker.getTitle();
		Button button = ((Button) view.findViewById(R.id.pathBtn));
		// Only car markers, whose title contains "车", show the path button; site and plant windows
		// hide it.
		if (title.contains("车")) {
			button.setVisibility(View.VISIBLE);
			// The Car is stored on the button's tag so that startPathPlayBack can read it back.
			button.setTag(marker.getObject());
		} else {
			button.setVisibility(View.GONE);
		}
	}

	/**
	 * 点击路径回放按钮事件
	 * 
	 */
	public void startPathPlayBack(View view) {
		// Expects a view whose tag holds a Car, as render sets on the path button; the bus id is
		// sent as a string.
		Car car = (Car)view.getTag();
		Intent intent = new Intent();
		intent.putExtra("busId", car.getBusid()+"");
		intent.putExtra("busPlate", car.getBuslicplate());
		intent.setClass(this, PathPlaybackActivity.class);
		startActivity(intent);
	}

	/**
	 * 自定义广播：切换工地
	 */
	private BroadcastReceiver changeGdReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(CHANGEGD_ACTION)) {
				// 关闭侧边栏
				mMenu.closeMenu();
				// Reads the "action" extra, which chooses between reloading with cleared ids and
				// switching to the ids sent along.
				String action = intent.getExtras().getString("action");
				// Polling is stopped before the if, so any action other than "login" or "exchange"
				// leaves the car refresh stopped.
				mHandler.removeCallbacks(getCarListRunnable);
				if ("login".equals(action)) {
					// Clears the ids before getPointCar, so the site request goes out with empty
					// cuserid, pointid and startpid.
					cuserid = "";
					pointid = "";
					startpid = "";
					getPointCar();
				} else if ("exchange".equals(action)) {
					// Takes the ids of the chosen site from the broadcast; getPointCar then
					// redraws the map and restarts polling through addMarker.
					cuserid = intent.getStringExtra("cuserid");
					pointid = intent.getStringExtra("pointid");
					startpid = intent.getStringExtra("startpid");
					getPointCar();
				}
			}
		}
	};

	/**
	 * 返回键退到后台
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean isReg = false;
		// Back moves the whole task to the background instead of finishing this activity, so map
		// state and polling are kept.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// BACK键
			moveTaskToBack(false);
			// Returning true marks the Back key as handled, so the default finish does not run.
			isReg = true;
		}else{
			isReg = super.onKeyDown(keyCode, event);
		}
		return isReg;
	}
}
