/*
 * Plays back a vehicle's recorded GPS track on an AMap map. The user picks a time window of at
 * most about one day. A worker thread downloads the track, and the main thread then moves a car
 * marker point by point while green polylines grow behind it. The download becomes three
 * index-aligned lists: pointList, markerOptionsList, and timeList, which is shifted by one; a long
 * stationary run collapses into a single stop point. Worker results and timer ticks reach the UI
 * as numbered handler messages, and `flag` decides whether the self-rescheduling runnable keeps
 * stepping. Dragging the progress bar rebuilds the drawn track up to the chosen point and leaves
 * playback paused.
 */
package com.velmevex.carsunion.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.RouteSearch.FromAndTo;
import com.amap.api.services.route.WalkRouteResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.BaseActivity;
import com.velmevex.carsunion.bean.CarGps;
import com.velmevex.carsunion.bean.MyMarkerOptions;
import com.velmevex.carsunion.utils.HttpUtil;
import com.velmevex.carsunion.wheel.widget.OnWheelChangedListener;
import com.velmevex.carsunion.wheel.widget.WheelView;
import com.velmevex.carsunion.wheel.widget.adapters.ArrayWheelAdapter;
import com.velmevex.carsunion.wheel.widget.adapters.NumericWheelAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.message.BasicNameValuePair;

/**
 * 轨迹回放
 *
 */
public class PathPlaybackActivity extends BaseActivity implements View.OnClickListener,
        AMap.InfoWindowAdapter, AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener {
	/**
	 * Panel holding the time fields, speed bar and search button. It is shown at start when the
	 * intent names a vehicle, hidden once data has loaded, and toggled by setShow.
	 */
	private LinearLayout path_play_set_layout;
    private InputMethodManager imm;
    private ProgressDialog myDialog;
    
    /**
     * Schedules the playback runnable. Removing its callbacks is how a seek-bar drag cancels the
     * step that is already queued.
     */
    Handler timeHandler = new Handler();
    private SeekBar path_speed_seekbar;
    private SeekBar my_seekbar;
    private TextView car_time_id;
    private TextView car_v_id;
    private TextView progress_text_msg;
    private Button start_play_bt;
    private Button suspend_play_btn;
    private Button path_data_search_btn;
    private EditText path_start_time_edt;
    private EditText path_end_time_edt;
    private int width;
	private int height;
	private UiSettings mUiSettings;
	 /**
	  * Playback positions, filled in getGpsInfo. Entry i here and entry i of markerOptionsList
	  * describe the same step, and both startMoveCar and reStartMoveCar read them by the same
	  * index.
	  */
	 private ArrayList<LatLng> pointList = new ArrayList<LatLng>();
	 /**
	  * Index of the next point startMoveCar will draw. After the last step it equals
	  * pointList.size().
	  */
	 private int currentPointIndex = 0;
	 /**
	  * The moving car marker. It stays null until the first playback step creates it, and it is
	  * destroyed and recreated on each new search and each seek.
	  */
	 private Marker currentMarker = null;
	 private ArrayList<MyMarkerOptions> markerOptionsList = new ArrayList<MyMarkerOptions>();
	 /**
	  * Segments drawn during playback. In startMoveCar, currentLineIndex selects the segment being
	  * extended. A new segment is appended after a gap of more than 800 m or when the current one
	  * grows past its point limit.
	  */
	 private ArrayList<Polyline> polylinies = new ArrayList<Polyline>();
	 private int currentLineIndex = 0;
	 /**
	  * While true, each runnable tick posts the next step. Setting it false therefore pauses after
	  * the tick that is already queued, without cancelling it.
	  */
	 private boolean flag = true;
	 private float[] jumpPoint = new float[0];
	 /**
	  * Indexed by currentLineIndex % 3. onCreate sets all three entries to green.
	  */
	 private int [] jumpLineColor = new int[0];
	 /**
	  * Reset to 0 on every load and applied to each polyline rebuilt by reStartMoveCar.
	  */
	 private float ZIndex = 0f;
	 /**
	  * Holds the plate extra exactly as received. currentBusPlate holds the same text with its
	  * prefix removed, and that copy is the one used in marker titles.
	  */
	 private String carplate = "";
	 private String deviceId = "";
	 
	 private RouteSearch routeSearch;
	 
	 /**
	  * Last read position of the speed bar. It starts at 65 and is read again on each search.
	  */
	 private int speedInit = 65;
	 /**
	  * Delay in milliseconds between playback steps, computed in onClick. oldSpeed_105 keeps the
	  * previous value so that getGpsInfo can wait out a step scheduled under the old speed.
	  */
	 private long speed_105 = 0;
	 private long oldSpeed_105 = 0;
	 
	 /**
	  * Receives busId, start and end as POST form parameters. getGpsInfo treats the reply as
	  * Base64 text of gzipped JSON.
	  */
	 private static String GETLASTMESSAGE_URL = "http://203.0.113.10:8030/wcaruniongps/gpsmongocs/getData";
	 /**
	  * Inflated once in init. render refills them with the tapped marker's title and snippet each
	  * time an info window is shown.
	  */
	 private View mWindow;
	 private View mContents;
	 private AMap aMap;
	 /**
	  * Shared pattern for the time fields, marker snippets and timeList labels. onClick also uses
	  * it to parse the two fields back into milliseconds.
	  */
	 @SuppressLint("SimpleDateFormat") 
	 private SimpleDateFormat format = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
	 /**
	  * One playback tick. startMoveCar posts this runnable again while points remain, so the chain
	  * continues until the end or until flag is false. Each tick resets the bar's max to
	  * pointList.size(). Since timeList has one more entry than pointList, every progress value
	  * from 0 to size indexes a label.
	  */
	 private Runnable runnable = new Runnable() {
	     @Override
	     public void run() {
	         if (flag) {
	             handler.sendEmptyMessage(2);
	             my_seekbar.setMax(pointList.size());
	             progress_text_msg.setVisibility(View.VISIBLE);
	         }
	     }
	 };
	/**
	 * Created on the main thread, so handleMessage runs there. The worker thread and the seek
	 * listener both reach the UI through it. Codes: 1 data loaded; 2 next step; 6 and 7 show and
	 * hide a vehicle-info dialog; 8 loading dialog plus map clear; 9 nothing to replay; 10 no
	 * vehicle; 11 window too long; 12 end not after start; 102 rebuild after a seek.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				path_play_set_layout.setVisibility(View.GONE);
				myDialog.dismiss();
				// The panel and dialog are closed even when nothing came back. Drawing starts only
				// with points, because startDrawableLine reads pointList.get(0) unguarded.
				if (pointList.size() == 0) {
					Toast.makeText(getApplicationContext(), "暂无轨迹数据!",
							Toast.LENGTH_SHORT).show();
				} else {
					my_seekbar.setEnabled(true);
					startDrawableLine();
				}
				break;
			case 2:
				// An exception in a step is printed and swallowed. Because startMoveCar reposts
				// the runnable only at its end, a failing step also stops the playback chain.
				try {
					if (pointList.size() != 0) {
						startMoveCar();
						my_seekbar.setProgress(currentPointIndex);
						my_seekbar.setEnabled(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 6:
				myDialog.setMessage("正在获取车辆信息...");
				myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				myDialog.show();
				break;
			case 7:
				myDialog.dismiss();
				break;
			case 8:
				myDialog.setMessage("正在获取GPS数据...");
				myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				myDialog.show();
				aMap.clear();
				break;
			case 10:
				Toast.makeText(getApplicationContext(), "请在列表中选择设备!",
						Toast.LENGTH_SHORT).show();
				break;
			case 11:
				Toast.makeText(getApplicationContext(), "回放时间段不能超过一天!",
						Toast.LENGTH_SHORT).show();
				break;
			case 12:
				Toast.makeText(getApplicationContext(), "开始结束时间设置无效!",
						Toast.LENGTH_SHORT).show();
				break;
			case 9:
				my_seekbar.setProgress(0);
				my_seekbar.setEnabled(false);
				Toast.makeText(getApplicationContext(), "暂无轨迹数据!",
						Toast.LENGTH_SHORT).show();
				break;
			// After the rebuild, currentPointIndex equals the seek position. That position is at
			// most pointList.size(), so it is a valid timeList index.
			case 102:
				reStartMoveCar();
				progress_text_msg.setVisibility(View.VISIBLE);
			    progress_text_msg.setText(timeList.get(currentPointIndex));
				break;
			}
		}
	};
	/**
	 * Holds the single running-car bitmap added in onCreate, passed as the car marker's icon list.
	 */
	private ArrayList<BitmapDescriptor> runicons = new ArrayList<BitmapDescriptor>();
	/**
	 * Stays "-1" unless the intent supplies busId. It is copied into deviceId on each search.
	 */
	private String myBusId = "-1";
	private String currentBusPlate;
	
	/**
	 * Progress-bar labels. getGpsInfo adds an extra leading entry for the first accepted record,
	 * so a finished load leaves one more label than there are points.
	 */
	private ArrayList<String> timeList = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_path_playback_activity_amap);
		// Used by live playback for every gap. reStartMoveCar creates its own instance per gap
		// instead.
		routeSearch = new RouteSearch(PathPlaybackActivity.this);
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
        
        jumpPoint = new float[3];
        jumpPoint[0] = 120;
        jumpPoint[1] = 240;
        jumpPoint[2] = 30;
        
        jumpLineColor = new int[3];
        jumpLineColor[0] = Color.GREEN;
        jumpLineColor[1] = Color.GREEN;
        jumpLineColor[2] = Color.GREEN;
        
        runicons.add(BitmapDescriptorFactory
				.fromBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.mark_car_runing)));

		init();
		findView();
		
		// Both extras must be present. Otherwise myBusId stays "-1" and the panel keeps its layout
		// visibility.
		Intent intent = getIntent();
		String busId = intent.getStringExtra("busId");
		String busPalte = intent.getStringExtra("busPlate");
		if(busId !=null && busPalte != null){
			 carplate = busPalte;
			 deviceId = busId;
			 myBusId = deviceId;
			 // Marker titles add this same prefix back, so currentBusPlate keeps only the bare
			 // plate.
			 if(busPalte != null && busPalte.contains("牌号：")){
				 busPalte = busPalte.replace("牌号：", "");
			 }
			 currentBusPlate = busPalte;
			 path_play_set_layout.setVisibility(View.VISIBLE);
		 }
		
		// Defaults the window to the last two hours: end is now and start is now minus 7,200,000
		// ms.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		path_end_time_edt.setText(dateFormat.format(new Date()));
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis()-2*60*60*1000);
		path_start_time_edt.setText(dateFormat.format(cal.getTime()));
		// At 65 the step delay later becomes (110 - 65) * 4 = 180 ms.
		path_speed_seekbar.setProgress(speedInit);
		
	}
	/**
	 * Runs once from onCreate, so the map is looked up and configured a single time. The two
	 * inflated info-window views are reused for every marker.
	 */
	private void init() {

		mWindow = getLayoutInflater().inflate(R.layout.custom_info_window_x, null);
		mContents = getLayoutInflater().inflate(R.layout.custom_info_contents, null);
 
        if (aMap == null) {
        	aMap = ((SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.my_map)).getMap();
            setUpMap();
        }
        
	}

	/**
	 * Turns off tilt, rotate, zoom buttons and compass but keeps the scale bar. It also registers
	 * this activity as the marker-click, info-window-click and info-window adapter.
	 */
	private void setUpMap() {
		mUiSettings = aMap.getUiSettings();
		mUiSettings.setTiltGesturesEnabled(false);
		mUiSettings.setRotateGesturesEnabled(false);
		mUiSettings.setZoomControlsEnabled(false);
		mUiSettings.setScaleControlsEnabled(true);
		mUiSettings.setCompassEnabled(false);
		
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		
	}	
	
	private void findView() {
		start_play_bt = (Button) findViewById(R.id.start_play_bt);
		suspend_play_btn = (Button) findViewById(R.id.suspend_play_btn);
		// Stays disabled until startDrawableLine enables it for the loaded track.
		suspend_play_btn.setEnabled(false);
		start_play_bt.setOnClickListener(this);
		suspend_play_btn.setOnClickListener(this);
		myDialog = new ProgressDialog(this);
		myDialog.setCanceledOnTouchOutside(false);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        car_v_id = (TextView)findViewById(R.id.car_v_id);
        car_time_id = (TextView)findViewById(R.id.car_time_id);
        
        my_seekbar = (SeekBar)findViewById(R.id.my_seekbar_id);
        // The runnable replaces this max with pointList.size() on each tick.
        my_seekbar.setMax(500);
        my_seekbar.setEnabled(false);
        
        my_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {  
        	  
            @Override  
            public void onStopTrackingTouch(SeekBar seekBar) {  
            	System.out.println("seekBar.onStopTrackingTouch:"+seekBar.getProgress());
            	// Blocks the UI thread for one step interval before requesting the rebuild. The
            	// bar then stays disabled until reStartMoveCar enables it again.
            	try {
					Thread.sleep(speed_105);
					handler.sendEmptyMessage(102);
					my_seekbar.setEnabled(false);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            }  
               
            @Override  
            public void onStartTrackingTouch(SeekBar seekBar) {  
            	// Clearing flag and removing the queued runnable together guarantee no step runs
            	// while the user drags.
            	flag=false;
            	suspend_play_btn.setEnabled(false);
            	suspend_play_btn.setBackgroundResource(R.drawable.btn_play_normal);
            	timeHandler.removeCallbacks(runnable);
               System.out.println("seekBar.onStartTrackingTouch:"+seekBar.getProgress());  
            }  
               
            @Override  
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {  
            	// Progress k shows timeList entry k. With no data the label is hidden instead.
            	if(timeList.size()==0){
            		 progress_text_msg.setVisibility(View.GONE);
            	}else{
            		   progress_text_msg.setText(timeList.get(progress));
            	}
            }  
        });  
        
        path_play_set_layout = (LinearLayout)findViewById(R.id.path_play_set_layout);
		path_start_time_edt = (EditText)findViewById(R.id.path_start_time_edt);
		// Returning true consumes every touch, so the field is edited only through the picker,
		// which opens on ACTION_DOWN.
		path_start_time_edt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent e) {
				if(e.getAction() == MotionEvent.ACTION_DOWN){
					showDateTimeDialog(path_start_time_edt, e);
				}
				return true;
			}
		});

		path_end_time_edt= (EditText)findViewById(R.id.path_end_time_edt);
		path_end_time_edt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent e) {
				if(e.getAction() == MotionEvent.ACTION_DOWN){
					showDateTimeDialog(path_end_time_edt, e);
				}
				return true;
			}
		});
		
		path_speed_seekbar = (SeekBar)findViewById(R.id.path_speed_seekbar);
		path_data_search_btn = (Button) findViewById(R.id.path_data_search_btn);
		path_data_search_btn.setOnClickListener(this);
		progress_text_msg =(TextView) findViewById(R.id.progress_text_msg);
	}
	 
	 /**
	  * Toggles the settings panel according to whether it is currently shown.
	  */
	 public void setShow(View v) {
		 if(path_play_set_layout.isShown()){
			 path_play_set_layout.setVisibility(View.GONE);
		 }else{
			 path_play_set_layout.setVisibility(View.VISIBLE);
		 }
	 }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Pausing only clears flag, so the queued tick does nothing. Resuming sends message 2
		// straight away, so the next step runs at once from currentPointIndex.
		case R.id.suspend_play_btn:
			if (flag) {
				flag = false;
				suspend_play_btn.setBackgroundResource(R.drawable.btn_play_normal);
			} else {
				flag = true;
				suspend_play_btn.setBackgroundResource(R.drawable.btn_pause_normal);
				handler.sendEmptyMessage(2);
			}
			break;
		case R.id.path_data_search_btn:
			my_seekbar.setProgress(0);
			my_seekbar.setEnabled(false);
			try {
				String start = path_start_time_edt.getText().toString();
				String end = path_end_time_edt.getText().toString();
				SimpleDateFormat myDateFormat = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				long start_l = 0;
				long end_l = 0;
				try {
					start_l = ((format.parse(start)).getTime());
					end_l = ((format.parse(end)).getTime());
					
					long end_stat = end_l-start_l;
					// Allows up to one day plus one minute: 86,400,000 + 60,000 = 86,460,000 ms. A
					// window from 00:00:00 to 00:01:00 the next day passes; one ending at 00:01:01
					// gets message 11.
					if(end_stat>24*60*60*1000+60*1000){
						handler.sendEmptyMessage(11);
						return;
					}
					
					// An end equal to or before the start gets message 12.
					if(end_stat<=0){
						handler.sendEmptyMessage(12);
						return;
					}
					
				} catch (ParseException e) {
					// If either field fails to parse, both checks are skipped and that bound keeps
					// its initial 0.
					e.printStackTrace();
				}
				// Re-sends the bounds in compact form. For example, a parsed time of 09:05:00 ends
				// in "090500".
				final String startStr = myDateFormat.format(new Date(start_l));
				final String endStr = myDateFormat.format(new Date(end_l));
				deviceId = myBusId;
				// Only "0" and the empty string are rejected, with message 10.
				if ("0".equals(deviceId) || "".equals(deviceId)) {
					handler.sendEmptyMessage(10);
				} else {
					handler.sendEmptyMessage(8);
					// The speed is fixed for the whole playback of this search. Moving the bar
					// later has no effect until the next search.
					speedInit = path_speed_seekbar.getProgress();
					oldSpeed_105=speed_105;
					speed_105 = (110-speedInit)*4;
					// The network call runs off the UI thread. Its result comes back as message 1
					// from getGpsInfo's finally block.
					new Thread(new Runnable() {

						@Override
						public void run() {
							getGpsInfo(deviceId, startStr, endStr);
						}
					}).start();
					suspend_play_btn.setBackgroundResource(R.drawable.btn_pause_normal);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			break;
		}
	}
	
	/**
	 * 地图放大一级显示
	 */
	public void zoomInMap(View v){
		// The factory instance is used only to reach its methods. Zoom rises one level around the
		// current centre, animated over 250 ms.
		CameraUpdateFactory cf = new CameraUpdateFactory();
		CameraUpdate cameraUpdate = cf.newLatLngZoom(aMap.getCameraPosition().target, aMap.getCameraPosition().zoom + 1);
		aMap.animateCamera(cameraUpdate, 250, null);
	}
	
	/**
	 * 地图缩小一级显示
	 */
	public void zoomOutMap(View v){
		// Same as zoomInMap, but one level out.
		CameraUpdateFactory cf = new CameraUpdateFactory();
		CameraUpdate cameraUpdate = cf.newLatLngZoom(aMap.getCameraPosition().target, aMap.getCameraPosition().zoom - 1);
		aMap.animateCamera(cameraUpdate, 250, null);
	}

/**
 * Runs on the worker thread started from onClick. It resets all playback state, posts the query,
 * and decodes Base64, then gzip, then a JSON list of CarGps. From that list it builds the three
 * playback lists. The finally block always sends message 1, so the dialog closes even after a
 * network or parse failure.
 */
private void getGpsInfo(String deviceId, String start, String end) {
		
		try {
			// Waits 50 ms longer than the delay of any step posted under the previous speed before
			// the shared lists are cleared.
			Thread.sleep(oldSpeed_105+50);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		// Clearing the lists and zeroing both indexes means a new search always plays from point 0
		// with no leftover segments.
		this.pointList.clear();
		timeList.clear();
		this.markerOptionsList.clear();
		this.polylinies.clear();
		this.currentLineIndex = 0;
		this.currentPointIndex = 0;
		this.ZIndex = 0f;
		// aMap.clear() also removes the start, end and stop markers. The car marker is nulled so
		// that startMoveCar creates a fresh one.
		aMap.clear();
		
		if(this.currentMarker != null){
			this.currentMarker.destroy();
			this.currentMarker = null;
		}
		
		try {
			System.out.println("开始查询轨迹数据....");
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("busId", deviceId));
			params.add(new BasicNameValuePair("start", start));
			params.add(new BasicNameValuePair("end", end));
			Log.i("getGpsData", "params:" + params);
			String result = HttpUtil.postRequest(GETLASTMESSAGE_URL, params);
			Log.i("getGpsData", "result:" + result);

			// The gzip stream is read in 256-byte chunks until read returns -1.
			// ByteArrayOutputStream.toString() then converts the bytes using the platform default
			// charset.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ByteArrayInputStream in = new ByteArrayInputStream(Base64.decode(
					result, Base64.DEFAULT));
			GZIPInputStream gunzip = new GZIPInputStream(in);
			byte[] buffer = new byte[256];
			int n;
			while ((n = gunzip.read(buffer)) >= 0) {
				out.write(buffer, 0, n);
			}
			String gpsInfo = out.toString();
			Gson gson = new Gson();
			List<CarGps> carGpsList = gson.fromJson(gpsInfo,
					new TypeToken<List<CarGps>>() {
					}.getType());
			System.out.println("获取到的数据长度："+carGpsList.size()+"deviceId:"+deviceId);
			CarGps oldGpsDetail = null;
			int count = 0;
			String startTime ="";
			String endTime ="";
			float oldRotate = 0;
			for (CarGps carGps : carGpsList) {
				// Records with F equal to 0 are skipped entirely. They do not change count,
				// oldGpsDetail, endTime or oldRotate.
				if(carGps.getF() !=0){
					// T is in seconds, hence the factor of 1000. P is shown divided by 10; for
					// example, P = 625 displays as 62.5 km/h.
					String time = format.format(new Date(carGps.getT() * 1000l));
					MyMarkerOptions myMarkerOptions = new MyMarkerOptions();
					myMarkerOptions.setTitle("牌号：" + currentBusPlate);
					myMarkerOptions.setSnippet("速度：" + carGps.getP() / 10.0 + "km/h;\n" + "时间：" + time);
					myMarkerOptions.setPosition(carGps.getLatLng());
					float rotate = Float.valueOf(carGps.getA()).floatValue();
					myMarkerOptions.setRotate(rotate);
					// Metres from the previous accepted record. The first accepted record gets no
					// distance set here.
					if(oldGpsDetail != null){
						myMarkerOptions.setDistance(AMapUtils.calculateLineDistance(oldGpsDetail.getLatLng(), carGps.getLatLng()));
					}
					
					// Seeds timeList with the first accepted time. This entry is the source of its
					// one-entry lead over pointList.
					if(timeList.size()==0){
						timeList.add(time);
					}
					
					// A record counts as stationary when its speed is 0 and it moved less than 500
					// m. Only the first record of a run becomes a point; the rest are only
					// counted.
					if(carGps.getP() == 0 && myMarkerOptions.getDistance() < 500){
						
						if(count == 0){
							startTime = time;
							pointList.add(carGps.getLatLng());
							markerOptionsList.add(myMarkerOptions);
							timeList.add(time);
						}
						
						count ++;
					}else {
						
						// A stationary run of more than 12 records gets a stop point at its last
						// position. The stop's snippet spans startTime to endTime, which is the
						// time of the last stationary record. For example, 13 stationary records
						// followed by a moving one insert a stop, while 12 do not.
						if(count>12){
							pointList.add(oldGpsDetail.getLatLng());
							MyMarkerOptions stopMarkerOptions = new MyMarkerOptions();
							stopMarkerOptions.setTitle("停车点");
							stopMarkerOptions.setPosition(oldGpsDetail.getLatLng());
							stopMarkerOptions.setSnippet("开始：" + startTime + "\n" + "结束：" + endTime);
							stopMarkerOptions.setIsStopedPoint(true);
							stopMarkerOptions.setRotate(oldRotate);
							stopMarkerOptions.setDistance(AMapUtils.calculateLineDistance(markerOptionsList.get(markerOptionsList.size() - 1).getPosition(), oldGpsDetail.getLatLng()));
							markerOptionsList.add(stopMarkerOptions);
							timeList.add(time);
						}
						
						// Every non-stationary record becomes a point and ends any stationary run.
						pointList.add(carGps.getLatLng());
						timeList.add(time);
						markerOptionsList.add(myMarkerOptions);
						count = 0;
					}
					
					// Carries this record forward for the next record's distance, the stop time
					// span and the stop heading.
					oldGpsDetail = carGps;
					endTime = time;
					oldRotate = rotate;
				}
				
			}
			
			// True only when every record took the stationary branch, so count was never reset and
			// none were skipped. Another point is then added at the first record, labelled with
			// the first-to-last time span.
			if(count==carGpsList.size()&&carGpsList.size()!=0){
				CarGps carGps_start = carGpsList.get(0);
				CarGps carGps_end = carGpsList.get(carGpsList.size()-1);
				
				MyMarkerOptions myMarkerOptions = new MyMarkerOptions();
				myMarkerOptions.setSnippet("速度：" + carGps_start.getP() / 10.0
						+ "km/h;\n" + "时间：" + format.format(new Date(carGps_start.getT() * 1000l))+"至"+format.format(new Date(carGps_end.getT() * 1000l)));
				myMarkerOptions.setPosition(carGps_start.getLatLng());
				myMarkerOptions.setRotate(Float.valueOf(carGps_start.getA()).floatValue());
				pointList.add(carGps_start.getLatLng());
				timeList.add(format.format(new Date(carGps_start.getT() * 1000l))+"至"+format.format(new Date(carGps_end.getT() * 1000l)));
				markerOptionsList.add(myMarkerOptions);
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			// Always signals completion, whether the list was filled, left empty or partly filled
			// by an exception.
			handler.sendEmptyMessage(1);
		}
	}
	/**
	 * 开始绘制轨迹
	 */
	private void startDrawableLine() {
		// Called only from message 1 with at least one point. The first segment holds point 0
		// twice, so startMoveCar can append to it. The method enables pause, sets flag, adds start
		// and end markers and then queues the first tick at once.
		suspend_play_btn.setEnabled(true);
		flag = true;
		PolylineOptions polylineOptions = new PolylineOptions();
		polylineOptions.add(pointList.get(0), pointList.get(0));
		Polyline polyline = aMap.addPolyline(polylineOptions);
		polyline.setColor(Color.GREEN);
		polyline.setWidth(10);
		polylinies.add(polyline);
		
		if(pointList.size() > 0){ 
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pointList.get(0), 15));
			
			aMap.addMarker(new MarkerOptions()
		                .title("起点")
		                .snippet(markerOptionsList.get(0).getSnippet())
		                .position(pointList.get(0))
		                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
		                		getResources(), R.drawable.nav_route_result_start_point)))
		                		.anchor(0.5f, 1f));
			
			// The end marker's snippet uses pointList's last index in markerOptionsList, which
			// relies on the two lists being index-aligned.
			aMap.addMarker(new MarkerOptions()
	                .position(pointList.get(pointList.size()-1))
	                .title("终点")
	                .snippet(markerOptionsList.get(pointList.size()-1).getSnippet())
	                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
	                		getResources(), R.drawable.nav_route_result_end_point)))
	                		.anchor(0.5f, 1f));
			
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pointList.get(0), 15), 100, null);
		}
		
		timeHandler.post(runnable);
	}

	/**
	 * 开始移动车辆
	 */
	private void startMoveCar() {
		// Draws one playback step at currentPointIndex. It moves the car marker, extends or starts
		// a segment, advances the index, and reposts the runnable with speed_105 while points
		// remain.
		LatLng latLng = pointList.get(currentPointIndex);
		MyMarkerOptions carPositon = markerOptionsList.get(currentPointIndex);
		// The marker is rotated to 360 minus the heading; for example, a heading of 90 gives 270.
		if (this.currentMarker != null) {
			boolean isShow = this.currentMarker.isInfoWindowShown();
			this.currentMarker.setPosition(latLng);
			this.currentMarker.setTitle(carPositon.getTitle());
			this.currentMarker.setSnippet(carPositon.getSnippet());
			this.currentMarker.setRotateAngle(360f - carPositon.getRotate());
			this.currentMarker.setIcons(runicons);
			// While the info window is open, the bottom labels are blanked; otherwise they show
			// the step's snippet and title.
			if(isShow){
				car_time_id.setText("");
				car_v_id.setText("");
			}else{
				car_time_id.setText(carPositon.getSnippet());
				car_v_id.setText(carPositon.getTitle());
			}
			// Passing a stop point leaves a permanent stop marker on the map.
			if(carPositon.getIsStopedPoint()){
				aMap.addMarker(new MarkerOptions()
				.position(latLng)
				.anchor(0.5f, 1.0f)
				.title("停车点")
				.snippet(carPositon.getSnippet())
				.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.nav_route_result_stop_point))));
			}
			
			Point p = aMap.getProjection().toScreenLocation(latLng);
			// Re-centres at the current zoom when the car is within 30 px of the left or right
			// edge, 50 px of the top, or 250 px of the bottom.
			if(p.x < 30 || p.x > width - 30 || p.y < 50 || p.y > height - 250){
				CameraUpdateFactory cf = new CameraUpdateFactory();
				CameraUpdate cameraUpdate = cf.newLatLngZoom(this.currentMarker.getPosition(), aMap.getCameraPosition().zoom);
				aMap.animateCamera(cameraUpdate, 50, null);
			}
		} else {
			// The first call only creates the marker at point 0. The rest of the step still runs,
			// appending point 0 to the first segment and advancing the index to 1.
			this.currentMarker = aMap.addMarker(new MarkerOptions()
			.title("出发点")
            .snippet(markerOptionsList.get(0).getSnippet())
            .position(pointList.get(0))
			.icons(runicons)
			.anchor(0.5f, 0.5f));
		}
		
		final List<LatLng> newList = polylinies.get(currentLineIndex).getPoints();
		// For a gap over 800 m, driving routes are requested in both directions instead of drawing
		// a straight segment. This reads the previous entry, so it expects currentPointIndex of at
		// least 1.
		if (carPositon.getDistance() > 800f)  {
			
			MyMarkerOptions oldPosition = markerOptionsList.get(currentPointIndex-1);
			LatLng startLatLng = oldPosition.getPosition();
			
			FromAndTo fromAndTo = new FromAndTo(new LatLonPoint(startLatLng.latitude, startLatLng.longitude), 
					new LatLonPoint(latLng.latitude, latLng.longitude));
			FromAndTo fromAndTo_2 = new FromAndTo(new LatLonPoint(latLng.latitude, latLng.longitude), 
					new LatLonPoint(startLatLng.latitude, startLatLng.longitude));
			RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, "");				
			RouteSearch.DriveRouteQuery query_2 = new RouteSearch.DriveRouteQuery(fromAndTo_2, 0, null, null, "");
			
			// Each direction's callback stores its path here. Drawing happens only in whichever
			// callback finds both paths present.
			final HashMap<String,DrivePath> drivePathMap = new HashMap<String,DrivePath>();
			// Set on the shared routeSearch field, so this listener replaces the one set for any
			// earlier gap.
			routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
				@Override
				public void onBusRouteSearched(BusRouteResult arg0, int arg1) {
		
				}
		
				@Override
				public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
					if (rCode == 0) {
						if (result != null && result.getPaths() != null
								&& result.getPaths().size() > 0) {
							DrivePath drivePath = result.getPaths().get(0);
							
							// The direction is told apart by comparing the result's start with
							// this gap's from point.
							if (result.getStartPos().equals(fromAndTo.getFrom())) {
								drivePathMap.put("start_end", drivePath);
							}else{
								drivePathMap.put("end_start", drivePath);
							}
							
							DrivePath start_end_path = drivePathMap.get("start_end");
							DrivePath end_start_path = drivePathMap.get("end_start");
							
							if(start_end_path != null && end_start_path != null){
								
								Log.i("距离比较：", "start_end_path:" + start_end_path.getDistance() + ";end_start_path:" + end_start_path.getDistance());
								// The shorter route wins; on a tie, start_end is used.
								if(start_end_path.getDistance() > end_start_path.getDistance()){
									drivePath = end_start_path;
								}else{
									drivePath = start_end_path;
								}
								
								// A route more than twice the straight distance is replaced by a
								// straight line. For a 1,000 m gap, a 2,500 m route draws a
								// straight line, while an 1,800 m route draws its steps.
								if (drivePath.getDistance() > carPositon.getDistance() * 2) {
									Log.i("直接连线", "距离：" + carPositon.getDistance() + ";导航：" + drivePath.getDistance());
									PolylineOptions polylineOptions = new PolylineOptions();
									polylineOptions.add(new LatLng(result.getStartPos().getLatitude(), result  
											.getStartPos().getLongitude()));
									polylineOptions.add(new LatLng(result.getTargetPos().getLatitude(), result  
											.getTargetPos().getLongitude()));
									Polyline polyline = aMap.addPolyline(polylineOptions);
									polyline.setColor(Color.GREEN);
									polyline.setWidth(10);
								} else {
									Log.i("绘制导航", "距离：" + carPositon.getDistance());
									// Each step becomes its own green polyline. These lines are
									// not added to polylinies, so only aMap.clear() removes them.
									List<DriveStep> driveSteps = drivePath.getSteps();
									for (DriveStep step : driveSteps) {
										List<LatLonPoint> points = step.getPolyline();
										PolylineOptions polylineOptions = new PolylineOptions();
										for (LatLonPoint latLonPoint : points) {
											polylineOptions.add(new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude()));
										}
										Polyline polyline = aMap.addPolyline(polylineOptions);
										Log.i("绘制导航:", "线路点数：" + points.size());
										polyline.setColor(Color.GREEN);
										polyline.setWidth(10);
									}
								}
							
							}
						} 
					} 
				}
				
				@Override
				public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {
					
				}
			});

			routeSearch.calculateDriveRouteAsyn(query);
			routeSearch.calculateDriveRouteAsyn(query_2);
			
			
			// A new segment starts at the current point. The gap between it and the old segment is
			// covered only by the route lines drawn later.
			PolylineOptions polylineOptions = new PolylineOptions();
			polylineOptions.add(latLng, latLng);
			Polyline polyline = aMap.addPolyline(polylineOptions);
			polyline.setColor(Color.GREEN);
			polyline.setWidth(10);
			polylinies.add(polyline);
			currentLineIndex++;
		} else {
			
			// Past 50 points, a new segment starts from the old segment's last point, so the drawn
			// track shows no break.
			if (newList.size() >50) {
				PolylineOptions polylineOptions = new PolylineOptions();
				polylineOptions.add(newList.get(newList.size() - 1), latLng);
				Polyline polyline = aMap.addPolyline(polylineOptions);
				polyline.setColor(jumpLineColor[currentLineIndex%3]);
				polyline.setWidth(10);
				polylinies.add(polyline);
				currentLineIndex++;
			} else {
				// Appends the point and writes the list back, so the polyline redraws with it.
				newList.add(latLng);
				polylinies.get(currentLineIndex).setPoints(newList);
			}
		}
		currentPointIndex++;

		// After the last point, the pause button is disabled and the labels are cleared. flag is
		// left as it was.
		if (currentPointIndex < pointList.size()) {
			timeHandler.postDelayed(runnable, speed_105);
		} else { 
			suspend_play_btn.setEnabled(false);
			
		    car_time_id.setText("");
		    car_v_id.setText("");
		    progress_text_msg.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Rebuilds the track for the first processIndex points without animating. It follows
	 * startMoveCar's rules, except that segments split at 60 points, and draws every collected
	 * segment at the end. It leaves playback paused at the seek position.
	 */
	private synchronized void reStartMoveCar() {
		List<List<LatLng>> polylinieLatLngs = new ArrayList<List<LatLng>>();
		
		// Progress k replays points 0 to k-1. For example, k = 3 places the car on point 2, and
		// resuming draws point 3 next.
		int processIndex = my_seekbar.getProgress(); 
		System.out.println("reStartMoveCar。。。。。");
		if (pointList.size() == 0) {
			handler.sendEmptyMessage(9);
			return;
		}
		
		// Old segments, the car marker and every other map overlay are removed before rebuilding.
		for(int i=0; i < polylinies.size(); i++){ 
			polylinies.get(i).remove();
		}
		
		this.currentMarker.destroy();
		this.currentMarker = null;
		
		aMap.clear();
		
		this.currentPointIndex = 0;
		this.currentLineIndex = 0;
		
		// Seeds the first segment with point 0 twice, matching startDrawableLine.
		List<LatLng> latLngs_1 = new ArrayList<LatLng>();
		latLngs_1.add(pointList.get(0));
		latLngs_1.add(pointList.get(0));
		polylinieLatLngs.add(latLngs_1);
		
		if(pointList.size() > 0){ 
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pointList.get(0), 15));
			
			aMap.addMarker(new MarkerOptions()
		                .title("起点")
		                .snippet(markerOptionsList.get(0).getSnippet())
		                .position(pointList.get(0))
		                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
		                		getResources(), R.drawable.nav_route_result_start_point)))
		                		.anchor(0.5f, 1f));
			
			aMap.addMarker(new MarkerOptions()
	                .position(pointList.get(pointList.size()-1))
	                .title("终点")
	                .snippet(markerOptionsList.get(pointList.size()-1).getSnippet())
	                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
	                		getResources(), R.drawable.nav_route_result_end_point)))
	                		.anchor(0.5f, 1f));
			
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pointList.get(0), 15), 100, null);
		}
		
		for(int i=0; i<processIndex; i++){
		
			LatLng latLng = pointList.get(currentPointIndex);
			MyMarkerOptions carPositon = markerOptionsList.get(currentPointIndex);
			
			if(carPositon.getIsStopedPoint()){
				aMap.addMarker(new MarkerOptions()
				.position(latLng)
				.anchor(0.5f, 1.0f)
				.title("停车点")
				.snippet(carPositon.getSnippet())
				.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.nav_route_result_stop_point))));
			}

			// This list is held inside polylinieLatLngs, so appending to it updates the stored
			// segment directly.
			final List<LatLng> newList = polylinieLatLngs.get(currentLineIndex);
			
			// The new segment starts at the gap's end point before the routes are requested.
			// currentLineIndex then points at it.
			if(carPositon.getDistance() > 800){ 
				
				List<LatLng> latLngs = new ArrayList<LatLng>();
				latLngs.add(latLng);
				latLngs.add(latLng);
				polylinieLatLngs.add(latLngs);
				
				MyMarkerOptions oldPosition = markerOptionsList.get(currentPointIndex-1);
				LatLng startLatLng = oldPosition.getPosition();
				
				FromAndTo fromAndTo = new FromAndTo(new LatLonPoint(startLatLng.latitude, startLatLng.longitude), 
						new LatLonPoint(latLng.latitude, latLng.longitude));
				FromAndTo fromAndTo_2 = new FromAndTo(new LatLonPoint(latLng.latitude, latLng.longitude), 
						new LatLonPoint(startLatLng.latitude, startLatLng.longitude));
				RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, "");				
				RouteSearch.DriveRouteQuery query_2 = new RouteSearch.DriveRouteQuery(fromAndTo_2, 0, null, null, "");
				
				final HashMap<String,DrivePath> drivePathMap = new HashMap<String,DrivePath>();
				// 每段缺口各用一个查询对象，两次查询的结果都回到本段的监听
				RouteSearch routeSearch = new RouteSearch(PathPlaybackActivity.this);
				routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
					@Override
					public void onBusRouteSearched(BusRouteResult arg0, int arg1) {
			
					}
			
					@Override
					public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
						if (rCode == 0) {
							if (result != null && result.getPaths() != null
									&& result.getPaths().size() > 0) {
								DrivePath drivePath = result.getPaths().get(0);
								
								if (result.getStartPos().equals(fromAndTo.getFrom())) {
									drivePathMap.put("start_end", drivePath);
								}else{
									drivePathMap.put("end_start", drivePath);
								}
								
								DrivePath start_end_path = drivePathMap.get("start_end");
								DrivePath end_start_path = drivePathMap.get("end_start");
								
								if(start_end_path != null && end_start_path != null){
									
									Log.i("距离比较：", "start_end_path:" + start_end_path.getDistance() + ";end_start_path:" + end_start_path.getDistance());
									if(start_end_path.getDistance() > end_start_path.getDistance()){
										drivePath = end_start_path;
									}else{
										drivePath = start_end_path;
									}
									
									if (drivePath.getDistance() > carPositon.getDistance() * 2) {
										Log.i("直接连线", "距离：" + carPositon.getDistance() + ";导航：" + drivePath.getDistance());
										PolylineOptions polylineOptions = new PolylineOptions();
										polylineOptions.add(new LatLng(result.getStartPos().getLatitude(), result  
												.getStartPos().getLongitude()));
										polylineOptions.add(new LatLng(result.getTargetPos().getLatitude(), result  
												.getTargetPos().getLongitude()));
										Polyline polyline = aMap.addPolyline(polylineOptions);
										polyline.setColor(Color.GREEN);
										polyline.setWidth(10);
									} else {
										Log.i("绘制导航", "距离：" + carPositon.getDistance());
										List<DriveStep> driveSteps = drivePath.getSteps();
										for (DriveStep step : driveSteps) {
											List<LatLonPoint> points = step.getPolyline();
											PolylineOptions polylineOptions = new PolylineOptions();
											for (LatLonPoint latLonPoint : points) {
												polylineOptions.add(new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude()));
											}
											Polyline polyline = aMap.addPolyline(polylineOptions);
											Log.i("绘制导航:", "线路点数：" + points.size());
											polyline.setColor(Color.GREEN);
											polyline.setWidth(10);
										}
									}
								
								}
							} 
						} 
					}
					
					@Override
					public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {
						
					}
				});
				
				routeSearch.calculateDriveRouteAsyn(query);
				routeSearch.calculateDriveRouteAsyn(query_2);
				
				// Moves to the segment just added.
				currentLineIndex++;
				
			} else {

				// Splits at 60 points here, while live playback splits at 50.
				if (newList.size() >60) {
					
					List<LatLng> latLngs = new ArrayList<LatLng>();
					latLngs.add(newList.get(newList.size()-1));
					latLngs.add(latLng);
					polylinieLatLngs.add(latLngs);
					currentLineIndex++;
				} else { 
					newList.add(latLng);
				}
			}

			currentPointIndex++;
		}
		
		// Refilled with the rebuilt segments, so currentLineIndex ends on the last one and resumed
		// playback extends it.
		polylinies.clear();
		
		for (int i=0; i<polylinieLatLngs.size(); i++) {
			
			PolylineOptions polylineOptions = new PolylineOptions();
			polylineOptions.addAll(polylinieLatLngs.get(i));
			Polyline polyline = aMap.addPolyline(polylineOptions);
			polyline.setZIndex(ZIndex);
			polyline.setWidth(10);
			// Every rebuilt segment takes the colour for the final currentLineIndex; all three
			// entries are green.
			polyline.setColor(jumpLineColor[currentLineIndex%3]); 
			polylinies.add(polyline);
		}
		
		// The car goes on the last replayed point, or on point 0 when progress is 0.
		int i;
		if(currentPointIndex-1<0){
			i=0;
		}else{
			i=currentPointIndex-1;
		}
		LatLng latLng = pointList.get(i);
		MyMarkerOptions carPositon = markerOptionsList.get(i);
		this.currentMarker = aMap.addMarker(new MarkerOptions()
		.position(latLng)
		.title(carPositon.getTitle())
		.snippet(carPositon.getSnippet())
		.icons(runicons)
		.anchor(0.5f, 0.5f));
		CameraUpdateFactory cf = new CameraUpdateFactory();
		CameraUpdate cameraUpdate = cf.newLatLngZoom(this.currentMarker.getPosition(), aMap.getCameraPosition().zoom);
		aMap.animateCamera(cameraUpdate, 100, null);
		
		// Leaves playback paused: flag is false and the button shows play. Pressing it sends
		// message 2, which continues from currentPointIndex.
		suspend_play_btn.setEnabled(true);
        suspend_play_btn.setBackgroundResource(R.drawable.btn_play_normal);
		
		flag=false;
		my_seekbar.setEnabled(true);
	}
	
	@Override
	public View getInfoContents(Marker marker) {
		render(marker , mContents);
		return mContents;
	}
	
	@Override
	public View getInfoWindow(Marker marker) {
		render(marker, mWindow);
		return mWindow;
	}
	
    /**
     * Shows only the text before the first ";" as the title, and the whole snippet below it.
     */
    public void render(Marker marker, View view) {
        String title = marker.getTitle().split(";")[0];
        TextView titleUi = ((TextView) view.findViewById(R.id.title));
        titleUi.setText(title);
        
        String snippet = marker.getSnippet();
        TextView snippetUi = ((TextView) view
                .findViewById(R.id.snippet));
        snippetUi.setText(snippet);
    }
	
	@Override
	public void onInfoWindowClick(Marker marker) {
		// Tapping an open info window closes it.
		marker.hideInfoWindow();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning true marks the click as handled here. The marker is centred over 500 ms at the
		// current zoom.
		marker.showInfoWindow();
		CameraUpdateFactory cf = new CameraUpdateFactory();
		CameraUpdate cameraUpdate = cf.newLatLngZoom(marker.getPosition(), aMap.getCameraPosition().zoom);
		aMap.animateCamera(cameraUpdate, 500, null);
		return true;
	}
	 @Override
	    protected void onDestroy() {
			// A tick that runs after destruction then sends no step message.
			flag = false;
			super.onDestroy();
		}
	 
	 /**
	  * values holds year, month (1-based), day, hour and minute, all prefilled with the current
	  * time. The wheel listener keeps values in step with the wheels, and OK writes "yyyy-MM-dd
	  * HH:mm:00" into timeEdt.
	  */
	 private void showDateTimeDialog(EditText timeEdt, MotionEvent e){
		 
         final int[] values = new int[5];
         // Maps year-wheel index 0 to 4 onto the current year minus 2 through plus 2.
         final int[] years = new int[5];
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         View wv_layout = View.inflate(this, R.layout.date_time_dialog, null);
         final Calendar calendar = Calendar.getInstance();
         final WheelView year = (WheelView) wv_layout.findViewById(R.id.year);
         WheelView monty = (WheelView) wv_layout.findViewById(R.id.month);
         final WheelView day = (WheelView) wv_layout.findViewById(R.id.day);
         WheelView hours =(WheelView)wv_layout.findViewById(R.id.hour);
         NumericWheelAdapter hoursAdapter=new NumericWheelAdapter(this, 0, 23);
         hoursAdapter.setItemResource(R.layout.wheel_text_item); 
         hoursAdapter.setItemTextResource(R.id.text);
         hoursAdapter.setTextSize(16);
         hours.setViewAdapter(hoursAdapter);

         WheelView mins =(WheelView)wv_layout.findViewById(R.id.mins);
         // Minutes are zero-padded with "%02d" and wrap around.
         NumericWheelAdapter minsAdapter=new NumericWheelAdapter(this, 0, 59,"%02d");
         minsAdapter.setItemResource(R.layout.wheel_text_item);
         minsAdapter.setItemTextResource(R.id.text);
         minsAdapter.setTextSize(16);
         mins.setViewAdapter(minsAdapter);
         mins.setCyclic(true); 
         
         //月份
         int curMonth=calendar.get(Calendar.MONTH);
         String months[]={"1月","2月","3月","4月","5月","6月","7月","8月","9月","10月","11月","12月",};
         monty.setViewAdapter(new DateArrayAdapter(this, months, curMonth));
         monty.setCurrentItem(curMonth);
         values[1] = curMonth+1;
         
       //年
         int curYear=calendar.get(Calendar.YEAR);
         year.setViewAdapter(new DateNumericAdapter(this, curYear-2,curYear+2, 2));
         // Index 2 is the current year.
         year.setCurrentItem(2);
         for(int i=0;i<5;i++){
			   years[i] = curYear -2+i;
		   }
         values[0] = curYear; 
         
         // The day wheel is built only after the year and month wheels are set, because updateDays
         // reads them.
         updateDays(year, monty, day);
         day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH)-1);
         values[2] = calendar.get(Calendar.DAY_OF_MONTH);
         
         Calendar cal = Calendar.getInstance();
         hours.setCurrentItem(cal.get(Calendar.HOUR_OF_DAY));
         values[3] = cal.get(Calendar.HOUR_OF_DAY);
         mins.setCurrentItem(cal.get(Calendar.MINUTE));
         values[4] = cal.get(Calendar.MINUTE);
         
         builder.setCancelable(false);
         builder.setTitle("日期时间选择");
         builder.setView(wv_layout);
         builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String setTime = "";
				setTime += values[0] + "-";
				// Pads each part below 10; for example, month 3, day 7, hour 9 and minute 5 give
				// "-03-07 09:05:00".
				if(values[1] < 10){
					setTime += "0" + values[1] + "-";
				}else{
					setTime += values[1] + "-";
				}
				if(values[2] < 10){
					setTime += "0" + values[2] + " ";
				}else{
					setTime += values[2] + " ";
				}
				
				if(values[3] < 10){
					setTime += "0" + values[3] + ":";
				}else{
					setTime += values[3] + ":";
				}
				if(values[4] < 10){
					setTime += "0" + values[4];
				}else{
					setTime += values[4];
				}
				
				timeEdt.setText(setTime + ":00");
			}
		});
         
         builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				
			}
		});
         
         OnWheelChangedListener wheelListener =new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				 // Month and day indexes are 0-based, hence +1. A year or month change rebuilds
				 // the day wheel.
				 switch (wheel.getId()) {
	                case R.id.year:
	                    values[0] = years[newValue];
	                    updateDays(year,monty,day);
	                    break;
	                case R.id.month:
	                    values[1] = newValue+1;
	                    updateDays(year,monty,day);
	                    break;
	                case R.id.day:
	                    values[2] = newValue+1;
	                    break;
	                case R.id.hour:
	                	values[3] = newValue;
	                	break;
	                case R.id.mins:
	                	values[4] = newValue;
	                	break;
				 }
			}
		};
		
		year.addChangingListener(wheelListener);
		monty.addChangingListener(wheelListener);
		day.addChangingListener(wheelListener);
		hours.addChangingListener(wheelListener);
		mins.addChangingListener(wheelListener);
		
		//临时屏蔽输入法，只传递触摸事件
        int inType=timeEdt.getInputType();  
        timeEdt.setInputType(InputType.TYPE_NULL);  
        timeEdt.onTouchEvent(e);  
        timeEdt.setInputType(inType);  
        timeEdt.setSelection(timeEdt.getText().length());
        builder.show();
	 }
	 
	 /**
	  * The year comes from the wheel index (current year - 2 + index) and the month from its
	  * wheel. The selected day is clamped to that month's length; for example, day 31 in a 30-day
	  * month becomes 30.
	  */
	 void updateDays(WheelView year, WheelView month,WheelView day){
         Calendar calendar = Calendar.getInstance();         
         calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 2 + year.getCurrentItem());
         calendar.set(Calendar.MONTH, month.getCurrentItem());

         int maxDays=calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
         day.setViewAdapter(new DateNumericAdapter(this,1, maxDays,  calendar.get(Calendar.DAY_OF_MONTH) - 1));
         int curDay=Math.min(maxDays, day.getCurrentItem()+1);
         day.setCurrentItem(curDay-1,true);
     }
	 
	 /**
	  * Shows every item in sans-serif, and the item whose index equals currentValue in blue.
	  * getItem records the index before delegating, so a configureTextView call made while
	  * building that item compares against it.
	  */
	 private class DateNumericAdapter extends NumericWheelAdapter{  
		 int currentItem;
	     int currentValue;
	     
	     public DateNumericAdapter(Context context, int minValue, int maxValue,int current) {  
	           super(context, minValue, maxValue);  
	           this.currentValue=current;
	           setTextSize(16);
	     }  
	        @Override  
	        protected void configureTextView(TextView view) {  
	           super.configureTextView(view);  
	           if (currentItem == currentValue) {
                   view.setTextColor(0xFF0000F0);
               }
               view.setTypeface(Typeface.SANS_SERIF);
	        } 
	        
	        @Override  
	        public View getItem(int index, View cachedView, ViewGroup parent) {
	           currentItem = index;
	           return super.getItem(index, cachedView, parent);    
	        }  
	    }
	 
	 /**
	  * String-array counterpart of DateNumericAdapter, used for the month wheel, with the same
	  * highlighting rule.
	  */
	 private class DateArrayAdapter extends ArrayWheelAdapter<String>{  
		 int currentItem;
	     int currentValue;
	     
	      public DateArrayAdapter(Context context, String[] items, int current) {  
	           super(context, items);  
	           this.currentValue=current;
	           setTextSize(16);
	     }  
	        @Override  
	        protected void configureTextView(TextView view) {  
	           super.configureTextView(view);
	           if (currentItem == currentValue) {
                   view.setTextColor(0xFF0000F0);
               }
               view.setTypeface(Typeface.SANS_SERIF);
	        }
	        
	        @Override  
	        public View getItem(int index, View cachedView, ViewGroup parent) {  
	           currentItem = index;
	           return super.getItem(index, cachedView, parent);    
	        }  
	    }
}
