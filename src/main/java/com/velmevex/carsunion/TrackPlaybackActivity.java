/*
 * Plays back a vehicle's recorded GPS track on an AMap map over a time range the user picks.
 * startGetData checks the range and queues a Volley request. The response is turned into parallel
 * lists of positions and marker options on a worker thread, which then posts message 100 so
 * startPaly runs on the handler. startPaly draws the start and end pins and starts a timed chain:
 * moverCar advances one entry per tick and re-posts message 101 after aniTime. The play checkbox
 * and seek bar pause, resume or rebuild that chain through the shared index, playing and polyline
 * state.
 */
package com.velmevex.carsunion;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.bean.Car;
import com.velmevex.carsunion.bean.CarGps;
import com.velmevex.carsunion.bean.MyMarkerOptions;
import com.velmevex.carsunion.timeselector.TimeSelector;
import com.velmevex.carsunion.volley.GsonArrayGzipRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackPlaybackActivity extends BaseActivity implements AMap
		.OnMapLoadedListener {
	private static final String TAG = "TrackPlaybackActivity";
	/**
	 * Falls back to an empty Car when the intent has no "car" extra, so the getters used later
	 * still have an object to read.
	 */
	private Car car;
	private MapView mapView;
	private AMap aMap;
	private LinearLayout setLayout;
	private CheckBox playBtn;
	/**
	 * 当前播放进度
	 */
	private SeekBar mySeekBar;

	private TimeSelector timeSelectorStart;
	private TimeSelector timeSelectorEnd;
	private SimpleDateFormat dateFormat2;
	private SimpleDateFormat dateFormat;

	private TextView startTimeTv;
	private TextView endTimeTv;

	private String busId;
	private String start;
	private String end;
	/**
	 * Earliest time either selector offers: six months before the screen opened. The chosen range
	 * itself lives in calendarStart and calendarEnd.
	 */
	private Calendar startCalendar;
	private Calendar calendarStart;
	private Calendar calendarEnd;

	private static String GETLASTMESSAGE_URL =
			"http://203.0.113.10:8030/wcaruniongps/gpsmongocs/getData";
	/**
	 * Created in a field initializer while the activity is constructed on the main thread, so
	 * messages run there. 100 is sent once per fetch by the worker thread; 101 is the playback
	 * tick that moverCar re-posts.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message message) {
			super.dispatchMessage(message);
			switch (message.what) {
				case 100:
					startPaly();
					break;
				case 101:
					moverCar();
					break;
			}

		}
	};
	/**
	 * Formats display times for snippets. It is called from the worker thread in restructureData.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * pointList and markerOptionsList always grow together in restructureData, so index i means
	 * the same entry in both. The seek bar max comes from pointList, while playback reads
	 * markerOptionsList.
	 */
	private ArrayList<LatLng> pointList = new ArrayList<>();
	private ArrayList<MyMarkerOptions> markerOptionsList = new ArrayList<>();
	private ArrayList<String> timeList = new ArrayList<>();
	/**
	 * Milliseconds used both as the marker and camera animation length and as the delay between
	 * ticks, so it sets the playback speed.
	 */
	private long aniTime = 200;
	/**
	 * Next markerOptionsList entry moverCar will show. After a seek it equals the seek bar
	 * progress.
	 */
	private int index = 0;
	private Marker markerCar = null;
	private boolean playing = false;
	private List<Polyline> polylines = new ArrayList<>();
	/**
	 * Position in polylines of the line currently being extended. It grows each time a jump starts
	 * a new line.
	 */
	private int linesCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_track_playback);
		car = (Car) getIntent().getSerializableExtra("car");
		if (car == null) {
			car = new Car();
		}
		// Built as a String because it is sent as a request parameter.
		busId = "" + car.getBusid();
		setTitle("轨迹回放");
		setRightMenu("设置", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (setLayout.isShown()) {
					setLayout.setVisibility(View.GONE);
				} else {
					setLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		findView();
		initTimeSelector();
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		init();
		mySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean
					fromUser) {
			}

			// Grabbing the thumb clears playing, so the next queued 101 tick returns at once and
			// the car stops.
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				playing = false;
				playBtn.setChecked(false);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The map is redrawn up to the released position, but playback stays paused until
				// the play box is checked again.
				resetPlay();
			}
		});
		if (car.getLatLng() != null) {
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(car.getLatLng(),
					14f), 100, null);
		}
	}

	private void findView() {
		startTimeTv = (TextView) findViewById(R.id.startTimeTv);
		endTimeTv = (TextView) findViewById(R.id.endTimeTv);
		setLayout = (LinearLayout) findViewById(R.id.setLayout);
		mySeekBar = (SeekBar) findViewById(R.id.mySeekBar);
		playBtn = (CheckBox) findViewById(R.id.playBtn);
		// Play and seek stay disabled until startPaly has data to show.
		playBtn.setEnabled(false);
		mySeekBar.setProgress(0);
		mySeekBar.setEnabled(false);
	}

	private void initTimeSelector() {
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		dateFormat2 = new SimpleDateFormat("yyyyMMddHHmmss");
//		设置起止时间
		startCalendar = Calendar.getInstance();
		startCalendar.add(Calendar.MONTH, -6);
		calendarStart = Calendar.getInstance();
		// The default query window is the last two hours up to now.
		calendarStart.add(Calendar.HOUR_OF_DAY, -2);
		calendarEnd = Calendar.getInstance();
		// Request parameters use the compact yyyyMMddHHmmss form, while the selectors and labels
		// use yyyy-MM-dd HH:mm.
		start = dateFormat2.format(calendarStart.getTime());
		end = dateFormat2.format(calendarEnd.getTime());

		timeSelectorStart = new TimeSelector(this, new TimeSelector
				.ResultHandler() {
			@Override
			public void handle(String time) {
				startTimeTv.setText(time);
				try {
					// If parsing fails, the label already shows the new text, but start and
					// calendarStart keep their old values.
					start = dateFormat2.format(dateFormat.parse(time)
							.getTime());
					calendarStart.setTime(dateFormat.parse(time));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}, dateFormat.format(startCalendar.getTime()), dateFormat.format
				(calendarEnd.getTime()));
		timeSelectorStart.setIsLoop(false);
		timeSelectorStart.setTitle("选择开始时间");
		timeSelectorStart.setNextBtTip("确定");
		timeSelectorStart.setCurrentTime(dateFormat.format(calendarStart
				.getTime()));

		timeSelectorEnd = new TimeSelector(this, new TimeSelector
				.ResultHandler() {
			@Override
			public void handle(String time) {
				endTimeTv.setText(time);
				try {
					end = dateFormat2.format(dateFormat.parse(time).getTime());
					calendarEnd.setTime(dateFormat.parse(time));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}, dateFormat.format(startCalendar.getTime()), dateFormat.format
				(calendarEnd.getTime()));
		timeSelectorEnd.setIsLoop(false);
		timeSelectorEnd.setTitle("选择结束时间");
		timeSelectorEnd.setNextBtTip("确定");
		timeSelectorEnd.setCurrentTime(dateFormat.format(calendarEnd.getTime
				()));
		startTimeTv.setText(dateFormat.format(calendarStart.getTime()));
		endTimeTv.setText(dateFormat.format(calendarEnd.getTime()));
	}

	GsonArrayGzipRequest gzipRequest;

	public void startGetData(View view) {
		// Only the calendars are checked, not the labels, so a failed parse is validated against
		// the previous value.
		if (calendarEnd.before(calendarStart)) {
			showText("截止时间不能早于开始时间");
			return;
		}
		// The limit is 86,400,000 ms. A range from 08:00 to 08:01 the next day is 86,460,000 ms
		// and is rejected, while exactly 24 hours passes.
		if (calendarEnd.getTimeInMillis() - calendarStart.getTimeInMillis() >
				(60 * 60 * 24 * 1000) ) {
			showText("查询时间段不能超过一天");
			return;
		}
		// Kept in a field so onDestroy can cancel it. A success hands the list to restructureData;
		// on an error only the progress dialog is closed, and the old track stays.
		gzipRequest = new GsonArrayGzipRequest<CarGps>(GETLASTMESSAGE_URL,
				CarGps.class, new Response.Listener<List<CarGps>>() {
			@Override
			public void onResponse(List<CarGps> response) {
				Log.d(TAG, "onResponse: carGpses:" + response.size());
				restructureData(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(TAG, "onErrorResponse: " + error);
				dialog.dismiss();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				params.put("busId", busId);
				params.put("start", start);
				params.put("end", end);
				Log.d(TAG, "getParams: " + params);
				return params;
			}

			@Override
			protected void onFinish() {
				super.onFinish();
			}
		};
		// Stops any running playback before new data replaces the lists it reads.
		playBtn.setChecked(false);
		playing = false;
		showProgressDialog("正在获取GPS数据...");
		MyApplication.getinstance().addToRequestQueue(gzipRequest);
	}

	/**
	 * The three lists are cleared here, on the calling thread, before the worker starts, and the
	 * worker refills them. Consecutive stationary records collapse into one entry, and a long
	 * enough run adds a stop-point entry.
	 */
	private void restructureData(final List<CarGps> carGpses) {
		markerOptionsList.clear();
		timeList.clear();
		pointList.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					CarGps lastCarGps = null;
					float lastRatation = 0f;
					int keepTime = 0;
					String stopPointStartTime = "";
					String stopPointEndTime = "";
					for (CarGps carGps : carGpses) {
						// Records whose getF() is 0 are skipped entirely, so they neither reset
						// nor extend a stationary run.
						if (carGps.getF() == 0) {
							continue;
						}
						// getT() is multiplied by 1000 because Date takes milliseconds.
						String time = "" + format.format(new Date
								(carGps.getT() * 1000L));
						MyMarkerOptions options = new MyMarkerOptions();
						options.setTitle("牌号：" + car
								.getBuslicplate());
						options.setSnippet("自编号:" + car
								.getBusownercode() + ";\n速度：" + (carGps
										.getP() / 10d) + "" +
										"km/h;\n时间：" + time);
						options.setPosition(carGps.getLatLng());
						options.setSpeed(carGps.getP());
						float rotation = Float.valueOf(carGps.getA());
						options.setRotate(rotation);
						// Distance in metres from the previous kept record. The first record keeps
						// whatever default MyMarkerOptions has.
						if (lastCarGps != null) {
							options.setDistance(AMapUtils
									.calculateLineDistance
											(lastCarGps.getLatLng(), carGps
													.getLatLng()));
						}
						if (timeList.size() == 0) {
							timeList.add(time);
						}
						// A record with getP() of 0 that lies under 500 m from the last one counts
						// as stationary. Only the first record of such a run is added to the
						// lists; later ones just increase keepTime.
						if (carGps.getP() == 0 && options.getDistance() < 500) {
							if (keepTime == 0) {
								stopPointStartTime = time;
								pointList.add(carGps.getLatLng());
								markerOptionsList.add(options);
								timeList.add(time);
							}
							keepTime++;
						} else {
							// 30 * 1000 / 2500 is 12 in integer arithmetic. A run of 13 or more
							// stationary records followed by a non-stationary one inserts a
							// stop-point entry at the last stationary position, labelled with the
							// run's first and last times.
							if (keepTime > (30 * 1000 / 2500)) {
								pointList.add(lastCarGps.getLatLng());
								MyMarkerOptions stopPoint = new
										MyMarkerOptions();
								stopPoint.setTitle("停车点");
								stopPoint.setPosition(lastCarGps.getLatLng());
								stopPoint.setSnippet("开始：" + stopPointStartTime
										+ "\n结束：" + stopPointEndTime);
								stopPoint.setIsStopedPoint(true);
								stopPoint.setRotate(lastRatation);
								stopPoint.setDistance(AMapUtils
										.calculateLineDistance(lastCarGps
												.getLatLng(), carGps.getLatLng
														()));
								// Zeroes the speed of the record that ends a stop; the stop-point
								// entry is added to the list ahead of it.
								options.setSpeed(0);
								markerOptionsList.add(stopPoint);
								timeList.add(time);
							}
							pointList.add(carGps.getLatLng());
							timeList.add(time);
							markerOptionsList.add(options);
							keepTime = 0;
						}
						lastCarGps = carGps;
						stopPointEndTime = time;
						lastRatation = rotation;
					}
					// keepTime equal to the list size means no non-stationary record ever reset
					// it. A summary entry is then appended at the first record's position, with a
					// snippet spanning the first to the last timestamp.
					if(keepTime==carGpses.size()&&carGpses.size()!=0){
						CarGps startCarGps = carGpses.get(0);
						CarGps endCarGps = carGpses.get(carGpses.size()-1);
						MyMarkerOptions options = new MyMarkerOptions();
						options.setSnippet("速度：" + (startCarGps
								.getP() / 10d) +
								"km/h;\n时间：" + format.format(new Date
								(startCarGps.getT() * 1000L)) + "至" + format
								.format(new Date(endCarGps
										.getT() * 1000L)));
						options.setPosition(startCarGps.getLatLng());
						options.setRotate(Float.valueOf(startCarGps.getA()));
						options.setSpeed(0);
						pointList.add(startCarGps.getLatLng());
						timeList.add(format.format(new Date
								(startCarGps.getT() * 1000L)) + "至" + format
								.format(new Date(endCarGps
										.getT() * 1000L)));
						markerOptionsList.add(options);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Sent in finally, so startPaly runs and closes the dialog even if the loop
					// threw.
					handler.sendEmptyMessage(100);
				}
			}
		}).start();
	}

	private void startPaly() {
		dialog.dismiss();
		setLayout.setVisibility(View.GONE);
		// Clearing the map also removes the old car marker; the destroy call below then releases
		// the reference.
		aMap.clear();
		polylines.clear();
		linesCount = 0;
		index = 0;
		if (pointList.size() == 0) {
			mySeekBar.setEnabled(false);
			showText("暂无轨迹数据");
			return;
		}
		mySeekBar.setProgress(0);
		// With max set to size minus 1, the progress value equals a valid list index.
		mySeekBar.setMax(pointList.size() - 1);
		mySeekBar.setEnabled(true);
		if (markerCar != null) {
			markerCar.destroy();
			markerCar = null;
		}
		if (markerOptionsList.size() > 0) {
			MyMarkerOptions options = markerOptionsList.get(0);
			markerCar = aMap.addMarker(new MarkerOptions()
					.position(options.getPosition())
					.icon(BitmapDescriptorFactory.fromBitmap(
							BitmapFactory.decodeResource(getResources(),
									R.drawable.mark_car_runing)))
					.snippet(options.getSnippet())
					.title(options.getTitle())
					.anchor(0.5f, 0.5f));
			// The stored rotation is subtracted from 360 before use, so 90 becomes 270.
			markerCar.setRotateAngle(360 - options.getRotate());
			markerCar.showInfoWindow();
//      添加起点
			aMap.addMarker(new MarkerOptions()
					.anchor(0.5f, 1f)
					.position(options.getPosition())
					.icon(BitmapDescriptorFactory.fromBitmap(
							BitmapFactory.decodeResource(getResources(),
									R.drawable.nav_route_result_start_point)))
					.title(options.getTitle())
					.snippet(options.getSnippet()));
//      添加终点
			aMap.addMarker(new MarkerOptions()
					.anchor(0.5f, 1f)
					.position(markerOptionsList.get(markerOptionsList.size() - 1).getPosition())
					.icon(BitmapDescriptorFactory.fromBitmap(
							BitmapFactory.decodeResource(getResources(),
									R.drawable.nav_route_result_end_point)))
					.title(markerOptionsList.get(markerOptionsList.size() - 1)
							.getTitle())
					.snippet(markerOptionsList.get(markerOptionsList.size() - 1)
							.getSnippet()));
			// The first line is seeded with the same point twice, so it exists and moverCar can
			// append to polylines.get(0).
			Polyline polyline = aMap.addPolyline(new PolylineOptions().color
					(Color.BLUE).
							add(pointList.get(0)).add(pointList.get(0)));
			polylines.add(polyline);
			// Entry 0 is already drawn, so playback continues from entry 1.
			index++;
			playing = true;
			playBtn.setEnabled(true);
			playBtn.setChecked(true);
			showText("开始回放");
			moverCar();
		}

	}

	/**
	 * Runs one playback step per 101 tick. It returns without re-posting when paused, so the chain
	 * ends until play calls it again.
	 */
	private void moverCar() {
		if (!playing) return;
		// The last entry has been shown, so the controls are disabled and no further tick is
		// posted.
		if (index == markerOptionsList.size()) {
			showText("回放结束");
			playBtn.setEnabled(false);
			playBtn.setChecked(false);
			playing = false;
			return;
		}
		MyMarkerOptions options = markerOptionsList.get(index);
		markerCar.setTitle(options.getTitle());
		markerCar.setSnippet(options.getSnippet());
		markerCar.setRotateAngle(360 - options.getRotate());
		aMap.animateCamera(CameraUpdateFactory.changeLatLng(options
				.getPosition()), aniTime, null);
		// A gap over 800 m starts a new polyline at this position instead of drawing a connecting
		// segment. In this branch the car marker is not animated.
		if (options.getDistance() > 800) {
			Polyline polyline = aMap.addPolyline(new PolylineOptions().color
					(Color.BLUE).
							add(options.getPosition()).add(options.getPosition
					()));
			polylines.add(polyline);
			linesCount++;
		} else {
			Animation translateAnimation =
					new TranslateAnimation(options.getPosition());
			translateAnimation.setDuration(aniTime);
			translateAnimation.setInterpolator(new LinearInterpolator());
			markerCar.setAnimation(translateAnimation);
			markerCar.startAnimation();
			// The current line's points are read, the new position is appended and the list is
			// written back with setPoints.
			List<LatLng> latLngs = polylines.get(linesCount).getPoints();
			latLngs.add(options.getPosition());
			polylines.get(linesCount).setPoints(latLngs);
		}
		if (options.getIsStopedPoint()) {
			aMap.addMarker(new MarkerOptions()
					.anchor(0.5f, 1f)
					.position(options.getPosition())
					.icon(BitmapDescriptorFactory.fromBitmap(
							BitmapFactory.decodeResource(getResources(),
									R.drawable.nav_route_result_stop_point)))
					.title(options.getTitle())
					.snippet(options.getSnippet()));
		}
		// Progress is set before index advances, so the bar shows the entry just drawn.
		mySeekBar.setProgress(index);
		index++;
		handler.sendEmptyMessageDelayed(101, aniTime);
	}

	/**
	 * Rebuilds the map as if playback had reached the seek bar position: it reruns the gap and
	 * stop-point rules of moverCar for entries 0 to index without animation. The car is placed on
	 * entry index.
	 */
	private void resetPlay() {
//		地图数据初始化
		index = mySeekBar.getProgress();
		aMap.clear();
		polylines.clear();
		linesCount = 0;
//      添加起点
		aMap.addMarker(new MarkerOptions()
				.anchor(0.5f, 1f)
				.position(markerOptionsList.get(0).getPosition())
				.icon(BitmapDescriptorFactory.fromBitmap(
						BitmapFactory.decodeResource(getResources(),
								R.drawable.nav_route_result_start_point)))
				.title(markerOptionsList.get(0).getTitle())
				.snippet(markerOptionsList.get(0).getSnippet()));
//      添加终点
		aMap.addMarker(new MarkerOptions()
				.anchor(0.5f, 1f)
				.position(markerOptionsList.get(markerOptionsList.size() - 1).getPosition())
				.icon(BitmapDescriptorFactory.fromBitmap(
						BitmapFactory.decodeResource(getResources(),
								R.drawable.nav_route_result_end_point)))
				.title(markerOptionsList.get(markerOptionsList.size() - 1)
						.getTitle())
				.snippet(markerOptionsList.get(markerOptionsList.size() - 1)
						.getSnippet()));
		Polyline polyline = aMap.addPolyline(new PolylineOptions().color
				(Color.BLUE).
						add(pointList.get(0)).add(pointList.get(0)));
		polylines.add(polyline);
		// The loop includes index itself, so the line reaches the car's position.
		for (int i = 0; i < index + 1; i++) {
			MyMarkerOptions myOptions = markerOptionsList.get(i);
			if (myOptions.getDistance() > 800) {
				Polyline p = aMap.addPolyline(new PolylineOptions().color
						(Color.BLUE).add(myOptions.getPosition()).add(myOptions
						.getPosition()));
				polylines.add(p);
				linesCount++;
			} else {
				List<LatLng> latLngs = this.polylines.get(linesCount).getPoints();
				latLngs.add(myOptions.getPosition());
				this.polylines.get(linesCount).setPoints(latLngs);
			}
			if (myOptions.getIsStopedPoint()) {
				aMap.addMarker(new MarkerOptions()
						.anchor(0.5f, 1f)
						.position(myOptions.getPosition())
						.icon(BitmapDescriptorFactory.fromBitmap(
								BitmapFactory.decodeResource(getResources(),
										R.drawable.nav_route_result_stop_point)))
						.title(myOptions.getTitle())
						.snippet(myOptions.getSnippet()));
			}
		}
		// index is not advanced here, so the next moverCar call processes this same entry again
		// before moving on.
		MyMarkerOptions options = markerOptionsList.get(index);
		markerCar = aMap.addMarker(new MarkerOptions()
				.position(options.getPosition())
				.icon(BitmapDescriptorFactory.fromBitmap(
						BitmapFactory.decodeResource(getResources(),
								R.drawable.mark_car_runing)))
				.snippet(options.getSnippet())
				.title(options.getTitle())
				.anchor(0.5f, 0.5f));
		markerCar.setRotateAngle(360 - options.getRotate());
		markerCar.showInfoWindow();
		mySeekBar.setEnabled(true);
		playBtn.setEnabled(true);
		aMap.animateCamera(CameraUpdateFactory.changeLatLng(options
				.getPosition()), aniTime, null);
	}

	/**
	 * removeMessages(101) drops a tick still queued from before a pause, so only one chain of
	 * ticks runs.
	 */
	public void play(View view) {
		if (((CheckBox) view).isChecked()) {
			playing = true;
			handler.removeMessages(101);
			moverCar();
		} else {
			playing = false;
		}
		Log.d(TAG, "play: " + playing);
	}


	public void selectStartTime(View view) {
		timeSelectorStart.show();
	}

	public void selectEndTime(View view) {
		timeSelectorEnd.show();
	}

	/**
	 * The new speed applies from the next tick, since each tick reads aniTime when it posts the
	 * following one.
	 */
	public void setAniTime(View view) {
		switch (view.getId()) {
			case R.id.setRadio1:
				aniTime = 500;
				break;
			case R.id.setRadio2:
				aniTime = 200;
				break;
			case R.id.setRadio3:
				aniTime = 50;
				break;
		}
	}

	private void init() {
		// The map is fetched and configured only once, even if init is called again.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	private void setUpMap() {
		aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
		UiSettings uiSettings = aMap.getUiSettings();
		uiSettings.setTiltGesturesEnabled(false);
		uiSettings.setRotateGesturesEnabled(false);
		uiSettings.setZoomPosition(1);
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

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Clearing playing and removing all handler messages stops ticks from touching the map
		// after it is destroyed. The pending request is cancelled so its callbacks don't run.
		playing = false;
		handler.removeCallbacksAndMessages(null);
		if (gzipRequest != null && !gzipRequest.isCanceled()) {
			gzipRequest.cancel();
		}
	}

	@Override
	public void onMapLoaded() {

	}
}
