/*
 * Shows the positions of a team's members as map markers and refreshes them every ten seconds.
 * onCreate sets up the map and starts a background POST carrying the user id and team id. The
 * reply travels through mHandler (what 1000), where it is parsed into NearFriend objects;
 * addMarkerToMap then creates or moves one marker per member, keyed by the user id stored after
 * ";" in the marker title. The repeating runnable posts what 1003 to fetch again, and avatar
 * images that finish loading arrive as what 1004 to redraw a marker's icon. Clicking a marker
 * opens a custom info window whose button label depends on the member's flag, and sendMessage
 * routes that button to adding a friend or to chat.
 */
package com.velmevex.carsunion.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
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
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.BaseActivity;
import com.velmevex.carsunion.chat.activity.ChatActivity;
import com.velmevex.carsunion.model.MyUser;
import com.velmevex.carsunion.model.NearFriend;
import com.velmevex.carsunion.utils.AsyncImageLoader;
import com.velmevex.carsunion.utils.HttpUtil;
import com.velmevex.carsunion.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class TeamTravelMapActivity extends BaseActivity implements LocationSource, AMapLocationListener,
		AMap.OnCameraChangeListener, AMap.OnMarkerClickListener, AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener {
	private String tag = "TeamTravelMapActivity.class";
	private AMap aMap;
	private MapView mapView;
	private LatLng currentLatLng;
	private OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	/**
	 * Set once the camera has been centred on the user's own position, either by activate from the
	 * last known location or by the first live fix, so that later fixes never move the camera.
	 */
	private boolean firstSucc = false;
	private UiSettings mUiSettings; // 定义一个UiSettings对象
	private MyApplication myApplication;
	ArrayList<MarkerOptions> markerOptionsList;

	/**
	 * Member behind the most recently clicked marker; sendMessage reads it when the info window
	 * button is pressed.
	 */
	private NearFriend nearFriend;
	private List<NearFriend> nearFriendsList;

	/**
	 * Endpoint that receives the userid and teamid pairs; its reply is parsed as a JSON array of
	 * NearFriend.
	 */
	private static String GETMEMBERLOCATION_URL = "http://203.0.113.10:8030/wcarunionread/teamtravelcs/getMemberLocation";

	/**
	 * Stays null until onCreate reads the "teamid" extra; each 1003 tick skips the fetch while it
	 * is null.
	 */
	private String teamid = null;
	private String userid;
	private AsyncImageLoader asyncImageLoader;

	private ProgressBar progressBar;

	/** 是否首次加载 */
	private boolean firstTime = true;

	/** 已加入的标记 */
	ArrayList<Marker> markers = new ArrayList<Marker>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_travel_map);
		Log.i(tag, "onCreate()");
		// 获取Application
		myApplication = (MyApplication) getApplication();

		mapView = (MapView) findViewById(R.id.map);
		// The map view must receive onCreate before init calls getMap, because the map is built
		// from this view.
		mapView.onCreate(savedInstanceState);// 此方法必须调用
		init();

		// 获取进度条组件
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// The bar stays visible until the first 1000 message arrives; getTeamFriends always sends
		// that message, so the bar is hidden even when the request fails.
		progressBar.setIndeterminate(true);
		progressBar.setClickable(true);
		progressBar.setVisibility(View.VISIBLE);

		// 获取团id
		teamid = getIntent().getExtras().getString("teamid");
		// 异步加载图片
		asyncImageLoader = new AsyncImageLoader(this);
		// 当前位置
		currentLatLng = myApplication.getCurrentLatLng();

		// First poll fires after 10 s; each 1003 message re-posts the runnable, so this single
		// call starts a loop that lasts until onDestroy removes it.
		mHandler.postDelayed(runnable, 10000L);

		// With no login result, userid stays null and is sent as the value of the userid pair.
		if (myApplication.getLoginResult() != null) {
			userid = myApplication.getLoginResult().getUserid();
		}
		// 获取团成员信息
		getTeamFriends();

	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// The guard keeps setUpMap from registering the listeners more than once for the same
		// AMap.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	private void setUpMap() {
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		// 设置定位的类型为定位模式 ，可以由定位、跟随或地图根据面向方向旋转几种
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		aMap.setOnCameraChangeListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		mUiSettings = aMap.getUiSettings();
		// Tilt and rotate gestures are turned off, so the camera stays flat and north-up.
		mUiSettings.setTiltGesturesEnabled(false);
		mUiSettings.setRotateGesturesEnabled(false);
	}

	/**
	 * 更新标记上的图像
	 * 
	 * @param id
	 * @param drawable
	 */
	private void updateMarkById(String id, Drawable drawable) {
		// Finds the first marker whose title has an id part after ";" equal to id, then rebuilds
		// its icon view with the loaded drawable. For example, title "Li;42" matches id "42". A
		// null drawable sets the default avatar as the background instead.
		for (Marker m : markers) {
			String markerTile = m.getTitle();
			String[] titleParts = markerTile.split(";");
			if (titleParts.length > 1) {
				if (titleParts[1].equals(id)) {
					LayoutInflater layoutInflater = getLayoutInflater();
					View marker_view = layoutInflater.inflate(R.layout.marker_view_friend_location, null);
					RoundImageView marker_img = (RoundImageView) marker_view.findViewById(R.id.marker_img);
					if (drawable == null) {
						marker_img.setBackgroundResource(R.drawable.user_default);
					} else {
						marker_img.setImageDrawable(drawable);
					}
					// 更新参数
					m.setIcon(BitmapDescriptorFactory.fromView(marker_view));

					Log.i("updateMarkById", "id:" + id + ";drawable:" + drawable);
					break;
				}
			}
		}
	}

	private void addMarkerToMap(List<NearFriend> nearFriendsList) {

		// A null or empty list leaves the markers and the camera unchanged.
		if (nearFriendsList != null && nearFriendsList.size() != 0) {

			LatLngBounds.Builder builder = null;
			// Only the first load seeds a bounds builder with the first member's position. Later
			// polls leave builder null, so refreshes never move the camera.
			if (firstTime) {
				builder = LatLngBounds.builder().include(new LatLng(Double.valueOf(nearFriendsList.get(0).getUserlat()),Double.valueOf(nearFriendsList.get(0).getUserlon())));
			}

			for (NearFriend nf : nearFriendsList) {
				try {
					boolean isAdd = false;
					// 遍历已存在的标记点并设置最新参数
					for (Marker marker : markers) {
						if (marker == null) {
							continue;
						}
						String markerTile = marker.getTitle();
						String[] markerUserIds = markerTile.split(";");
						if (nf.getUserid().equals(markerUserIds[1])) {
							marker.setObject(nf);
							// 更新坐标
							marker.setPosition(new LatLng(Double.valueOf(nf.getUserlat()), Double.valueOf(nf.getUserlon())));
							// 更新时间
							marker.setSnippet("账号：" + nf.getAccount() + "\n姓名：" + nf.getName() + "\n时间：" + nf.getUploadtime());
							isAdd = true;
							// 如果详细信息窗口在显示，则刷新一下
							if (marker.isInfoWindowShown()) {
								marker.showInfoWindow();
							}

							break;
						}
					}
					if (!isAdd) {
						LatLng nearLatLng = new LatLng(Double.valueOf(nf.getUserlat()), Double.valueOf(nf.getUserlon()));
						 // The anchor 0.5,0.5 centres the avatar on the position. Because the
						 // title holds "name;userid", render and updateMarkById both split it on
						 // ";".
						 Marker marker = aMap.addMarker(new MarkerOptions()
					     .anchor(0.5f, 0.5f)
					     .title(nf.getName() + ";" + nf.getUserid())
					     .snippet( "账号：" + nf.getAccount() + "\n姓名：" + nf.getName() + "\n时间：" + nf.getUploadtime())
					     .icon(BitmapDescriptorFactory.fromView(getViewByImgUrl(nf.getUserid() + "", nf.getUserheadimage()))) 
					     .position(nearLatLng)); 
						marker.setObject(nf);
						markers.add(marker);

						// New members join the bounds only on the first load, while builder is
						// non-null.
						if (builder != null) {
							builder.include(nearLatLng);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (firstTime && builder != null) {
				// Fits every first-load member into view with 10 px padding. With a single member
				// the bounds collapse to one point, so a second animation replaces the first and
				// zooms to level 18 on that member.
				aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 10));
				firstTime = false;
				if (nearFriendsList.size() == 1) {
					aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(nearFriendsList.get(0)
							.getUserlat()), Double.valueOf(nearFriendsList.get(0).getUserlon())), 18));

				}
			}

		}

	}

	/**
	 * 根据头像地址生成标记的View
	 * 
	 * @param id
	 * @param imgUrl
	 * @return
	 */
	@SuppressLint("InflateParams")
	public View getViewByImgUrl(final String id, final String imgUrl) {
		// Inflates the marker layout. A null or empty url shows the default avatar. Otherwise the
		// relative path is prefixed with the server base, and the loader either returns a cached
		// drawable at once or returns null and calls back later.
		LayoutInflater layoutInflater = getLayoutInflater();
		View marker_view = layoutInflater.inflate(R.layout.marker_view_friend_location, null);
		RoundImageView marker_img = (RoundImageView) marker_view.findViewById(R.id.marker_img);
		if (imgUrl == null || "".equals(imgUrl)) {
			marker_img.setImageResource(R.drawable.user_default);
		} else {
			marker_img.setTag("http://203.0.113.10:8030" + imgUrl);
			Drawable cachedImage = asyncImageLoader.loadDrawable("http://203.0.113.10:8030" + imgUrl, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					// The callback hands the drawable to the handler as a 1004 message. Because
					// addMarkerToMap runs on the main thread, the new marker is already in markers
					// when the message is handled.
					if (imageDrawable != null) {
						Message msg = new Message();
						msg.what = 1004;
						msg.obj = imageDrawable;
						// arg1 carries the id as an int, so the id must be numeric. Case 1004
						// turns it back into a string, for example "42" becomes 42 and then "42"
						// again.
						msg.arg1 = Integer.valueOf(id);
						// 延迟发送通知
						mHandler.sendMessageDelayed(msg, 200);
					}

					Log.i("imageLoaded", "imageDrawable:" + imageDrawable);
				}
			});
			Log.i("cachedImage", "imgUrl:" + imgUrl + ";cachedImage:" + cachedImage);
			// A cache miss shows the default avatar until the 1004 update swaps in the loaded
			// image.
			if (cachedImage == null) {
				marker_img.setImageResource(R.drawable.user_default);
			} else {
				marker_img.setImageDrawable(cachedImage);
			}
		}
		return marker_view;
	}

	/**
	 * 获取团成员位置
	 */
	private void getTeamFriends() {
		// Each call runs the network request on a new thread. The finally block always sends 1000,
		// with a null obj if the request threw before producing a result.
		Thread t = new Thread(new Runnable() {
			String result = null;

			@Override
			public void run() {
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					BasicNameValuePair userid_pair = new BasicNameValuePair("userid", userid);
					BasicNameValuePair teamid_pair = new BasicNameValuePair("teamid", teamid);
					params.add(userid_pair);
					params.add(teamid_pair);
					Log.i("getMemberLocation", "params:" + params);
					result = HttpUtil.postRequest(GETMEMBERLOCATION_URL, params);
					Log.i("getMemberLocation", "result:" + result);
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

	/**
	 * 定时任务
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Runs on the handler's thread and only posts 1003; the fetch and the rescheduling
			// happen in handleMessage.
			mHandler.sendEmptyMessage(1003);
		}
	};

	/**
	 * 用于异步事件处理
	 */
	private final Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1003:
				// 更新成员位置
				if (teamid != null) {
					getTeamFriends();
				}
				// Rescheduled whether or not teamid is set, so the loop keeps ticking every 10 s.
				mHandler.postDelayed(runnable, 10000L);
				break;
			case 1004:
				if (msg.obj != null) {
					Drawable drawable = (Drawable) msg.obj;
					String id = String.valueOf(msg.arg1);
					updateMarkById(id, drawable);
				}
				break;
			case 1000:
				// Any reply, including a failed one, ends the loading state.
				progressBar.setVisibility(View.GONE);
				String result = null;
				if (msg.obj != null) {
					result = msg.obj.toString();
				}
				if (result != null) {
					Gson gson = new Gson();
					java.lang.reflect.Type type = new TypeToken<List<NearFriend>>() {
					}.getType();
					// Gson reads the reply as List<NearFriend>, and each poll replaces the whole
					// field.
					nearFriendsList = gson.fromJson(result, type);
					addMarkerToMap(nearFriendsList);// 加入到地图

				}

				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		Log.i(tag, "onResume()");
		if (myApplication == null)
			myApplication = (MyApplication) getApplication();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops location updates and releases the location manager while the activity is paused.
		deactivate();
		Log.i(tag, "onPause()");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();

		Log.i(tag, "onDestroy()");
		// 清除团队历史记录
		if (myApplication == null)
			myApplication = (MyApplication) getApplication();

		// Clears the team history held in the application object when this screen is destroyed.
		myApplication.setMyTeamHistory(null);

		// Removes the pending runnable, which ends the 10-second polling loop.
		mHandler.removeCallbacks(runnable);
	}

	/**
	 * These empty methods exist only because the location listener interface requires them;
	 * position updates arrive through the AMapLocation overload.
	 */
	@Override
	public void onLocationChanged(Location arg0) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Forwarding the fix to the map's listener draws the location dot; currentLatLng is then
		// updated for every non-null fix.
		if (mListener != null && aLocation != null) {
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点
		}
		if (aLocation == null) {
			return;
		}
		currentLatLng = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());

		// Only the first fix centres the camera at zoom 16, and only if activate did not already
		// do so from the last known location.
		if (!firstSucc) {
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(aLocation.getLatitude(), aLocation.getLongitude()), 16));
			firstSucc = true;
		}

	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// The manager is created once per activation. A last known network location centres the
		// camera right away, and live updates are requested at most every 2000 ms or every 10 m of
		// movement.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			AMapLocation location = mAMapLocationManager.getLastKnownLocation(LocationProviderProxy.AMapNetwork);
			if (location != null) {
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 16));
				firstSucc = true;
			}

			// 参数依次为定位provider、最短时间间隔(毫秒)、距离间隔(米)、定位监听者
			mAMapLocationManager.requestLocationData(LocationProviderProxy.AMapNetwork, 2000, 10, this);
		}
	}

	@Override
	public void deactivate() {
		// Drops the map's listener and releases the manager; setting it to null lets the next
		// activate create a new one.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {

	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning true marks the click as handled here. The clicked member is saved for
		// sendMessage.
		marker.showInfoWindow();
		nearFriend = (NearFriend) marker.getObject();
		return true;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// getInfoContents and getInfoWindow fill different layouts through the same render method.
		View infoContent = getLayoutInflater().inflate(R.layout.custom_info_contents, null);
		render(marker, infoContent);
		return infoContent;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View infoWindow = getLayoutInflater().inflate(R.layout.custom_info_window_team_members, null);
		render(marker, infoWindow);
		return infoWindow;
	}

	/**
	 * 自定义info window窗口
	 */
	public void render(Marker marker, View view) {
		// Shows only the name part of the title. The button reflects the member's flag: "1" shows
		// an enabled send-message button, "0" shows a disabled waiting-for-verification button,
		// and any other value shows add-friend.
		String title = marker.getTitle();
		if (title.contains(";")) {
			title = title.split(";")[0];
		}
		TextView titleUi = ((TextView) view.findViewById(R.id.title));

		if (title != null) {
			// 空string无显示
			titleUi.setText(title);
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

		// 设置按钮
		Button sendMsgBtn = ((Button) view.findViewById(R.id.sendMsgBtn));
		NearFriend nf = (NearFriend) marker.getObject();
		if ("1".equals(nf.getFlag())) {
			sendMsgBtn.setText("发消息");
			sendMsgBtn.setEnabled(true);
		} else if ("0".equals(nf.getFlag())) {
			sendMsgBtn.setText("等待验证");
			sendMsgBtn.setEnabled(false);
		} else {
			sendMsgBtn.setText("加好友");
			sendMsgBtn.setEnabled(true);
		}

	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Clicking an open info window closes it.
		marker.hideInfoWindow();
	}

	public void sendMessage(View v) {
		// Flag "2" opens AddFriendActivity with a MyUser copied from the member. If the member's
		// account is the logged-in user's own, a message is shown instead. Any other member opens
		// ChatActivity with the account as userId and chatType 1.
		if ("2".equals(nearFriend.getFlag())) {// 等待“通过验证”好友
			MyUser myuser = new MyUser();
			myuser.setAccount(nearFriend.getAccount());
			myuser.setId(nearFriend.getUserid());
			myuser.setName(nearFriend.getName());
			myuser.setUserheadimage(nearFriend.getUserheadimage());
			myuser.setRelation(nearFriend.getFlag());
			Intent intent = new Intent();
			intent.setClass(TeamTravelMapActivity.this, AddFriendActivity.class);
			intent.putExtra("user", myuser);
			startActivity(intent);
		} else if (MyApplication.getinstance().getUserName().equals(nearFriend.getAccount())) {
			showText("不能和自己聊天");
		} else {
			Intent intent = new Intent(TeamTravelMapActivity.this, ChatActivity.class);
			intent.putExtra("userId", nearFriend.getAccount());
			intent.putExtra("chatType", 1);
			startActivity(intent);
		}
	}
	
	class OnLocationChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			@SuppressWarnings("unused")
			final double lat = intent.getExtras().getDouble("lat");
			@SuppressWarnings("unused")
			final double lng = intent.getExtras().getDouble("lng");
		}
	};

}
