/*
 * Shows one day's per-vehicle statistics for the signed-in user, filtered by a chosen date and
 * vehicle. onCreate prepares the user id, list adapter and progress dialog; onCreateView wires two
 * buttons to a calendar popup and a vehicle popup and runs the first query. Each query posts form
 * parameters over HTTP on a worker thread, parses the JSON reply with Gson and hands the list to
 * mHandler with code 100 (day rows) or 101 (vehicles), which updates the shared lists on the main
 * thread. Picking a date or vehicle changes stime or licp and repeats the day query.
 */
package com.velmevex.carsunion.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.adapter.StatisticsParamAdp;
import com.velmevex.carsunion.adapter.TfListSingelAdp;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.bean.StatisticsParam;
import com.velmevex.carsunion.bean.TfSingle;
import com.velmevex.carsunion.utils.HttpUtil;
import com.velmevex.carsunion.widget.KCalendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class TfSingleDayFragment extends Fragment implements OnClickListener{
	private Button timeBtn, carBtn;
	private static final String GETCOMSTATISTICDAYPOINTLISTURL = "http://203.0.113.10:8030/wcarunionschedule/comstatistics/getComstatisticDayCarList";
	private ListView tfListViewDay;
	private  MyApplication application;
	ProgressDialog dialog = null;

	/**
	 * The adapter holds this same list object, so results are copied into it in place rather than
	 * replacing the field.
	 */
	private List<TfSingle> tfSingles = new ArrayList<TfSingle>();
	private TfListSingelAdp tfListSingleAdp;
	/**
	 * These are the day query's three request parameters. An empty licp means no vehicle filter,
	 * and stime is set to today in initTimePopWindow before the first query.
	 */
	private String cuserid = "", licp = "", stime = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (MyApplication) getActivity().getApplication();
		// Without account info cuserid stays empty and every request sends an empty user id.
		if (application.getAccountInfo() != null) {
			cuserid = application.getAccountInfo().getUserid();
		}
		tfListSingleAdp = new TfListSingelAdp(TfSingleDayFragment.this.getActivity(), tfSingles);
		// One dialog serves every query: getComstatisticDayCarList shows it, and handler case 100
		// or onDestroy dismisses it.
		dialog = new ProgressDialog(getActivity());	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		Log.i("TfSingleDayFragment","onCreateView");
		View v = inflater.inflate(R.layout.fragment_tf_single_day_act, container, false);
		timeBtn = (Button) v.findViewById(R.id.timeBtn);
		timeBtn.setOnClickListener(this);
		carBtn = (Button) v.findViewById(R.id.carBtn);
		carBtn.setOnClickListener(this);
		tfListViewDay = (ListView) v.findViewById(R.id.tfListView);
		tfListViewDay.setAdapter(tfListSingleAdp);
		//时间
		initTimePopWindow();
		// Both popups are built before the first query runs, because initTimePopWindow has just
		// set stime to today. The first request therefore asks for today with licp empty, which
		// matches the all-vehicles row being checked.
		initCarsPopWindow();
		//数据获取
		getComstatisticDayCarList();
		return v;
	}
	
	private PopupWindow pop_date = null;
	private PopupWindow pop_cars = null;

	@SuppressLint("SimpleDateFormat")
	private void initTimePopWindow() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// The yyyy-MM-dd shape is relied on below and by the calendar's date strings, which are
		// split on their dashes.
		stime = dateFormat.format(new Date());
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.popupwindow_calendar, null);
		pop_date = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		pop_date.setOutsideTouchable(true);
		pop_date.setFocusable(true);
		// A background drawable lets outside touches and the back key dismiss the popup on older
		// platform versions.
		pop_date.setBackgroundDrawable(new BitmapDrawable());
		pop_date.setAnimationStyle(R.style.AnimationFade);
		final TextView popupwindow_calendar_month = (TextView) view
				.findViewById(R.id.popupwindow_calendar_month);
		final KCalendar calendar = (KCalendar) view
				.findViewById(R.id.popupwindow_calendar);
		popupwindow_calendar_month
				.setText(calendar.getCalendarYear() + "年"
						+ calendar.getCalendarMonth() + "月");
		// 日历选中时间
		if (stime != null && !"".equals(stime)) {
			// The text before the first dash is the year, and the text between the first and last
			// dash is the month. parseInt drops a leading zero, so a month part of "03" becomes 3.
			int years = Integer.parseInt(stime.substring(0, stime.indexOf("-")));
			int month = Integer.parseInt(stime.substring(
					stime.indexOf("-") + 1, stime.lastIndexOf("-")));
			popupwindow_calendar_month.setText(years + "年" + month + "月");
			calendar.showCalendar(years, month);
			calendar.setCalendarDayBgColor(stime, R.drawable.calendar_date_focused);
		}
		//日历点击事件
		calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {
			// The grid can show padding days from the neighbouring months, and clicking one pages
			// the calendar instead of selecting it. The -11 cases cover the year boundary: with 1
			// displayed, a click on a day of month 12 gives 1-12=-11 and goes back; with 12
			// displayed, a click on month 1 gives 1-12=-11 in the second test and goes forward.
			public void onCalendarClick(int row, int col, String dateStr) {
				int month = Integer.parseInt(dateStr.substring(
						dateStr.indexOf("-") + 1, dateStr.lastIndexOf("-")));
				if (calendar.getCalendarMonth() - month == 1
						|| calendar.getCalendarMonth() - month == -11) {
					calendar.lastMonth();
				} else if (month - calendar.getCalendarMonth() == 1
						|| month - calendar.getCalendarMonth() == -11) {
					calendar.nextMonth();
				} else {
					// Only a day of the displayed month reaches here. Its highlight replaces the
					// old one, it becomes stime, and the day query reruns with the current licp.
					calendar.removeAllBgColor();
					calendar.setCalendarDayBgColor(dateStr,
							R.drawable.calendar_date_focused);
					stime = dateStr;
					pop_date.dismiss();
					//切换时间事件
				
					getComstatisticDayCarList();
				}
			}

		});
		// 日期修改
		calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
			// This keeps the header label in step however the calendar pages, whether by arrows or
			// by a padding-day click.
			public void onCalendarDateChanged(int year, int month) {
				popupwindow_calendar_month.setText(year + "年" + month + "月");
			}
		});
		//上一月
		RelativeLayout popupwindow_calendar_last_month = (RelativeLayout) view
				.findViewById(R.id.popupwindow_calendar_last_month);
		popupwindow_calendar_last_month
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						calendar.lastMonth();
					}
				});
		//下一月
		RelativeLayout popupwindow_calendar_next_month = (RelativeLayout) view
		.findViewById(R.id.popupwindow_calendar_next_month);
		popupwindow_calendar_next_month
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						calendar.nextMonth();
					}
				});
	}
	//初始化车辆Popwindow
	private void initCarsPopWindow() {
		// Row 0 is an all-vehicles entry carrying only a label in the licp slot. Handler case 101
		// re-adds it after each clear, so it stays first.
		statisticsParams_cars.add(new StatisticsParam(null,null,"所有车辆",null));
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.popwindow_ps_gongdi, null);
		pop_cars = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		pop_cars.setOutsideTouchable(true);
		pop_cars.setFocusable(true);
		pop_cars.setBackgroundDrawable(new BitmapDrawable());
		pop_cars.setAnimationStyle(R.style.AnimationFade);
		ListView listView = (ListView) view.findViewById(R.id.dataList);
		statisticsParamAdp_cars = new StatisticsParamAdp(getActivity(),
				statisticsParams_cars);
		listView.setAdapter(statisticsParamAdp_cars);
		listView.setTextFilterEnabled(true);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);//单选模式
		// Row 0 is checked at start to match the unfiltered initial query.
		listView.setItemChecked(0, true);//默认选中第一
		listView.setSelection(0);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				pop_cars.dismiss();
				// The row's label becomes both the button text and licp. For row 0 that is the
				// all-vehicles label, which the day worker turns back into an empty filter.
				carBtn.setText(statisticsParams_cars.get(position).getLicp());//车牌
				licp = statisticsParams_cars.get(position).getLicp();
				//切换车辆事件
				getComstatisticDayCarList();
				
			}
		});
	}
	private List<StatisticsParam> statisticsParams_cars=new ArrayList<StatisticsParam>();
	private StatisticsParamAdp statisticsParamAdp_cars;
	/**
	 * 查询车辆列表
	 * */
	private static final String GETSCARLIST_URL="http://203.0.113.10:8030/wcarunionschedule/complatformcs/getSCarList";
	/**
	 * This runs on each tap of the vehicle button. The list starts empty, so if the request or
	 * parse throws, an empty list is sent and the popup keeps only the all-vehicles row; a null
	 * parse result reaches the handler's error toast.
	 */
	private void getSCarList() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				List<StatisticsParam> statisticsParams = new ArrayList<StatisticsParam>();
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("cuserid", cuserid));
					Log.i("getSCarList", "params:" + params);
					String result = HttpUtil.postRequest(GETSCARLIST_URL,
							params);
					Log.i("getSCarList", "result:" + result);
					statisticsParams = new Gson().fromJson(result,
							new TypeToken<List<StatisticsParam>>() {
							}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Posting from finally makes the handler run on success and failure alike.
					Message msg = new Message();
					msg.what = 101;
					msg.obj = statisticsParams;
					mHandler.sendMessage(msg);
				}
			}
		});
		t.start();
	}
	/** 查询单日车辆统计 **/
	private void  getComstatisticDayCarList() {
		dialog.setMessage("正在查询数据...");
		dialog.show();
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				// This local shadows the field and starts as null, so any failure arrives as null:
				// the handler still closes the dialog and shows the error toast.
				List<TfSingle> tfSingles = null;
				try {
					// The all-vehicles label is sent as an empty licp, which requests every
					// vehicle.
					if("所有车辆".equals(licp)) {
						licp = "";
					}
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("cuserid", cuserid));
					params.add(new BasicNameValuePair("licp", licp));
					params.add(new BasicNameValuePair("stime", stime));
					Log.i("getComstatisticDayPointList", "params:" + params);
					String result = HttpUtil.postRequest(
							GETCOMSTATISTICDAYPOINTLISTURL, params);
					Log.i("getComstatisticDayPointList", "result:" + result);
					tfSingles = new Gson().fromJson(result,
							new TypeToken<List<TfSingle>>() {}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					Message msg = new Message();
					msg.what = 100;
					msg.obj = tfSingles;
					mHandler.sendMessage(msg);
				}
			}
		});
		t.start();
	}
	/**
	 * The handler binds to the looper of the thread that builds the fragment, so the workers'
	 * results are handled there, where the lists and adapters may be changed.
	 */
	private final Handler mHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A worker may finish after the fragment is gone.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {		
			case 100:
				// The dialog is closed before branching so that both outcomes close it.
				dialog.dismiss();
				if (msg.obj != null) {
					List<TfSingle> tfSingles_temp = (List<TfSingle>) msg.obj;
					tfSingles.clear();
					tfSingles.addAll(tfSingles_temp);
					tfListSingleAdp.notifyDataSetChanged();
					// An empty list from the server is told apart from a null (failed) one: it
					// shows "no data" rather than an error.
					if(tfSingles.size()==0){
						Toast.makeText(getActivity(), "暂无数据!!", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getActivity(), "获取数据出错!", Toast.LENGTH_SHORT).show();
				}
				break;
			case 101:
				if (msg.obj != null) {
					List<StatisticsParam> statisticsParams = (List<StatisticsParam>) msg.obj;
					statisticsParams_cars.clear();
					statisticsParams_cars.add(new StatisticsParam(null,null,"所有车辆",null));
					// The all-vehicles row comes first, then the server rows, so click positions
					// index this list directly.
					statisticsParams_cars.addAll(statisticsParams);
					statisticsParamAdp_cars.notifyDataSetChanged();
				} else {
					Toast.makeText(getActivity(), "获取车辆数据出错!", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.carBtn:
			// The popup opens at once with the rows it already has, and the reload fills it in
			// when message 101 arrives.
			pop_cars.showAsDropDown(v);
			getSCarList();
			break;
		case R.id.timeBtn:
			pop_date.showAsDropDown(v);
			break;
		default:
			break;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Results already queued are dropped. A worker that posts later is caught by the
		// getActivity check in the handler.
		mHandler.removeMessages(101);
		mHandler.removeMessages(100);
		// Closing the dialog here keeps it from staying attached to the departing activity.
		dialog.dismiss();
	}
	

}
