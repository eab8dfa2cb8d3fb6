/*
 * Shows the account's cars as markers on an AMap map, counts them as running, stopped or offline,
 * and keeps their positions fresh by polling a server. onCreate builds the first marker options on
 * a worker thread (structureMarkOptions), and a delayed runnable calls getGpsData, which posts the
 * checked bus ids, copies the returned positions into the shared Car objects and rebuilds the
 * options. Both paths post message 1004; its handler stores the list in carOptions, updates the
 * counters and lists, and calls resetMarkerOptions, which filters by visible region and settings,
 * optionally clusters, and posts 1005 so addMarkToMap redraws on the main thread. Each polling
 * round sends 1003 when it finishes, which reposts the runnable after 10 s; onDestroy ends that
 * chain.
 */
package com.velmevex.carsunion.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.TextOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.adapter.MyCasGpsInfoListAdapter;
import com.velmevex.carsunion.adapter.MyCompanyCarsExplistAdp;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.BaseActivity;
import com.velmevex.carsunion.bean.AccountInfo;
import com.velmevex.carsunion.bean.Car;
import com.velmevex.carsunion.bean.Company;
import com.velmevex.carsunion.model.MarkerCarOptions;
import com.velmevex.carsunion.model.MyMarkerCluster;
import com.velmevex.carsunion.utils.HttpUtil;
import com.velmevex.carsunion.utils.RedressGps;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 我的车辆信息列表(包含按钮和地图路径定位)
 * 
 */
public class MyCarsLocationMapByCompanyActivity extends BaseActivity implements
		AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener,
		AMap.OnMarkerClickListener, AMap.InfoWindowAdapter,
		AMap.OnInfoWindowClickListener {
	/**
	 * Endpoint polled by getGpsData; the request carries one "key" parameter holding the
	 * comma-joined ids of the checked buses.
	 */
	private static String GETLASTMESSAGE_URL = "http://203.0.113.10:8030/wcaruniongps/gpsmemcs/getLastMessage";
	private MapView mapView;
	private UiSettings mUiSettings;
	private GeocodeSearch geocoderSearch;
	/**
	 * Filled by onRegeocodeSearched with the formatted address plus "附近" when a reverse-geocode
	 * query succeeds.
	 */
	private String addressName = "";
	private AMap aMap;
	private CheckBox clusterBtn, motionlessBtn;
	private ListView carListView;
	private SlidingDrawer bus_info_sd;
	private ExpandableListView myCompanyCarsListView;
	private DrawerLayout mDrawerLayout;
	private LinearLayout mDrawer;

	/**
	 * Latest full option list, one entry per car; only the 1004 handler replaces it (on the main
	 * thread), and every resetMarkerOptions worker reads it.
	 */
	List<MarkerCarOptions> carOptions = new ArrayList<MarkerCarOptions>();
	/**
	 * Read from the display at the end of onCreate; addMarkToMap uses them to decide whether the
	 * selected car is near the screen edge.
	 */
	private int screenWidth, screenHeight;

	/**
	 * 是否每次进入显示所有大头针
	 */
	private boolean showAll = true;
	/**
	 * Gates the polling runnable; onDestroy clears it so a run that is already queued does
	 * nothing.
	 */
	private boolean isMonitor = true;
	/**
	 * Mirrors clusterBtn; when true resetMarkerOptions groups visible cars into clusters before
	 * drawing.
	 */
	private boolean isCluster = true;
	/**
	 * 是否显示静止的点
	 */
	private boolean isMotionless = true;
	/**
	 * 是否在onPause状态
	 */
	private boolean isOnPause = false;

	/**
	 * Bus whose info window is kept open across redraws; 0 at start, set by list or marker clicks,
	 * and -1 after an info window click so it matches no bus.
	 */
	private int currentBusid = 0;
	/**
	 * Passed to PathPlaybackActivity; set to "plate/ownercode" by a list click but to the marker
	 * title by a marker click.
	 */
	private String busPlate = "";

	private MyApplication application;
	private AccountInfo accountInfo;
	/**
	 * Backing list of carListView; the 1004 handler refills it with only the checked cars, so list
	 * positions are indexes into this list.
	 */
	private List<Car> myCars = null;
	private MyCasGpsInfoListAdapter casGpsInfoListAdapter;
	private MyCompanyCarsExplistAdp companyCarsExplistAdp;

	/**
	 * Each icon list holds a single bitmap added in onCreate; the lists are handed to
	 * MarkerOptions.icons for running, stopped and offline cars.
	 */
	private ArrayList<BitmapDescriptor> runicons = new ArrayList<BitmapDescriptor>();
	private ArrayList<BitmapDescriptor> stopicons = new ArrayList<BitmapDescriptor>();
	private ArrayList<BitmapDescriptor> officons = new ArrayList<BitmapDescriptor>();

	/**
	 * One polling step; getGpsData(true) makes the worker send 1003 when done, which schedules the
	 * next step.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (isMonitor) {
				getGpsData(isMonitor);
			}
		}
	};
	private TextView runNumTv, stopNumTv, offNumTv;
	/**
	 * 是否是演示账号
	 */
	private boolean isDemoAccount = false; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_cars_location_by_company);

		// getExtras() must be non-null here; in demo mode the car and company names shown are
		// overwritten with placeholder text.
		isDemoAccount = getIntent().getExtras().getBoolean("isDemoAccount");
		
		findView();
		// The MapView must receive onCreate before init() asks it for the map.
		mapView.onCreate(savedInstanceState);
		init();

		runicons.add(BitmapDescriptorFactory.fromBitmap(BitmapFactory
				.decodeResource(getResources(), R.drawable.mark_car_runing)));
		stopicons.add(BitmapDescriptorFactory.fromBitmap(BitmapFactory
				.decodeResource(getResources(), R.drawable.mark_car_stop)));
		officons.add(BitmapDescriptorFactory.fromBitmap(BitmapFactory
				.decodeResource(getResources(), R.drawable.mark_car_offline)));

		application = (MyApplication) getApplication();
		accountInfo = application.getAccountInfo();
		// A new list so that clearing myCars later does not empty the account's list; the Car
		// objects themselves are still shared, so the demo renaming below also changes the
		// account's cars.
		myCars = new ArrayList<Car>(accountInfo.getCars());
		
		if(isDemoAccount){
			for(Car car : myCars){
				car.setBusownercode("演示自编号");
				car.setBuslicplate("演示车辆");
				car.setCompanyname("演示公司");
			}
		}
		
		markers = new ArrayList<Marker>();

		casGpsInfoListAdapter = new MyCasGpsInfoListAdapter(
				MyCarsLocationMapByCompanyActivity.this, myCars);
		carListView.setAdapter(casGpsInfoListAdapter);
		carListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// Position indexes myCars, which is what the adapter shows, so the two stay in
				// step only because every refill is followed by notifyDataSetChanged.
				Car car = myCars.get(position);
				currentBusid = car.getBusid();
				busPlate = car.getBuslicplate() + "/" + car.getBusownercode();
				// Centres on the chosen car but keeps the current zoom; the marker info window for
				// currentBusid opens on the next redraw.
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						RedressGps.transform(car.getLatLng()),
						aMap.getCameraPosition().zoom));
			}
		});

		List<Company> companys = accountInfo.getCompanys();
		
		if(isDemoAccount){
			for(Company company : companys){
				company.setCompanyname("演示公司");
			}
		}
		companyCarsExplistAdp = new MyCompanyCarsExplistAdp(
				MyCarsLocationMapByCompanyActivity.this, companys);
		myCompanyCarsListView.setAdapter(companyCarsExplistAdp);

		// Wide starting view at zoom 4 until the first batch of markers arrives and addMarkToMap
		// fits the camera to them.
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.54,
				116.23), 4));
		// First poll after 3 s; later polls are spaced 10 s apart by the 1003 message.
		mHandler.postDelayed(runnable, 3000);
		// Uses every account car, checked or not, so the first counters cover all cars; getGpsData
		// later counts only the checked ones.
		structureMarkOptions(accountInfo.getCars());

		// Safe to read after the thread starts because the 1004 and 1005 messages are handled on
		// the main thread only after onCreate returns.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	private void findView() {
		mapView = (MapView) findViewById(R.id.map);
		clusterBtn = (CheckBox) findViewById(R.id.clusterBtn);
		motionlessBtn = (CheckBox) findViewById(R.id.motionlessBtn);
		clusterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggling either checkbox only re-filters the stored options; no network request
				// is made.
				if (clusterBtn.isChecked()) {
					isCluster = true;
				} else {
					isCluster = false;
				}
				resetMarkerOptions();
			}
		});
		motionlessBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (motionlessBtn.isChecked()) {
					isMotionless = true;
				} else {
					isMotionless = false;
				}
				resetMarkerOptions();
			}
		});
		carListView = (ListView) findViewById(R.id.carListView);
		bus_info_sd = (SlidingDrawer) findViewById(R.id.bus_info_sd);
		bus_info_sd
				.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
					public void onDrawerClosed() {

					}
				});
		bus_info_sd
				.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
					public void onDrawerOpened() {

					}
				});
		myCompanyCarsListView = (ExpandableListView) findViewById(R.id.myCompanyCarsListView);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawer = (LinearLayout) findViewById(R.id.mDrawer);
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int arg0) {
			}

			@Override
			public void onDrawerSlide(View arg0, float arg1) {
			}

			@Override
			public void onDrawerOpened(View arg0) {
			}

			@Override
			public void onDrawerClosed(View arg0) {
				// Redraws and fetches once with update false, so no second 10 s chain is started
				// beside the running one.
				resetMarkerOptions();
				getGpsData(false);
			}
		});
		runNumTv = (TextView) findViewById(R.id.runNumTv);
		stopNumTv = (TextView) findViewById(R.id.stopNumTv);
		offNumTv = (TextView) findViewById(R.id.offNumTv);
	}

	/**
	 * 根据有权限的车辆信息初始化MarkerOptions
	 */
	private void structureMarkOptions(final List<Car> cars) {
		// Counters and result list are fields of the runnable, filled on the worker thread and
		// handed over in the finally block.
		Thread t = new Thread(new Runnable() {
			int runNum = 0;// 运行车辆数
			int stopNum = 0;// 停止车辆数
			int offNum = 0;// 离线车辆数
			List<MarkerCarOptions> carOptionsList = new ArrayList<MarkerCarOptions>();

			@Override
			public void run() {
				try {
					for (Car car : cars) {
						MarkerCarOptions carOptions = new MarkerCarOptions();
						// 刷新时间
						car.setTime(car.getTime());
						carOptions.car = car;
						// Offline when isMonitor is false; otherwise speed 0 means stopped and
						// anything else running, e.g. a monitored car at 35 km/h adds one to
						// runNum and gets the running icon.
						if (car.isMonitor()) {
							if (car.getSpeed() == 0) {// 精准判断停车
								stopNum++;
								carOptions.markerOptions = new MarkerOptions()
										.anchor(0.5f, 0.5f)
										.title(car.getBuslicplate())
										.snippet(
												"车牌：" + car.getBuslicplate()
														+ "\n速度："
														+ car.getSpeed()
														+ "km/h\n公司："
														+ car.getCompanyname()
														+ "\n时间："
														+ car.getFormtTime())
										.position(car.getLatLng())
										.icons(stopicons).setGps(true);
							} else {
								runNum++;
								carOptions.markerOptions = new MarkerOptions()
										.anchor(0.5f, 0.5f)
										.title(car.getBuslicplate())
										.snippet(
												"车牌：" + car.getBuslicplate()
														+ "\n速度："
														+ car.getSpeed()
														+ "km/h\n公司："
														+ car.getCompanyname()
														+ "\n时间："
														+ car.getFormtTime())
										.position(car.getLatLng())
										.icons(runicons).setGps(true);
							}
						} else {
							offNum++;
							carOptions.markerOptions = new MarkerOptions()
									.anchor(0.5f, 0.5f)
									.title(car.getBuslicplate())
									.snippet(
											"车牌：" + car.getBuslicplate()
													+ "\n速度："
													+ car.getSpeed()
													+ "km/h\n公司："
													+ car.getCompanyname()
													+ "\n时间："
													+ car.getFormtTime())
									.position(car.getLatLng()).icons(officons)
									.setGps(true);
						}
						carOptionsList.add(carOptions);
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Sent in finally, so the map and counters are updated even if an exception
					// cut the loop short, with whatever options were built so far.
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

	private void getGpsData(final boolean update) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				int runNum = 0;// 运行车辆数
				int stopNum = 0;// 停止车辆数
				int offNum = 0;// 离线车辆数
				try {
					long start = System.currentTimeMillis();
					// Reads the account's shared Car list; only cars with isChecked true are
					// requested and turned into options.
					List<Car> cars = accountInfo.getCars();
					String busIds = "";
					for (Car car : cars) {
						if (car.isChecked()) {
							// Ids are joined with a trailing comma, e.g. buses 12 and 40 give
							// "12,40,"; with nothing checked the key is an empty string.
							busIds = busIds + car.getBusid() + ",";
						}
					}
					// While paused the result stays an empty JSON array, so no positions change
					// but options and counters are still rebuilt from the stored car data.
					String result = "[]";
					if (!isOnPause) {// 暂停状态下不请求最新位置
						List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
						params.add(new BasicNameValuePair("key", busIds));
						Log.i("getGpsData", "params:" + params);
						result = HttpUtil.postRequest(GETLASTMESSAGE_URL,
								params);
						Log.i("getGpsData", "result:" + result);
					}

					Gson gson = new Gson();
					List<Car> latestCars = gson.fromJson(result,
							new TypeToken<List<Car>>() {
							}.getType());

					List<MarkerCarOptions> carOptionsList = new ArrayList<MarkerCarOptions>();
					for (Car car : cars) {
						if (car.isChecked()) {
							MarkerCarOptions carOptions = new MarkerCarOptions();
							// Linear search by busid; the first match copies angle, coordinates,
							// speed and time onto the account's Car, and a car with no match keeps
							// its previous values.
							for (Car c : latestCars) {
								if (c.getBusid() == car.getBusid()) {
									car.setAngle(c.getAngle());
									car.setDimx(c.getDimx());
									car.setDimy(c.getDimy());
									car.setSpeed(c.getSpeed());
									car.setTime(c.getTime());
									break;
								}
							}
							carOptions.car = car;
							// Same running/stopped/offline rule as structureMarkOptions, but the
							// marker title is the owner code instead of the licence plate.
							if (car.isMonitor()) {
								if (car.getSpeed() == 0) {
									stopNum++;
									carOptions.markerOptions = new MarkerOptions()
											.anchor(0.5f, 0.5f)
											.title(car.getBusownercode())
											.snippet(
													"车牌：" + car.getBuslicplate()
															+ "\n速度："
															+ car.getSpeed()
															+ "km/h\n公司："
															+ car.getCompanyname()
															+ "\n时间："
															+ car.getFormtTime())
											.position(car.getLatLng())
											.icons(stopicons).setGps(true);
								} else {
									runNum++;
									carOptions.markerOptions = new MarkerOptions()
											.anchor(0.5f, 0.5f)
											.title(car.getBusownercode())
											.snippet(
													"车牌：" + car.getBuslicplate()
															+ "\n速度："
															+ car.getSpeed()
															+ "km/h\n公司："
															+ car.getCompanyname()
															+ "\n时间："
															+ car.getFormtTime())
											.position(car.getLatLng())
											.icons(runicons).setGps(true);
								}
							} else {
								offNum++;
								carOptions.markerOptions = new MarkerOptions()
										.anchor(0.5f, 0.5f)
										.title(car.getBusownercode())
										.snippet(
												"车牌：" + car.getBuslicplate()
														+ "\n速度："
														+ car.getSpeed()
														+ "km/h\n公司："
														+ car.getCompanyname()
														+ "\n时间："
														+ car.getFormtTime())
										.position(car.getLatLng())
										.icons(officons).setGps(true);
							}
							carOptionsList.add(carOptions);
						}
					}
					Log.i("getGpsData:",
							"time:" + (System.currentTimeMillis() - start));

					// Unlike structureMarkOptions, 1004 is sent only when the whole round
					// succeeds; after an exception the map keeps its previous options.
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
				} finally {
					// Sent from finally so a failed request still schedules the next poll when
					// update is true.
					if (update) {
						mHandler.sendEmptyMessage(1003);
					}
				}
			}
		});
		t.start();
	}

	private List<Marker> markers;

	/**
	 * Runs on the main thread from the 1005 message and rebuilds the whole overlay each time.
	 */
	private void addMarkToMap(List<MarkerCarOptions> markerCarOptions) {
		markers.clear();
		// aMap.clear() also removes the text labels, so labels are re-added with their markers
		// below.
		aMap.clear();
		if (markerCarOptions == null || markerCarOptions.size() == 0) {
		} else {
			Projection projection = aMap.getProjection();
			Point point;
			// 收集所有车辆位置，用于首次显示时定位到车辆范围
			LatLngBounds.Builder builder = null;
			long start = System.currentTimeMillis();
			for (MarkerCarOptions options : markerCarOptions) {
				// 显示条件为：设置为显示所有大头针，或者大头针在屏幕内
				if (showAll || options.isInScreen) {
					Marker marker = aMap.addMarker(options.markerOptions);
					// Rotation is 360 minus the car's angle, e.g. an angle of 90 gives 270.
					marker.setRotateAngle(360 - options.car.getAngle());
					// The bus id stored here is what onMarkerClick parses back with
					// Integer.valueOf.
					marker.setObject(options.car.getBusid());
					// Recentres only when the selected car lies outside the middle half of the
					// screen, e.g. on a 1080 px wide screen when x is below 270 or above 810.
					if (currentBusid == options.car.getBusid()) {
						marker.showInfoWindow();
						point = projection.toScreenLocation(RedressGps
								.transform(options.car.getLatLng()));
						// 选中车辆靠近屏幕边缘时移到中间
						if (point.x > screenWidth * 3 / 4
								|| point.x < screenWidth * 1 / 4
								|| point.y < screenHeight * 1 / 4
								|| point.y > screenHeight * 3 / 4) {
							aMap.animateCamera(CameraUpdateFactory
									.newLatLngZoom(RedressGps.transform(options.car.getLatLng()), aMap
											.getCameraPosition().zoom));
						}
					}

					markers.add(marker);
					// 定义Text
					if (!"聚合点".equals(marker.getTitle())) {
						aMap.addText(new TextOptions()
								.position(
										RedressGps.transform(marker.getPosition()))
								.text("[" + options.car.getBusownercode().trim() + "]")
								.fontColor(Color.BLUE)
								.align(1, 16)
								.typeface(Typeface.DEFAULT_BOLD));
					}

					if (showAll) {
						// Positions with a zero latitude or zero longitude are left out of the
						// bounds used for the first fit.
						if (options.markerOptions.getPosition().latitude != 0
								&& options.markerOptions.getPosition().longitude != 0) {
							if (builder == null) {
								builder = LatLngBounds
										.builder()
										.include(
												RedressGps
														.transform(options.markerOptions
																.getPosition()));
							} else {
								builder.include(
										RedressGps
												.transform(options.markerOptions
														.getPosition()));
							}
						}
					}
				}
			}
			Log.i("addMarkToMap:", "time:" + (System.currentTimeMillis() - start));
			// 跳转
			if (showAll && builder != null) {
				showAll = false;
				LatLng northeast = builder.build().northeast;
				LatLng southwest = builder.build().southwest;
				LatLng location = new LatLng(
						(northeast.latitude + southwest.latitude) / 2,
						(northeast.longitude + southwest.longitude) / 2);
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						RedressGps.transform(location), 15));
			}
		}
	}

	/**
	 * 重新设置MarkerOptions 依据显示的方式不同来显示 聚合点、所有的点、展示一辆车的点
	 * 根据屏幕内显示的Marker来重新计算Marker的图标摆放位置
	 */
	private void resetMarkerOptions() {
		// Worker thread; the result list is sent as 1005 from finally, so an exception still
		// produces a redraw, possibly of an empty or partial list.
		Thread t = new Thread(new Runnable() {
			List<MarkerCarOptions> markerCarOptionsIn = new ArrayList<MarkerCarOptions>();

			@Override
			public void run() {
				try {
					long start = System.currentTimeMillis();
					Projection projection = aMap.getProjection();
					// 当前屏幕可视区域的经纬度范围
					LatLngBounds latLngBounds = projection.getVisibleRegion().latLngBounds;
					// 当选择显示所有时
					if (showAll) {
						// In showAll mode every option, checked or not, passes without any screen
						// test.
						markerCarOptionsIn.addAll(carOptions);
					} else {
						for (MarkerCarOptions options : carOptions) {
							if (options.car.isChecked()) {
								// Stored on the option itself so addMarkToMap can use the same
								// flag when showAll is false.
								options.isInScreen = latLngBounds
										.contains(RedressGps
												.transform(options.car
														.getLatLng()));

								// 显示静止点时加入屏幕内所有点，否则只加入屏幕内的在线车辆
								if (isMotionless) {
									if (options.isInScreen) {
										markerCarOptionsIn.add(options);
									}
								} else {
									// 非在线车、或者车辆不在屏幕内，不处理
									if (options.car.isMonitor()
											&& options.isInScreen) {
										markerCarOptionsIn.add(options);
									}
								}
							}
						}
					}
					Log.i("resetMarkerOptions:",
							"屏幕内点数：" + markerCarOptionsIn.size());
					// Greedy clustering: each checked option joins the first existing cluster
					// whose bounds contain its position, else starts a new one, so the result
					// depends on list order.
					if (isCluster) {// 当选择聚合
						List<MyMarkerCluster> markerClusters = new ArrayList<MyMarkerCluster>();
						for (MarkerCarOptions markerCarOptions : markerCarOptionsIn) {
							if (markerCarOptions.car.isChecked()) {
								// 第一次，直接添加自己聚合点
								if (markerClusters.size() == 0) {
									markerClusters.add(new MyMarkerCluster(
											MyCarsLocationMapByCompanyActivity.this,
											markerCarOptions, projection));
								} else {
									boolean isAdd = false;
									for (MyMarkerCluster cluster : markerClusters) {
										// 当新添加点，在已有的聚合点范围内
										if (cluster.getBounds()
												.contains(
														RedressGps.transform(markerCarOptions.car
																.getLatLng()))) {
											cluster.addMarker(markerCarOptions);
											isAdd = true;
											break;
										}
									}
									// 没有适合的聚合点加入，自己成为聚合点
									if (!isAdd) {
										markerClusters
												.add(new MyMarkerCluster(
														MyCarsLocationMapByCompanyActivity.this,
														markerCarOptions,
														projection));
									}
								}
							}
						}
						// The visible options are replaced by one option per cluster, which is
						// what addMarkToMap then draws.
						markerCarOptionsIn.clear();
						for (MyMarkerCluster myMarkerCluster : markerClusters) {
							markerCarOptionsIn.add(myMarkerCluster
									.getCarOptions());
						}
						Log.i("resetMarkerOptions:",
								"time:" + (System.currentTimeMillis() - start));
						Log.i("resetMarkerOptions:",
								"聚合点个数：" + markerCarOptionsIn.size());
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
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
		// Guard so the map is fetched and its listeners registered only once.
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
		aMap.setInfoWindowAdapter(this);
		mUiSettings = aMap.getUiSettings();
		// Tilt and rotate gestures are turned off; marker rotation is driven only by the car
		// angle.
		mUiSettings.setTiltGesturesEnabled(false);
		mUiSettings.setRotateGesturesEnabled(false);
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// getGpsData threads read this flag; while paused the polling chain keeps running but
		// sends no request.
		isOnPause = false;
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		isOnPause = true;
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// removeCallbacks drops the queued step, and a step reposted by an in-flight 1003 finds
		// isMonitor false and does nothing.
		isMonitor = false;
		mHandler.removeCallbacks(runnable);
		mapView.onDestroy();
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// 当“显示所有”时，地图范围变化不需要重新加载
		if (!showAll) {
			resetMarkerOptions();
		}
	}

	public void companuList(View view) {
		// Toggles the company drawer; closing it triggers the redraw and refetch in the drawer
		// listener.
		if (mDrawerLayout.isDrawerOpen(mDrawer)) {
			mDrawerLayout.closeDrawer(mDrawer);
		} else {
			mDrawerLayout.openDrawer(mDrawer);
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// rCode 0 is treated as success; other codes only print a failure message and leave
		// addressName unchanged.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				addressName = result.getRegeocodeAddress().getFormatAddress()
						+ "附近";
				Log.i("onRegeocodeSearched", "addressName:" + addressName);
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
	 * 响应逆地理编码
	 */
	private void getAddress(LatLonPoint latLonPoint) {
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				"autonavi");// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Both info-window callbacks inflate the same layout and fill it through render.
		View infoContent = getLayoutInflater().inflate(
				R.layout.custom_info_window, null);
		render(marker, infoContent);
		return infoContent;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View infoWindow = getLayoutInflater().inflate(
				R.layout.custom_info_window, null);
		render(marker, infoWindow);
		return infoWindow;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// The marker object is the bus id set in addMarkToMap, so later redraws reopen this
		// marker's info window.
		currentBusid = Integer.valueOf(marker.getObject().toString());
		busPlate = marker.getTitle();
		marker.showInfoWindow();
		// Returning true consumes the click so only the info window shown here appears.
		return true;
	}

	// 监听点击infowindow窗口事件回调
	@Override
	public void onInfoWindowClick(Marker marker) {
		marker.hideInfoWindow();
		// -1 matches no bus, so the next redraw does not reopen the window.
		currentBusid = -1;
	}

	// 响应自定义布局
	public void render(Marker marker, View view) {
		String title = marker.getTitle();
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		Button playbackBtn = (Button) view.findViewById(R.id.playbackBtn);
		if (title != null) {
			titleUi.setText(title);
		} else {
			titleUi.setText("");
		}
		if ("聚合点".equals(title)) {
			playbackBtn.setVisibility(View.GONE);
		} else {
			playbackBtn.setVisibility(View.VISIBLE);
		}

		String snippet = marker.getSnippet();
		TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
		if (snippet != null) {
			snippetUi.setText(snippet);
		} else {
			snippetUi.setText("");
		}
	}

	public void startPathPlayBack(View view) {
		Intent intent = new Intent();
		// Sends the id as a string, which is "0" or "-1" if no car has been selected or the window
		// was closed.
		intent.putExtra("busId", String.valueOf(currentBusid));
		intent.putExtra("busPlate", busPlate);
		intent.setClass(MyCarsLocationMapByCompanyActivity.this,
				PathPlaybackActivity.class);
		startActivity(intent);
	}

	/**
	 * Created on the main thread, so all three message types are handled there: 1003 schedules the
	 * next poll, 1004 stores new options and updates counts and lists, 1005 redraws.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 刷新车辆位置
			case 1003:
				mHandler.postDelayed(runnable, 10000);
				break;
			// 停止、运行、离线车辆信息更新
			case 1004:
				@SuppressWarnings("unchecked")
				List<MarkerCarOptions> carOptionsList = (ArrayList<MarkerCarOptions>) msg.obj;
				// Replaces the reference rather than the contents, so a resetMarkerOptions thread
				// already running keeps iterating the old list.
				carOptions = carOptionsList;
				resetMarkerOptions();
				Bundle bundle = msg.getData();
				int runNum = bundle.getInt("runNum");
				int stopNum = bundle.getInt("stopNum");
				int offNum = bundle.getInt("offNum");
				runNumTv.setText(runNum + "");
				stopNumTv.setText(stopNum + "");
				offNumTv.setText(offNum + "");
				// Rebuilt from the account's cars so the list shows only checked cars, repeating
				// the demo renaming on every refill.
				myCars.clear();
				List<Car> cars = accountInfo.getCars();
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
			// 聚合点重新聚合地图更新信息
			case 1005:
				@SuppressWarnings("unchecked")
				List<MarkerCarOptions> markerCarOptions = (ArrayList<MarkerCarOptions>) msg.obj;
				addMarkToMap(markerCarOptions);
				break;
			}
		}
	};

}
