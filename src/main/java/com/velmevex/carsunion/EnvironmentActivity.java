/*
 * Shows environmental monitoring points both as markers on an AMap map and as rows in a list that
 * a title-bar button shows or hides over the map. onCreate fills the shared envments list with
 * three built-in points and binds it to the list adapter. It then configures the map and starts a
 * Volley request. The response replaces the list contents, refreshes the adapter and redraws every
 * marker. Each marker carries its Envment as its object, so render can fill the custom info window
 * from it. The MapView is forwarded each lifecycle call, and the pending request is cancelled on
 * destroy.
 */
package com.velmevex.carsunion;

import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velmevex.carsunion.adapter.EnvmentListItemAdapter;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.bean.Envment;
import com.velmevex.carsunion.volley.GsonArrayRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnvironmentActivity extends BaseActivity implements
        AMap.ImageInfoWindowAdapter,AMap.OnInfoWindowClickListener,
        AMap.OnMapLoadedListener, AMap.OnMyLocationChangeListener,AMap.OnMarkerClickListener{
    private static final String TAG = "EnvironmentActivity";
    /**
     * Written only by getAddress, from a worker thread, and only when reverse geocoding returns an
     * address.
     */
    private String cityName = "杭州";
    /**地图*/
    private MapView mMapView = null;
    /**
     * Shared by the list adapter and addMarker; the response handler clears and refills this same
     * list rather than replacing it, so the adapter built in onCreate keeps seeing the current
     * data.
     */
    private List<Envment> envments;
    private EnvmentListItemAdapter listItemAdapter;
    private ListView listViewEnvment;
    private GeocodeSearch geocodeSearch;
    private AMap aMap;
    public static final String selectMonPointsByConditionUrl =
            "http://203.0.113.10:8030/wcarunionschedule/monpointcs/selectMonPointsByCondition";
    /**
     * The in-flight monitoring-point request, kept so a new query or onDestroy can cancel it.
     */
    GsonArrayRequest<Envment> gsonArrayRequest;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"onCreate: ");
        setContentView(R.layout.activity_environment);
        setTitle("环境观测");
        // The right menu button toggles the list and swaps its own icon: menu_list while the list
        // is hidden, menu_map while it is shown.
        setRightImgMenu(R.drawable.menu_list, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageButton imageButton = (ImageButton)v;
                if (listViewEnvment.isShown()) {
                    listViewEnvment.setVisibility(View.GONE);
                    imageButton.setImageResource(R.drawable.menu_list);
                }else {
                    listViewEnvment.setVisibility(View.VISIBLE);
                    imageButton.setImageResource(R.drawable.menu_map);
                }
            }
        });

        listViewEnvment = (ListView) findViewById(R.id.listViewEnvment);
        // Three fixed sample points seed the list so the map and list have content before the
        // server answers; they are discarded when the response arrives.
        envments = new ArrayList<>();
        Envment envment = new Envment();
        envment.setDeviceNum("01");
        envment.setName("金地地铁");
        envment.setNoise("50");
        envment.setPm25("30");
        envment.setTemperature("26℃");
        envment.setWindDirection("东北风");
        envment.setWindSpeed("20");
        envment.setHumidity("68%");
        envment.setLatLng(new LatLng(30.339437,120.083710));
        envments.add(envment);


        Envment envment1 = new Envment();
        envment1.setDeviceNum("02");
        envment1.setName("万科tod广场");
        envment1.setNoise("50");
        envment1.setPm25("30");
        envment1.setTemperature("26℃");
        envment1.setWindDirection("东北风");
        envment1.setWindSpeed("20");
        envment1.setHumidity("68%");
        envment1.setLatLng(new LatLng(30.338081,120.117055));
        envments.add(envment1);

        Envment envment2 = new Envment();
        envment2.setDeviceNum("03");
        envment2.setName("融信蓝孔雀");
        envment2.setNoise("50");
        envment2.setPm25("30");
        envment2.setTemperature("26℃");
        envment2.setWindDirection("东北风");
        envment2.setWindSpeed("20");
        envment2.setHumidity("68%");
        envment2.setLatLng(new LatLng(30.319448,120.106686));
        envments.add(envment2);

        // The adapter holds the same envments list that addMarker iterates, so list and markers
        // stay in step.
        listItemAdapter =  new EnvmentListItemAdapter(this,envments);
        //装配到listView中
        listViewEnvment.setAdapter(listItemAdapter);

        //获取地图控件引用
        mMapView = (MapView)findViewById(R.id.map);
        // The MapView must receive onCreate with the saved state before getMap is used; onResume,
        // onPause, onSaveInstanceState and onDestroy below are forwarded the same way.
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        geocodeSearch = new GeocodeSearch(this);
        // Listeners and UI settings are set before any markers exist, so the first markers already
        // use this activity's click and info-window handling.
        setUpMap();

        // 查询设备观察点
        selectMonPointsByCondition();
        // The request above is asynchronous, so the seed markers are drawn now and replaced later
        // when the response arrives.
        addMarker();
    }

    /**
     * Adds one marker per entry in envments, titled with its name and drawn with the blue marker
     * bitmap, and attaches the Envment itself as the marker object that render reads back. It does
     * not remove existing markers, so the response handler clears the map before calling it again.
     */
    private void addMarker() {
        for(Envment envment : envments) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(envment.getLatLng())
                    .title(envment.getName())
                    .icon(BitmapDescriptorFactory.fromBitmap(
                            BitmapFactory.decodeResource(getResources(), R.drawable.map_marker_icon_blue)));
            Marker marker = aMap.addMarker(markerOptions);
            marker.setObject(envment);
        }
    }

    /**
     * Registers this activity for marker clicks, info-window clicks, info-window content and
     * map-loaded events, turns off tilt, rotation and the built-in location button, and enables
     * location so onMyLocationChange receives fixes.
     */
    private void setUpMap() {
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setInfoWindowAdapter(this);
        aMap.setOnMapLoadedListener(this);
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE);
        myLocationStyle.myLocationType(
                MyLocationStyle.LOCATION_TYPE_LOCATE);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false
        myLocationStyle.showMyLocation(false);//是否显示定位蓝点
        aMap.setOnMyLocationChangeListener(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // Cancelling here stops the response listener from touching the list and map after they
        // have been destroyed.
        if (gsonArrayRequest != null) {
            gsonArrayRequest.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Both info-window callbacks inflate a fresh custom_info_window2 view on each call and fill it
     * from the marker through render.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View view = getLayoutInflater().inflate(R.layout.custom_info_window2,
                null);
        render(marker, view);
        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        View view = getLayoutInflater().inflate(R.layout.custom_info_window2,
                null);
        render(marker, view);
        return view;
    }

    /**
     * 监听点击infowindow窗口事件回调
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        // Clicking an open info window closes it.
        marker.hideInfoWindow();
    }

    /**
     *  监听点击更新内容
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Opens the info window itself and returns true to mark the click consumed, so the map's
        // default marker-click handling does not also run.
        marker.showInfoWindow();
        return true;
    }

    /**
     * 监听amap地图加载成功事件回调
     */
    @Override
    public void onMapLoaded() {
    }

    /**
     * Relies on every marker carrying an Envment, as addMarker sets. A null title shows as empty
     * text, but each field is concatenated with an empty string, so a null field shows as the text
     * null rather than throwing.
     */
    public void render(Marker marker, View view) {


        Envment envment = (Envment) marker.getObject();
        String title = marker.getTitle();

        TextView titleUi = ((TextView) view.findViewById(R.id.title));
        TextView nameUi = ((TextView) view.findViewById(R.id.name));
        TextView deviceNumUi = ((TextView) view.findViewById(R.id.deviceNum));
        TextView pm25Ui = ((TextView) view.findViewById(R.id.pm25));
        TextView noiseUi = ((TextView) view.findViewById(R.id.noise));
        TextView windDirectionUi = ((TextView) view.findViewById(R.id.windDirection));
        TextView windSpeedUi = ((TextView) view.findViewById(R.id.windSpeed));
        TextView temperatureUi = ((TextView) view.findViewById(R.id.temperature));
        TextView humidityUi = ((TextView) view.findViewById(R.id.humidity));

        if (title != null) {
            titleUi.setText(title);
        } else {
            titleUi.setText("");
        }

        nameUi.setText("" + envment.getName());
        deviceNumUi.setText("" + envment.getDeviceNum());
        pm25Ui.setText("" + envment.getPm25());
        noiseUi.setText(""+envment.getNoise());
        windDirectionUi.setText(""+ envment.getWindDirection());
        windSpeedUi.setText(""+ envment.getWindSpeed());
        temperatureUi.setText(""+ envment.getTemperature());
        humidityUi.setText(""+ envment.getHumidity());
    }

    /**
     * 实现定位当前位置
     * @param location
     */
    @Override
    public void onMyLocationChange(Location location) {
        // Each non-null fix animates the camera to that position at zoom level 13 over 500 ms.
        if (location != null ) {
            aMap.animateCamera(CameraUpdateFactory
                    .newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 13), 500,
                    null);
        }
    }

    @Override
    public long getInfoWindowUpdateTime() {
        return 0;
    }

    /**
     * 线程编码获取位置信息
     */
    private void getAddress(final Location location) {
        // Reverse geocoding is a blocking network call, so it runs on a new thread; the query uses
        // GPS coordinates with a 200-metre radius, and an AMapException only prints its stack
        // trace, leaving cityName unchanged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RegeocodeQuery regeocodeQuery = new RegeocodeQuery(new LatLonPoint(
                        location.getLatitude(), location.getLongitude()), 200f,
                        GeocodeSearch.GPS);
                try {
                    RegeocodeAddress regeocodeAddress = geocodeSearch.getFromLocation(regeocodeQuery);
                    if (regeocodeAddress != null) {
                        cityName = regeocodeAddress.getCity();
                    }
                } catch (AMapException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Cancels any request still pending before issuing a new one, so only the latest response can
     * update the list; the request is added to the app-wide Volley queue.
     */
    private void selectMonPointsByCondition() {
        if (gsonArrayRequest != null && !gsonArrayRequest.isCanceled()) {
            gsonArrayRequest.cancel();
        }
        gsonArrayRequest = new GsonArrayRequest<Envment>(selectMonPointsByConditionUrl,
                Envment.class,
                new Response.Listener<List<Envment>>() {
                    @Override
                    public void onResponse(List<Envment> response) {
                        // The list is refilled first, then aMap.clear removes every overlay, seed
                        // markers included, and addMarker redraws one marker per new entry.
                        envments.clear();
                        envments.addAll(response);
                        listItemAdapter.notifyDataSetChanged();
                        aMap.clear();
                        addMarker();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // The empty-string concatenation turns the current account's user id into the
                // String the parameter map needs.
                map.put("userId", "" + MyApplication.getinstance().getAccountInfo().getUserid());
                return map;
            }
            @Override
            protected void onFinish() {
                super.onFinish();
            }
        };
        MyApplication.getinstance().getRequestQueue().add(gsonArrayRequest);
    }

}
