/*
 * Shows nearby users on an AMap map and in a list that can be toggled, and polls the server for
 * them. The map's location source writes positions into currentLatLng. The first position, or one
 * MyApplication already holds, triggers getNearbyFriends, and a Runnable driven by mHandler
 * repeats that fetch every ten seconds until onDestroy. Each fetch runs on a worker thread and
 * hands its JSON to mHandler, which parses it on the main thread, creates or moves one marker per
 * user in markers and refreshes the list adapter. Avatars arrive asynchronously and reach their
 * markers through the same handler, keyed by the user id stored in each marker title.
 */
package com.velmevex.carsunion.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.adapter.SurroundingFriendsListAdapter;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.BaseActivity;
import com.velmevex.carsunion.chat.activity.ChatActivity;
import com.velmevex.carsunion.bean.LoginResult;
import com.velmevex.carsunion.model.MyUser;
import com.velmevex.carsunion.model.NearFriend;
import com.velmevex.carsunion.utils.AsyncImageLoader;
import com.velmevex.carsunion.utils.HttpUtil;
import com.velmevex.carsunion.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 获取周边好友
 */
public class SurroundingFriendsActivity extends BaseActivity implements
		LocationSource, AMapLocationListener, AMap.OnCameraChangeListener,
		AMap.OnMarkerClickListener, AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener {
	private String tag = "SurroundingFriendsActivity.class";
	private AMap aMap;
	private MapView mapView;
	private OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	private String userid;
	private UiSettings mUiSettings;
	private MyApplication myApplication;
	private LoginResult loginResult;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Set once a position is known and a first fetch has started, either in onCreate from
	 * MyApplication's stored position or on the first location update; later updates only change
	 * currentLatLng.
	 */
	private boolean firstSucc = false;
	private ListView surroundFriendsListView;
	private ProgressDialog dialog;
	/**
	 * Last parsed server response; only a successful parse replaces it, so a failed parse leaves
	 * the previous list in place.
	 */
	private List<NearFriend> nearFriendsList;
	/**
	 * Backing list shared with the list adapter; it is cleared and refilled in place so the
	 * adapter keeps the same instance.
	 */
	private List<NearFriend> nearFriends;
	private SurroundingFriendsListAdapter friendsListAdapter;
	/**
	 * Position sent with every fetch; getNearbyFriends does nothing while it is null.
	 */
	private LatLng currentLatLng;
	/**
	 * Friend behind the most recently tapped marker; render and sendMessage read it, and clicking
	 * an info window clears it.
	 */
	private NearFriend curentNearFriend;
	/**
	 * Endpoint that receives userid, userlat, userlon and positionscope as form pairs and answers
	 * with a JSON array of NearFriend.
	 */
	private static String GETUSERLOCATION_URL = "http://203.0.113.10:8030/wcarunionread/"
			+ "ulocationcs/getUserLocation";
	ArrayList<MarkerOptions> markerOptionsList;
	/**
	 * One marker per user received so far, matched by the user id after the ';' in the marker
	 * title; this code moves markers but never removes them.
	 */
	ArrayList<Marker> markers = new ArrayList<Marker>();
	/**
	 * Message codes for mHandler: GETUSERLOCATION carries the raw response string in obj,
	 * GET_MARKER_IMAGE_DRAWABLE carries a Drawable in obj and the numeric user id in arg1.
	 */
	private final static int GETUSERLOCATION = 1000;// 获取周边好友位置信息
	private final static int GET_MARKER_IMAGE_DRAWABLE = 1004;// 获取markerIcon图片Drawable

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_surrounding_friends);
		Log.i(tag, "onCreate()");

		mapView = (MapView) findViewById(R.id.map);
		// The MapView must receive onCreate before init asks it for its map; the other lifecycle
		// calls are forwarded further down.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		init();

		myApplication = (MyApplication) getApplication();
		loginResult = myApplication.getLoginResult();
		// The user id comes from the login result when the application holds one, otherwise from
		// the saved config preferences, defaulting to an empty string.
		if (loginResult != null) {
			userid = loginResult.getUserid();
		} else {
			SharedPreferences preferences = getSharedPreferences("config",
					MODE_PRIVATE);
			userid = preferences.getString("userid", "");
		}

		dialog = new ProgressDialog(this);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.setMessage("正在获取周边好友...");

		surroundFriendsListView = (ListView) findViewById(R.id.surroundFriendsListView);
		nearFriends = new ArrayList<NearFriend>();
		// 初始化周边好友列表 适配器
		friendsListAdapter = new SurroundingFriendsListAdapter(this,
				nearFriends, surroundFriendsListView);
		friendsListAdapter.setOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The adapter tags each clicked view with its row position, which indexes
				// nearFriends.
				int position = (Integer) v.getTag();
				Log.i("position", "position:" + position);
				NearFriend curentNearFriend = nearFriends.get(position);
				// Same branching as sendMessage: flag "2" opens the add-friend screen with a
				// MyUser built from the row, and any other flag opens a one-to-one chat unless the
				// row is the logged-in account itself.
				if ("2".equals(curentNearFriend.getFlag())) {// 等待“通过验证”好友
					MyUser myuser = new MyUser();
					myuser.setAccount(curentNearFriend.getAccount());
					myuser.setId(curentNearFriend.getUserid());
					myuser.setName(curentNearFriend.getName());
					myuser.setUserheadimage(curentNearFriend.getUserheadimage());
					myuser.setRelation(curentNearFriend.getFlag());
					Intent intent = new Intent();
					intent.setClass(SurroundingFriendsActivity.this,
							AddFriendActivity.class);
					intent.putExtra("user", myuser);
					startActivity(intent);
				} else {
					if (MyApplication.getinstance().getUserName()
							.equals(curentNearFriend.getAccount())) {
						showText("不能和自己聊天");
					} else {
						Intent intent = new Intent(
								SurroundingFriendsActivity.this,
								ChatActivity.class);
						intent.putExtra("userId", curentNearFriend.getAccount());
						intent.putExtra("chatType", 1);
						startActivity(intent);
					}
				}
			}
		});
		surroundFriendsListView.setAdapter(friendsListAdapter);
		asyncImageLoader = new AsyncImageLoader(this);
		currentLatLng = myApplication.getCurrentLatLng();
		// With a position already known, zoom to it at level 18 and fetch at once under the
		// progress dialog; otherwise the first location update starts the first fetch.
		if (currentLatLng != null) {
			firstSucc = true;
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng,
					18));
			dialog.show();
			getNearbyFriends();
		}
		// Starts the polling loop: after 1.5 s the runnable sends GETUSERLOCATION_REPEAT, and each
		// handling of that message fetches and reposts the runnable for 10 s later.
		mHandler.postDelayed(runnable, 1500);// 定时获取周边好友
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// Keeps the map from being configured twice.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		// 自定义系统定位小蓝点 设置定位监听
		aMap.setLocationSource(this);
		// 设置默认定位按钮是否显示
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setMyLocationEnabled(true);
		// 应用内定位
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);

		aMap.setOnCameraChangeListener(this);// 监听amap地图移动，获得当前视野范围
		aMap.setOnMarkerClickListener(this);// 添加点击marker监听事件
		aMap.setOnInfoWindowClickListener(this);// 添加点击infowindow监听事件
		aMap.setInfoWindowAdapter(this);// 添加显示infowindow

		// 禁止地图俯仰 旋转
		mUiSettings = aMap.getUiSettings();
		mUiSettings.setTiltGesturesEnabled(false);// 地图倾斜手势是否可用
		mUiSettings.setRotateGesturesEnabled(false);// 地图的旋转手势是否可用
	}

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			mHandler.sendEmptyMessage(GETUSERLOCATION_REPEAT);
		}
	};
	private final static int GETUSERLOCATION_REPEAT = 1003;// 重复获取周边好友位置信息
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Each tick fetches again even if the previous fetch has not answered; mHandler
			// applies the responses one by one in the order they arrive.
			case GETUSERLOCATION_REPEAT:
				getNearbyFriends();// 获取周边好友信息
				mHandler.postDelayed(runnable, 10000);
				break;

			case GETUSERLOCATION:
				// Dismissed for every response, including the null one sent when a request throws.
				dialog.dismiss();
				String result = null;
				if (msg.obj != null) {
					result = msg.obj.toString();
				}
				// A null result leaves the map and the list with their current contents.
				if (result != null) {
					try {
						Gson gson = new Gson();
						nearFriendsList = gson.fromJson(result,
								new TypeToken<List<NearFriend>>() {
								}.getType());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// If parsing failed, nearFriendsList still holds the previous response, so
					// markers and list are refreshed from that.
					addMarkerToMap(nearFriendsList);// 将好友位置信息显示到地图

					// 更新好友信息
					nearFriends.clear();
					if (nearFriendsList != null) {
						nearFriends.addAll(nearFriendsList);
					}
					friendsListAdapter.notifyDataSetChanged();
				}
				break;

			case GET_MARKER_IMAGE_DRAWABLE:
				if (msg.obj != null) {
					Drawable drawable = (Drawable) msg.obj;
					// The id comes back as an int in arg1; turning it into a string lets it be
					// compared with the id part of marker titles.
					String id = String.valueOf(msg.arg1);
					updateMarkById(id, drawable);
				}
				break;

			default:
				break;
			}
		};
	};

	// 首次加载时将视野调整到包含所有好友的范围
	private boolean firstTime = true;

	/**
	 * 将位置信息显示到地图上
	 * 
	 * @param neayFriends
	 */
	private void addMarkerToMap(List<NearFriend> neayFriends) {
		// Null or empty input changes nothing, including the one-time camera fit.
		if (neayFriends == null || neayFriends.size() == 0) {
			return;
		}
		LatLngBounds.Builder builder = null;
		// Bounds are built only on the first non-empty response; seeding the builder with the
		// first user keeps it from being empty, and the loop adds each user's position.
		if (firstTime) {
			builder = LatLngBounds.builder().include(
					new LatLng(Double.valueOf(neayFriends.get(0).getUserlat()),
							Double.valueOf(neayFriends.get(0).getUserlon())));
		}
		for (NearFriend nearFriend : neayFriends) {
			try {
				Marker marker = null;
				boolean isAdd = false;
				LatLng latLng = null;
				// Looks for this user's existing marker by the id stored after ';' in its title;
				// on a match the marker is moved and its snippet and attached object are refreshed
				// instead of adding a duplicate.
				for (Marker mark : markers) {
					if (mark == null) {
						continue;
					}
					latLng = new LatLng(Double.valueOf(nearFriend.getUserlat()),
							Double.valueOf(nearFriend.getUserlon()));
					String[] title = mark.getTitle().split(";");
					if (nearFriend.getUserid().equals(title[1])) {
						marker = mark;
						marker.setObject(nearFriend);
						marker.setPosition(latLng);
						// Eleven-character accounts are masked to their first three and last three
						// characters: for 12345678901 the snippet shows 123*****901.
						if (nearFriend.getAccount().length() == 11) {
							marker.setSnippet("账号："
									+ nearFriend.getAccount()
											.subSequence(0, 3)
									+ "*****"
									+ nearFriend.getAccount().subSequence(8, 11)
									+ "\n姓名：" + nearFriend.getName() + "\n时间："
									+ nearFriend.getUploadtime());
						} else {
							marker.setSnippet("账号：" + nearFriend.getAccount()
									+ "\n姓名：" + nearFriend.getName() + "\n时间："
									+ nearFriend.getUploadtime());
						}
						isAdd = true;
						// Showing an open info window again redraws it with the new snippet.
						if (marker.isInfoWindowShown()) {
							marker.showInfoWindow();
						}
						break;
					}
				}
				if (!isAdd) {
					latLng = new LatLng(Double.valueOf(nearFriend.getUserlat()),
							Double.valueOf(nearFriend.getUserlon()));
					// The title packs name and user id as name;userid, the format that the
					// matching loop, updateMarkById and render all split on ';'.
					marker = aMap
							.addMarker(new MarkerOptions()
									.anchor(0.5f, 0.5f)
									.title(nearFriend.getName() + ";"
											+ nearFriend.getUserid())
									.snippet("账号："
											+ nearFriend.getAccount()
											+ "\n姓名："
											+ nearFriend.getName()
											+ "\n时间："
											+ nearFriend.getUploadtime())
									.icon(BitmapDescriptorFactory
											.fromView(getViewByImgUrl(
													nearFriend.getUserid() + "",
													nearFriend
															.getUserheadimage())))
									.position(latLng));
					// The snippet given to MarkerOptions is overwritten here with the same masking
					// used for existing markers.
					if (nearFriend.getAccount().length() == 11) {
						marker.setSnippet("账号："
								+ nearFriend.getAccount().subSequence(0, 3)
								+ "*****"
								+ nearFriend.getAccount().subSequence(8, 11)
								+ "\n姓名：" + nearFriend.getName() + "\n时间："
								+ nearFriend.getUploadtime());
					} else {
						marker.setSnippet("账号：" + nearFriend.getAccount()
								+ "\n姓名：" + nearFriend.getName() + "\n时间："
								+ nearFriend.getUploadtime());
					}
					marker.setObject(nearFriend);
					markers.add(marker);
				}
				if (builder != null && latLng != null) {
					builder.include(latLng);
				}
			} catch (Exception e) {
				// A bad entry, such as a coordinate Double.valueOf cannot parse, is logged and
				// skipped so the remaining users are still placed.
				e.printStackTrace();
			}
		}

		if (firstTime && builder != null) {
			// Fits the camera to all users of the first response with 10 pixels of padding, then
			// never again.
			aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
					builder.build(), 10));
			firstTime = false;
		}
	}

	/**
	 * Builds one user's marker icon view: the default avatar when there is no image path,
	 * otherwise the loader's cached image if it has one, with a later swap through mHandler once
	 * the download ends.
	 */
	public View getViewByImgUrl(final String id, String imgUrl) {
		View view = getLayoutInflater().inflate(
				R.layout.marker_view_friend_location, null);
		RoundImageView marker_img = (RoundImageView) view
				.findViewById(R.id.marker_img);
		if (imgUrl == null || "".equals(imgUrl)) {// 头像为空时显示默认头像
			marker_img.setImageResource(R.drawable.user_default);
		} else {
			// 异步加载图片
			final String iconUrl = "http://203.0.113.10:8030" + imgUrl;
			marker_img.setTag(iconUrl);
			Drawable cachedImage = asyncImageLoader.loadDrawable(iconUrl,
					new AsyncImageLoader.ImageCallback() {

						public void imageLoaded(Drawable imageDrawable,
								String iconUrl) {
							if (imageDrawable != null) {
								Message msg = new Message();
								msg.what = GET_MARKER_IMAGE_DRAWABLE;
								msg.obj = imageDrawable;
								// The id travels as arg1, so it must be a numeric user id that
								// fits an int.
								msg.arg1 = Integer.valueOf(id);
								mHandler.sendMessageDelayed(msg, 200);
							}
							Log.i("imageLoaded", "imageDrawable:"
									+ imageDrawable);
						}
					});
			Log.i("cachedImage", "imgUrl:" + imgUrl + ";cachedImage:"
					+ cachedImage);
			// A null cache result means the download is still pending, so the default avatar shows
			// until the callback delivers the image.
			if (cachedImage == null) {
				marker_img.setImageResource(R.drawable.user_default);
			} else {
				marker_img.setImageDrawable(cachedImage);
			}
		}
		return view;
	}

	/**
	 * 更新marker的icon图片
	 * 
	 * @param id
	 * @param drawable
	 */
	private void updateMarkById(String id, Drawable drawable) {
		// Only markers already stored in markers can be updated; a fresh view is inflated because
		// the icon is a bitmap taken from a view, not a live view.
		for (Marker makr : markers) {
			String[] title = makr.getTitle().split(";");
			// Titles without an id part are skipped, and the first matching marker wins.
			if (title.length > 1) {
				if (title[1].equals(id)) {
					View view = getLayoutInflater().inflate(
							R.layout.marker_view_friend_location, null);
					RoundImageView marker_img = (RoundImageView) view
							.findViewById(R.id.marker_img);
					if (drawable == null) {
						marker_img.setBackgroundResource(R.drawable.user_default);
					} else {
						marker_img.setImageDrawable(drawable);
					}
					makr.setIcon(BitmapDescriptorFactory.fromView(view));
					break;
				}
			}
		}
	}

	/**
	 * 获取周边好友信息
	 */
	private void getNearbyFriends() {
		// The request runs off the main thread, and its result is posted to mHandler so that
		// parsing and view updates happen on the main thread.
		Thread t = new Thread(new Runnable() {
			String result = null;

			@Override
			public void run() {
				// Returning here skips the finally block below, so this call sends no
				// GETUSERLOCATION message.
				if (currentLatLng == null) {
					return;
				}
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					BasicNameValuePair userid_pair = new BasicNameValuePair(
							"userid", userid);
					BasicNameValuePair positionscope_pair = new BasicNameValuePair(
							"positionscope", 5 + "");
					BasicNameValuePair userlat_pair = new BasicNameValuePair(
							"userlat", currentLatLng.latitude + "");
					BasicNameValuePair userlon_pair = new BasicNameValuePair(
							"userlon", currentLatLng.longitude + "");
					params.add(userid_pair);
					params.add(userlat_pair);
					params.add(userlon_pair);
					params.add(positionscope_pair);

					Log.i("getUserLocation", "params:" + params);
					result = HttpUtil.postRequest(GETUSERLOCATION_URL, params);
					Log.i("getUserLocation", "result:" + result);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The message is sent even when the request throws, with obj null, so the
					// handler dismisses the dialog for every request that got past the position
					// check.
					Message msg = new Message();
					msg.what = GETUSERLOCATION;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			}
		});
		t.start();
	}

	/** 方法必须重写 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		Log.i(tag, "onResume()");
	}

	/** 方法必须重写 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops and destroys the location manager whenever the screen is paused.
		deactivate();
		Log.i(tag, "onPause()");
	}

	/** 方法必须重写 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/** 方法必须重写 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		Log.i(tag, "onDestroy()");
		if (myApplication == null) {
			myApplication = (MyApplication) getApplication();
		}
		// Stops the polling loop; without this the runnable would keep reposting itself through
		// mHandler after the screen is gone.
		mHandler.removeCallbacks(runnable);// 移除定时获取周边好友
	}

	/**
	 * The platform location listener callbacks are left empty; positions arrive through
	 * onLocationChanged(AMapLocation).
	 */
	@Override
	public void onLocationChanged(Location arg0) {

	}

	@Override
	public void onProviderDisabled(String arg0) {

	}

	@Override
	public void onProviderEnabled(String arg0) {

	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Forwarding the position to the map's listener moves the own-position marker; a null
		// location changes nothing.
		if (mListener != null && aLocation != null) {
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点
		}
		if (aLocation == null) {
			return;
		}
		currentLatLng = new LatLng(aLocation.getLatitude(),
				aLocation.getLongitude());
		// Only the first location update triggers a fetch directly; after that the ten-second
		// polling picks up the new position.
		if (!firstSucc) {
			firstSucc = true;
			getNearbyFriends();
		}
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// Creates and registers the location manager once per activation, using provider "lbs", a
		// 20000 ms minimum interval and a 50 m minimum distance.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			mAMapLocationManager.requestLocationData(
					"lbs", 20000, 50, this);
		}
	}

	@Override
	public void deactivate() {
		// Clearing both the listener and the manager lets a later activate register again.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	@Override
	public void onCameraChange(CameraPosition CameraPosition) {

	}

	@Override
	public void onCameraChangeFinish(CameraPosition CameraPosition) {
	}

	/**
	 * 地图和界面切换
	 * 
	 * @param switchButton
	 */
	public void siwtch(View switchButton) {
		Button button = (Button) switchButton;
		// Hiding starts the animation before setting GONE, and showing sets VISIBLE before
		// animating, so the animation runs while the list is visible; the button text names the
		// view it will switch to.
		if (surroundFriendsListView.isShown()) {
			Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.slide_out_to_right);
			surroundFriendsListView.startAnimation(anim);
			surroundFriendsListView.setVisibility(View.GONE);
			button.setText("列表");
		} else {
			surroundFriendsListView.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.slide_in_from_right);
			surroundFriendsListView.startAnimation(anim);
			button.setText("地图");
		}
	}

	/**
	 * 点击marker时弹出infowindow显示用户信息
	 */
	@Override
	public boolean onMarkerClick(Marker arg0) {
		// The friend attached to the marker is kept for render and sendMessage; returning true
		// marks the click as handled here.
		curentNearFriend = (NearFriend) arg0.getObject();
		arg0.showInfoWindow();
		return true;
	}

	@Override
	public View getInfoContents(Marker arg0) {
		View infoContent = getLayoutInflater().inflate(
				R.layout.custom_info_contents, null);
		render(arg0, infoContent);
		return infoContent;
	}

	@Override
	public View getInfoWindow(Marker arg0) {
		View infoContent = getLayoutInflater().inflate(
				R.layout.custom_info_window_surroud_friends, null);
		render(arg0, infoContent);
		return infoContent;
	}

	public void render(Marker marker, View view) {
		// Shows only the name part of a name;userid title.
		String title = marker.getTitle();
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		if (title != null) {
			if (title.contains(";")) {
				titleUi.setText(title.split(";")[0]);
			} else {
				titleUi.setText(title);
			}

		} else {
			titleUi.setText("");
		}

		String snippet = marker.getSnippet();
		TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
		if (snippet != null) {
			snippetUi.setText(snippet);
		} else {
			snippetUi.setText("");
		}

		// 根据flag设置'发送消息'按钮样式
		Button sendMsgBtn = (Button) view.findViewById(R.id.sendMsgBtn);
		// Flag "1" enables sending a message, "0" shows a disabled waiting state, and any other
		// flag offers adding a friend.
		if ("1".equals(curentNearFriend.getFlag())) {// 已加好友
			sendMsgBtn.setText("发消息");
			sendMsgBtn.setEnabled(true);
		} else if ("0".equals(curentNearFriend.getFlag())) {// 等待通过验证
			sendMsgBtn.setText("等待验证");
			sendMsgBtn.setEnabled(false);
		} else {
			sendMsgBtn.setText("加好友");
			sendMsgBtn.setEnabled(true);
		}

	}

	@Override
	public void onInfoWindowClick(Marker arg0) {
		// Clicking the window closes it and forgets the selected friend.
		arg0.hideInfoWindow();
		curentNearFriend = null;
	}

	public void sendMessage(View view) {
		// Acts on the curentNearFriend set by the last marker tap, with the same branching as a
		// list row click.
		if ("2".equals(curentNearFriend.getFlag())) {// 等待“通过验证”好友
			MyUser myuser = new MyUser();
			myuser.setAccount(curentNearFriend.getAccount());
			myuser.setId(curentNearFriend.getUserid());
			myuser.setName(curentNearFriend.getName());
			myuser.setUserheadimage(curentNearFriend.getUserheadimage());
			myuser.setRelation(curentNearFriend.getFlag());
			Intent intent = new Intent();
			intent.setClass(SurroundingFriendsActivity.this,
					AddFriendActivity.class);
			intent.putExtra("user", myuser);
			startActivity(intent);
		} else {
			if (MyApplication.getinstance().getUserName()
					.equals(curentNearFriend.getAccount())) {
				showText("不能和自己聊天");
			} else {
				Intent intent = new Intent(SurroundingFriendsActivity.this,
						ChatActivity.class);
				intent.putExtra("userId", curentNearFriend.getAccount());
				intent.putExtra("chatType", 1);
				startActivity(intent);
			}
		}
	}

	public void friendInfo(View view) {
	}

}
