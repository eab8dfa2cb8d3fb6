/*
 * Shows transport statistics for the current user as two lists, one for a single day and one for a
 * month, fetched from the server. The user narrows the query with popup pickers for point name,
 * grade, day and month. Each pick stores its value in a field and calls getData, which posts on a
 * worker thread and sends the parsed list to mHandler, where the matching list's backing
 * collection is refilled on the main thread. The filter fields and DAYORMONTH are shared between
 * the UI and the worker threads, so a query always uses their values at the moment the thread
 * reads them.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.adapter.StatisticsParamAdp;
import com.velmevex.carsunion.adapter.TransportationStatisticsListAdp;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.BaseActivity;
import com.velmevex.carsunion.bean.StatisticsParam;
import com.velmevex.carsunion.model.TotalStatistics;
import com.velmevex.carsunion.utils.HttpUtil;
import com.velmevex.carsunion.widget.KCalendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * DAYORMONTH selects both the request URL and the reply message code: 0 means the day endpoint,
 * stime taken from date and reply code 100; any other value means the month endpoint, stime taken
 * from month and reply code 103.
 */
public class TransportationStatisticsTotalActivity extends BaseActivity {
	private static final String GETCOMSTATISTICDAYPOINTLISTURL = "http://203.0.113.1:8030/wcarunionschedule/comstatistics/getComstatisticDayPointList";
	private static final String GETCOMSTATISTICMONTHPOINTLISTURL = "http://203.0.113.1:8030/wcarunionschedule/comstatistics/getComstatisticMonthPointList";
	private static final String GETSGRADELIST_URL = "http://203.0.113.1:8030/wcarunionschedule/complatformcs/getSGradeList";
	private static final String GETSPOINTLIST_URL="http://203.0.113.1:8030/wcarunionschedule/complatformcs/getSPointList";
	private MyApplication application;
	private Button gongdiBtn,dayBtn,monthBtn,qiangduBtn;
	private RadioGroup radioGroupDayMonth;
	private LinearLayout searchLayout;
	private ListView pslistview_day,pslistview_month;
	/**
	 * These lists are the backing data of psAdp and tsMonthlistAdp. The handler clears and refills
	 * them in place and never replaces them, so each adapter keeps pointing at the same list.
	 */
	private ArrayList<TotalStatistics> totalStatistics = new ArrayList<TotalStatistics>();
	private ArrayList<TotalStatistics> totalStatistics_month = new ArrayList<TotalStatistics>();
	private TransportationStatisticsListAdp psAdp,tsMonthlistAdp;
	/**
	 * cuserid is sent with every request. pointname and sgrade start empty, which sends no filter.
	 * A picked placeholder label is turned back into an empty string by getData.
	 */
	private String cuserid = "";
	private String sgrade = "";
	private String pointname = "";
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * 0 means the day view and 1 the month view. The radio group is the only code that changes it.
	 */
	private int DAYORMONTH = 0;
	/**
	 * initMonth fills this in with the current month as yyyy-MM before the first getData call.
	 */
	private String month = "";
	/**
	 * Runs on the thread that created the activity. Codes 100 and 103 end a getData query, so only
	 * those two dismiss the dialog. Codes 101 and 102 refresh the picker lists, which is done
	 * without a dialog.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A null obj means Gson returned null for the response body. An exception instead
			// leaves an empty list, which leads to the no-data text rather than the failure text.
			case 100:
				dialog.dismiss();
				if (msg.obj != null) {
					List<TotalStatistics> statistics_temp = (List<TotalStatistics>) msg.obj;
					totalStatistics.clear();
					totalStatistics.addAll(statistics_temp);
					if (statistics_temp.size() == 0) {
						showText("暂无数据!");
					}
					psAdp.notifyDataSetChanged();
				} else {
					showText("查询失败!");
				}

				break;
			case 101:
				if (msg.obj != null) {
					List<StatisticsParam> statisticsParams = (List<StatisticsParam>) msg.obj;
					statisticsParams_gd.clear();
					// The list is cleared before it is refilled, so the placeholder is added again
					// each time to keep it at index 0. That index is the row the picker marks as
					// checked at start-up.
					statisticsParams_gd.add(new StatisticsParam(null, "所有工地", null, null));
					statisticsParams_gd.addAll(statisticsParams);
					statisticsParamAdp_gd.notifyDataSetChanged();
				} else {
					showText("获取工地失败!");
				}
				break;
			case 102:
				if (msg.obj != null) {
					List<StatisticsParam> statisticsParams = (List<StatisticsParam>) msg.obj;
					statisticsParams_qd.clear();
					statisticsParams_qd.add(new StatisticsParam(null, null, null, "所有强度"));
					statisticsParams_qd.addAll(statisticsParams);
					statisticsParamAdp_qd.notifyDataSetChanged();
				} else {
					showText("获取强度失败!");
				}
				break;
			// Same handling as 100, but it fills the month list that is shown while DAYORMONTH is
			// 1.
			case 103:
				dialog.dismiss();
				if (msg.obj != null) {
					List<TotalStatistics> statistics_temp = (List<TotalStatistics>) msg.obj;
					totalStatistics_month.clear();
					totalStatistics_month.addAll(statistics_temp);
					if (statistics_temp.size() == 0) {
						showText("暂无数据!");
					}
					tsMonthlistAdp.notifyDataSetChanged();
				} else {
					showText("查询失败!");
				}

				break;
			}
		}
	};
	
	// 工地
		PopupWindow pop_gd = null;
		private StatisticsParamAdp statisticsParamAdp_gd;
		private List<StatisticsParam> statisticsParams_gd = new ArrayList<StatisticsParam>();
		
		//强度
		PopupWindow pop_qd = null;  
		private StatisticsParamAdp statisticsParamAdp_qd;
		private List<StatisticsParam> statisticsParams_qd = new ArrayList<StatisticsParam>();
		
		//日
		PopupWindow pop_date = null;
		/**
		 * Holds the selected day as yyyy-MM-dd. It is written by initDatePop and onCreate, and
		 * then by each calendar pick that lands in the month being shown.
		 */
		String date = null;
		
		//月
		PopupWindow pop_month;
		Button bt;
	
	/**
	 * The popups are built before the adapters and before cuserid is read. That ordering works
	 * because getData runs last and its reply reaches psAdp only through the handler, after
	 * onCreate has set both adapters.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_transporttion_statistics_total);
		findView();
		initGongdiPopWindow();
		initQiangduPop();
		initDatePop();
		initMonth();
		// getAccountInfo() must be non-null here, or onCreate fails before any query is made.
		application = (MyApplication) getApplication();
		cuserid = application.getAccountInfo().getUserid();
		date = dateFormat.format(new Date());

		psAdp = new TransportationStatisticsListAdp(this, totalStatistics);
		pslistview_day.setAdapter(psAdp);
		
		tsMonthlistAdp = new TransportationStatisticsListAdp(this, totalStatistics_month);
		pslistview_month.setAdapter(tsMonthlistAdp);
		// The first query runs as a day query, because DAYORMONTH starts at 0, with empty point
		// and grade filters.
		getData();
	}

	private void findView() {
		gongdiBtn = (Button) findViewById(R.id.gongdiBtn);
		dayBtn = (Button) findViewById(R.id.dayBtn);
		monthBtn = (Button) findViewById(R.id.monthBtn);
		qiangduBtn = (Button) findViewById(R.id.qiangduBtn);
		pslistview_day = (ListView) findViewById(R.id.pslistview_day);
		pslistview_month = (ListView) findViewById(R.id.pslistview_month);
		radioGroupDayMonth = (RadioGroup) findViewById(R.id.radioGroupDayMonth);
		searchLayout = (LinearLayout) findViewById(R.id.searchLayout);
		// The popup opens at once with whatever list it already holds. A fresh point list is then
		// requested, and the handler swaps it in under code 101 while the popup is showing.
		gongdiBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop_gd.showAsDropDown(v);
				pop_gd.update();
				getSPointList(GETSPOINTLIST_URL, 101);
			}
		});
		
		
		dayBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop_date.showAsDropDown(v);
			}
		});
		
		monthBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop_month.showAsDropDown(v);
			}
		});

		qiangduBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Requests the grade list and refreshes it through handler code 102, the same way
				// the point button does.
				pop_qd.update();
				pop_qd.showAsDropDown(v);
				getSPointList(GETSGRADELIST_URL,102);
			}
		});
		// Switching only swaps which button and list are visible and sets DAYORMONTH. It does not
		// start a query, so each list keeps its last results until the next pick.
		radioGroupDayMonth
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.radioBtnDay: // 日
							DAYORMONTH = 0;
							dayBtn.setVisibility(View.VISIBLE);
							monthBtn.setVisibility(View.GONE);
							pslistview_month.setVisibility(View.GONE);
							pslistview_day.setVisibility(View.VISIBLE);
							break;
						case R.id.radioBtnMonth: // 月
							DAYORMONTH = 1;
							dayBtn.setVisibility(View.GONE);
							monthBtn.setVisibility(View.VISIBLE);
							pslistview_month.setVisibility(View.VISIBLE);
							pslistview_day.setVisibility(View.GONE);
							break;
						}
					}
				});
	}

	
	private void initGongdiPopWindow() {
		// The placeholder row carries only a pname. Picking it sets pointname to that label, which
		// getData maps to an empty filter.
		statisticsParams_gd.add(new StatisticsParam(null,"所有工地",null,null));
		// 获取自定义布局文件的视图
		View view = LayoutInflater.from(this).inflate(R.layout.popwindow_ps_gongdi,null);

		// 创建PopupWindow实例
		pop_gd = new PopupWindow(view, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT, true);
		// Setting a BitmapDrawable background is what lets an outside touch dismiss this popup on
		// older platform versions. Without it, setOutsideTouchable has no visible effect there.
		pop_gd.setOutsideTouchable(true);
		pop_gd.setFocusable(true);
		pop_gd.setBackgroundDrawable(new BitmapDrawable());
		pop_gd.setAnimationStyle(R.style.AnimationFade);

		ListView listView = (ListView)view.findViewById(R.id.dataList);
		statisticsParamAdp_gd = new StatisticsParamAdp(this, statisticsParams_gd);
		listView.setAdapter(statisticsParamAdp_gd);

		// 设置listview的属性
		listView.setTextFilterEnabled(true);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setItemChecked(0, true);
		listView.setSelection(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				pop_gd.dismiss();
				// The button text and the filter both come from getPname(), so the two always
				// match for the row that was picked.
				gongdiBtn.setText(statisticsParams_gd.get(position).getPname());
				//显示当前工地所有信息
				pointname = statisticsParams_gd.get(position).getPname();
				getData();

			}

		});

	}
	
	/**
	 * Mirrors initGongdiPopWindow, but for the grade picker. Its placeholder sets only the fourth
	 * constructor argument, which getQ() returns.
	 */
	private void initQiangduPop() {
		statisticsParams_qd.add(new StatisticsParam(null,null,null,"所有强度"));
		// 获取自定义布局文件的视图
		View view = LayoutInflater.from(this).inflate(R.layout.popwindow_ps_qiangdu,null);

		// 创建PopupWindow实例
		pop_qd = new PopupWindow(view, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT, true);
		pop_qd.setOutsideTouchable(true);
		pop_qd.setFocusable(true);
		pop_qd.setBackgroundDrawable(new BitmapDrawable());
		
		ListView listView = (ListView)view.findViewById(R.id.dataList);
		statisticsParamAdp_qd = new StatisticsParamAdp(this, statisticsParams_qd);
		listView.setAdapter(statisticsParamAdp_qd);

		// 设置listview的属性
		listView.setTextFilterEnabled(true);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setItemChecked(0, true);
		listView.setSelection(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				pop_qd.dismiss();
				// sgrade takes the grade value of the row. The placeholder's value is mapped to an
				// empty filter in getData.
				sgrade = statisticsParams_qd.get(position).getQ();
				qiangduBtn.setText(statisticsParams_qd.get(position).getQ());
				//显示当前强度所有信息
				getData();

			}

		});

	}
	
	@SuppressLint("SimpleDateFormat")
	private void initDatePop() {
		
		// This local formatter hides the field of the same name but uses the same yyyy-MM-dd
		// pattern. The date it sets is written again by onCreate.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		date = dateFormat.format(new Date());

		// 获取自定义布局文件的视图
		View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_calendar,null);

		// 创建PopupWindow实例
		pop_date = new PopupWindow(view, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT, true);
		pop_date.setOutsideTouchable(true);
		pop_date.setFocusable(true);
		pop_date.setBackgroundDrawable(new BitmapDrawable());
		pop_date.setAnimationStyle(R.style.AnimationFade);
		
		
		final TextView popupwindow_calendar_month=(TextView)view.findViewById(R.id.popupwindow_calendar_month);
		final KCalendar calendar=(KCalendar) view.findViewById(R.id.popupwindow_calendar);
		// This text is written again just below from date, whenever date is non-null.
		popupwindow_calendar_month.setText(calendar.getCalendarYear()+"年"+calendar.getCalendarMonth()+"月");
		
		if(date!=null){
			// The year is the text before the first '-', and the month the text between the first
			// and last '-'. A month part of 03 therefore parses to 3.
			int years=Integer.parseInt(date.substring(0, date.indexOf("-")));
			int month=Integer.parseInt(date.substring(date.indexOf("-")+1, date.lastIndexOf("-")));
			popupwindow_calendar_month.setText(years+"年"+month+"月");
			calendar.showCalendar(years, month);
			calendar.setCalendarDayBgColor(date,R.drawable.calendar_date_focused);
		}
		
		calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {

			// The calendar grid also shows trailing days of the neighbouring months. A click whose
			// month differs from the one on show by exactly one only pages the calendar. The
			// difference of -11 covers the year wrap: with month 1 on show, a clicked 12 gives
			// 1-12 = -11 and pages back.
			public void onCalendarClick(int row, int col, String dateFormat) {
				int month=Integer.parseInt(dateFormat.substring(dateFormat.indexOf("-")+1, dateFormat.lastIndexOf("-")));
				
				if(calendar.getCalendarMonth()-month==1//跨年跳转
                   || calendar.getCalendarMonth()-month==-11){
					calendar.lastMonth();
				
				}else if(month-calendar.getCalendarMonth()==1 //跨年跳转
                   || month-calendar.getCalendarMonth()==-11){
					calendar.nextMonth();
					
				}else{
					// A click inside the month on show is the only path that changes date, closes
					// the popup and starts a query.
					calendar.removeAllBgColor();
					calendar.setCalendarDayBgColor(dateFormat,R.drawable.calendar_date_focused);
					date = dateFormat;//最后返回给全局 date
					pop_date.dismiss();
					getData();
				}
			}

		});
		// Keeps the header text in step whenever the calendar pages, whether from the arrow
		// buttons or from the neighbour-month clicks above.
		calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {

			@Override
			public void onCalendarDateChanged(int year, int month) {
				popupwindow_calendar_month.setText(year+"年"+month+"月");
			}
		});
		// The arrows only page the calendar. They never change date or start a query.
		RelativeLayout popupwindow_calendar_last_month=(RelativeLayout)view.findViewById(R.id.popupwindow_calendar_last_month);
		popupwindow_calendar_last_month.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calendar.lastMonth();
			}
		});
		RelativeLayout popupwindow_calendar_next_month=(RelativeLayout)view.findViewById(R.id.popupwindow_calendar_next_month);
		popupwindow_calendar_next_month.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calendar.nextMonth();
			}
		});
	}

	/**
	 * Builds the month picker from a new inflation of the grade popup's layout. Its list holds
	 * fixed strings instead of server data.
	 */
	@SuppressLint("SimpleDateFormat")
	private void initMonth(){

		// 获取自定义布局文件的视图
		View view = LayoutInflater.from(this).inflate(R.layout.popwindow_ps_qiangdu,null);

		// 创建PopupWindow实例
		pop_month = new PopupWindow(view, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT, true);
		pop_month.setOutsideTouchable(true);
		pop_month.setFocusable(true);
		pop_month.setBackgroundDrawable(new BitmapDrawable());
		
		ListView listView = (ListView)view.findViewById(R.id.dataList);
		
		Calendar cal_1 = Calendar.getInstance();//获取当前日期 
		cal_1.setTime(new Date());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
        // 当前月及之前的 11 个月
        final String[] mStrings = new String[12];
        // Index 0 is the current month, and it is also the default for the month field and the row
        // that starts checked.
        mStrings[0] = dateFormat.format(cal_1.getTime());
        
        month = dateFormat.format(cal_1.getTime());
        
			// Each step calls Calendar.add with -1 month, which rolls the year back when needed.
			// With January as the current month, index 1 is December of the year before. Index 11
			// is eleven months back.
			for ( int i = 1  ; i < mStrings.length; i++) { 
				cal_1.add(Calendar. MONTH , -1 );// 日期减 如果不够减会将月变动 
				mStrings[i] = dateFormat.format(cal_1.getTime()); 
			}
        // The strings are stored as-is, so picking a row sends yyyy-MM as stime for month queries.
        listView.setAdapter(new ArrayAdapter<String>(this,R.layout.list_item_activate, mStrings));

		// 设置listview的属性
		listView.setTextFilterEnabled(true);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setItemChecked(0, true);
		listView.setSelection(0);
		// mStrings is final and captured here, so position maps straight onto the string that was
		// shown.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				pop_month.dismiss();
				monthBtn.setText(mStrings[position]);
				month = mStrings[position];
				getData();

			}

		});
	}
	
	
	/**
	 * 获取数据
	 */
	private void getData() {
		// The dialog stays up until the handler gets code 100 or 103. The finally block below
		// always sends one of those codes.
		dialog.setMessage("查询中...");
		dialog.show();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				List<TotalStatistics> statistics = new ArrayList<TotalStatistics>();
				try {
					// The placeholder labels are cleared on the worker thread, and the shared
					// fields are changed in place. A later query then sends an empty filter even
					// though the button still shows the label.
					if(pointname.equals("所有工地")){
						pointname = "";
					}
					if(sgrade.equals("所有强度")){
						sgrade = "";
					}
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("cuserid", cuserid));
					params.add(new BasicNameValuePair("pointname", pointname));
					params.add(new BasicNameValuePair("sgrade", sgrade));
					// stime takes either a yyyy-MM-dd day or a yyyy-MM month, depending on the
					// view that is current when this line runs.
					if(DAYORMONTH == 0){
						params.add(new BasicNameValuePair("stime", date));	
					}else{
						params.add(new BasicNameValuePair("stime", month));
					}
					Log.i("getComstatisticDayPointList", "params:" + params);
					String result = null;
					
					if(DAYORMONTH == 0){
						result = HttpUtil. postRequest(GETCOMSTATISTICDAYPOINTLISTURL, params);
					}else{
						result = HttpUtil. postRequest(GETCOMSTATISTICMONTHPOINTLISTURL, params);
					}
					
					
					Log.i("getComstatisticDayPointList", "result:" + result);

					// The response must be a JSON array of TotalStatistics. A null or "null" body
					// yields null, which the handler reports as a failed query.
					statistics = new Gson().fromJson(result,new TypeToken<List<TotalStatistics>>() {}.getType());

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// DAYORMONTH is read again here, so the reply code matches the view current at
					// send time rather than the endpoint that was actually called.
					Message msg = new Message();
					if(DAYORMONTH == 0){
						msg.what = 100;
					}else{
						msg.what = 103;
					}
					
					// If the request or parsing threw, this is still the empty list made above, so
					// the handler shows no-data instead of failure.
					msg.obj = statistics;
					mHandler.sendMessage(msg);
				}
			}
		});
		t.start();
	}
	
	/**
	 * 获取数据(目录)
	 */
	private void getSPointList(final String url,final int what) {
		// The same body serves both pickers: the caller passes the endpoint and the handler code
		// (101 for points, 102 for grades). Only cuserid is sent.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				List<StatisticsParam> statisticsParams = new ArrayList<StatisticsParam>();
				try {
					
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("cuserid", cuserid));
					Log.i("getSPointList", "params:" + params);
					String result = HttpUtil. postRequest(url, params);
					Log.i("getSPointList", "result:" + result);

					statisticsParams = new Gson().fromJson(result,new TypeToken<List<StatisticsParam>>() {}.getType());

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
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
	 * Only closes the point popup. It has no effect on the other popups or on the filters.
	 */
	public void selectedBtn(View view){
		this.pop_gd.dismiss();
	}
	/**
	 * mDownPos uses -1 to mean that no move has been recorded since the last down or up event.
	 * moveY holds the previous move's raw Y.
	 */
	float mDownPos = -1;
	float mDeltaY = 0;
	float moveY = 0;
	/**
	 * Tracks vertical drags on the day list only, to log their direction. It returns false so the
	 * list still handles the touch itself.
	 */
	private void setOnScrollListener(){
		pslistview_day.setOnTouchListener(new View.OnTouchListener() {
			
		
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
	                case MotionEvent.ACTION_UP:	              
	                    mDownPos = -1;
	                    break;
	                case MotionEvent.ACTION_MOVE:
	                	
	                	// The first move after a down event records the start point. Direction is
	                	// worked out only on later moves.
	                	if(mDownPos == -1){
	                		mDownPos = event.getRawY();
	                	}else{
	                		// A move with the same raw Y as the last one is logged as equal and
	                		// does not update the direction.
	                		if(moveY == event.getRawY()){
	                    		Log.i("onTouch", "相等");
	                    		
	                    	}else{
	                    		// The offset is measured from the first move, not from the
	                    		// previous one. Starting at 300, a move to 280 gives -20, which is
	                    		// logged as up.
	                    		mDeltaY = event.getRawY() - mDownPos;
			                	if(mDeltaY < 0 ){
			                		Log.i("onTouch", "向上");
			                	}else{
			                		Log.i("onTouch", "向下");
			                	}
	                    	}
	                	}	                
	                	// Every move updates moveY, including the first one after a down event, so
	                	// the next comparison has a reference point.
	                	moveY = event.getRawY();
	                	break;
	                case MotionEvent.ACTION_DOWN:
	                    mDownPos = -1;
	                    break;
	            }
				return false;
			}
		});
	}
}
