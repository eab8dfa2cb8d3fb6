/*
 * Shows a per-day, per-site feed statistics list filtered by date, strength grade and construction
 * site, each chosen from its own popup. Filter choices live in fields, and every change re-runs
 * getGstatisticDayPointList, which posts them on a worker thread and returns the parsed list
 * through mHandler. The strength and site option lists arrive the same way through getSPointList,
 * told apart by the message codes 101, 102 and 103. Row 0 of each option list is a local "all"
 * placeholder that the query turns into an empty filter. Tapping a result row opens
 * CarTransListActivity with that row's keys and the current date.
 */
package com.velmevex.carsunion;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velmevex.carsunion.adapter.StatisticsFeedAdp;
import com.velmevex.carsunion.adapter.StatisticsParamAdp;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.BaseActivity;
import com.velmevex.carsunion.model.StatisticsFeed;
import com.velmevex.carsunion.bean.StatisticsParam;
import com.velmevex.carsunion.utils.HttpUtil;
import com.velmevex.carsunion.widget.KCalendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class FeedStatisticsDayActivity extends BaseActivity {

	private Button dayBtn, gdBtn, qiangduBtn;
	Button bt;
	private ListView pslistview_day;

	private MyApplication application;

	/**
	 * Strength filter; holds the getQ label of the chosen option, including the "所有强度"
	 * placeholder, which the query sends as empty.
	 */
	private String sgrade = ""; // 强度
	/**
	 * Selected day as yyyy-MM-dd; set to today in initDatePop, replaced only by a tap on a day of
	 * the displayed month, and sent as stime.
	 */
	private String date = null; // 日期
	/**
	 * Sent only with the option-list requests; no code in this class changes it from the empty
	 * string.
	 */
	private String cuserid = "";
	/**
	 * Taken from the login result in onCreate; stays empty when no user is logged in, and requests
	 * are still sent with it.
	 */
	private String userid = ""; // 浇筑公司

	private String pointname = "";

	/**
	 * Shared by the adapter and the row-click listener, so a click position indexes straight into
	 * it; only handler case 103 refills it, in place.
	 */
	private List<StatisticsFeed> statisticsFeeds = new ArrayList<StatisticsFeed>();
	private StatisticsFeedAdp statisticsFeedAdp = null;

	/**
	 * Endpoints are built by appending paths to the shared server base, so they follow any change
	 * to Constant.SERVER_PROJECT_URL.
	 */
	private static final String GETSGRADELIST_URL = Constant.SERVER_PROJECT_URL
			+ "/wcarunionschedule/complatformcs/getSGradeList";
	private static final String GETGPOINTLIST_URL = Constant.SERVER_PROJECT_URL
			+ "/wcarunionschedule/complatformcs/getGPointList";
	private static final String GETGSTATISTICDAYPOINTLIST = Constant.SERVER_PROJECT_URL
			+ "/wcarunionschedule/pointstatistics/getGstatisticDayPointList";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_statistics_day);

		findView();

		application = (MyApplication) getApplication();
		if (application.getLoginResult() != null) {
			userid = application.getLoginResult().getUserid();
		} else {
			showText("账户未登录!");
		}

		// 日期
		initDatePop();
		// 强度
		initQiangduPop();
		// 工地信息
		initCarsPopWindow();

		// The adapter wraps the same list object that case 103 refills, so notifyDataSetChanged is
		// enough to redraw it.
		statisticsFeedAdp = new StatisticsFeedAdp(FeedStatisticsDayActivity.this, statisticsFeeds);
		pslistview_day.setAdapter(statisticsFeedAdp);

		// 请求数据
		getGstatisticDayPointList();

		pslistview_day.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent();
				// arg2 is the row position and matches statisticsFeeds because the adapter wraps
				// that list; stime is the current date filter, not a value taken from the row.
				intent.putExtra("pointid", statisticsFeeds.get(arg2).getPointid()); // 工地ID
				intent.putExtra("cuserid", statisticsFeeds.get(arg2).getCuserid()); // 任务单位ID
				intent.putExtra("type", "1");
				intent.putExtra("stime", date); // 日期
				intent.putExtra("sgrade", statisticsFeeds.get(arg2).getSgrade()); // 强度
				intent.setClass(FeedStatisticsDayActivity.this, CarTransListActivity.class);
				FeedStatisticsDayActivity.this.startActivity(intent);
			}
		});

	}

	private void findView() {

		gdBtn = (Button) this.findViewById(R.id.gdBtn);
		dayBtn = (Button) this.findViewById(R.id.dayBtn);
		qiangduBtn = (Button) this.findViewById(R.id.qiangduBtn);
		pslistview_day = (ListView) this.findViewById(R.id.pslistview_day);

		dayBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop_date.showAsDropDown(v);
			}
		});

		qiangduBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop_qd.showAsDropDown(v);
			}
		});

		gdBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindowGd.showAsDropDown(v);
				// The site list is downloaded again on every open, so the popup shows the previous
				// list until case 102 replaces it.
				getSPointList(GETGPOINTLIST_URL, 102);
			}
		});
	}

	// 强度
	PopupWindow pop_qd = null;
	private List<StatisticsParam> statisticsParams_qd = new ArrayList<StatisticsParam>();
	private StatisticsParamAdp statisticsParamAdp_qd;

	private void initQiangduPop() {
		// Local placeholder at index 0 so "all strengths" stays selectable even if the download
		// fails; case 101 re-adds it after each successful load.
		statisticsParams_qd.add(new StatisticsParam(null, null, null, "所有强度")); // 初始化所有强度

		View view = LayoutInflater.from(this).inflate(R.layout.popwindow_ps_qiangdu, null);
		pop_qd = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		pop_qd.setOutsideTouchable(true);
		pop_qd.setFocusable(true);
		pop_qd.setBackgroundDrawable(new BitmapDrawable());

		ListView listView = (ListView) view.findViewById(R.id.dataList);
		statisticsParamAdp_qd = new StatisticsParamAdp(FeedStatisticsDayActivity.this, statisticsParams_qd);
		listView.setAdapter(statisticsParamAdp_qd);
		listView.setTextFilterEnabled(true);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setItemChecked(0, true);
		listView.setSelection(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				pop_qd.dismiss();
				// Choosing the placeholder stores its label here; getGstatisticDayPointList maps
				// it back to an empty filter.
				sgrade = statisticsParams_qd.get(arg2).getQ();
				qiangduBtn.setText(statisticsParams_qd.get(arg2).getQ());
				getGstatisticDayPointList();
			}
		});

		// Starts the strength download only after statisticsParamAdp_qd exists, since case 101
		// notifies it.
		getSPointList(GETSGRADELIST_URL, 101);
	}

	// 日期
	PopupWindow pop_date = null;

	@SuppressLint("SimpleDateFormat")
	private void initDatePop() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		date = dateFormat.format(new Date());

		View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_calendar, null);
		pop_date = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		pop_date.setOutsideTouchable(true);
		pop_date.setFocusable(true);
		pop_date.setBackgroundDrawable(new BitmapDrawable());
		pop_date.setAnimationStyle(R.style.AnimationFade);

		final TextView popupwindow_calendar_month = (TextView) view.findViewById(R.id.popupwindow_calendar_month);
		final KCalendar calendar = (KCalendar) view.findViewById(R.id.popupwindow_calendar);
		popupwindow_calendar_month.setText(calendar.getCalendarYear() + "年" + calendar.getCalendarMonth() + "月");
		if (date != null) {
			// Parses date as yyyy-MM-dd: the year is the text before the first dash and the month
			// the text between the first and last dash, so a zero-padded "07" month becomes 7.
			int years = Integer.parseInt(date.substring(0, date.indexOf("-")));
			int month = Integer.parseInt(date.substring(date.indexOf("-") + 1, date.lastIndexOf("-")));
			popupwindow_calendar_month.setText(years + "年" + month + "月");
			calendar.showCalendar(years, month);
			calendar.setCalendarDayBgColor(date, R.drawable.calendar_date_focused);
		}
		calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {

			public void onCalendarClick(int row, int col, String dateFormat) {
				// The tapped day comes in the same dash-separated form; only its month is parsed,
				// to tell whether the tap hit a spill-over day of a neighbouring month.
				int month = Integer.parseInt(dateFormat.substring(dateFormat.indexOf("-") + 1, dateFormat.lastIndexOf("-")));
				// With months numbered 1 to 12, a difference of 1 means the tapped day belongs to
				// the previous month, and -11 covers the year wrap: showing January (1) and
				// tapping a December (12) day gives 1 - 12 = -11. Such taps only page the calendar
				// back and select nothing.
				if (calendar.getCalendarMonth() - month == 1 //
						|| calendar.getCalendarMonth() - month == -11) {
					calendar.lastMonth();

				} else if (month - calendar.getCalendarMonth() == 1//
						|| month - calendar.getCalendarMonth() == -11) {
					calendar.nextMonth();

				} else {
					// A day in the displayed month: the old highlight is cleared first so only one
					// day stays marked, then the day is stored, the popup closed and the list
					// re-queried.
					calendar.removeAllBgColor();
					calendar.setCalendarDayBgColor(dateFormat, R.drawable.calendar_date_focused);
					date = dateFormat;// 最后返回给全局 date

					pop_date.dismiss();
					getGstatisticDayPointList();
				}
			}
		});
		calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {

			public void onCalendarDateChanged(int year, int month) {
				popupwindow_calendar_month.setText(year + "年" + month + "月");
			}
		});

		RelativeLayout popupwindow_calendar_last_month = (RelativeLayout) view.findViewById(R.id.popupwindow_calendar_last_month);
		popupwindow_calendar_last_month.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				calendar.lastMonth();
			}
		});

		RelativeLayout popupwindow_calendar_next_month = (RelativeLayout) view.findViewById(R.id.popupwindow_calendar_next_month);
		popupwindow_calendar_next_month.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				calendar.nextMonth();
			}
		});

	}

	// 工地
	private PopupWindow popupWindowGd = null;
	private ArrayList<StatisticsParam> statisticsParams_gd = new ArrayList<StatisticsParam>();
	private StatisticsParamAdp paramAdpgd = null;

	private void initCarsPopWindow() {
		StatisticsParam param = new StatisticsParam();
		// Placeholder row for all sites, filled through the setter since only pointname is
		// displayed; case 102 rebuilds it the same way after every load.
		param.setPointname("所有工地");
		statisticsParams_gd.add(param);

		View view = LayoutInflater.from(this).inflate(R.layout.popwindow_ps_gongdi, null);
		popupWindowGd = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindowGd.setOutsideTouchable(true);
		popupWindowGd.setFocusable(true);
		popupWindowGd.setBackgroundDrawable(new BitmapDrawable());
		popupWindowGd.setAnimationStyle(R.style.AnimationFade);

		final ListView listView = (ListView) view.findViewById(R.id.dataList);
		paramAdpgd = new StatisticsParamAdp(FeedStatisticsDayActivity.this, statisticsParams_gd);
		listView.setAdapter(paramAdpgd);
		listView.setTextFilterEnabled(true);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setItemChecked(0, true);
		listView.setSelection(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				popupWindowGd.dismiss();
				gdBtn.setText(statisticsParams_gd.get(arg2).getPointname());
				// Picking the placeholder stores "所有工地" here, which the query turns into an empty
				// filter.
				pointname = statisticsParams_gd.get(arg2).getPointname();
				getGstatisticDayPointList();
			}
		});
		// The site download starts once paramAdpgd is ready for case 102 to notify.
		getSPointList(GETGPOINTLIST_URL, 102);
	}
	
	/**
	 * Downloads an option list on a new thread and reports back through mHandler with the given
	 * what code (101 strengths, 102 sites). Any exception leaves null in msg.obj, and the finally
	 * block sends exactly one message per call, so the handler always receives either a list or
	 * null.
	 */
	private void getSPointList(final String url, final int what) {

		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {

				List<StatisticsParam> statisticsParams = new ArrayList<StatisticsParam>();

				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("cuserid", cuserid));
					params.add(new BasicNameValuePair("userid", userid));
					Log.i("getSPointList", "params:" + params);
					String result = HttpUtil.postRequest(url, params);
					Log.i("getSPointList", "result:" + result);
					// Gson maps the JSON array to StatisticsParam objects; an empty or null
					// response body parses to null, which the handler reports as a failure.
					statisticsParams = new Gson().fromJson(result, new TypeToken<List<StatisticsParam>>() {
					}.getType());

				} catch (Exception e) {
					e.printStackTrace();
					statisticsParams = null;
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
	 * Created while the activity is constructed on the main thread, so it runs on the main looper:
	 * all list and adapter changes happen there, never on the worker threads.
	 */
	private Handler mHandler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 101:
				if (msg.obj != null) {
					List<StatisticsParam> statisticsParams = (List<StatisticsParam>) msg.obj;
					// Rebuilt from scratch with the placeholder first, so index 0 always means all
					// strengths and positions line up with the adapter; on null the old list is
					// kept.
					statisticsParams_qd.clear();
					statisticsParams_qd.add(new StatisticsParam(null, null, null, "所有强度"));
					statisticsParams_qd.addAll(statisticsParams);
					statisticsParamAdp_qd.notifyDataSetChanged();
				} else {
					showText("获取强度失败!");
				}
				break;
			case 102:
				if (msg.obj != null) {
					List<StatisticsParam> statisticsParams = (List<StatisticsParam>) msg.obj;
					statisticsParams_gd.clear();
					StatisticsParam param = new StatisticsParam();
					param.setPointname("所有工地");
					statisticsParams_gd.add(param);
					statisticsParams_gd.addAll(statisticsParams);
					paramAdpgd.notifyDataSetChanged();
				} else {
					showText("获取工地失败!");
				}
				break;
			case 103:
				// The dialog was shown by getGstatisticDayPointList; dismissing it before the null
				// check closes it on failure too.
				dialog.dismiss();
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					List<StatisticsFeed> statisticsFeedsTemp = (List<StatisticsFeed>) msg.obj;
					// Replaced in place rather than reassigned so the adapter and row-click
					// listener keep the same list; an empty result clears the list and shows a
					// toast.
					statisticsFeeds.clear();
					statisticsFeeds.addAll(statisticsFeedsTemp);
					statisticsFeedAdp.notifyDataSetChanged();
					if (statisticsFeeds.size() == 0) {
						showText("暂无数据!");
					}
				} else {
					showText("获取数据失败!");
				}
				break;

			}
		}
	};

	/**
	 * Shows the progress dialog, then on a worker thread posts the current userid, date, strength
	 * and site filters and sends the parsed rows, or null, to mHandler as what 103. Each filter
	 * change starts a new thread and earlier queries are not cancelled, so the last response to
	 * arrive fills the list.
	 */
	private void getGstatisticDayPointList() {
		dialog.setMessage("正在查询数据...");
		dialog.show();

		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {

				// This local list shadows the field; it stays null if the request or parsing
				// throws, which case 103 reports as a failure.
				List<StatisticsFeed> statisticsFeeds = null;

				try {
					// Placeholder labels become empty strings, meaning no filter; the fields
					// themselves are overwritten, so they stay empty until the next selection.
					if ("所有工地".equals(pointname)) {
						pointname = "";
					}
					if ("所有强度".equals(sgrade)) {
						sgrade = "";
					}

					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("userid", userid));
					params.add(new BasicNameValuePair("stime", date));
					params.add(new BasicNameValuePair("sgrade", sgrade));
					params.add(new BasicNameValuePair("pointname", pointname));

					Log.i("getGstatisticDayPointList", "params:" + params);
					String result = HttpUtil.postRequest(GETGSTATISTICDAYPOINTLIST, params);
					Log.i("getGstatisticDayPointList", "result:" + result);

					statisticsFeeds = new Gson().fromJson(result, new TypeToken<List<StatisticsFeed>>() {
					}.getType());

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					Message message = new Message();
					message.what = 103;
					message.obj = statisticsFeeds;
					mHandler.sendMessage(message);
				}
			}
		});
		t.start();
	}
}
