/*
 * Shows a monthly per-site statistics list filtered by month, strength grade and site name, and
 * opens a detail list when a row is tapped. onCreate builds three popup lists, one per filter;
 * picking an entry stores it in the month, sgrade or pointname field and reruns the statistics
 * query. Each network call runs on its own background thread and reports back through mHandler
 * with a message code: 101 for the strength list, 102 for the site list, 103 for the statistics
 * rows. The handler runs on the main thread, so all list and adapter updates happen there.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velmevex.carsunion.adapter.StatisticsFeedAdp;
import com.velmevex.carsunion.adapter.StatisticsParamAdp;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.BaseActivity;
import com.velmevex.carsunion.model.StatisticsFeed;
import com.velmevex.carsunion.bean.StatisticsParam;
import com.velmevex.carsunion.utils.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class FeedStatisticsMonthActivity extends BaseActivity {
	// 获取工地列表URL
	private static final String GETGPOINTLIST_URL = "http://203.0.113.10:8030/wcarunionschedule/complatformcs/getGPointList";
	// 获取强度列表URL
	private static final String GETSGRADELIST_URL = "http://203.0.113.10:8030/wcarunionschedule/complatformcs/getSGradeList";
	// 获取车辆运输情况月统计URL
	private static final String GETGSTATISTICMONTHPOINTLIST = "http://203.0.113.10:8030/wcarunionschedule/pointstatistics/getGstatisticMonthPointList";
	private MyApplication application;

	private ListView pslistview_day;

	/**
	 * Current filter values sent with every statistics query; an empty string means no filter, and
	 * the placeholder texts 所有强度 and 所有工地 are turned into empty strings before sending.
	 */
	private String sgrade = "";
	private String cuserid = "";
	private String userid = "";
	private String pointname = "";
	
	/**
	 * Selected month in yyyy-MM form; initMonth sets it to the current month, and it is also
	 * passed on as stime when a row is opened.
	 */
	private String month = "";
	private Button gdBtn;
	private Button monthBtn;
	private Button qiangduBtn;
	/**
	 * Backing list shared with statisticsFeedAdp; it is refilled in place rather than replaced so
	 * the adapter keeps seeing the same list object.
	 */
	private List<StatisticsFeed> statisticsFeeds = new ArrayList<StatisticsFeed>();
	private StatisticsFeedAdp statisticsFeedAdp = null;
	PopupWindow pop_month;
	/**
	 * handler处理类
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 101:
				// getSPointList posts null when the request or its parsing fails.
				if(msg.obj == null ){
					showText("获取强度失败!");
				}else{
					List<StatisticsParam> statisticsParams = (List<StatisticsParam>)msg.obj;
					//初始化强度下拉列表数据
					statisticsParams_qd.clear();
					// The placeholder row is put back at index 0 after clearing, so the first
					// popup entry keeps meaning no strength filter.
					statisticsParams_qd.add(new StatisticsParam(null, null, null, "所有强度"));
					statisticsParams_qd.addAll(statisticsParams);
					statisticsParamAdp_qd.notifyDataSetChanged();
				}
				break;
			case 102:
				if(msg.obj == null ){
					showText("获取工地失败!");
				}else{
					List<StatisticsParam> statisticsParams = (List<StatisticsParam>)msg.obj;
					//初始化工地下拉列表数据
					statisticsParams_gd.clear();
					StatisticsParam temp = new StatisticsParam();
					temp.setPointname("所有工地");
					statisticsParams_gd.add(temp);
					statisticsParams_gd.addAll(statisticsParams);
					paramAdpgd.notifyDataSetChanged();
				}
				break;
			case 103:
				// The progress dialog is dismissed before the null check, so it closes on failure
				// as well as on success.
				dialog.dismiss();
				if(msg.obj == null ){
					showText("获取数据失败!");
				}else{
					List<StatisticsFeed> statisticsFeedsTemp = (List<StatisticsFeed>)msg.obj;
					// Rows are copied into the field list that the adapter holds instead of
					// assigning a new list, which the adapter would not see.
					statisticsFeeds.clear();
					statisticsFeeds.addAll(statisticsFeedsTemp);
					statisticsFeedAdp.notifyDataSetChanged();
					if(statisticsFeeds.size() == 0){
						showText("暂无数据!");
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_statistics_month);
		// findView must run first because it fills the button and list fields used below; the
		// popups its click listeners open are created by the init calls that follow.
		findView();
		application = (MyApplication) getApplication();
		// Without a login result userid stays empty, and the requests below are still sent with
		// it.
		if(application.getLoginResult() !=null){
			userid = application.getLoginResult().getUserid();
		}else{
			showText("账户未登录!");
		}
		// initMonth must precede the first query because it sets month to the current month;
		// initQiangduPop and initCarsPopWindow each also start a background fetch of their list.
		initMonth();
		initQiangduPop();
		initCarsPopWindow();
		statisticsFeedAdp = new StatisticsFeedAdp(this, statisticsFeeds);
		pslistview_day.setAdapter(statisticsFeedAdp);
		//第一次进入查询全部
		getGstatisticMonthPointList();
		pslistview_day.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The row's own point id, cuserid and sgrade are passed on, together with the
				// month currently selected on this screen.
				intent.putExtra("pointid", statisticsFeeds.get(position).getPointid());
				intent.putExtra("cuserid", statisticsFeeds.get(position).getCuserid());
				intent.putExtra("type", "2");//2代表月统计查询
				intent.putExtra("stime", month);
				intent.putExtra("sgrade", (statisticsFeeds.get(position).getSgrade()));
				intent.setClass(FeedStatisticsMonthActivity.this, CarTransListActivity.class);
				startActivity(intent);
			}
			
		});
	}

	private void findView() {
		gdBtn = (Button)findViewById(R.id.gdBtn);
		monthBtn = (Button)findViewById(R.id.monthBtn);
		qiangduBtn = (Button)findViewById(R.id.qiangduBtn);
		pslistview_day = (ListView)findViewById(R.id.pslistview_day);
		
		monthBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				pop_month.showAsDropDown(v);
			}
		});
		qiangduBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				pop_qd.showAsDropDown(v);
			}
		});
		
		gdBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The site list is fetched again each time this popup opens; the popup shows the
				// old entries until message 102 refreshes them.
				popupWindowGd.showAsDropDown(v);
				getSPointList(GETGPOINTLIST_URL, 102);
			}
		});
	}

	PopupWindow pop_qd = null;
	/**
	 * 初始化强度查询条件弹出框
	 */
	private List<StatisticsParam> statisticsParams_qd = new ArrayList<StatisticsParam>();
	private StatisticsParamAdp statisticsParamAdp_qd;

	/**
	 * Builds the strength popup, preselects the placeholder row and starts loading the strength
	 * list; selecting a row dismisses the popup, copies the row's getQ value into sgrade and the
	 * button text, and reruns the query.
	 */
	private void initQiangduPop() {
		statisticsParams_qd.add(new StatisticsParam(null, null, null, "所有强度"));
		
		// 加载弹出框的布局
		final View contentView = LayoutInflater.from(this).inflate(
				R.layout.popwindow_ps_qiangdu, null);
		// 初始化弹出框
		pop_qd = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		// 点击空白处时，隐藏掉pop窗口
		pop_qd.setOutsideTouchable(true);
		pop_qd.setFocusable(true);
		pop_qd.setBackgroundDrawable(new BitmapDrawable());
		ListView listView = (ListView) contentView.findViewById(R.id.dataList);
		statisticsParamAdp_qd = new StatisticsParamAdp(this,
				statisticsParams_qd);
		listView.setAdapter(statisticsParamAdp_qd);
		listView.setTextFilterEnabled(true);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Row 0 is checked to match the empty strength filter the screen starts with.
		listView.setItemChecked(0, true);
		listView.setSelection(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// 设置标题
				pop_qd.dismiss();
				sgrade = statisticsParams_qd.get(position).getQ();
				qiangduBtn.setText(statisticsParams_qd.get(position).getQ());
				//根据强度更新现实列表
				getGstatisticMonthPointList();
			}
		});
		//获取后台
		getSPointList(GETSGRADELIST_URL, 101);
		
	}
	
	/**
	 * 初始化月份查询条件弹出框
	 */
	@SuppressLint("SimpleDateFormat")
	private void initMonth(){
		// 加载弹出框的布局
		final View contentView = LayoutInflater.from(this).inflate(
				R.layout.popwindow_ps_qiangdu, null);
		// 初始化弹出框
		pop_month = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		// 点击空白处时，隐藏掉pop窗口
		pop_month.setOutsideTouchable(true);
		pop_month.setFocusable(true);
		pop_month.setBackgroundDrawable(new BitmapDrawable());
		ListView listView = (ListView) contentView.findViewById(R.id.dataList);
		// 月份列表
		Calendar cal_1 = Calendar.getInstance();// 获取当前日期 
		cal_1.setTime(new Date());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");

		//获取最近12个月
		
		final String[] mStrings = new String[12];  
		mStrings[0] = dateFormat.format(cal_1.getTime());
		// month starts as the current month, matching row 0 which is checked below, so the first
		// query covers the current month.
		month = dateFormat.format(cal_1.getTime());
		for(int i = 1;i < mStrings.length;i++){
		     cal_1.add(Calendar.MONTH, -1);// 月份减一  
		     mStrings[i] = dateFormat.format(cal_1.getTime());
		}
		//关联adapter
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				this, R.layout.list_item_activate, mStrings);
		listView.setAdapter(arrayAdapter);
		listView.setTextFilterEnabled(true);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setItemChecked(0, true);
		listView.setSelection(0);
		// mStrings is final so this listener can read it; the tapped entry becomes both the button
		// text and the month filter.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				pop_month.dismiss();
				monthBtn.setText(mStrings[position]);
				month = mStrings[position];
				getGstatisticMonthPointList();
			}
			
		});
	}
	
	PopupWindow popupWindowGd = null;
	/**
	 * 初始化工地查询条件弹出框
	 */
	private ArrayList<StatisticsParam> statisticsParams_gd = new ArrayList<StatisticsParam>();
	private StatisticsParamAdp paramAdpgd = null;
	
	/**
	 * Builds the site popup the same way as the strength popup, but a selection stores the row's
	 * pointname; the list holds only the placeholder until message 102 arrives.
	 */
	private void initCarsPopWindow() {
		StatisticsParam temp = new StatisticsParam();
		temp.setPointname("所有工地");
		statisticsParams_gd.add(temp);
		// 加载弹出框的布局
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.popwindow_ps_gongdi, null);
		// 初始化弹出框
		popupWindowGd = new PopupWindow(contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		// 点击空白处时，隐藏掉pop窗口
		popupWindowGd.setOutsideTouchable(true);
		popupWindowGd.setFocusable(true);
		popupWindowGd.setBackgroundDrawable(new BitmapDrawable());
		popupWindowGd.setAnimationStyle(R.style.AnimationFade);
		ListView listView = (ListView) contentView.findViewById(R.id.dataList);
		
		paramAdpgd = new StatisticsParamAdp(this,
				statisticsParams_gd);
		listView.setAdapter(paramAdpgd);
		listView.setTextFilterEnabled(true);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setItemChecked(0, true);
		listView.setSelection(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// 设置标题
				popupWindowGd.dismiss();
				gdBtn.setText(statisticsParams_gd.get(position).getPointname());
				pointname = statisticsParams_gd.get(position).getPointname();
				//根据工地更新显示列表
				getGstatisticMonthPointList();
			}
		});
		//获取后台
		getSPointList(GETGPOINTLIST_URL, 102);
	}
	
	/***
	 * 获取强度或者工地列表
	 */
	private void getSPointList(final String url,final int what){
		// Fetches either the strength or the site list depending on url and tags the result with
		// what (101 or 102) so the handler knows which popup to refill; the request sends cuserid
		// and userid as form parameters and parses the reply as a JSON array of StatisticsParam.
		Thread t = new Thread(new Runnable(){
			@Override
			public void run() {
				List<StatisticsParam> statisticsParams = new ArrayList<StatisticsParam>();
				try{
					//2、拼接参数
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("cuserid", cuserid));
					params.add(new BasicNameValuePair("userid", userid));
					Log.i("getSPointList", "params:"+params);
					//1、请求后台数据
    				String result = HttpUtil.postRequest(url, params);
    				Log.i("getSPointList", "result:"+result);
    				Gson gson = new Gson();
    				statisticsParams = gson.fromJson(result, new TypeToken<List<StatisticsParam>>(){}.getType());
				}catch(Exception e){
					e.printStackTrace();
					// Setting the list to null on any exception lets the finally block report
					// failure under the same message code.
					statisticsParams = null;
				}finally{
					Message msg = new Message();
					msg.what = what;
					msg.obj = statisticsParams;
					mHandler.sendMessage(msg);
				}
			}});
		t.start();
	}
	
	/**
	 * 获取统计数据,根据sgrade日期
	 */
	private void getGstatisticMonthPointList(){
		// The progress dialog is shown on the calling main thread before the worker starts, and
		// handling message 103 is what closes it.
		dialog.setMessage("正在查询数据...");
		dialog.show();
		Thread t = new Thread(new Runnable(){
			@Override
			public void run() {
				// This local list shadows the field so the worker never touches the adapter's
				// list; it stays null when the request or parsing throws.
				List<StatisticsFeed> statisticsFeeds = null;
				try{
					// The placeholders are rewritten to empty strings in the fields themselves, so
					// later queries keep sending an empty filter until another entry is chosen,
					// while the button still shows the placeholder text.
					if(("所有工地").equals(pointname)){
						pointname = "";
					}
					if(("所有强度").equals(sgrade)){
						sgrade = "";
					}
					//2、拼接参数
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("userid", userid));
					params.add(new BasicNameValuePair("stime", month));
					params.add(new BasicNameValuePair("sgrade",sgrade));
					params.add(new BasicNameValuePair("pointname",pointname));
					Log.i("getGstatisticMonthPointList", "params:"+params);
					//1、请求后台数据
    				String result = HttpUtil.postRequest(GETGSTATISTICMONTHPOINTLIST, params);
    				Log.i("getGstatisticMonthPointList", "result:"+result);
    				Gson gson = new Gson();
    				statisticsFeeds = gson.fromJson(result, new TypeToken<List<StatisticsFeed>>(){}.getType());
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					Message message = new Message();
					message.what = 103;
					message.obj = statisticsFeeds;
					mHandler.sendMessage(message);
				}
			}});
		t.start();

	}
}
