/*
 * Shows a construction site, its plant and the trucks serving it on a map, with per-task volume
 * pages in a ViewPager below the map. getPointCar runs an HTTP POST on a worker thread and hands
 * the parsed PointCar to mHandler as message 100. Handling that message draws the site, plant,
 * circles and route, stores the cuserid/pointid/startpid request parameters and copies the site
 * into sate. getCarList then refreshes the trucks and pages as message 101, and getCarListRunnable
 * repeats that refresh every ten seconds. The local broadcast receiver restarts this chain when
 * the login or the chosen site changes, and menu, button and marker actions open other activities,
 * most of them only after a login check.
 */
package com.velmevex.carsunion.activity;

import com.velmevex.carsunion.LoginActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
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
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.model.AreaPoint;
import com.velmevex.carsunion.bean.Car;
import com.velmevex.carsunion.model.CarWeight;
import com.velmevex.carsunion.bean.LoginResult;
import com.velmevex.carsunion.model.PointCar;
import com.velmevex.carsunion.model.Sate;
import com.velmevex.carsunion.utils.AsyncImageLoader;
import com.velmevex.carsunion.utils.HttpUtil;
import com.velmevex.carsunion.utils.RedressGps;
import com.velmevex.carsunion.widget.RoundImageView;
import com.velmevex.carsunion.widget.SatelliteMenu;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Listens for map, marker and info-window events itself, and as the info-window adapter builds
 * every marker's popup from that marker's snippet and title.
 */
public class SateManageMainFragment extends Fragment implements
		AMap.OnMapClickListener, AMap.InfoWindowAdapter,
		AMap.OnInfoWindowClickListener, AMap.OnMarkerClickListener {
	private static String GETPOINTCAR_URL = "http://203.0.113.1:8030/wcarunionschedule/platformcs/getPointCar";
	private static String GETCARLIST_URL = "http://203.0.113.1:8030/wcarunionschedule/platformcs/getCarList";
	/**
	 * Only broadcasts sent through LocalBroadcastManager with this action reach changeGdReceiver,
	 * since that is the only manager it is registered with.
	 */
	private static String CHANGEGD_ACTION = "com.velmevex.carsunion.changegd";

	private String tag = "SateManageMainFragment.class";
	private AMap aMap;
	private MapView mapView;
	private TextView jhfl_v, ljfl_v, currentSate;
	private ImageButton zoom_down_btn, zoom_up_btn;
	private SatelliteMenu satelliteMenu;
	private ImageButton sateListBtn;
	private Button orderAddBtn;
	private String userid = "";
	/**
	 * Truck markers from the latest refresh, kept so the next refresh can remove just these
	 * without clearing the site, plant, circles and route.
	 */
	private List<Marker> carMarkers;
	private LayoutInflater inflater;
	/**
	 * Marker whose popup should stay open across refreshes: a truck's busid, or the Integer stored
	 * on a site or plant marker; -1 means none.
	 */
	private int markerShowId = -1;
	private ViewPager vPager;
	private TextView pageIndexTv;
	private RoundImageView imageView;

	/**
	 * Set in onPause and cleared in onResume; the periodic refresh keeps rescheduling itself but
	 * skips the request while this is true.
	 */
	private boolean icPause = false;
	// 请求参数
	private String cuserid,pointid,startpid;

	private MyApplication application;
	private ProgressDialog dialog = null;

	public void showText(String text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reposts itself before checking the pause flag, so once posted it fires every ten seconds
	 * until removed in onDestroy or by the broadcast receiver; addMarker posts the first run one
	 * second after a site loads.
	 */
	private Runnable getCarListRunnable = new Runnable() {

		@Override
		public void run() {
			mHandler.postDelayed(this, 10 * 1000);
			// 暂停时不刷新
			if (!icPause) {
				getCarList();
			}
		}
	};

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application object supplies the login result and the current location read
		// throughout this fragment.
		application = (MyApplication) getActivity().getApplication();
		carMarkers = new ArrayList<>();
		dialog = new ProgressDialog(getActivity());
		asyncImageLoader = new AsyncImageLoader(getActivity());
		IntentFilter filter_dynamic = new IntentFilter();
		filter_dynamic.addAction(CHANGEGD_ACTION);
		// Registered here and unregistered only in onDestroy, so site-change broadcasts are still
		// handled while the view is detached.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(changeGdReceiver, filter_dynamic);
	}

	View contentView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and kept for the fragment's lifetime; later calls reuse it
		// with the map, listeners and pages already set up.
		if (contentView == null) {
			contentView = inflater.inflate(
					R.layout.fragment_sate_manage_main, container, false);
			mapView = (MapView) contentView.findViewById(R.id.map);
			// 必须在findviewById以后
			mapView.onCreate(savedInstanceState);
			if (savedInstanceState != null)
				mapView.onSaveInstanceState(savedInstanceState);
			// init reads mapView, so it must run after mapView.onCreate.
			init();
			jhfl_v = (TextView) contentView.findViewById(R.id.jhfl_v);
			ljfl_v = (TextView) contentView.findViewById(R.id.ljfl_v);
			currentSate = (TextView) contentView.findViewById(R.id.currentSate);
			zoom_up_btn = (ImageButton) contentView
					.findViewById(R.id.zoom_up_btn);
			zoom_down_btn = (ImageButton) contentView
					.findViewById(R.id.zoom_down_btn);
			satelliteMenu = (SatelliteMenu) contentView
					.findViewById(R.id.satellite_menu);
			sateListBtn = (ImageButton) contentView
					.findViewById(R.id.sateListBtn);
			vPager = (ViewPager) contentView.findViewById(R.id.vPager);
			pageIndexTv = (TextView) contentView.findViewById(R.id.pageIndexTv);
			orderAddBtn = (Button) contentView.findViewById(R.id.orderAddBtn);

			setLis();
			setPage();
			imageView = (RoundImageView) contentView
					.findViewById(R.id.user_head_icon_img);
		} else {
			// A reused view may still be attached to its previous container, and a view can have
			// only one parent, so it is detached before being returned.
			if (contentView.getParent() != null) {
				((ViewGroup) contentView.getParent()).removeView(contentView);
			}
		}
		// firstTime turns false only once a current location is known, so until then every view
		// creation fetches the site again; after centring succeeds, neither centring nor this
		// fetch happens again.
		if (firstTime) {
			if (application.getCurrentLatLng() != null) {
				aMap.animateCamera(CameraUpdateFactory
						.newLatLngZoom(application.getCurrentLatLng(), 16));
				firstTime = false;
			}
			getPointCar();
		}
		return contentView;
	}

	private void setLis() {
		zoom_up_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Zooms in one level around the current camera target, e.g. zoom 13 becomes 14;
				// the zoom-out button below does the reverse.
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						aMap.getCameraPosition().target, aMap
								.getCameraPosition().zoom + 1));
			}
		});

		zoom_down_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						aMap.getCameraPosition().target, aMap
								.getCameraPosition().zoom - 1));
			}
		});

		sateListBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a login the user is sent to the login screen; otherwise the work list
				// opens with the request parameters from the last site response, which are null
				// before any site loads and empty after a login broadcast.
				if (application.getLoginResult() == null) {
					showText("账户未登录!请先登录");
					startActivity(new Intent(getActivity(), LoginActivity.class));
				} else {
					Intent intent=new Intent();
					intent.setClass(getActivity(), SateWorkListActivity.class);
					intent.putExtra("cuserid", cuserid);
					intent.putExtra("pointid", pointid);
					startActivity(intent);
				}
			}
		});

		// Set up menu items clickListner
		satelliteMenu
				.setOnMenuItemClickListener(new SatelliteMenu.OnMenuItemClickListener() {
					@Override
					public void onClick(View view, int pos) {
						// Items are told apart by the string form of their view tag: add, switch,
						// detail and list; any other tag does nothing.
						String tag = view.getTag().toString();
						if ("add".equals(tag)) {
							if (application.getLoginResult() == null) {
								showText("账户未登录!请先登录");
								startActivity(new Intent(getActivity(),
										LoginActivity.class));
							} else {
								startActivity(new Intent(getActivity(),
										SateAddActivity.class));
							}
						} else if ("switch".equals(tag)) {
							if (application.getLoginResult() == null) {
								showText("账户未登录!请先登录");
								startActivity(new Intent(getActivity(),
										LoginActivity.class));
							} else {
								startActivity(new Intent(getActivity(),
										SateListActivity.class));
							}
						} else if ("detail".equals(tag)) {
							if (application.getLoginResult() == null) {
								showText("账户未登录!请先登录");
								startActivity(new Intent(getActivity(),
										LoginActivity.class));
							} else {
								// Message 100 sets pid to 0 when the site request returns nothing,
								// so details open only after a successful load.
								if (sate.getPid() == 0) {
									showText("暂无工地信息,无法查看!");
								} else {
									Intent intent = new Intent();
									intent.putExtra("sate", sate);
									intent.setClass(getActivity(),
											SateDetailActivity.class);
									startActivity(intent);
								}
							}
						} else if ("list".equals(tag)) {
							if (application.getLoginResult() == null) {
								showText("账户未登录!请先登录");
								startActivity(new Intent(getActivity(),
										LoginActivity.class));
							} else {
								Intent intent = new Intent();
								// Ids are appended to an empty string so they travel as string
								// extras.
								intent.putExtra("cuserid", sate.getCuserid() + "");
								intent.putExtra("pointid", sate.getPointid() + "");
								intent.setClass(getActivity(), OrderListMineActivity.class);
								startActivity(intent);
							}
						}
					}
				});

		orderAddBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (application.getLoginResult() == null) {
					showText("账户未登录!请先登录");
					startActivity(new Intent(getActivity(), LoginActivity.class));
				} else {
					Intent intent = new Intent();
					intent.putExtra("sate", sate);
					intent.setClass(getActivity(), OrderAddActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Starts the pager with one blank page and a "0/0" indicator; setPage2 later swaps in a new
	 * adapter with real pages.
	 */
	private void setPage() {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.sate_page_item, null);
		final List<View> viewList = new ArrayList<View>();
		viewList.add(view);
		this.pageAdp = new wightPageAdp(viewList);
		this.vPager.setAdapter(pageAdp);
		pageIndexTv.setText("0/0");
		vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// The indicator is 1-based: selecting index 2 of 3 pages shows "3/3".
				pageIndexTv.setText(new StringBuilder().append(arg0 + 1)
						.append("/").append(pageAdp.getCount()).toString());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		vPager.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Advances one page and wraps from last to first: with 3 pages, index 2 gives 3,
				// which equals the count and becomes 0.
				int current = vPager.getCurrentItem() + 1;
				if(current==pageAdp.getCount()){
					current=0;
				}
				vPager.setCurrentItem(current, true);
			}
		});
	}

	/**
	 * Pager adapter over a fixed list of prebuilt views; each view is its own key object, and
	 * isViewFromObject compares them by identity.
	 */
	class wightPageAdp extends PagerAdapter {
		private List<View> mListViews;

		public wightPageAdp(List<View> mListViews) {
			this.mListViews = mListViews;// 构造方法，参数是我们的页卡，这样比较方便。
		}

		@Override
		public int getCount() {
			return mListViews.size();// 返回页卡的数量
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));// 删除页卡
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) { // 这个方法用来实例化页卡
			container.addView(mListViews.get(position), 0);// 添加页卡
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	wightPageAdp pageAdp;

	/**
	 * Rebuilds the pages from the weight list: one page per CarWeight with its task id, planned
	 * and accumulated volume and grade, or a single blank page when the list is empty. A new
	 * adapter replaces the old one, and the previous page index is restored only if it is still in
	 * range.
	 */
	private void setPage2(List<CarWeight> weights) {
		List<View> viewList = new ArrayList<View>();
		// Inflates with the application instance, so building pages does not depend on an attached
		// activity.
		LayoutInflater lf = LayoutInflater.from(MyApplication.getinstance());
		for (CarWeight carWeight : weights) {
			View view = lf.inflate(R.layout.sate_page_item, null);
			TextView titleView = (TextView) view.findViewById(R.id.titleTv);
			TextView jhfl_v = (TextView) view.findViewById(R.id.jhfl_v);
			TextView ljfl_v = (TextView) view.findViewById(R.id.ljfl_v);
			TextView qd_v = (TextView) view.findViewById(R.id.qd_v);
			titleView.setText(carWeight.getTaskid());
			jhfl_v.setText(new StringBuilder("计划方量:")
					.append(carWeight.getTotalplanweight()).append("方")
					.toString());
			ljfl_v.setText(new StringBuilder("累计方量:")
					.append(carWeight.getTotalweight()).append("方").toString());
			qd_v.setText(new StringBuilder("强度:")
					.append(carWeight.getSgrade()).toString());
			viewList.add(view);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same wrap-around as the pager's own click listener, attached to each page
					// view.
					int current = vPager.getCurrentItem();
					pageAdp.getCount();
					current = current + 1;
					if (current == pageAdp.getCount()) {
						current = 0;
					}
					vPager.setCurrentItem(current, true);
				}
			});
		}
		if (weights.size() == 0) {
			View view = lf.inflate(R.layout.sate_page_item, null);
			viewList.add(view);
		}

		int currentIndex = vPager.getCurrentItem();
		vPager.removeAllViews();
		pageAdp = new wightPageAdp(viewList);
		this.vPager.setAdapter(pageAdp);
		pageAdp.notifyDataSetChanged();
		System.out.println("currentIndex:" + currentIndex);
		System.out.println("pageAdp.getCount():" + pageAdp.getCount());
		// e.g. if the viewer was on index 2 and the new list has 2 pages, 2 is not below 2, so the
		// old index is not restored.
		if (currentIndex < pageAdp.getCount()) {
			vPager.setCurrentItem(currentIndex);
		}
		// An empty list still has one blank page but shows "0/0", and one page shows "1/1";
		// otherwise the indicator shows the current position over the list size.
		if (weights.size() == 0) {
			pageIndexTv.setText("0/0");
		} else if (weights.size() == 1) {
			pageIndexTv.setText("1/1");
		} else {
			pageIndexTv.setText(new StringBuilder().append(vPager.getCurrentItem() + 1)
					.append("/").append(weights.size()).toString());
		}
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// The map object is fetched once; init itself runs only while the view is first built, so
		// the listeners and UI settings are applied once.
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		aMap.setOnMapClickListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		// Zoom is driven by this screen's own buttons, and tilt and rotation gestures are off so
		// the map stays flat and unrotated.
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.getUiSettings().setTiltGesturesEnabled(false);
		aMap.getUiSettings().setRotateGesturesEnabled(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The map view must receive each lifecycle call from its host.
		mapView.onResume();
		Log.i(tag, "onResume()");
		icPause = false;
		setUserInfo();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		Log.i(tag, "onPause()");
		icPause = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
		Log.i(tag, "onSaveInstanceState()");
	}

	@Override
	public void onDestroy() {
		// Stops the periodic refresh and drops pending worker results, so nothing touches this
		// fragment's views after it is destroyed.
		super.onDestroy();
		mapView.onDestroy();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(changeGdReceiver);
		mHandler.removeCallbacks(getCarListRunnable);
		mHandler.removeMessages(100);
		mHandler.removeMessages(101);
		Log.i(tag, "onDestroy()");
	}

	/**
	 * Same one-level zoom steps as the zoom buttons, exposed as public methods taking a View.
	 */
	public void zoomAdd(View view) {
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
				aMap.getCameraPosition().target,
				aMap.getCameraPosition().zoom + 1));
	}

	public void zoomPlus(View view) {
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
				aMap.getCameraPosition().target,
				aMap.getCameraPosition().zoom - 1));
	}

	/**
	 * Same login gate as the menu's switch item before opening the site list.
	 */
	public void sateList(View view) {
		if (application.getLoginResult() == null) {
			showText("账户未登录!请先登录");
			startActivity(new Intent(getActivity(), LoginActivity.class));
		} else {
			startActivity(new Intent(getActivity(), SateListActivity.class));
		}
	}

	@Override
	public void onMapClick(LatLng arg0) {
	}

	boolean firstTime = true;
	/**
	 * Mirrors the last loaded site and is passed whole to the detail and order screens.
	 */
	private Sate sate = new Sate();

	/**
	 * Shows the progress dialog, then posts userid and the stored parameters from a worker thread.
	 * Without a login, userid keeps its previous value (empty at first) and the request is still
	 * sent. The finally block always sends message 100, with a null object when the request failed
	 * or returned null, so the dialog is always dismissed.
	 */
	private void getPointCar() {
		if (application.getLoginResult() != null) {
			userid = application.getLoginResult().getUserid();
		} else {
			showText("账户未登录!");
		}
		dialog.setMessage("正在获取工地信息...");
		dialog.show();
		Thread t = new Thread(new Runnable() {
			public void run() {
				PointCar pointCar = null;
				try {
					List<BasicNameValuePair> params = new ArrayList<>();
					params.add(new BasicNameValuePair("userid", userid));
					params.add(new BasicNameValuePair("cuserid", cuserid));
					params.add(new BasicNameValuePair("pointid",pointid));
					params.add(new BasicNameValuePair("startpid",startpid));
					Log.i("getPointCar", "params:" + params);
					String result = HttpUtil.postRequest(GETPOINTCAR_URL,
							params);
					Log.i("getPointCar", "result:" + result);
					if (result != null) {
						// A Gson parse error lands in the catch and leaves pointCar null.
						pointCar = new Gson().fromJson(result, PointCar.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					Message msg = new Message();
					msg.what = 100;
					msg.obj = pointCar;
					mHandler.sendMessage(msg);
				}
			}
		});
		t.start();
	}

	/**
	 * Same pattern as getPointCar but without userid or a dialog; the result arrives as message
	 * 101, which does nothing when null, so a failed refresh leaves the map unchanged.
	 */
	private void getCarList() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				PointCar pointCar = null;
				try {
					List<BasicNameValuePair> params = new ArrayList<>();
					params.add(new BasicNameValuePair("cuserid", cuserid));
					params.add(new BasicNameValuePair("pointid",pointid));
					params.add(new BasicNameValuePair("startpid",startpid));

					Log.i("getCarList", "params:" + params);
					String result = HttpUtil.postRequest(GETCARLIST_URL, params);
					Log.i("getCarList", "result:" + result);
					if (result != null) {
						pointCar = new Gson().fromJson(result, PointCar.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					Message msg = new Message();
					msg.what = 101;
					msg.obj = pointCar;
					mHandler.sendMessage(msg);
				}
			}
		});
		t.start();
	}

	/**
	 * Built with the constructing thread's looper, so messages and posted runnables run on the
	 * main thread where views may be touched.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// A worker may finish after the fragment is gone.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 100:
				dialog.dismiss();
				if (msg.obj != null) {
					PointCar pointCar = (PointCar) msg.obj;
					addMarker(pointCar);
					sate.setPid(pointCar.getPid());
					sate.setPointid(pointCar.getPointid());
					sate.setPointname(pointCar.getPointname());
					sate.setCuserid(pointCar.getCuserid());
					sate.setCusername(pointCar.getCusername());
					sate.setStartdate(pointCar.getStartdate());
					sate.setEnddate(pointCar.getEnddate());
					// The truck refresh relies on the parameters addMarker has just stored.
					getCarList();
				} else {
					// Marks the site as missing so the detail menu item refuses to open.
					sate.setPid(0);
				}
				break;
			case 101:
				if (msg.obj != null) {
					PointCar pointCar = (PointCar) msg.obj;
					jhfl_v.setText("累计方量:" + pointCar.getTotalweight() + "方");
					ljfl_v.setText("计划方量:" + pointCar.getTotalplanweight()
							+ "方");
					addCarMarker(pointCar.getCars());
					setPage2(pointCar.getWeights());
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Redraws the whole map for a new site. It stores the request parameters, fills the volume
	 * texts and pages, schedules the refresh, clears every overlay, then adds the site and plant
	 * markers, a 1000 m circle around each, the route and the trucks.
	 */
	private void addMarker(PointCar pointCar) {
		if (pointCar == null) {
			return;
		}
		cuserid=pointCar.getCuserid()+"";
		pointid=pointCar.getPointid()+"";
		startpid=pointCar.getStartpid()+"";
		
		jhfl_v.setText(new StringBuilder("累计方量:")
				.append(pointCar.getTotalweight()).append("方").toString());
		ljfl_v.setText(new StringBuilder("计划方量:")
				.append(pointCar.getTotalplanweight()).append("方").toString());
		setPage2(pointCar.getWeights());
		// The first refresh runs one second later, and the runnable then repeats every ten
		// seconds.
		mHandler.postDelayed(getCarListRunnable, 1000);
		aMap.clear();
		List<Car> cars = pointCar.getCars();
		List<AreaPoint> areaPoints = pointCar.getAreapoints();
		// Coordinates arrive as x/y fields, with y used as latitude and x as longitude, and pass
		// through RedressGps.transform before plotting.
		LatLng gdLatLng = RedressGps.transform(new LatLng(pointCar.getPdimy(), pointCar.getPdimx()));
		LatLng startLatLng = RedressGps.transform(new LatLng(pointCar.getSdimy(), pointCar.getSdimx()));
		// 所有点
		LatLngBounds.Builder builder = LatLngBounds.builder().include(gdLatLng);
		builder.include(startLatLng);
		LatLng northeast = builder.build().northeast;
		LatLng southwest = builder.build().southwest;
		// The camera goes to the midpoint of the box holding both points, at zoom 13; e.g. a site
		// at (30.0, 120.0) and a plant at (30.2, 120.4) give a centre of (30.1, 120.2).
		LatLng center = new LatLng((northeast.latitude + southwest.latitude) / 2, (northeast.longitude + southwest.longitude) / 2);
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(center, 13));

		// 添加工地标记
		aMap.addMarker(
				new MarkerOptions()
						.title("工地")
						.snippet("工地:" + pointCar.getPointname())
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.sate_map_gd_icon))
						.position(gdLatLng))
				.setObject(pointCar.getPointid());
		// The object set on the site marker above, and on the plant marker below, is read back by
		// onMarkerClick as an Integer.
		currentSate.setText(new StringBuilder().append(pointCar.getPointname())
				.toString());
		// 添加厂区标记
		aMap.addMarker(
				new MarkerOptions()
						.title("厂区")
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.sate_map_cq_icon))
						.snippet("厂区:" + pointCar.getStartpname())
						.position(startLatLng))
				.setObject(pointCar.getStartpid());
		// 标记工地范围
		aMap.addCircle(new CircleOptions()
				.center(gdLatLng)
				.radius(1000)
				.strokeColor(Color.argb(150, 248, 10, 87))
				.fillColor(Color.argb(150, 254, 219, 230)).strokeWidth(10));

		// 标记厂区范围
		aMap.addCircle(new CircleOptions()
				.center(startLatLng)
				.radius(1000)
				.strokeColor(Color.argb(150, 155, 205, 63))
				.fillColor(Color.argb(150, 244, 252, 221)).strokeWidth(10));
		// ---标记道路信息-------------------------------
		if (cars == null) {
			// Null lists from the server are treated as empty.
			cars = new ArrayList<>();
		}
		if (areaPoints == null) {
			areaPoints = new ArrayList<>();
		}
		// 路线
		List<LatLng> latLngs = new ArrayList<>();
		for (AreaPoint areaPoint : areaPoints) {
			latLngs.add(RedressGps.transform(new LatLng(areaPoint.getArealan(), areaPoint
					.getArealon())));
		}
		// The route is drawn only with at least three points; the polyline is created from the
		// first two and then given the full list.
		if (latLngs.size() > 2) {
			// 第一个点
			LatLng latLng1 = latLngs.get(0);
			LatLng latLng2 = latLngs.get(1);
			Polyline polyline = aMap.addPolyline(new PolylineOptions()
					.add(latLng1, latLng2).color(Color.BLUE).width(10)
					.setDottedLine(true).geodesic(true));
			polyline.setPoints(latLngs);
		}
		addCarMarker(cars);
	}

	/**
	 * Replaces the truck markers. A null or empty list returns before any removal, so the previous
	 * trucks stay. Each snippet lists plate, own number, company, load, grade, distances, times
	 * and status, and the icon is rendered from getCarView. The truck whose busid equals
	 * markerShowId reopens its popup, which keeps a popup open across the ten-second refresh.
	 */
	private void addCarMarker(List<Car> cars) {
		if (cars == null || cars.size() == 0) {
			return;
		}
		for (Marker marker : carMarkers) {
			marker.remove();
			marker.destroy();
		}
		carMarkers.clear();
		for (Car car : cars) {
			// Truck positions go through the same transform as the site and plant.
			LatLng latLng = RedressGps.transform(car.getLatLng());
			Marker marker = aMap
					.addMarker(new MarkerOptions()
							.anchor(0.5f, 0.5f)
							.title("车")
							.snippet(
									new StringBuilder()
											.append("车牌号码：")
											.append(car.getBuslicplate())
											.append("\t")
											.append("\t").append("自编号：")
											.append(car.getBusownercode())
											.append("\n").append("隶属公司：")
											.append(car.getCompanyname())
											.append("\n").append("本车方量：")
											.append(car.getWeight()).append("(方);")
											.append("强度：")
											.append(car.getSgrade())
											.append("\n")
											.append("参考里程：")
											.append("(总)")
											.append(car.getTotdistance())
											.append("km;")
											.append("  ").append("(余)")
											.append(car.getDistance())
											.append("km").append("\n")
											.append("已经出厂：")
											.append(car.getOutfaclong())
											.append("\n").append("预计到达：")
											.append(car.getArrtime())
											.append("\n").append("当前时间：")
											.append(car.getTime()).append("\n")
											.append("车辆状态：")
											.append(car.getCarstatusStr())
											.toString())
							.icon(BitmapDescriptorFactory
									.fromView(getCarView(car))) // 设置marker图标
							.position(latLng));
			marker.setObject(car);
			if (markerShowId == car.getBusid()) {
				marker.showInfoWindow();
			}
			carMarkers.add(marker);
		}
	}

	/**
	 * Builds the icon view: the plate, load and grade, and an image chosen by status. Statuses 7
	 * and 8 use their own images without rotation; any other status uses the car image rotated by
	 * angle minus 90, e.g. angle 180 gives 90 degrees. Returns null when no inflater exists yet
	 * and the fragment has no activity.
	 */
	private View getCarView(Car car) {
		View view = null;
		if (inflater == null) {
			if (getActivity() != null) {
				inflater = LayoutInflater.from(getActivity());
			} else {
				return view;
			}
		}
		view = inflater.inflate(R.layout.sate_map_car_view, null);
		TextView carPlateTv = (TextView) view.findViewById(R.id.carPlateTv);
		TextView timeTv = (TextView) view.findViewById(R.id.timeTv);
		carPlateTv.setText(car.getBuslicplate());
		timeTv.setText(new StringBuilder().append(car.getWeight())
				.append("(方):").append(car.getSgrade()).toString());
		ImageView carImg = (ImageView) view.findViewById(R.id.car_img);
		switch (car.getCarstatus()) {
		case 0:// 正常行驶
			carImg.setImageResource(R.drawable.sate_map_icon_car);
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

	@Override
	public View getInfoContents(Marker marker) {
		// Both adapter methods inflate the same layout and fill it through render.
		View infoContent = LayoutInflater.from(getActivity()).inflate(
				R.layout.sate_map_custom_info_contents, null);
		render(marker, infoContent);
		return infoContent;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View infoWindow = LayoutInflater.from(getActivity()).inflate(
				R.layout.sate_map_custom_info_contents, null);
		render(marker, infoWindow);
		return infoWindow;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Clicking a popup closes it and clears markerShowId, so the next refresh does not reopen
		// it.
		markerShowId = -1;
		marker.hideInfoWindow();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Opens the popup and remembers the marker: car markers hold a Car and give its busid,
		// while site and plant markers hold an Integer. Returning true consumes the click, so the
		// map's default click handling is skipped.
		marker.showInfoWindow();
		if (marker.getTitle().contains("车")) {
			Car car = (Car) marker.getObject();
			markerShowId = car.getBusid();
		} else {
			markerShowId = (Integer) marker.getObject();
		}
		return true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Copies the snippet (empty text when null). The route-playback button shows only for markers
	 * whose title contains the car title and carries the Car as its tag; its click opens
	 * PathPlaybackActivity with the bus id as a string and the plate.
	 */
	public void render(Marker marker, View view) {
		String snippet = marker.getSnippet();
		TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
		if (snippet != null) {
			snippetUi.setText(snippet);
		} else {
			snippetUi.setText("");
		}
		String title = marker.getTitle();
		Button button = ((Button) view.findViewById(R.id.pathBtn));
		if (title.contains("车")) {
			button.setVisibility(View.VISIBLE);
			button.setTag(marker.getObject());
		} else {
			button.setVisibility(View.GONE);
		}

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Car car = (Car) v.getTag();
				Intent intent = new Intent();
				intent.putExtra("busId", car.getBusid() + "");
				intent.putExtra("busPlate", car.getBuslicplate());
				intent.setClass(getActivity(), PathPlaybackActivity.class);
				startActivity(intent);
			}
		});
	}

	private AsyncImageLoader asyncImageLoader;

	/**
	 * Every matching broadcast first stops the periodic refresh. On "login" the request parameters
	 * are cleared and the site is fetched again only when type is "3". On "exchange" the
	 * parameters come from the extras and the site is always fetched again, and addMarker then
	 * reposts the refresh; any other action leaves the refresh stopped.
	 */
	private BroadcastReceiver changeGdReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(CHANGEGD_ACTION)) {
				String action = intent.getExtras().getString("action");
				String type=intent.getExtras().getString("type");
				// 停止定时刷新
				mHandler.removeCallbacks(getCarListRunnable);
				if ("login".equals(action)) {
					cuserid="";pointid="";startpid="";
					// type为3时重新获取工地
					if("3".equals(type)){
						getPointCar();
					}
				} else if ("exchange".equals(action)) {
					cuserid=intent.getStringExtra("cuserid");
					pointid=intent.getStringExtra("pointid");
					startpid=intent.getStringExtra("startpid");
					getPointCar();
				}
			}
		}

	};

	/**
	 * Runs on every resume, so the avatar follows login changes made on other screens.
	 */
	private void setUserInfo() {
		LoginResult loginResult = application.getLoginResult();
		if (loginResult != null) {
			showUserHeadImg(imageView, loginResult.getUser_head_image());
		} else {
			showUserHeadImg(imageView, null);
		}
	}

	/**
	 * A non-empty path is appended to the server host. A cached drawable returned by the loader is
	 * shown at once; otherwise the default image shows until the callback supplies the drawable,
	 * or stays if that drawable is null. A null or empty path shows the default directly.
	 */
	private void showUserHeadImg(final ImageView userHeadImg, String imgUrl) {
		if (imgUrl != null && !"".equals(imgUrl)) {
			Drawable cachedImage = asyncImageLoader
					.loadDrawable("http://203.0.113.1:8030" + imgUrl,
							new AsyncImageLoader.ImageCallback() {

								@Override
								public void imageLoaded(Drawable imageDrawable,
										String imageUrl) {
									if (imageDrawable != null) {
										userHeadImg.setImageDrawable(imageDrawable);
									}else{
										userHeadImg.setImageResource(R.drawable.user_default);
									}
								}
							});
			if (cachedImage != null) {
				userHeadImg.setImageDrawable(cachedImage);
			} else {
				userHeadImg.setImageResource(R.drawable.user_default);
			}
		} else {
			userHeadImg.setImageResource(R.drawable.user_default);
		}
	}
}
