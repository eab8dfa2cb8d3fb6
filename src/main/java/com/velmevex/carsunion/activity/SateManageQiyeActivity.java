/*
 * Shows the user's work sites both as markers on an AMap map and as an expandable list, and lets
 * the user flip between the two. onCreate wires up the map and the list, then
 * getComPlatformPointList posts the user id on a background thread. The parsed SatePoint list
 * comes back through mHandler on the main thread, which refills the shared satePoints list behind
 * the adapter and calls addMarkerToMap. Each marker carries its point id, which links a tapped
 * list row back to its marker. The activity forwards its lifecycle calls to the MapView.
 */
package com.velmevex.carsunion.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.adapter.SatePointListAdapter;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.BaseActivity;
import com.velmevex.carsunion.bean.SatePoint;
import com.velmevex.carsunion.utils.HttpUtil;
import com.velmevex.carsunion.utils.RedressGps;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class SateManageQiyeActivity extends BaseActivity implements AMap.OnMarkerClickListener, 
							AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener{

	private static final String GETCOMPLATFORMPOINTLIST_URL="http://203.0.113.10:8030/wcarunionschedule/complatformcs/getComPlatformPointList";
	private AMap aMap;
	private MapView mapView;
	private UiSettings mUiSettings;
	private ListView sateListView;
	private MyApplication application;
	/**
	 * Filled from the account info in onCreate before the fetch starts, because the request sends
	 * it as the only parameter.
	 */
	private String cuserid="";
	private SatePointListAdapter pointListAdapter;
	/**
	 * The adapter is given this same list instance, so the list is refilled in place (clear, then
	 * addAll) rather than replaced; a new list object would leave the adapter showing the old one.
	 */
	private List<SatePoint> satePoints;
	private LayoutInflater inflater;
	private Button switchBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sate_manage_qiye_act);
		
		mapView = (MapView) findViewById(R.id.map);
		// The MapView must receive onCreate with the saved state before init() calls getMap on it.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		
		sateListView=(ListView)findViewById(R.id.sateListView);
		switchBtn=(Button)findViewById(R.id.switchBtn);

		init();
		application=(MyApplication) getApplication();
		cuserid=application.getAccountInfo().getUserid();
		
		satePoints=new ArrayList<SatePoint>();
		pointListAdapter=new SatePointListAdapter(this, satePoints);
		sateListView.setAdapter(pointListAdapter);
		pointListAdapter.setShowMoreClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter stores each row's SatePoint as the button's tag. Flipping its expend
				// flag and notifying the adapter redraws that row in its new state.
				SatePoint satePoint=(SatePoint) v.getTag();
				satePoint.setExpend(!satePoint.isExpend());
				pointListAdapter.notifyDataSetChanged();
			}
		});
		
		// The request reads cuserid, so this call must come after cuserid is set above.
		getComPlatformPointList();

		sateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the row position, and it indexes satePoints directly because the adapter
				// shows that same list.
				SatePoint point=satePoints.get(arg2);
				for(Marker marker:markers)
				{
					// Each marker's object is the point id, so the row is matched to its marker by
					// id. If no marker matches, the tap does nothing.
					if(marker.getObject().toString().equals(point.getPointid()))
					{
						marker.showInfoWindow();
						aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 15),250l,null);
						// siwtch ignores its View, so null is accepted. A row can only be tapped
						// while the list is showing, so this call hides the list and reveals the
						// map centred on the chosen marker.
						siwtch(null);
						break;
					}
				}
			}} );
		
	}
	

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// Because of the null check, setUpMap runs only once per activity instance.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}
	
	private void setUpMap() {

		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		mUiSettings = aMap.getUiSettings();
		mUiSettings.setTiltGesturesEnabled(false);//禁止倾斜  
		mUiSettings.setRotateGesturesEnabled(false);//禁止旋转
	}

	/**
	 * Toggles between list and map. A visible list slides out to the right and is set GONE.
	 * Otherwise the list is made VISIBLE first, so the slide-in animation has a view to draw. The
	 * button label names the view that the next click would switch to.
	 */
	public void siwtch(View view)
	{
		if(sateListView.isShown())
		{
			Animation anim=AnimationUtils.loadAnimation(this, R.anim.slide_out_to_right);
			sateListView.startAnimation(anim);
			sateListView.setVisibility(View.GONE);
			switchBtn.setText("列表");
		}else
		{
			sateListView.setVisibility(View.VISIBLE);
			Animation anim=AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right);
			sateListView.startAnimation(anim);
			switchBtn.setText("地图");
		}
	}
	
	/**
	 * Holds every marker that addMarkerToMap adds, so a list row can find its marker by point id.
	 */
	private List<Marker> markers=new ArrayList<Marker>();

	/**
	 * Adds one marker per point and grows a bounds builder over the same coordinates, then
	 * animates the camera to fit them all with 10 px padding. With an empty list the builder stays
	 * null and the camera is not moved. An anchor of 0.5/0.2 places the point under the label
	 * icon's horizontal centre, a fifth of the way down from its top.
	 */
	private void addMarkerToMap() {
		LatLngBounds.Builder builder=null;
		Marker marker=null;
		for(SatePoint satePoint:satePoints)
		{
			marker= aMap.addMarker(new MarkerOptions()
					.anchor(0.5f, 0.2f).position(RedressGps.transform(satePoint.getLatLng()))
							.title(satePoint.getPointname())
							.icon(BitmapDescriptorFactory.fromView(getPointNameView(satePoint.getPointname())))
							.snippet("送料工地："+satePoint.getPointname()+"\n"
									+"建设单位："+satePoint.getBuildunit()+"\n"
									+"工程名称："+satePoint.getProjectname()+"\n"
									+"首发车辆："+satePoint.getFirstcar()
									+";时间："+satePoint.getFirsttime()+"\n"
									+"生效时间："+satePoint.getStartdate()+"\n"
									+"有效时间："+satePoint.getLastdate()+"\n"
									+"地址："+satePoint.getRoadname()));
			if(builder==null)
			{
				// Both the marker and the bounds use the RedressGps.transform result, so the
				// camera frame matches where the markers are drawn.
				builder=LatLngBounds.builder().include(RedressGps.transform(satePoint.getLatLng()));
			}else
			{
				builder.include(RedressGps.transform(satePoint.getLatLng()));
			}
			marker.setObject(satePoint.getPointid());
			markers.add(marker);
		}
		 if(builder!=null)aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),10),300l, new AMap.CancelableCallback() {
		        @Override
		        public void onFinish() {
		        }
		
		        @Override
		        public void onCancel() {}
		    });
	}
	
	private View getPointNameView(String pointName)
	{
		// The inflater is created the first time it is needed and reused for every label view
		// after that.
		if(inflater==null)inflater=LayoutInflater.from(this);
		View view=inflater.inflate(R.layout.sate_map_gd_view, null);
		TextView pointNameTv=(TextView) view.findViewById(R.id.pointNameTv);
		pointNameTv.setText(pointName);
		return view;
	}
	
	private void getComPlatformPointList()
	{
		dialog.setMessage("正在获取工地数据...");
		dialog.show();
		
		Thread t=new Thread(new Runnable() {
			
			@Override
			public void run() {
				// This local list shadows the field. The worker thread only builds a new list and
				// never touches the shared one; the handler updates the shared list on the main
				// thread.
				List<SatePoint> satePoints=null;
				try{
					List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("cuserid", cuserid));
					Log.i("getComPlatformPointList", "params:"+params);
					String result=HttpUtil.postRequest(GETCOMPLATFORMPOINTLIST_URL, params);
					Log.i("getComPlatformPointList", "result:"+result);
					// If the request or the parsing throws, satePoints stays null here, and the
					// handler shows the error message.
					satePoints=new Gson().fromJson(result, new TypeToken<List<SatePoint>>(){}.getType());
				}catch(Exception e  )
				{
					e.printStackTrace();
				}finally
				{
					// Runs in finally, so message 100 is always sent and the progress dialog is
					// dismissed on failure as well as on success.
					Message msg=new Message();
					msg.what=100;
					msg.obj=satePoints;
					mHandler.sendMessage(msg);
				}
			}
		});
		t.start();
	}
	
	private final Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				dialog.dismiss();
				// A null object means the fetch failed. An empty list counts as success: it shows
				// the no-sites notice, and addMarkerToMap then adds nothing.
				if(msg.obj!=null)
				{
					List<SatePoint> satePoints_temp=(List<SatePoint>) msg.obj;
					satePoints.clear();
					satePoints.addAll(satePoints_temp);
					pointListAdapter.notifyDataSetChanged();
					if(satePoints.size()==0)showText("暂无工地信息");
					addMarkerToMap();
				}else
				{
					showText("获取数据出错");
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
		// The MapView depends on the activity's resume, pause, save and destroy calls, which are
		// forwarded here and below.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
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
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Tapping an open info window closes it.
		marker.hideInfoWindow();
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
		marker.showInfoWindow();
		// Returning true marks the click as handled, so only this explicit showInfoWindow runs.
		return true;
	}
	
	public void render(Marker marker, View view) {
		String title = marker.getTitle();
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		Button playbackBtn=(Button) view.findViewById(R.id.playbackBtn);
		// The shared info-window layout has a playback button that this screen always hides.
		playbackBtn.setVisibility(View.GONE);
		if (title != null) {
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
		
	}


}
