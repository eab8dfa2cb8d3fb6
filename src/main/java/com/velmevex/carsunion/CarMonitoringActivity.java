/*
 * Shows the account's checked vehicles as markers on an AMap map, refreshes their positions by
 * polling a GPS endpoint about every ten seconds, and can group on-screen markers into clusters.
 * onCreate fills baseCars and busIds from the account's checked cars. The map-loaded callback then
 * runs initCars, which adds one marker per car into carMarkers, fits the camera and starts the
 * polling loop in getCarGpsData. Each reply goes to updateCarGps on a worker thread, which merges
 * the new positions into baseCars and moves the markers. It then posts message 201 (rebuild
 * clusters through resetMarker, which posts 200 to addClusterMarker) and message 202 (refresh the
 * counters and the list) to the main-thread handler. Coming back from the car list tears all of
 * this down and rebuilds it in the same order.
 */
package com.velmevex.carsunion;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velmevex.carsunion.adapter.MyCasGpsInfoListAdapter;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.bean.Car;
import com.velmevex.carsunion.bean.MarkerCluster;
import com.velmevex.carsunion.utils.RedressGps;
import com.velmevex.carsunion.volley.GsonArrayRequest;
import com.velmevex.carsunion.volley.GsonRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Registers itself in setUpMap as the map's camera, marker-click, info-window and map-loaded
 * listener, so map events start the first load and every cluster rebuild.
 */
public class CarMonitoringActivity extends BaseActivity implements AMap.OnCameraChangeListener,
        AMap.OnMarkerClickListener,
        AMap.InfoWindowAdapter,
        AMap.OnInfoWindowClickListener,
        AMap.OnMapLoadedListener {


    /**
     * Identifies the result from CarListActivity in onActivityResult.
     */
    private final int REQUESTCARLISTCODE = 10;

    /**
     * Polled repeatedly with the comma-joined busIds as the "key" form field; the reply is parsed
     * as a JSON array of Car.
     */
    private static String GETLASTMESSAGE_URL = "http://203.0.113.10:8030/gpsservice/gpsmemcs/getLastMessage";
    /**
     * Queried once per marker click with a single busid; the reply is one Car whose pointname is
     * shown in the info window.
     */
    private static String GETGPSCARINFO = "http://203.0.113.10:8030/gpsservice/gpsusercs/getGpsCarInfo";
    private static final String TAG = "CarMonitoringActivity";
    private LayoutInflater inflater;
    private AMap aMap;
    private MapView mapView;

    /**
     * Comma-separated ids with a trailing comma, e.g. cars 3 and 7 give "3,7,"; rebuilt by
     * initBusids.
     */
    private String busIds = "";

    /**
     * The checked cars, sorted. The list adapter is given this same list, so initBusids clears and
     * refills it in place rather than replacing it.
     */
    private List<Car> baseCars = null;

    private TextView runNumTv;
    private TextView stopNumTv;
    private TextView offNumTv;
    private ImageButton handle = null;
    private SlidingDrawer slidingDrawer;
    private ListView carInfoListView;
    /**
     * Maps busid to its car marker; filled by initCars and read by list clicks, updateCarGps and
     * the cluster builder.
     */
    private HashMap<Integer, Marker> carMarkers = new HashMap<>();
    private GsonArrayRequest<Car> carGsonRequest = null;
    private MyCasGpsInfoListAdapter gpsInfoListAdapter;


    /**
     * Holds the markers created from cluster options; addClusterMarker destroys and replaces all
     * of them on every rebuild.
     */
    private List<Marker> cluMarks = new ArrayList<>(); //聚合点
    /**
     * Set from the checkbox in clusterMarker and read on the worker thread in resetMarker.
     */
    private boolean cluster = false;
    /**
     * Configured for GPS input and reused for each car in updateCarGps to test whether the
     * converted position is inside the visible bounds.
     */
    private CoordinateConverter converter;

    /**
     * 0 selects the first marker icon set and any other value selects the "2" variants; this class
     * only ever holds its initial 0.
     */
    private int carType = 0;

    /**
     * Set in onDestroy so that a poll finishing afterwards does not schedule another one.
     */
    private boolean idDestroy = false;

    /**
     * Carries worker-thread results to the thread that built the activity, where the map and views
     * are changed: 200 replaces cluster markers, 201 rebuilds clusters, 202 updates the counters
     * and the list.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // The super call must stay, because the polling Runnables posted with postDelayed also
            // arrive here and only super runs them; their what is 0, so the switch ignores them.
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 200: //addclusterMarker
                    if (msg.obj != null) {
                        // resetMarker always sends an ArrayList, possibly empty; an empty list
                        // still clears the previous cluster markers.
                        ArrayList<MarkerOptions> options = (ArrayList<MarkerOptions>) msg.obj;
                        addClusterMarker(options);
                    }
                    break;
                case 201: //resetMarker
                    resetMarker();
                    break;
                case 202: //updateNum
                    // Counts computed in updateCarGps from baseCars.
                    Bundle bundle = msg.getData();
                    int runNum = bundle.getInt("runNum");
                    int stopNum = bundle.getInt("stopNum");
                    int offNum = bundle.getInt("offNum");
                    runNumTv.setText("(行驶)" + runNum);
                    stopNumTv.setText("(停车)" + stopNum);
                    offNumTv.setText("(离线)" + offNum);
                    // updateCarGps changed the fields of baseCars entries in place, so the list is
                    // redrawn here.
                    gpsInfoListAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_monitoring);
        mapView = (MapView) findViewById(R.id.map);
        // The MapView must receive each lifecycle call; the others are forwarded in onResume,
        // onPause, onSaveInstanceState and onDestroy.
        mapView.onCreate(savedInstanceState);
        converter = new CoordinateConverter(this);
        // Tells the converter that its input coordinates are raw GPS.
        converter.from(CoordinateConverter.CoordType.GPS);
        init();
        findView();
        setTitle("车辆监控");

        // Must run before the adapter is built below, because the adapter is handed the baseCars
        // list created here.
        initBusids();

        setRightMenu("车辆", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(CarMonitoringActivity.this, CarListActivity.class);
                // The result is handled in onActivityResult whatever resultCode it carries.
                startActivityForResult(intent, REQUESTCARLISTCODE);
            }
        });
        gpsInfoListAdapter = new MyCasGpsInfoListAdapter(this, baseCars);
        carInfoListView.setAdapter(gpsInfoListAdapter);
        carInfoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes baseCars directly, the same list the adapter shows.
                final Car car = baseCars.get(position);
                final Marker marker = carMarkers.get(car.getBusid());
                // Moves to the car's transformed position at zoom 15 over 200 ms. The window is
                // reopened on finish and on cancel, so it still shows if another camera move
                // interrupts this one.
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(RedressGps.transform(car.getLatLng()), 15f), 200, new AMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        if (marker != null) {
                            marker.showInfoWindow();
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (marker != null) {
                            marker.showInfoWindow();
                        }
                    }
                });
                // Also shown at once, before the camera has arrived.
                if (marker != null) {
                    marker.showInfoWindow();
                }
            }
        });
    }

    private void findView() {
        runNumTv = (TextView) findViewById(R.id.runNumTv);
        stopNumTv = (TextView) findViewById(R.id.stopNumTv);
        offNumTv = (TextView) findViewById(R.id.offNumTv);
        handle = (ImageButton) findViewById(R.id.handle);
        slidingDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer);
        carInfoListView = (ListView) findViewById(R.id.carInfoListView);
    }

    /**
     * Rebuilds baseCars and busIds from the account cars marked checked. With no account info,
     * both are left empty, so polling sends an empty key.
     */
    private void initBusids() {
        if (baseCars == null) {
            baseCars = new ArrayList<>();
        }
        baseCars.clear();
        busIds = "";
        if (MyApplication.getinstance().getAccountInfo() == null) {
            return;
        }
        for (Car car : MyApplication.getinstance().getAccountInfo().getCars()) {
            if (!car.isChecked()) {
                continue;
            }
            busIds += car.getBusid() + ",";
            baseCars.add(car);
        }
        // Sorting uses Car's natural order; this is the order the list shows and the order list
        // positions refer to.
        Collections.sort(baseCars);
    }

    /**
     * Adds one marker per base car at its raw position, flagged as GPS with setGps(true), and
     * builds a camera bounds from the RedressGps.transform positions. It does nothing without
     * account info.
     */
    private void initCars() {
        if (MyApplication.getinstance().getAccountInfo() == null) {
            return;
        }
        MarkerOptions markerOptions = null;
        LatLngBounds.Builder builder = null;
        for (Car car : baseCars) {
            Log.d(TAG, "initCars: " + car.getDimx() + ";" + car.getDimy());
            car.setTime(car.getTime());
            markerOptions = new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .title(car.getBuslicplate())
                    .snippet("车牌：" + car.getBuslicplate() + "\n速度：" + car.getSpeed() + "km/h\n公司：" + car.getCompanyname() + "\n时间：" + car.getFormtTime())
                    .icon(BitmapDescriptorFactory.fromView(getCarView(car)))
                    .position(car.getLatLng()).setGps(true);
            Marker marker = aMap.addMarker(markerOptions);
            // The Car stored on the marker is what render, the playback button, updateCarGps and
            // the cluster builder read back.
            marker.setObject(car);
            carMarkers.put(car.getBusid(), marker);

            // The first car seeds the builder whatever its coordinates; later cars widen the
            // bounds only when both coordinates are nonzero.
            if (builder == null) {
                builder = LatLngBounds.builder()
                        .include(RedressGps.transform(car.getLatLng()))
                        .include(RedressGps.transform(car.getLatLng()));
            } else if (car.getDimx() != 0.0 && car.getDimy() != 0.0) {
                builder.include(RedressGps.transform(car.getLatLng()));
            }
        }
        // builder stays null when baseCars is empty; the camera then stays put, but polling still
        // starts below.
        if (builder != null) {
            // 50 px padding around the cars, animated over 500 ms.
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50), 500, new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    Log.d(TAG, "aMap.animateCamera.onFinish: ");
                }

                @Override
                public void onCancel() {
                    Log.d(TAG, "aMap.animateCamera.onCancel: ");
                }
            });
        }
        // Starts the polling loop, even when no markers were added.
        getCarGpsData();
    }

    /**
     * Sends one poll request. The next one is scheduled from the request's onFinish hook 10 s
     * later, so polls never overlap. carGsonRequest is overwritten each time so that onDestroy and
     * onActivityResult cancel the latest one.
     */
    private void getCarGpsData() {
        if (MyApplication.getinstance().getAccountInfo() == null) {
            return;
        }
        carGsonRequest = new GsonArrayRequest<Car>(GETLASTMESSAGE_URL, Car.class, new Response.Listener<List<Car>>() {
            @Override
            public void onResponse(List<Car> cars) {
                Log.d(TAG, "onResponse: cars:" + cars);
                dialog.setMessage("开始解析数据...");
                updateCarGps(cars);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: ");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // busIds is sent as it stands, trailing comma included.
                map.put("key", busIds);
                Log.d(TAG, "getParams: " + map);
                return map;
            }

            @Override
            protected void onFinish() {
                super.onFinish();
                // The Runnable goes through the handler, so removeCallbacksAndMessages in
                // onDestroy and onActivityResult also drops a pending poll.
                if (!idDestroy) handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getCarGpsData();
                    }
                }, 10000L);
            }
        };
        MyApplication.getinstance().getRequestQueue().add(carGsonRequest);
    }

    /**
     * Runs on a new thread per reply. For each received car it finds the base car with the same
     * busid, copies the moving fields (time, speed, coordinates) into it, and copies the fixed
     * fields (plate, company, owner code, site) back into the received car. The marker's object
     * therefore becomes a full record.
     */
    private void updateCarGps(final List<Car> cars) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (aMap == null) {
                    return;
                }
                if (converter == null) {
                    return;
                }
                Projection projection = aMap.getProjection();
                // Visible bounds at the current camera; if they are null the method returns before
                // any counts or cluster rebuild are posted for this reply.
                LatLngBounds bounds = projection.getMapBounds(aMap.getCameraPosition().target, aMap.getCameraPosition().zoom);
                if (bounds == null) {
                    return;
                }
                for (Car car : cars) {
                    for (Car bCar : baseCars) {
                        if (car.getBusid() != bCar.getBusid()) {
                            continue;
                        }
                        bCar.setTime(car.getTime());
                        bCar.setSpeed(car.getSpeed());
                        bCar.setDimx(car.getDimx());
                        bCar.setDimy(car.getDimy());
                        car.setTime(car.getTime());
                        car.setCompanyname(bCar.getCompanyname());
                        car.setBuslicplate(bCar.getBuslicplate());
                        car.setBusownercode(bCar.getBusownercode());
                        car.setPointname(bCar.getPointname());
                        break;
                    }
                    Marker marker = carMarkers.get(car.getBusid()); //根据对应车id来请求marker对象
                    if (marker == null) {
                        continue;
                    }
                    if (car.getSpeed() == 0.0) { //如果没在移动的时候方向就用上个方向
                        Car carMk = (Car) marker.getObject();
                        // Reads the old Car from the marker before setObject below replaces it.
                        car.setAngle(carMk.getAngle());
                    }
                    marker.setObject(car);
                    marker.setSnippet("车牌：" + car.getBuslicplate() + "\n速度：" + car.getSpeed() + "km/h\n公司：" + car.getCompanyname() + "\n时间：" + car.getFormtTime() + "\n送料工地：" + car.getPointname());
                    // The converter keeps the last coordinate set, so coord must come directly
                    // before convert.
                    converter.coord(car.getLatLng());
                    // Animates only when the marker is visible and both the new and the old
                    // positions are on screen; otherwise the marker jumps, e.g. a car leaving the
                    // view is moved without animation.
                    if (marker.isVisible() && bounds.contains(converter.convert()) && bounds.contains(marker.getPosition())) {
                        TranslateAnimation animation = new TranslateAnimation(RedressGps.transform(car.getLatLng()));
                        // 2500 ms matches the 2500 ms delay on message 201, so clusters are
                        // rebuilt after the moves have played out.
                        animation.setDuration(2500);
                        animation.setInterpolator(new LinearInterpolator());
                        marker.setAnimation(animation);
                        marker.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart() {
                                if (car.getSpeed() != 0.0) { //如果没在移动的时候不变更图标
                                    marker.setIcon(BitmapDescriptorFactory.fromView(getCarView(car)));
                                }
                            }

                            @Override
                            public void onAnimationEnd() {
                                // The icon is redrawn at the end so the new angle and running or
                                // stopped state show even for a stopped car, whose icon is left
                                // alone at the start.
                                marker.setIcon(BitmapDescriptorFactory.fromView(getCarView(car)));
                                marker.setPosition(car.getLatLng());
                            }
                        });
                        marker.startAnimation();
                    } else {
                        marker.setPosition(car.getLatLng());
                        marker.setIcon(BitmapDescriptorFactory.fromView(getCarView(car)));
                    }

                    // If this car's window is open, the camera follows the car and the window is
                    // reopened to show the new snippet.
                    if (marker.isInfoWindowShown()) {
                        aMap.animateCamera(CameraUpdateFactory.changeLatLng(RedressGps.transform(car.getLatLng())), 200, null);
                        marker.showInfoWindow();
                    }
                }

                // Not monitored counts as offline, monitored at speed 0 as stopped, any other
                // speed as running. E.g. cars (monitored, 0), (monitored, 40) and (not monitored)
                // give 1 running, 1 stopped and 1 offline.
                int runNum = 0;
                int stopNum = 0;
                int offNum = 0;
                for (Car car : baseCars) {
                    if (car.isMonitor()) {
                        if (car.getSpeed() == 0.0) {
                            stopNum++;
                        } else {
                            runNum++;
                        }
                    } else {
                        offNum++;
                    }
                }

                handler.sendEmptyMessageDelayed(201, 2500L);
                Message msg = new Message();
                msg.what = 202;

                Bundle bundle = new Bundle();
                bundle.putInt("runNum", runNum);
                bundle.putInt("stopNum", stopNum);
                bundle.putInt("offNum", offNum);
                msg.setData(bundle);

                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Builds the cluster options on a worker thread. The finally block always sends message 200,
     * even after an exception, so the main thread still replaces the old cluster markers.
     */
    private void resetMarker() {
        Log.d(TAG, "resetMarker: " + cluster);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<MarkerOptions> options = new ArrayList<MarkerOptions>();
                try {
                    // Greedy grouping: each in-view marker joins the first cluster whose bounds
                    // contain its transformed position, or else starts a new cluster. The result
                    // depends on HashMap iteration order.
                    if (cluster) {
                        Projection projection = aMap.getProjection();
                        List<MarkerCluster> clusters = new ArrayList<>();
                        LatLngBounds bounds = projection.getMapBounds(aMap.getCameraPosition().target, aMap.getCameraPosition().zoom);
                        for (Marker marker : carMarkers.values()) {
                            Car car = (Car) marker.getObject();
                            // Cars outside the visible bounds are left out of every cluster.
                            if (!bounds.contains(RedressGps.transform(car.getLatLng()))) {
                                continue;
                            }
                            if (clusters.size() == 0) {
                                clusters.add(new MarkerCluster(CarMonitoringActivity.this, marker, projection));
                                continue;
                            }
                            boolean inside = false;
                            for (MarkerCluster cluster : clusters) {
                                if (!cluster.getBounds().contains(RedressGps.transform(car.getLatLng()))) {
                                    continue;
                                }
                                cluster.addMarker(marker);
                                inside = true;
                                break;
                            }
                            if (!inside) {
                                clusters.add(new MarkerCluster(CarMonitoringActivity.this, marker, projection));
                            }
                        }
                        for (MarkerCluster cluster : clusters) {
                            // Only clusters whose setOptions returns true add a marker to the
                            // options.
                            if (cluster.setOptions()) {
                                options.add(cluster.getOptions());
                            }
                        }
                    } else {
                        // With clustering off, every car marker is made visible again, and the
                        // empty options list clears the cluster markers.
                        for (Marker marker : carMarkers.values()) {
                            marker.setVisible(true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Message msg = new Message();
                    msg.what = 200;
                    msg.obj = options;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Runs on the main thread through message 200; it always removes the previous cluster markers
     * first.
     */
    private void addClusterMarker(ArrayList<MarkerOptions> options) {
        for (Marker marker : cluMarks) {
            marker.destroy();
            marker.remove();
        }
        cluMarks.clear();
        if (options != null && options.size() > 0) {
            // false keeps the camera where it is instead of moving it to fit the new markers.
            List<Marker> mks = aMap.addMarkers(options, false);
            cluMarks.addAll(mks);
        }
    }

    /**
     * Click handler taking the clicked View, which must be a CheckBox; it flips clustering and
     * rebuilds at once.
     */
    public void clusterMarker(View view) {
        if (((CheckBox) view).isChecked()) {
            cluster = true;
        } else {
            cluster = false;
        }
        resetMarker();
    }



    /**
     * Inflates a new view on every call for BitmapDescriptorFactory.fromView. Offline cars get the
     * offline image, monitored cars at speed 0 the stop image and the rest the running image, with
     * carType choosing the set. The image is rotated to the car's angle.
     */
    private View getCarView(Car car) {
        if (inflater == null) {
            inflater = LayoutInflater.from(this);
        }
        View view = inflater.inflate(R.layout.sate_map_car_view2, null);
        ImageView carImg = (ImageView) view.findViewById(R.id.car_img);
        if (car.isMonitor()) {
            if (car.getSpeed() == 0) {
                if (carType == 0) {
                    carImg.setImageResource(R.drawable.mark_car_stop);
                } else {
                    carImg.setImageResource(R.drawable.mark_car_stop2);
                }
            } else {
                if (carType == 0) {
                    carImg.setImageResource(R.drawable.mark_car_runing);
                } else {
                    carImg.setImageResource(R.drawable.mark_car_runing2);
                }
            }
        } else {
            if (carType == 0) {
                carImg.setImageResource(R.drawable.mark_car_offline);
            } else {
                carImg.setImageResource(R.drawable.mark_car_offline2);
            }
        }
        carImg.setRotation(car.getAngle());
        TextView carTV = (TextView) view.findViewById(R.id.carPlateTv);
        TextView busownercodeTv = (TextView) view.findViewById(R.id.busownercode);
        carTV.setText(car.getBuslicplate());
        busownercodeTv.setText("[" + car.getBusownercode() + "]");
        return view;
    }

    @Override
    public void onMapLoaded() {
        // Initial loading starts only once the map reports it has loaded.
        initCars();
    }

    private void init() {
        // The null check makes repeated calls harmless and keeps the listeners from being set
        // twice.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
    }

    private void setUpMap() {
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setInfoWindowAdapter(this);
        aMap.setOnMapLoadedListener(this);
        UiSettings uiSettings = aMap.getUiSettings();
        // Tilt and rotate gestures are off, so the map stays flat and north-up.
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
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
    protected void onRestart() {
        super.onRestart();
        // Rebuilds the clusters when the activity comes back to the foreground.
        resetMarker();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set before anything else so a request finishing afterwards does not reschedule itself.
        idDestroy = true;
        mapView.onDestroy();
        // Drops pending poll Runnables and any queued 200, 201 or 202 messages.
        handler.removeCallbacksAndMessages(null);
        if (carGsonRequest != null) {
            carGsonRequest.cancel();
        }

    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Every finished camera move rebuilds clusters for the new view.
        resetMarker();
    }



    @Override
    public boolean onMarkerClick(final Marker marker) {   //click show infoWindow
        marker.showInfoWindow();
        Car car = (Car) marker.getObject();
        getGpsCarInfo(marker,car);
        return true;
    }

    @Override
    public View getInfoWindow(final Marker marker) {
        // Both adapter methods return the same fully custom view built by render.
        View view = getLayoutInflater().inflate(R.layout.custom_info_window,null);
        render(marker,view);
        return view;
    }

    @Override
    public View getInfoContents(final Marker marker) {
        View view = getLayoutInflater().inflate(R.layout.custom_info_window,null);
        render(marker,view);
        return view;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Clicking the window closes it.
        marker.hideInfoWindow();
    }

    /**
     * Fills the window from the marker's title and snippet. Cluster markers are recognised by the
     * title "车辆聚合点" and get no playback button, so the button only appears where the marker's
     * object is expected to be a Car.
     */
    public void render(final Marker marker, View view) {
        String title = marker.getTitle();
        TextView titleUi = ((TextView) view.findViewById(R.id.title));
        Button playbackBtn = (Button) view.findViewById(R.id.playbackBtn);
        if (title != null) {
            titleUi.setText(title);
        } else {
            titleUi.setText("");
        }
        if ("车辆聚合点".equals(title)) {
            playbackBtn.setVisibility(View.GONE);
        } else {
            playbackBtn.setVisibility(View.VISIBLE);
            playbackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Passes the Car currently stored on the marker, i.e. the latest polled state.
                    intent.putExtra("car",(Car)marker.getObject());
                    intent.setClass(CarMonitoringActivity.this, TrackPlaybackActivity.class);
                    startActivity(intent);
                }
            });
        }
        String snippet = marker.getSnippet();
        TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
        if (snippet != null) {
            snippetUi.setText(snippet);
        } else {
            snippetUi.setText("");
        }
    }

    /**
     * Holds the last click request so onActivityResult can cancel it.
     */
    GsonRequest<Car> carInfoGsonRequest = null;

    /**
     * Does nothing when the marker has no Car. The reply updates the snippet only if it has a
     * nonzero busid and the marker is still visible with its window open. The site name is also
     * stored on the base car, so later polls copy it into the snippet.
     */
    private void getGpsCarInfo(final Marker marker, final Car selected) {
        if (selected == null) {
            return;
        }
        carInfoGsonRequest  = new GsonRequest<Car>(GETGPSCARINFO,Car.class,
                new Response.Listener<Car>() {
                    @Override
                    public void onResponse(Car car) {
                        if(car!=null && car.getBusid()!=0 && marker.isVisible() && marker.isInfoWindowShown()){
                            marker.setSnippet("车牌：" + car.getBuslicplate() + "\n速度：" + car.getSpeed() + "km/h\n公司：" + car.getCompanyname() + "\n时间：" + car.getFormtTime() + "\n送料工地：" + car.getPointname());
                            marker.showInfoWindow();
                            for (Car bCar : baseCars) {
                                if (car.getBusid() != bCar.getBusid()) {
                                    continue;
                                }
                                bCar.setPointname(car.getPointname());
                                break;
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The busid is sent as a decimal string.
                params.put("busid",selected.getBusid()+"");
                return params;
            }
        };
        MyApplication.getinstance().addToRequestQueue(carInfoGsonRequest);
    }

    /**
     * Any return from the car list fully resets the screen: pending messages and both requests are
     * cancelled, and the map, marker maps and counters are cleared. The cars are then rebuilt from
     * the new selection.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUESTCARLISTCODE) {
            handler.removeCallbacksAndMessages(null);
            if (carInfoGsonRequest != null) {
                carInfoGsonRequest.cancel();
            }
            if (carGsonRequest != null) {
                carGsonRequest.cancel();
            }
            // clear removes every marker on the map, cluster markers included, so cluMarks only
            // needs clearing, not destroying each marker.
            aMap.clear();
            carMarkers.clear();
            cluMarks.clear();
            runNumTv.setText("(行驶)0");
            stopNumTv.setText("(停车)0");
            offNumTv.setText("(离线)0");
            initBusids();
            // initCars starts a new polling loop; the old loop was stopped above by removing its
            // Runnable and cancelling its request.
            initCars();
        }
    }
}
