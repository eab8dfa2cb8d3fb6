/*
 * Finds places near the user's position and shows them either as markers on an AMap map or as a
 * list, grouped into five categories picked from a bar of tabs. Location arrives through the
 * LocationSource path: activate starts location requests, and the first known position is stored
 * in curLoc. That position then drives a keyword search limited to a circle of nav_DIS around it.
 * onPoiSearched stores the first page of results in poiMap under poi_key_type and redraws
 * whichever view isMapView selects, while tab clicks reuse cached entries instead of searching
 * again. Markers carry the place's phone number as their object, which the custom info window
 * reads to offer a dial button.
 */
package com.velmevex.carsunion.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.adapter.NearbyPoiAdp;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.BaseActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 附近生活
 */
public class NearbyQret extends BaseActivity  implements AMap.OnMarkerClickListener,AMap.OnInfoWindowClickListener,AMap.InfoWindowAdapter,PoiSearch.OnPoiSearchListener,AMap.OnMapClickListener,AMapLocationListener,LocationSource {
	/**
	 * Log tag used by the tab listener when a category is served from the cache.
	 */
	private final String TAG="NearbyQret";
	private MapView mapView;
	private ListView schRetLV=null;
	/**
	 * Default search keyword; it is used with poiType for the first search after a position
	 * becomes known.
	 */
	private String keyword="加油站";
	/**
	 * Null here; startPoiSearch turns a null type into an empty string before building the query.
	 */
	private String poiType=null;
	/**
	 * Passed as the search region of every query; the circular bound set in startPoiSearch narrows
	 * results further.
	 */
	private String cityCode="杭州市";
	/**
	 * Stays null until a last-known location or the first fix arrives; startPoiSearch refuses to
	 * search while it is null, and showMarkers reads it to redraw the own-position marker.
	 */
	private AMapLocation curLoc=null;
	/**
	 * The most recent query; onPoiSearched drops any result whose query does not equal it, so
	 * answers to superseded searches are ignored.
	 */
	private PoiSearch.Query query=null;
	private MyApplication gapp=null;
	/**
	 * Marker whose info window was opened last, kept so a tap on empty map can hide that window.
	 */
	private Marker lastClickMk=null;
    private UiSettings mUiSettings;
    private AMap aMap;
    /**
     * Radius passed to the circular SearchBound around curLoc.
     */
    private final int nav_DIS=5000;
    /**
     * Set once a position is known, from either the last-known location in activate or the first
     * callback, so the first-fix camera move and search run only once.
     */
    private boolean firstSucc=false;
    /**
     * True while the map is visible and false while the list is; chgviewBtn flips it and
     * refreshUIByViewType branches on it.
     */
    private boolean isMapView=true;
    private LinearLayout navRL0=null;
    private LinearLayout navRL1=null;
    private LinearLayout navRL2=null;
    private LinearLayout navRL3=null;
    private LinearLayout navRL4=null;
    /**
     * Key into poiMap for the selected tab; a search result is stored under whatever value this
     * holds when the callback arrives.
     */
    private String poi_key_type="oilstation";//记录当前选中的类别type，默认是加油站
    /**
     * Cache of first-page results per category key; a present key means reselecting the tab
     * redraws without a new search.
     */
    private Map<String,List<PoiItem>> poiMap=null;
    /**
     * Created on the first list display, then refreshed with each new list.
     */
    private NearbyPoiAdp poiAdp=null;
    
    private ImageView navIV0;
    private ImageView navIV1;
    private ImageView navIV2;
    private ImageView navIV3;
    private ImageView navIV4;
    
    private TextView navTV0;
    private TextView navTV1;
    private TextView navTV2;
    private TextView navTV3;
    private TextView navTV4;
    
	/**
	 * Created in activate and destroyed and nulled in deactivate.
	 */
	private LocationManagerProxy mAMapLocationManager;
    /**
     * The map's callback for drawing the location dot; set in activate and cleared in deactivate.
     */
    private LocationSource.OnLocationChangedListener mListener;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_qret);
		mapView = (MapView) findViewById(R.id.mapView);
		schRetLV=(ListView)findViewById(R.id.qretLV);
		navRL0=(LinearLayout)findViewById(R.id.navLL0);
		navRL1=(LinearLayout)findViewById(R.id.navLL1);
		navRL2=(LinearLayout)findViewById(R.id.navLL2);
		navRL3=(LinearLayout)findViewById(R.id.navLL3);
		navRL4=(LinearLayout)findViewById(R.id.navLL4);
		
		navTV0=(TextView)findViewById(R.id.navTV0);
		navTV1=(TextView)findViewById(R.id.navTV1);
		navTV2=(TextView)findViewById(R.id.navTV2);
		navTV3=(TextView)findViewById(R.id.navTV3);
		navTV4=(TextView)findViewById(R.id.navTV4);
		
		navIV0=(ImageView)findViewById(R.id.navIV0);
		navIV1=(ImageView)findViewById(R.id.navIV1);
		navIV2=(ImageView)findViewById(R.id.navIV2);
		navIV3=(ImageView)findViewById(R.id.navIV3);
		navIV4=(ImageView)findViewById(R.id.navIV4);
		
		// The MapView gets the saved state before init asks it for its map, and init must run
		// before initAmap because initAmap uses aMap.
		mapView.onCreate(savedInstanceState);
		gapp=(MyApplication)getApplication();

		init();
		initAmap();
		// Results arrive asynchronously in onPoiSearched, which writes into this map.
		poiMap=new HashMap<String, List<PoiItem>>();
		Log.i("navQret", "cityCode="+cityCode);
		// 如果已经有当前位置，直接搜索离当前位置较近的地点
		if(curLoc!=null)
		{
			//先添加上自己的位置信息在地图上
			addMarkersToMap(new LatLng(curLoc.getLatitude(),curLoc.getLongitude()));
			startPoiSearch(keyword,poiType);
		}
	
		// All five tabs share one listener, which tells them apart by view id.
		navRL0.setOnClickListener(navLis);
		navRL1.setOnClickListener(navLis);
		navRL2.setOnClickListener(navLis);
		navRL3.setOnClickListener(navLis);
		navRL4.setOnClickListener(navLis);
	}
	
	/***
	 * 按城市、关键字、分类poiType进行周边搜索
	 */
	private void startPoiSearch(String _keyword,String _poiType)
	{
		// Without a position no search bound can be built, so this only shows a toast; the first
		// location fix later starts the default search.
		if(curLoc==null)
		{
			Toast.makeText(this, "正在获取定位...", Toast.LENGTH_SHORT).show();
			return;
		}
		// A null keyword becomes an empty string; the restaurant tab relies on this path,
		// searching by type with an empty keyword.
		_keyword=(_keyword==null)?"":_keyword;
		query = new PoiSearch.Query(_keyword, (_poiType==null)?"":_poiType, cityCode);// 第一个参数表示查询关键字，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域

		// Only page 0, of at most 10 items, is requested, and onPoiSearched asks for no further
		// pages, so each cached category holds up to 10 places.
		query.setPageSize(10);
		int currentPage = 0;
		query.setPageNum(currentPage);// 设置查第一页
		// A fresh PoiSearch per call, reporting back to this activity through onPoiSearched.
		PoiSearch poiSearch = new PoiSearch(this, query);
		poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(curLoc.getLatitude(),curLoc.getLongitude()), nav_DIS));// 设置搜索区域为以当前位置为圆心，nav_DIS为半径的圆形区域
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();// 异步搜索
	}

	/**
	 * POI信息查询回调方法
	 */
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// A code of 0 counts as success; any other code only shows a toast and leaves poiMap and
		// the view unchanged.
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				if (result.getQuery().equals(query)) {// 是否是同一条
					// The page is cached under the current poi_key_type and then shown in the
					// current view.
					List<PoiItem> poiItems = result.getPois();// 取得第一页的poiitem数据，页数从数字0开始
					//放入搜索数据集合中
					addPoiListtoMap(poiItems);
					//调用函数处理显示问题
					refreshUIByViewType(isMapView, poi_key_type);
				}
			}
		}
		else{
			Toast.makeText(this, "查找失败，稍后再试", Toast.LENGTH_SHORT).show();
		}
		
	}

	/**
	 * 构建Marker
	 * 
	 * @param latlong
	 */
	private void addMarkersToMap(LatLng latlong) {
		// A null position adds nothing and leaves the camera where it is.
		if(latlong!=null)
		{
			// The fixed title marks this as the own-position marker; getInfoWindow checks the same
			// title to suppress the popup for it.
			aMap.addMarker(new MarkerOptions()
			.anchor(0.5f, 0.5f)
			.position(latlong)
			.title("我的位置")
			.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.ico_point)))
			.perspective(true).draggable(true).period(50));
			//同时定位到当前位置
			aMap.moveCamera( CameraUpdateFactory.newLatLngZoom(latlong, 14)); 
		}

	}
	
	/****
	 * 将用户按类别搜索的结果，添加入map里
	 * @param poiItems
	 */
	private void addPoiListtoMap(List poiItems)
	{
		// A null or empty result is not cached, so that tab searches again the next time it is
		// selected.
		if(poiItems!=null && poiItems.size()>0)
		{
			//如果还没存在该list，则放入
			if(!poiMap.containsKey(this.poi_key_type))
			{
				// An existing list for the key is kept, and a later result for the same key is
				// discarded.
				poiMap.put(poi_key_type, poiItems);
			}
		}
	}

	
	/***
	 * 按当前的展示方式刷新界面
	 * poi_type  类别的type
	 */
	public void refreshUIByViewType(boolean isMapView,String poi_type)
	{
		// Chooses between redrawing markers and refreshing the list for the given category key.
		if(isMapView)
		{
			//如果是地图展示方式
			showMarkers(poi_type);
		}else
		{
			//如果是列表形式的,
			showListViewPoi(poi_type);
		}
	}

	/***
	 * 以列表展示所有搜索到的兴趣点
	 */
	private void showListViewPoi(String markType) {
		// Adapter is built once and reused; later calls only hand it the new list.
		List<PoiItem> _list=poiMap.get(markType);
		if(_list!=null && _list.size()>0)
		{
			
			if(poiAdp==null)
			{
				poiAdp = new NearbyPoiAdp(this, _list);
				schRetLV.setAdapter(poiAdp);
			}else
			{
				poiAdp.refreshListView(_list);
			}
		}
		else
		{
			// Shown when the selected category has no cached items, for example before its search
			// has returned.
			Toast.makeText(this, "暂无兴趣点", Toast.LENGTH_SHORT).show();
		}
	}
	
	/***
	 * 展示所有搜索到的兴趣点markers
	 */
	private void showMarkers(String markType) {
		//首先搜索该类别是否已经被搜索过
		if(poiMap==null || poiMap.size()==0)
		{
			// With nothing cached at all the map is left untouched, including the own-position
			// marker.
			return;
		}
		// The list may be null if this category is not cached yet; the map is still cleared and
		// the own-position marker redrawn.
		List<PoiItem> templist=poiMap.get(markType);
		//清除地图上的覆盖物
		aMap.clear();
		//先加入自己的位置
		addMarkersToMap(new LatLng(curLoc.getLatitude(),curLoc.getLongitude()));
		if(templist!=null && templist.size()>0)
		{
			PoiItem pi=null;
			Marker mk=null;
			// The index picks the icon: items 0 to 9 get icon_marka to icon_markj, so i=3 gets
			// icon_markd, and any later item reuses icon_markj. Each marker stores the phone
			// number as its object for render.
			for(int i=0;i<templist.size();i++)
			{
				pi=templist.get(i);
				
				//构造各种mark样式
				switch(i)
				{
				case 0:
					mk=aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f) 
					.position(new LatLng(pi.getLatLonPoint().getLatitude(),pi.getLatLonPoint().getLongitude()))
					.title(pi.getTitle())
					.snippet(pi.getSnippet())
					.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_marka)))
					); 
					
					mk.setObject(pi.getTel());
					break;
				case 1:
					 mk=aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(new LatLng(pi.getLatLonPoint().getLatitude(),pi.getLatLonPoint().getLongitude())).title(pi.getTitle())
								.snippet(pi.getSnippet())
								.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_markb))));
					 
					 mk.setObject(pi.getTel());
					break;
				case 2:
					 mk=aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(new LatLng(pi.getLatLonPoint().getLatitude(),pi.getLatLonPoint().getLongitude())).title(pi.getTitle())
								.snippet(pi.getSnippet())
								.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_markc))));
					 
					 mk.setObject(pi.getTel());
					break;
				case 3:
					 mk=aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(new LatLng(pi.getLatLonPoint().getLatitude(),pi.getLatLonPoint().getLongitude())).title(pi.getTitle())
								.snippet(pi.getSnippet())
								.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_markd))));
					 
					 mk.setObject(pi.getTel());
					break;
				case 4:
					 mk=aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(new LatLng(pi.getLatLonPoint().getLatitude(),pi.getLatLonPoint().getLongitude())).title(pi.getTitle())
						 .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_marke)))
						 .snippet(pi.getSnippet()));
					 
					 mk.setObject(pi.getTel());
					 break;
				case 5:
					 mk=aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(new LatLng(pi.getLatLonPoint().getLatitude(),pi.getLatLonPoint().getLongitude())).title(pi.getTitle())
						 .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_markf)))
						 .snippet(pi.getSnippet()));
					 
					 mk.setObject(pi.getTel());
					 break;
				case 6:
					 mk=aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(new LatLng(pi.getLatLonPoint().getLatitude(),pi.getLatLonPoint().getLongitude())).title(pi.getTitle())
						 .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_markg)))
						 .snippet(pi.getSnippet()));
					 
					 mk.setObject(pi.getTel());
					 break;
				case 7:
					 mk=aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(new LatLng(pi.getLatLonPoint().getLatitude(),pi.getLatLonPoint().getLongitude())).title(pi.getTitle())
						 .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_markh)))
						 .snippet(pi.getSnippet()));
					 
					 mk.setObject(pi.getTel());
					 break;
				case 8:
					 mk=aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(new LatLng(pi.getLatLonPoint().getLatitude(),pi.getLatLonPoint().getLongitude())).title(pi.getTitle())
						 .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_marki)))
						 .snippet(pi.getSnippet()));
					 
					 mk.setObject(pi.getTel());
					 break;
				case 9:
					 mk=aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(new LatLng(pi.getLatLonPoint().getLatitude(),pi.getLatLonPoint().getLongitude())).title(pi.getTitle())
						 .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_markj)))
						 .snippet(pi.getSnippet()));
					 
					 mk.setObject(pi.getTel());
					 break;
				default:
					 mk=aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(new LatLng(pi.getLatLonPoint().getLatitude(),pi.getLatLonPoint().getLongitude())).title(pi.getTitle())
						 .snippet(pi.getSnippet())
						 .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_markj))));
					 
					 mk.setObject(pi.getTel());
					 break;
				}
			}
		}

	}
	   
	/**
	 * 初始化AMap对象
	 */
	private void init() {
		if (aMap == null) {
			// The map object is obtained only once, even if init runs again.
			aMap = mapView.getMap();
		}

	}
	
	
	
	/**
     * 设置Amap对象的属性和监听
     */
    public void initAmap() {
        //设置一些amap的属性
        aMap.setLocationSource(this);// 设置定位监听
        // With this activity set as location source, enabling the location layer has the map call
        // activate, which starts location requests.
        aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点
        Log.i("navQret", "定位监听器开启，进行第一次定位");
        // Zoom 14 matches the zoom used when the own marker is added; the first fix zooms to 16.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setInfoWindowAdapter(this);
        aMap.setOnMapClickListener(this);
        mUiSettings = aMap.getUiSettings();  
        // Tilt and rotate gestures are off, keeping the map flat and north-up.
        mUiSettings.setTiltGesturesEnabled(false);
        mUiSettings.setRotateGesturesEnabled(false);
        mUiSettings.setMyLocationButtonEnabled(true);
    }

	
	@Override
	public View getInfoContents(Marker arg0) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker arg0) {
		View infoWindow=null;
		// The own-position marker is recognised by its title, and null is returned for it instead
		// of the custom popup.
		if(!arg0.getTitle().equals("我的位置"))
		{
		    infoWindow = getLayoutInflater().inflate(
		    R.layout.popup_window_nearbyret, null);
		render(arg0, infoWindow);
		}
		return infoWindow;
	}
	
	/**
	 * Fills the popup from the marker: the title, the snippet as address, and the stored object as
	 * phone number.
	 */
	public void render(Marker marker, View view) {
		
		String title = marker.getTitle();
		// A marker with no stored object gets a null phone number.
		String tel=(marker.getObject()==null)?null:marker.getObject().toString();
		String addr=marker.getSnippet();
		Button telBtn=(Button)view.findViewById(R.id.telBtn);
		TextView titleTV=(TextView)view.findViewById(R.id.titleTV);
		TextView addrTV=(TextView)view.findViewById(R.id.addrTV);
		TextView telTV=(TextView)view.findViewById(R.id.telTV);
		// With a null or empty number a placeholder text is shown and the dial button is not made
		// visible here.
		if(tel==null|| tel.equals(""))
		{
			telTV.setText("暂无商家电话");
		}else
		{
			telTV.setText(tel);
			telBtn.setVisibility(View.VISIBLE);
			// The number is kept in the button's tag so the click handler reads it from the
			// clicked view.
			telBtn.setTag(tel);
			telBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					 // ACTION_DIAL opens the dialer with the number filled in; it does not place
					 // the call.
					 Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + v.getTag().toString())); 
					 startActivity(phoneIntent);
				}
			});
		}
	
		
		
		titleTV.setText(title);
		addrTV.setText(addr);
	}
 
	@Override
	public void onInfoWindowClick(Marker arg0) {

	}

	@Override
	public boolean onMarkerClick(Marker arg0) {
		// Shows the popup and records the marker, then centres it at the current zoom over 300 ms;
		// returning true consumes the click, so the map's default marker handling does not also
		// run.
		arg0.showInfoWindow();// 显示该marker的infowindow
		lastClickMk=arg0;
		// 将点击的mark视觉居中
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(arg0.getPosition(),aMap.getCameraPosition().zoom);
        aMap.animateCamera(cameraUpdate, 300, null);
		return true;
	}

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs each lifecycle call forwarded to it.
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
        // Stops location updates and releases the location manager after the map view is
        // destroyed.
        deactivate();
    }

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {

	}


	@Override
	public void onMapClick(LatLng arg0) {
		//提示框消失
		if(lastClickMk!=null && lastClickMk.isInfoWindowShown())
		{
			// A tap on empty map closes the popup of the last clicked marker.
			lastClickMk.hideInfoWindow();
		}
	}
	
	/**
	 * Toggles between map and list; the button text names the view a second press would return to.
	 * Each switch redraws from poiMap for the current tab and starts no search.
	 */
	public void chgviewBtn(View view) {
		//在地图视图和列表视图之间切换
		Button item=(Button)view;
		if (isMapView) {
			isMapView=false;
			item.setText("地图");
			mapView.setVisibility(View.GONE);
			schRetLV.setVisibility(View.VISIBLE);
			showListViewPoi(poi_key_type);
		} else {
			item.setText("列表");
			isMapView=true;
			mapView.setVisibility(View.VISIBLE);
			schRetLV.setVisibility(View.GONE);
			//展示对应mark的数据
			showMarkers(poi_key_type);
		}
	}
	
	
    /**
     * Each branch greys the chosen tab's label, lights its icon, dims the other four, and sets
     * poi_key_type. It then searches only when that key is not cached, else redraws from the
     * cache. Keys are oilstation, 4s, park, washcar and eating for tabs 0 to 4.
     */
    View.OnClickListener navLis=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			//更新textview的样式
			switch(v.getId())
			{
			case R.id.navLL0:
				navTV0.setTextColor(getResources().getColor(R.color.gray));
				//其余没选中的设置为淡蓝色
				navTV1.setTextColor(getResources().getColor(R.color.blue_nearby_text));
				navTV2.setTextColor(getResources().getColor(R.color.blue_nearby_text));
				navTV3.setTextColor(getResources().getColor(R.color.blue_nearby_text));
				navTV4.setTextColor(getResources().getColor(R.color.blue_nearby_text));
				//图标
				navIV0.setImageResource(R.drawable.icon_nb0_light);
				navIV1.setImageResource(R.drawable.icon_nb1_dark);
				navIV2.setImageResource(R.drawable.icon_nb2_dark);
				navIV3.setImageResource(R.drawable.icon_nb3_dark);
				navIV4.setImageResource(R.drawable.icon_nb4_dark);
				//更新keyType
				poi_key_type="oilstation";
				if(!poiMap.containsKey(poi_key_type))
				{
					startPoiSearch(("加油站"),"");
				}else
				{
					refreshUIByViewType(isMapView, poi_key_type);
					Log.i(TAG,"已存在，不查询");
				}
				
				break;
			case R.id.navLL1:
				navTV1.setTextColor(getResources().getColor(R.color.gray));
				//其余没选中的设置为淡蓝色
				navTV0.setTextColor(getResources().getColor(R.color.blue_nearby_text));
				navTV2.setTextColor(getResources().getColor(R.color.blue_nearby_text));
				navTV3.setTextColor(getResources().getColor(R.color.blue_nearby_text));
				navTV4.setTextColor(getResources().getColor(R.color.blue_nearby_text));
				//图标
				navIV0.setImageResource(R.drawable.icon_nb0_dark);
				navIV1.setImageResource(R.drawable.icon_nb1_light);
				navIV2.setImageResource(R.drawable.icon_nb2_dark);
				navIV3.setImageResource(R.drawable.icon_nb3_dark);
				navIV4.setImageResource(R.drawable.icon_nb4_dark);
				//更新keyType
				poi_key_type="4s";
				if(!poiMap.containsKey(poi_key_type))
				{
					startPoiSearch("汽车修理","");
				}
				else
				{
					refreshUIByViewType(isMapView, poi_key_type);
					Log.i(TAG,"已存在，不查询");
				}
				break;
			case R.id.navLL2://停车场
				navTV2.setTextColor(getResources().getColor(R.color.gray));
				//其余没选中的设置为淡蓝色
				navTV1.setTextColor(getResources().getColor(R.color.blue_nearby_text));
				navTV0.setTextColor(getResources().getColor(R.color.blue_nearby_text));
				navTV3.setTextColor(getResources().getColor(R.color.blue_nearby_text));
				navTV4.setTextColor(getResources().getColor(R.color.blue_nearby_text));
				//图标
				navIV0.setImageResource(R.drawable.icon_nb0_dark);
				navIV1.setImageResource(R.drawable.icon_nb1_dark);
				navIV2.setImageResource(R.drawable.icon_nb2_light);
				navIV3.setImageResource(R.drawable.icon_nb3_dark);
				navIV4.setImageResource(R.drawable.icon_nb4_dark);
				//更新keyType
				poi_key_type="park";
				if(!poiMap.containsKey(poi_key_type))
				{
					startPoiSearch("停车场","");
				}
				else
				{
					refreshUIByViewType(isMapView, poi_key_type);
					Log.i(TAG,"停车场已存在，不查询");
				}
				break;
			case R.id.navLL3:
				navTV3.setTextColor(getResources().getColor(R.color.gray));
				//其余没选中的设置为淡蓝色
				navTV1.setTextColor(getResources().getColor(R.color.blue_nearby_text));
				navTV2.setTextColor(getResources().getColor(R.color.blue_nearby_text));
				navTV0.setTextColor(getResources().getColor(R.color.blue_nearby_text));
				navTV4.setTextColor(getResources().getColor(R.color.blue_nearby_text));
				//图标
				navIV0.setImageResource(R.drawable.icon_nb0_dark);
				navIV1.setImageResource(R.drawable.icon_nb1_dark);
				navIV2.setImageResource(R.drawable.icon_nb2_dark);
				navIV3.setImageResource(R.drawable.icon_nb3_light);
				navIV4.setImageResource(R.drawable.icon_nb4_dark);
				//更新keyType
				poi_key_type="washcar";
				if(!poiMap.containsKey(poi_key_type))
				{
					startPoiSearch("洗车","");
				}
				else
				{
					refreshUIByViewType(isMapView, poi_key_type);
					Log.i(TAG,"洗车已存在，不查询");
				}				
				break;
			case R.id.navLL4:
				navTV4.setTextColor(getResources().getColor(R.color.gray));//最后选中
				//其余没选中的设置为淡蓝色
				navTV1.setTextColor(getResources().getColor(R.color.blue_nearby_text));
				navTV2.setTextColor(getResources().getColor(R.color.blue_nearby_text));
				navTV3.setTextColor(getResources().getColor(R.color.blue_nearby_text));
				navTV0.setTextColor(getResources().getColor(R.color.blue_nearby_text));
				//图标
				navIV0.setImageResource(R.drawable.icon_nb0_dark);
				navIV1.setImageResource(R.drawable.icon_nb1_dark);
				navIV2.setImageResource(R.drawable.icon_nb2_dark);
				navIV3.setImageResource(R.drawable.icon_nb3_dark);
				navIV4.setImageResource(R.drawable.icon_nb4_light);
				//更新keyType
				poi_key_type="eating";
				if(!poiMap.containsKey(poi_key_type))
				{
					// Unlike the other four tabs, this one passes its category as the search type
					// with an empty keyword.
					startPoiSearch("","餐厅");
				}
				else
				{
					refreshUIByViewType(isMapView, poi_key_type);
					Log.i(TAG,"餐厅已存在，不查询");
				}					
				break;
			}
		}
	};
	

	/**
	 * The platform Location callbacks here are empty; the work happens in the AMapLocation
	 * overload below.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}
	
	/**
	 * Every non-null fix is forwarded to the map to move the location dot. Only the first fix,
	 * when activate found no last-known location, centres the camera, stores curLoc and may
	 * search. curLoc is set only here and in activate, and only while firstSucc is false, so later
	 * searches stay centred on that first position.
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// 定位回调监听
		if (mListener != null && aLocation != null) {
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点
		}
		if (aLocation == null) {
			return;
		}
		// 获取第一次定位
		if (!firstSucc) {
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
					aLocation.getLatitude(), aLocation.getLongitude()), 16));
			firstSucc = true;
			this.curLoc=aLocation;
			// 首次定位只搜索默认的加油站；已选其他类别时，由再次点击该类别搜索
			if ("oilstation".equals(poi_key_type)) {
				startPoiSearch(keyword,poiType);
			}
		}
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
	       // The listener is replaced on each call, but the location manager is created only when
	       // none exists.
	       mListener = listener;
	        if (mAMapLocationManager == null) {
	        	mAMapLocationManager = LocationManagerProxy.getInstance(this);
	            // A last-known location is used as the first position: it centres at zoom 16, sets
	            // firstSucc and curLoc, and runs the default search before any fresh fix. Updates
	            // are then requested from the lbs provider every 5000 ms or 10 of movement.
	            AMapLocation aMapLocation = mAMapLocationManager.getLastKnownLocation("lbs");
	            //先使用上一次的定位
	            if(aMapLocation!=null){
	                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()), 16));
	                    firstSucc=true;
	                    //每次初始化地图的时候，就先构建一个当前对象，防止用户不定位就搜索地图
	                    this.curLoc=aMapLocation;
	              		startPoiSearch(keyword,poiType);
	            }
	           // 此方法为每隔固定时间会发起一次定位请求
	            mAMapLocationManager.requestLocationData("lbs", 5000, 10, this);

	        }
	}
	@Override
	public void deactivate() {
        // Clears the dot listener, removes this activity from updates before destroying the
        // manager, and nulls it so a later activate builds a new one. A second call finds null and
        // only clears the fields.
        mListener = null;
        if (mAMapLocationManager != null) {
        	mAMapLocationManager.removeUpdates(this);
        	mAMapLocationManager.destory();
        }
        mAMapLocationManager= null;	
	}	
}
