/*
 * Shows a monthly statistics list for the logged-in user, filtered by site, month and grade that
 * are chosen from three drop-down popups. onCreate builds the result adapter, wires the buttons
 * and builds all three popups before the first query runs. Each query and each popup-list load
 * runs on a new thread that posts a Message to mHandler. mHandler uses what codes 100, 101 and 102
 * to refresh either the result list or one popup list on the main thread. The filter fields are
 * shared between the popup click handlers and the query thread.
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
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 月统计
 */
public class PstatisticsMonthActivity extends BaseActivity {
	private static final String GETSGRADELIST_URL = "http://203.0.113.10:8030/wcarunionschedule/complatformcs/getSGradeList";//获取强度列表
	private static final String GETSPOINTLIST_URL = "http://203.0.113.10:8030/wcarunionschedule/complatformcs/getSPointList";//获取工地列表
	private static String GETCOMSTATISTICMONTHPROJECT_URL = "http://203.0.113.10:8030/wcarunionschedule/comstatistics/getComstatisticMonthProject";// 获取月统计数据

	private MyApplication application;
	/* private class members */
	private String cuserid = "";
	/**
	 * Filter values sent with every monthly query; they start empty, and the query thread also
	 * resets them to empty when they hold a popup's leading "all" label.
	 */
	private String sgrade = "";
	private String pointname = "";
	private String month = "";

	private Button gongdiBtn;
	private Button monthBtn;
	private Button qiangduBtn;
	/**
	 * Backing list shared with psAdp; mHandler clears and refills this same instance, so assigning
	 * a new list here would leave the adapter showing stale rows.
	 */
	private ArrayList<Pstatiscs> pstatiscs;
	private PstatiscsDayListAdp psAdp;
	private ListView pslistview;
	private LinearLayout searchLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pstatiscs_month);

		application = (MyApplication) getApplication();
		cuserid = application.getAccountInfo().getUserid();
		pstatiscs = new ArrayList<Pstatiscs>();
		psAdp = new PstatiscsDayListAdp(PstatisticsMonthActivity.this, pstatiscs);

		findView();
		initGongdiPopWindow();
		initQiangduPop();
		// initMonth must run before the first query because it sets month to the current month;
		// otherwise the first request would send an empty stime.
		initMonth();
		
		getComstatisticMonthProject();
	}

	/**
	 * findview,set listener
	 */
	private void findView() {
		gongdiBtn = (Button) findViewById(R.id.gongdiBtn);
		monthBtn = (Button) findViewById(R.id.dayBtn);
		qiangduBtn = (Button) findViewById(R.id.qiangduBtn);

		pslistview = (ListView) findViewById(R.id.pslistview);
		pslistview.setAdapter(psAdp);
		searchLayout = (LinearLayout) findViewById(R.id.searchLayout);

		// 弹出工地列表
		gongdiBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup opens at once with whatever items it already has, and the site list is
				// fetched again on every click, arriving later through what code 101.
				pop_gd.showAsDropDown(v);
				pop_gd.update();
				getSPointList(GETSPOINTLIST_URL,101);
			}
		});

		// 选择月份
		monthBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop_month.showAsDropDown(v);
			}
		});

		// 选择强度
		qiangduBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop_qd.update();
				pop_qd.showAsDropDown(v);
				getSPointList(GETSGRADELIST_URL,102);
			}
		});

	}
	/**
	 * 初始化工地弹出框
	 */
	PopupWindow pop_gd = null;
	private List<StatisticsParam> statisticsParams_gd = new ArrayList<StatisticsParam>();
	private StatisticsParamAdp statisticsParamAdp_gd;
	private void initGongdiPopWindow() {
		// A placeholder row so that row 0 exists to be checked before the site list arrives; case
		// 101 replaces it with the "all sites" entry.
		statisticsParams_gd.add(new StatisticsParam(null, null, null, null));
		View view = LayoutInflater.from(this).inflate(R.layout.popwindow_ps_gongdi, null);
		// 设置popwindow显示
		pop_gd = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		// 点击其他地方和按back键消失
		pop_gd.setOutsideTouchable(true);
		pop_gd.setFocusable(true);

		pop_gd.setBackgroundDrawable(new BitmapDrawable());
		// 设置动画
		pop_gd.setAnimationStyle(R.style.AnimationFade);

		final ListView listView = (ListView) view.findViewById(R.id.dataList);
		statisticsParamAdp_gd = new StatisticsParamAdp(this, statisticsParams_gd);
		listView.setAdapter(statisticsParamAdp_gd);

		listView.setTextFilterEnabled(true);
		listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		listView.setItemChecked(0, true);
		listView.setSelection(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				pop_gd.dismiss();
				// position indexes statisticsParams_gd directly, which works because the adapter
				// was built on this same list object.
				gongdiBtn.setText(statisticsParams_gd.get(position).getPname());
				pointname = statisticsParams_gd.get(position).getPname();
				getComstatisticMonthProject();
			}
		});
	}

	// 初始化强度弹出框
	PopupWindow pop_qd = null;
	private List<StatisticsParam> statisticsParams_qd = new ArrayList<StatisticsParam>();
	private StatisticsParamAdp statisticsParamAdp_qd;
	private void initQiangduPop() {
		// The initial grade entry carries the same label that the query thread compares against,
		// so picking it sends an empty sgrade.
		statisticsParams_qd.add(new StatisticsParam(null, null, null, "\u6240\u6709\u5f3a\u5ea6"));
		View view = LayoutInflater.from(this).inflate(R.layout.popwindow_ps_qiangdu, null);
		// 设置popwindow显示
		pop_qd = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);

		// 点击其他地方和按back键消失
		pop_qd.setOutsideTouchable(true);
		pop_qd.setFocusable(true);

		pop_qd.setBackgroundDrawable(new BitmapDrawable());

		ListView listView = (ListView) view.findViewById(R.id.dataList);
		statisticsParamAdp_qd = new StatisticsParamAdp(this, statisticsParams_qd);
		listView.setAdapter(statisticsParamAdp_qd);
		listView.setTextFilterEnabled(true);
		listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		listView.setItemChecked(0, true);
		listView.setSelection(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				pop_qd.dismiss();
				sgrade = statisticsParams_qd.get(position).getQ();
				qiangduBtn.setText(statisticsParams_qd.get(position).getQ());
				getComstatisticMonthProject();
			}
		});
	}
	
	// 初始化月份弹出框
	PopupWindow pop_month;
	@SuppressLint("SimpleDateFormat")
	private void initMonth() {
		// Reuses the grade popup layout, since only its dataList ListView is needed here.
		View view = LayoutInflater.from(this).inflate(R.layout.popwindow_ps_qiangdu, null);
		// 设置popwindow显示
		pop_month = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);

		// 点击其他地方和按back键消失
		pop_month.setOutsideTouchable(true);
		pop_month.setFocusable(true);

		pop_month.setBackgroundDrawable(new BitmapDrawable());

		ListView listView = (ListView) view.findViewById(R.id.dataList);
		Calendar cal_1 = Calendar.getInstance();// 获取当前日期
		cal_1.setTime(new Date());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
		// Twelve months, newest first: index 0 is the current month, index 1 the month before, and
		// index 11 eleven months back.
		final String[] mStrings = new String[12];

		mStrings[0] = dateFormat.format(cal_1.getTime());
		month = dateFormat.format(cal_1.getTime());// 默认选中当前月

		for (int i = 1; i < mStrings.length; i++) {
			// Calendar.add rolls across year boundaries, so starting in January gives December of
			// the previous year at index 1.
			cal_1.add(Calendar.MONTH, -1);
			mStrings[i] = dateFormat.format(cal_1.getTime());
		}
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.list_item_activate, mStrings));
		listView.setTextFilterEnabled(true);
		listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		listView.setItemChecked(0, true);
		listView.setSelection(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
									int position, long id) {
				pop_month.dismiss();
				monthBtn.setText(mStrings[position]);
				month = mStrings[position];
				getComstatisticMonthProject();
			}
		});
	}

	/**
	 * 获取月统计列表
	 */
	private void getComstatisticMonthProject() {
		// dialog is dismissed only in case 100 of mHandler, which the finally block below always
		// reaches.
		dialog.setMessage("\u67e5\u8be2\u4e2d...");
		dialog.show();

		Thread t = new Thread(new Runnable() {
			// Shadows the field of the same name; it stays null if the request or parsing throws,
			// and mHandler then shows its error text instead of clearing the list.
			ArrayList<Pstatiscs> pstatiscs = null;

			@Override
			public void run() {
				try {
					// Matches the label that case 101 puts at the top of the site list. The field
					// itself is overwritten with an empty string, so later queries also send no
					// site filter until another site is picked.
					if ("\u6240\u6709\u5de5\u5730".equals(pointname)) {
						pointname = "";
					}
					if ("\u6240\u6709\u5f3a\u5ea6".equals(sgrade)) {
						sgrade = "";
					}

					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("cuserid", cuserid));
					params.add(new BasicNameValuePair("sgrade", sgrade));
					params.add(new BasicNameValuePair("stime", month));
					params.add(new BasicNameValuePair("pointname", pointname));

					Log.i("getComstatisticMonthProject", "params:" + params);
					String result = HttpUtil.postRequest(GETCOMSTATISTICMONTHPROJECT_URL, params);
					Log.i("getComstatisticMonthProject", "result:" + result);
					// Gson maps the response to a list of Pstatiscs; a body that is not a JSON
					// array throws, and the catch below leaves the result null.
					pstatiscs = (ArrayList<Pstatiscs>) new Gson().fromJson(result, new TypeToken<List<Pstatiscs>>() {
					}.getType());

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Sending from finally guarantees that the handler runs and closes the dialog
					// whether or not the request succeeded.
					Message msg = new Message();
					msg.what = 100;
					msg.obj = pstatiscs;
					mHandler.sendMessage(msg);
				}
			}
		});
		t.start();
	}
	
	/** 获取工地列表 或者 强度列表,用what区分
	 */
	private void getSPointList(final String url, final int what) {
		Thread t = new Thread(new Runnable() {
			// If the request or parsing throws, msg.obj is this initial empty list. mHandler then
			// rebuilds the popup with only its leading "all" entry.
			List<StatisticsParam> statisticsParams = new ArrayList<StatisticsParam>();
			@Override
			public void run() {
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("cuserid", cuserid));

					Log.i("getSPointList", "params:" + params);
					String result = HttpUtil.postRequest(url, params);
					Log.i("getSPointList", "result:" + result);

					// The same parsing serves both the site and the grade endpoints; the caller's
					// what value tells mHandler which popup list to fill.
					statisticsParams = new Gson().fromJson(result, new TypeToken<List<StatisticsParam>>() {}.getType());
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
	 * Built without a Looper argument, so it binds to the thread creating the activity. Each
	 * handleMessage call, and so every adapter update, therefore runs on the main thread.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 100: // 月统计列表
					dialog.dismiss();
					if (null != msg.obj) {
						ArrayList<Pstatiscs> pstatiscs_temp = (ArrayList<Pstatiscs>) msg.obj;
						// The list is refilled in place rather than replaced, for the reason given
						// at the pstatiscs field.
						pstatiscs.clear();
						pstatiscs.addAll(pstatiscs_temp);
						psAdp.notifyDataSetChanged();
						if(pstatiscs.size()==0){
							showText("\u6682\u65e0\u6570\u636e!");
						}
					} else {
						showText("\u67e5\u8be2\u51fa\u9519!");
					}
					break;
				case 101: // 工地列表
					if (null != msg.obj) {
						List<StatisticsParam> statisticsParams = (List<StatisticsParam>) msg.obj;
						statisticsParams_gd.clear();
						// Server items are appended after this entry, so position 0 always selects
						// "all sites" and its label is what the query thread clears.
						statisticsParams_gd.add(new StatisticsParam(null, "\u6240\u6709\u5de5\u5730", null, null));
						statisticsParams_gd.addAll(statisticsParams);
						statisticsParamAdp_gd.notifyDataSetChanged();
					} else {
						showText("\u83b7\u53d6\u5de5\u5730\u5931\u8d25!");
					}
					break;
				case 102: // 强度列表
					if (null != msg.obj) {
						List<StatisticsParam> statisticsParams = (List<StatisticsParam>) msg.obj;
						statisticsParams_qd.clear();
						// As in case 101: the "all" label goes first, so position 0 clears the
						// grade filter in the next query.
						statisticsParams_qd.add(new StatisticsParam(null, null, null, "\u6240\u6709\u5f3a\u5ea6"));
						statisticsParams_qd.addAll(statisticsParams);
						statisticsParamAdp_qd.notifyDataSetChanged();
					} else {
						showText("\u83b7\u53d6\u5f3a\u5ea6\u5931\u8d25!");
					}
					break;
			}
		}
	};

	/**
	 * 工地选择pop中的选择按钮
	 *
	 * @param view
	 */
	public void selectedBtn(View view) {
		// Only closes the site popup; the filter and the list stay unchanged until an item is
		// clicked.
		pop_gd.dismiss();
	}

	/* 列表的滑动监听 */
	float mDownPos = -1;
	float mDeltaY = 0;
	float moveY = 0;

	@SuppressWarnings("unused")
	private void setOnScrollListener() {
		pslistview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						mDownPos = -1;
						break;
					case MotionEvent.ACTION_MOVE:
						if (mDownPos == -1) {
							mDownPos = event.getRawY();
						} else {
							// 存在滑动
							if (moveY == event.getRawY()) {
								Log.i("onTouch", "\u76f8\u7b49");

							} else {
								mDeltaY = event.getRawY() - mDownPos;
								if (mDeltaY < 0) {
									Log.i("onTouch", "\u5411\u4e0a");
								} else {
									Log.i("onTouch", "\u5411\u4e0b");
								}
							}
						}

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
