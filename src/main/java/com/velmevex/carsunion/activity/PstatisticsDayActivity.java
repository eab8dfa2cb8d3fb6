/*
 * Shows a per-project daily statistics list that can be filtered by site, strength grade and date,
 * each chosen in a full-screen popup opened by one of three buttons. The site and grade popups
 * fetch their choices from the server each time they open, through getSPointList, and a pick in
 * any popup stores the choice in pointname, sgrade or stime and calls getComstatisticDayProject to
 * reload the list. Both loaders run the HTTP POST and the Gson parsing on a new thread and post
 * the result to mHandler under code 100 (statistics), 101 (sites) or 102 (grades). The handler
 * then refills the lists and their adapters on the main thread.
 */
package com.velmevex.carsunion.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.adapter.PstatiscsDayListAdp;
import com.velmevex.carsunion.adapter.StatisticsParamAdp;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.BaseActivity;
import com.velmevex.carsunion.bean.Pstatiscs;
import com.velmevex.carsunion.bean.StatisticsParam;
import com.velmevex.carsunion.utils.HttpUtil;
import com.velmevex.carsunion.widget.KCalendar;
import com.velmevex.carsunion.widget.KCalendar.OnCalendarDateChangedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class PstatisticsDayActivity extends BaseActivity{
	
	private Button gongdiBtn;
	private Button dayBtn;
	private Button qiangduBtn;
	private ListView pslistview;
	
	//工地
	private static final String GETSPOINTLIST_URL = "http://203.0.113.10:8030/wcarunionschedule/complatformcs/getSPointList";
	//强度
	private static final String GETSGRADELIST_URL = "http://203.0.113.10:8030/wcarunionschedule/complatformcs/getSGradeList";
	//获取数据
	private static String GETCOMSTATISTICDAYPROJECT_URL = "http://203.0.113.10:8030/wcarunionschedule/comstatistics/getComstatisticDayProject";
	/**
	 * Empty means no grade filter; the all-grades row's text is turned back into empty just before
	 * each query is posted.
	 */
	private String sgrade = "";
	/**
	 * Stays null until a site row is picked, so the first query posts a null site name.
	 */
	private String pointname;
	
	private LinearLayout searchLayout;
	private PstatiscsDayListAdp psAdp;
	/**
	 * The same list object is owned by psAdp, so it must be refilled in place rather than
	 * reassigned.
	 */
	private ArrayList<Pstatiscs> pstatiscs;
	private MyApplication application;
	private String cuserid = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pstatiscs_day);
		
		application = (MyApplication) this.getApplication();
		// The user id is sent with every request in this activity.
		cuserid = application.getAccountInfo().getUserid();

		pstatiscs = new ArrayList<Pstatiscs>();
		// The adapter has to exist before findView, which attaches it to the list view.
		psAdp = new PstatiscsDayListAdp(PstatisticsDayActivity.this, pstatiscs);
		
		findView();
		
		initGongdiPopWindow();
		initQiangduPop();
		initDatePop();
		// initDatePop has already set stime to today, so the first query has a date but no site or
		// grade filter.
		getComstatisticDayProject();
	}

	private void findView(){
		gongdiBtn = (Button)findViewById(R.id.gongdiBtn);
		dayBtn = (Button)findViewById(R.id.dayBtn);
		qiangduBtn = (Button)findViewById(R.id.qiangduBtn);
		pslistview = (ListView)findViewById(R.id.pslistview);
		pslistview.setAdapter(psAdp);
		searchLayout = (LinearLayout)findViewById(R.id.searchLayout);
		
		gongdiBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup opens at once with its current rows; they are replaced when the
				// code-101 result arrives.
				pop_gd.showAsDropDown(v);
				pop_gd.update();
				getSPointList(GETSPOINTLIST_URL, 101);
			}
		});
		
		dayBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop_date.showAsDropDown(v);
			}
		});
		
		qiangduBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop_qd.update();
				pop_qd.showAsDropDown(v);
				getSPointList(GETSGRADELIST_URL, 102);
			}
		});
	}
	/**
	 * 工地
	 */
	PopupWindow pop_gd = null;
	private List<StatisticsParam> statisticsParams_gd = new ArrayList<StatisticsParam>();
	private StatisticsParamAdp statisticsParamAdp_gd;
	private void initGongdiPopWindow() {
		// Placeholder row so the popup has an entry before the first fetch; choosing it sets a
		// null site name and null button text.
		statisticsParams_gd.add(new StatisticsParam(null, null, null, null));
		
		View view = LayoutInflater.from(this).inflate(R.layout.popwindow_ps_gongdi, null);
		pop_gd = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		pop_gd.setOutsideTouchable(true);
		pop_gd.setFocusable(true);
		pop_gd.setBackgroundDrawable(new BitmapDrawable());
		pop_gd.setAnimationStyle(R.style.AnimationFade);

		ListView lv = (ListView) view.findViewById(R.id.dataList); // find the listView in popwindow_ps_gongdi.xml
		
		statisticsParamAdp_gd = new StatisticsParamAdp(PstatisticsDayActivity.this, statisticsParams_gd);
		lv.setAdapter(statisticsParamAdp_gd);
		
		lv.setTextFilterEnabled(true);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Marks row 0, the "all" entry, as checked when the popup is first shown.
		lv.setItemChecked(0, true);
		lv.setSelection(0);

		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				pop_gd.dismiss();
				gongdiBtn.setText(statisticsParams_gd.get(position).getPname());
				// The picked name becomes both the button label and the filter for the reload that
				// follows.
				pointname =statisticsParams_gd.get(position).getPname();
				getComstatisticDayProject();
			}
		});
	}
	
	/**
	 * 强度
	 */
	PopupWindow pop_qd = null;
	private List<StatisticsParam> statisticsParams_qd = new ArrayList<StatisticsParam>();
	private StatisticsParamAdp statisticsParamAdp_qd;
	private void initQiangduPop() {
		// Seeds the all-grades row, the same text the handler re-inserts at index 0 after each
		// grade fetch.
		statisticsParams_qd.add(new StatisticsParam(null, null, null, "所有强度"));
		
		View view = LayoutInflater.from(this).inflate(R.layout.popwindow_ps_qiangdu, null);
		pop_qd = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		pop_qd.setOutsideTouchable(true);
		pop_qd.setFocusable(true);
		pop_qd.setBackgroundDrawable(new BitmapDrawable());

		ListView lv = (ListView) view.findViewById(R.id.dataList); 
		statisticsParamAdp_qd = new StatisticsParamAdp(PstatisticsDayActivity.this, statisticsParams_qd);
		lv.setAdapter(statisticsParamAdp_qd);
		
		lv.setTextFilterEnabled(true);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv.setItemChecked(0, true);
		lv.setSelection(0);

		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				pop_qd.dismiss();
				// The grade text is used directly as the query value, except for the all-grades
				// text, which the worker maps to empty.
				sgrade = statisticsParams_qd.get(position).getQ();
				qiangduBtn.setText(statisticsParams_qd.get(position).getQ());
				getComstatisticDayProject();
			}
		});
	}
	
	/**
	 * 日期选择
	 */
	PopupWindow pop_date = null;
	String stime = null;
	@SuppressLint("SimpleDateFormat")
	private void initDatePop() {
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
		// stime uses the yyyy-MM-dd form that both the month parsing below and the calendar's day
		// highlighting rely on.
		stime = dateFormat.format(new Date());
		
		View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_calendar, null);
		pop_date = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		pop_date.setOutsideTouchable(true);
		pop_date.setFocusable(true);
		pop_date.setBackgroundDrawable(new BitmapDrawable());

		final TextView popupwindow_calendar_month = (TextView) view
				.findViewById(R.id.popupwindow_calendar_month);
		
		final KCalendar calendar = (KCalendar) view.findViewById(R.id.popupwindow_calendar);
		popupwindow_calendar_month.setText(calendar.getCalendarYear() + "年"
				+ calendar.getCalendarMonth() + "月");
		
		if(stime != null){
			// The year is the text before the first dash and the month the text between the first
			// and last dash, so "07" parses to 7.
			int years = Integer.parseInt(stime.substring(0,stime.indexOf("-")));
			int month = Integer.parseInt(stime.substring(stime.indexOf("-")+1,stime.lastIndexOf("-")));
			popupwindow_calendar_month.setText(years + "年"
					+ month + "月");
			// Moves the calendar to stime's month and highlights that day, replacing the header
			// set from the calendar's own month just above.
			calendar.showCalendar(years,month);
			calendar.setCalendarDayBgColor(stime,
			        R.drawable.calendar_date_focused); 
		}
		
		calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {
			public void onCalendarClick(int row, int col, String dateFormat) {
				// The clicked day arrives as a dash-separated date string, and its month is taken
				// out the same way as in stime.
				int month = Integer.parseInt(dateFormat.substring(dateFormat.indexOf("-") + 1,dateFormat.lastIndexOf("-")));
				// a day of the previous or next month switches the shown month instead of selecting it
				if (calendar.getCalendarMonth() - month == 1
						|| calendar.getCalendarMonth() - month == -11) {
					// Shown month minus clicked month is 1, or -11 across a year: shown 1 and
					// clicked 12 gives 1 - 12 = -11, so it steps back.
					calendar.lastMonth();

				} else if (month - calendar.getCalendarMonth() == 1
						|| month - calendar.getCalendarMonth() == -11) {
					// Clicked month minus shown month is 1, or -11 across a year: shown 12 and
					// clicked 1 gives 1 - 12 = -11, so it steps forward.
					calendar.nextMonth();

				} else {
					// A day in the shown month clears earlier highlights, marks the new day and
					// makes it the query date before reloading.
					calendar.removeAllBgColor();
					calendar.setCalendarDayBgColor(dateFormat,
					        R.drawable.calendar_date_focused);
					stime = dateFormat;
					pop_date.dismiss();
					getComstatisticDayProject();

				}

			}
		});

		calendar.setOnCalendarDateChangedListener(new OnCalendarDateChangedListener() {
			public void onCalendarDateChanged(int year, int month) {
				// Keeps the year/month header in step when the arrows or the edge-day clicks above
				// change the shown month.
				popupwindow_calendar_month.setText(year + "年" + month + "月");
			}
		});

		RelativeLayout popupwindow_calendar_last_month = (RelativeLayout) view
				.findViewById(R.id.popupwindow_calendar_last_month);
		popupwindow_calendar_last_month.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				calendar.lastMonth();
			}
		});

		RelativeLayout popupwindow_calendar_next_month = (RelativeLayout) view
				.findViewById(R.id.popupwindow_calendar_next_month);
		popupwindow_calendar_next_month.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				calendar.nextMonth();
			}
		});
		
	}
	
	/**
	 * Shows the dialog on the main thread, then posts the current filters from a worker thread;
	 * the result always comes back as message 100.
	 */
	private void getComstatisticDayProject(){
		dialog.setMessage("查询中...");
		dialog.show();
		
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<Pstatiscs> pstatiscs = null;
				try {
					// The "all" rows are mapped to empty filters by overwriting the fields
					// themselves, so later queries also send empty until another row is picked.
					if("所有工地".equals(pointname)){
						pointname = "";
					}
					if("所有强度".equals(sgrade)){
						sgrade = "";
					}
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("cuserid",cuserid));
					params.add(new BasicNameValuePair("sgrade",sgrade));
					params.add(new BasicNameValuePair("stime",stime));
					params.add(new BasicNameValuePair("pointname",pointname));
					
					Log.i("getComstatisticDayProject", "params:" + params);
					
					String result = HttpUtil.postRequest(GETCOMSTATISTICDAYPROJECT_URL, params);
					
					Log.i("getComstatisticDayProject", "result:" + result);
					
					Gson gson = new Gson();
					// If the response makes Gson return null, or any step throws, pstatiscs stays
					// null and the handler shows the query-error text.
					pstatiscs = gson.fromJson(result,
							new TypeToken<List<Pstatiscs>>() {
							}.getType());
					
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// Sending from finally means the handler always gets a reply, so the loading
					// dialog is dismissed even after a failure.
					Message msg = new Message();
					msg.what = 100;
					msg.obj = pstatiscs;
					mHandler.sendMessage(msg);
				}
			}
		});
		t.start();
	}
	
	
	
	private void getSPointList(final String url, final int what){
		
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// Starts as an empty list: an exception before the parse still reports success
				// with no rows, and only a null parse result reaches the failure branch.
				List<StatisticsParam> statisticsParams = new ArrayList<StatisticsParam>();
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("cuserid",cuserid));
					
					Log.i("getSPointList", "params:" + params);
					
					String result = HttpUtil.postRequest(url, params);
					
					Log.i("getSPointList", "result:" + result);
					
					Gson gson = new Gson();
					statisticsParams = gson.fromJson(result,
							new TypeToken<List<StatisticsParam>>() {
							}.getType());
					
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					Message msg = new Message();
					msg.what = what;
					msg.obj = statisticsParams;
					mHandler.sendMessage(msg);
				}
			}
		});
		t.start();
	}
	
	/**
	 * Created with the activity, so handleMessage runs on the main thread, where adapters and
	 * views can be touched; the what code selects which list to refill.
	 */
	private final Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				// Dismissed before the null check so the dialog closes on success and failure
				// alike.
				dialog.dismiss();
				if (msg.obj != null) {
					ArrayList<Pstatiscs> pstatiscs_temp = (ArrayList<Pstatiscs>) msg.obj;
					// Clearing and refilling the adapter's own list keeps psAdp bound to it;
					// assigning a new list to the field would leave the adapter showing the old
					// one.
					pstatiscs.clear();
					pstatiscs.addAll(pstatiscs_temp);
					psAdp.notifyDataSetChanged();
					
					// A successful reply with zero rows shows the no-data text, while the list is
					// still cleared.
					if(pstatiscs.size() == 0){
						showText("暂无数据!");
					}
				}else{
					showText("查询出错!");
				}
				break;
				
			case 101:
				if (msg.obj != null) {
					
					List<StatisticsParam> statisticsParams = (List<StatisticsParam>)msg.obj;
					statisticsParams_gd.clear();
					// The all-sites row is put back at index 0 on each fetch, so server rows start
					// at position 1 and click positions index the same list the adapter shows.
					statisticsParams_gd.add(new StatisticsParam(null, "所有工地", null, null));
					statisticsParams_gd.addAll(statisticsParams);
					statisticsParamAdp_gd.notifyDataSetChanged();
					
				}else{
					showText("获取工地失败!");
				}
				break;
				
			case 102:
				if (msg.obj != null) {
					
					List<StatisticsParam> statisticsParams = (List<StatisticsParam>)msg.obj;
					statisticsParams_qd.clear();
					// Same layout for grades: the all-grades row at index 0, server rows after it.
					statisticsParams_qd.add(new StatisticsParam(null,null, null, "所有强度"));
					statisticsParams_qd.addAll(statisticsParams);
					statisticsParamAdp_qd.notifyDataSetChanged();
					
				}else{
					showText("获取强度失败!");
				}
				break;

			}
		}
	};
	
	/**
	 * Closes only the site popup.
	 */
	public void selectedBtn(View view){
		pop_gd.dismiss();
	}
	
	
	float mDownPos = -1;
	float mDeltaY = 0.0f;
	float moveY = 0.0f;
	/**
	 * Logs the swipe direction on the list: mDownPos of -1 marks that no start point is recorded
	 * yet, the first move records it, and later moves compare against it.
	 */
	private void setOnScrollListener(){
		pslistview.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch(event.getAction()){
			        case MotionEvent.ACTION_DOWN:   
			        	//当手指按下的时候   
			        	mDownPos = -1;
				    	break;   
				    case MotionEvent.ACTION_MOVE:   
				    	if(mDownPos == -1){
				    		mDownPos = event.getRawY();
				    	}else{
				    		// moveY holds the previous move's raw Y, so a move event with no
				    		// vertical change is logged as equal instead of as a direction.
				    		if(moveY == event.getRawY()){
				    			Log.i("onTouch", "相等");
				    		}else{
				    			mDeltaY = event.getRawY() - mDownPos;   
						    	if(mDeltaY < 0) { //向上滑动
						    		Log.i("onTouch", "向上");
						    	} else {//向下滑动 
						    		Log.i("onTouch", "向下");
						    	} 
				    		}
				    	}
				    	
				    	moveY = event.getRawY();
				    	break;   
				    case MotionEvent.ACTION_UP:   
				       //当手指离开的时候   
				    	mDownPos = -1;
				    	break;   	
				}
				
				// Returning false leaves the event unconsumed, so the list still scrolls and
				// handles taps normally.
				return false;
			}
		});
	}
	
}
