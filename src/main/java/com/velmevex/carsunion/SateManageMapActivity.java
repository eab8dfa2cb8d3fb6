/*
 * Shows on an AMap map the points passed in the launching Intent, one marker per point, and opens
 * the info window of the point whose id equals the passed sateId. Each marker's icon is a small
 * inflated view with a coloured or gray image and the point name. Its snippet lists the point's
 * details on separate lines. The activity is its own marker-click, info-window and
 * info-window-click handler, and it forwards its lifecycle calls to the MapView.
 */
package com.velmevex.carsunion;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.velmevex.carsunion.bean.SatePoint;

import java.util.ArrayList;
import java.util.List;

public class SateManageMapActivity extends BaseActivity implements AMap.OnMarkerClickListener, AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener {

    private MapView mapView;
    private AMap aMap;
    private UiSettings mUiSettings;
    private LayoutInflater inflater;
    private List<Marker> markers = new ArrayList<>();

    private List<SatePoint> satePoints;
    private String sateId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sate_manage_map);
        setTitle("送料工地");

        // Unchecked cast of the caller's list; the extra must be present, since addMarkerToMap
        // iterates it without a null check.
        satePoints = (List<SatePoint>) getIntent().getSerializableExtra("satePoints");
        sateId = getIntent().getStringExtra("sateId");

        mapView = (MapView) findViewById(R.id.map);
        // The MapView receives onCreate, with any saved state, before init asks it for the map.
        mapView.onCreate(savedInstanceState);
        init();

        addMarkerToMap();
    }


    /**
     * 初始化AMap对象
     */
    private void init() {
        // The guard makes setup run once; setUpMap registers this activity as the three map
        // listeners and turns off tilt and rotate gestures.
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
        mUiSettings.setTiltGesturesEnabled(false);
        mUiSettings.setRotateGesturesEnabled(false);

    }

    private void addMarkerToMap() {
        for (SatePoint point : satePoints) {
            // Anchor 0.5, 0.2 puts the point under the horizontal centre of the icon, a fifth of
            // the way down from its top.
            Marker marker = aMap.addMarker(new MarkerOptions()
                    .anchor(0.5f, 0.2f)
                    .setGps(false)
                    .position(point.getLatLng())
                    .title(point.getPointname())
                    .icon(BitmapDescriptorFactory.fromView(getPointNameView(point)))
                    .snippet("送料工地：" + point.getPointname() + "\n" +
                            "建设单位：" + point.getBuildunit() + "\n" +
                            "工程名称：" + point.getProjectname() + "\n" +
                            "首发车辆：" + point.getFirstcar() + "\n" +
                            "时间：" + point.getFirsttime()+ "\n" +
                            "地址：" + point.getRoadname()));
            marker.setObject(point.getPointid());
            markers.add(marker);
            // pointid must be non-null here. The camera moves to zoom 15 on the matching marker
            // and opens its window; if several points share the id, the last one wins.
            if (point.getPointid().equals(sateId)) {
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 15f));
                marker.showInfoWindow();
            }
        }
    }

    private View getPointNameView(SatePoint point) {
        if (inflater == null) {
            inflater = LayoutInflater.from(this);
        }
        View view = inflater.inflate(R.layout.sate_map_gd_view, null);
        ImageView sateMapGdImg = view.findViewById(R.id.sateMapGdImg);
        // A first car equal to the placeholder text 暂无 gets the gray icon; any other value, null
        // included, gets the normal one.
        if (!"暂无".equals(point.getFirstcar())){
            sateMapGdImg.setImageResource(R.drawable.sate_map_gd_icon);
        }else {
            sateMapGdImg.setImageResource(R.drawable.sate_map_gd_icon_gray);
        }
        TextView pointNameTv = view.findViewById(R.id.pointNameTv);
        pointNameTv.setText(point.getPointname());
        return view;
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        marker.hideInfoWindow();
    }

    @Override
    public View getInfoContents(Marker marker) {
        View infoContent = getLayoutInflater().inflate(
                R.layout.custom_info_window, null);
        render(marker, infoContent);
        return infoContent;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Both adapter methods inflate the same layout and fill it through render, so the window
        // looks the same whichever one the map calls.
        View infoWindow = getLayoutInflater().inflate(
                R.layout.custom_info_window, null);

        render(marker, infoWindow);
        return infoWindow;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true consumes the click, so the map's default handling is skipped and the
        // window is opened here instead.
        marker.showInfoWindow();
        return true;
    }

    public void render(Marker marker, View view) {

        String title = marker.getTitle();
        TextView titleUi = ((TextView) view.findViewById(R.id.title));
        Button playbackBtn = view.findViewById(R.id.playbackBtn);
        // The layout's playback button is always hidden on this screen.
        playbackBtn.setVisibility(View.GONE);
        // A null title or snippet is shown as empty text.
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
