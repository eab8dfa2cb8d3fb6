/*
 * Lets the user pick a point on an AMap map and hands the chosen address and coordinates back to
 * the caller. Whenever the camera comes to rest, the map center is reverse-geocoded and the
 * address text is updated. A typed address is forward-geocoded, and the map then moves to the
 * first match. The intent extras isShowOnePoint, showLat and showLng choose between an editable
 * picker and a view of one fixed point. currentLatLng, addressName and curCityName carry state
 * between the asynchronous geocoder callbacks, and submit reads that state.
 */
package com.velmevex.carsunion.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.BaseActivity;

import java.util.ArrayList;

public class SelectLocationMapActivity extends BaseActivity implements AMap.OnCameraChangeListener,  GeocodeSearch.OnGeocodeSearchListener{
	private static final String TAG = SelectLocationMapActivity.class.getSimpleName();
	private MapView mapView;
	private AMap aMap;
	private Marker locationMarker;
	private TextView locationEdt;
	/**
	 * Starts as the application's last known position, then follows the camera target after each
	 * finished move; submit returns it as the chosen point.
	 */
	private LatLng currentLatLng;
	private MyApplication application;
	/** 屏幕中心的图标 */
	private ImageView ico_map_pin_img;
	/** 当前获取的位置信息 */
	private String addressName = "";
	private GeocodeSearch geocoderSearch;
	
	private UiSettings mUiSettings;
	/**
	 * When true, camera moves no longer change currentLatLng or the address, and the address field
	 * and the center pin are hidden.
	 */
	private boolean isShowOnePoint = false;
	private double showLat = 0;
	private double showLng = 0;
	 private EditText addrET = null;
	 private Button searchBtn = null;
	 /**
	  * Holds the city code from the latest successful reverse geocode and serves as the city for
	  * typed-address searches.
	  */
	 private String curCityName = null;
	 /**
	  * Set only by showDig, so it stays null until the first typed-address search.
	  */
	 private ProgressDialog dig = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_location_map);
		
		mapView = (MapView) findViewById(R.id.map);
		// The map view has to receive onCreate before init asks it for the map.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		
		locationEdt = (TextView) findViewById(R.id.locationEdt);
		application = (MyApplication) getApplication();
		addrET = (EditText) findViewById(R.id.searchET);
		searchBtn = (Button) findViewById(R.id.searchBtn);
		
		isShowOnePoint = getIntent().getBooleanExtra("isShowOnePoint", false);
		// Has to run before the block below, which calls aMap and geocoderSearch.
		init();
		
		ico_map_pin_img = (ImageView) findViewById(R.id.ico_map_pin_img);
		currentLatLng = application.getCurrentLatLng();
		
		showLat = getIntent().getDoubleExtra("showLat", 0);
		showLng = getIntent().getDoubleExtra("showLng", 0);
		
		// A showLat of 0 means the extra was not supplied, because 0 is its default.
		if (showLat != 0 ) {
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
					showLat, showLng), 16));

			aMap.addMarker(new MarkerOptions()
					.anchor(0.5f, 0.5f)
					.position(new LatLng(showLat, showLng))
					.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
							.decodeResource(getResources(), R.drawable.ico_map_pin)))
					.period(24));

			LatLonPoint latLonPoint = new LatLonPoint(showLat, showLng);
			getAddress(latLonPoint);
		}
		else if (currentLatLng != null) {
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 16));
			// Replaces the zoom-16 animation with zoom 18 and adds the animated position marker.
			moveToMyLocation(null);
		}
		if (isShowOnePoint) {
			locationEdt.setVisibility(View.GONE);
			ico_map_pin_img.setVisibility(View.GONE);
		}
		
		searchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Input of three characters or fewer is rejected with a prompt to give the address
				// down to the district or county; for example, a three-character city name alone
				// fails.
				if(addrET.getText().toString().length() <= 3){
					Toast.makeText(SelectLocationMapActivity.this, "地址请填写到区县", Toast.LENGTH_SHORT).show();
				}else{
					getLatlon(addrET.getText().toString());
				}
				
			}
		});
	}
	
	/**
	 * Takes a View so it can serve as a click handler, but never uses it, which lets onCreate pass
	 * null. It rereads the application's position each time, creates the six-frame marker on the
	 * first call and only moves it on later calls.
	 */
	public void moveToMyLocation(View view) {

		currentLatLng = application.getCurrentLatLng();
		if (currentLatLng != null) {
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 18));
			if (locationMarker == null) {
				Resources res = getResources();
				ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
				giflist.add(BitmapDescriptorFactory.fromBitmap(BitmapFactory
						.decodeResource(res, R.drawable.point1)));
				giflist.add(BitmapDescriptorFactory.fromBitmap(BitmapFactory
						.decodeResource(res, R.drawable.point2)));
				giflist.add(BitmapDescriptorFactory.fromBitmap(BitmapFactory
						.decodeResource(res, R.drawable.point3)));
				giflist.add(BitmapDescriptorFactory.fromBitmap(BitmapFactory
						.decodeResource(res, R.drawable.point4)));
				giflist.add(BitmapDescriptorFactory.fromBitmap(BitmapFactory
						.decodeResource(res, R.drawable.point5)));
				giflist.add(BitmapDescriptorFactory.fromBitmap(BitmapFactory
						.decodeResource(res, R.drawable.point6)));

				// The six bitmaps become frames of an animated marker, and period sets how fast
				// they cycle.
				locationMarker = aMap.addMarker(new MarkerOptions()
						.anchor(0.5f, 0.5f).position(currentLatLng).icons(giflist)
						.period(24));
			} else {
				locationMarker.setPosition(currentLatLng);
			}
		}
	}
	
	/**
	 * 初始化AMap对象
	 */
	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		mUiSettings = aMap.getUiSettings();
		mUiSettings.setTiltGesturesEnabled(false);
		mUiSettings.setRotateGesturesEnabled(false);
		aMap.setOnCameraChangeListener(this);
		 // Results from both kinds of search come back to this activity through onGeocodeSearched
		 // and onRegeocodeSearched.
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
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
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
		mapView.onDestroy();
	}
	
	public void onLocationChanged(Location arg0) {
	}
	public void onProviderDisabled(String arg0) {
	}
	public void onProviderEnabled(String arg0) {
	}
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
	}
	
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
	}
	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// Also fires after programmatic camera moves, such as those in onCreate and
		// onGeocodeSearched, so the address text always ends up describing the map center.
		if (!isShowOnePoint) {
			currentLatLng = cameraPosition.target;
			LatLonPoint latLonPoint = new LatLonPoint(currentLatLng.latitude, currentLatLng.longitude);
			getAddress(latLonPoint);
		}
	}
	
    public void submit(View view) {
    	Intent data = new Intent();
    	// Sends the displayed text, not addressName, so whatever the field last showed is
    	// returned.
    	data.putExtra("addressName", locationEdt.getText().toString());
    	// If no position was ever known, lat and lng are left out, and the caller must handle the
    	// missing extras.
    	if (currentLatLng != null) {
    		data.putExtra("lat", currentLatLng.latitude);
    		data.putExtra("lng", currentLatLng.longitude);
    	}
    	
    	// The caller tells this result apart by code 101.
    	setResult(101, data);
    	finish();
    }

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		// The dialog is dismissed before rCode is checked, so it closes whether the search
		// succeeds or fails.
		if(dig != null){
			dig.dismiss();
		}
		// A nonzero rCode leaves the map and the text unchanged and shows no message.
		if (rCode == 0) {
			if (result != null&&result.getGeocodeAddressList() != null
					&&result.getGeocodeAddressList().size() > 0) {
				GeocodeAddress address = result.getGeocodeAddressList().get(0);
				LatLonPoint point = address.getLatLonPoint();
				LatLng schLatLng = new LatLng(point.getLatitude(),
						point.getLongitude());
				// This camera move ends in onCameraChangeFinish, which reverse-geocodes the new
				// center and then replaces the formatted address set on the next line.
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(schLatLng,
						14));
				locationEdt.setText(address.getFormatAddress());
			} else {
				Toast.makeText(this, "地址查询失败", Toast.LENGTH_SHORT).show();
			}
		} 
		
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Code 0 means success here, and 27 and 32 are reported as network and key errors.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				addressName = result.getRegeocodeAddress().getFormatAddress();
				curCityName = result.getRegeocodeAddress().getCityCode();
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
		// Runs on every outcome, so after a failure the previous address, or the empty initial
		// value, is shown again.
		locationEdt.setText(addressName);
	}
	
	/**
	 * 发起逆地理编码请求
	 */
	private void getAddress(final LatLonPoint latLonPoint) {
		// Asks for addresses within 200 metres of the point in AMap's own coordinate system,
		// matching the camera targets it receives.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}
	
	
    public void getLatlon(final String name){
       showDig();
        // Searches within the city code taken from the last reverse geocode, or within Beijing if
        // none has arrived yet.
        GeocodeQuery query = new GeocodeQuery(name,curCityName == null ? "北京市" : curCityName);// 第一个参数表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode
        geocoderSearch.getFromLocationNameAsyn(query);
    }
	/**
	 * 弹出 地址处理 对话框
	 */
	private void showDig(){
		// A new dialog is created on every search, and dig keeps only the latest one.
		dig = new ProgressDialog(this);
		dig.setMessage("地址查询中...");
		dig.show();
	}
}
