/*
 * Loads the records for the cuserid and pointid passed in the intent and shows them in a ListView.
 * The first query sends empty start and end times. Each date chosen in the picker re-queries with
 * that date as both start and end. Network work runs on a thread and hands the parsed list to a
 * UI-thread Handler through message 100; the Handler refills the adapter's list.
 */
package com.velmevex.carsunion.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.adapter.SateWorkListAdp;
import com.velmevex.carsunion.BaseActivity;
import com.velmevex.carsunion.model.SateWork;
import com.velmevex.carsunion.utils.HttpUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class SateWorkListActivity extends BaseActivity {
	
	/**
	 * Endpoint for the record query; the parameters go as POST name/value pairs.
	 */
	private static final String GETSATEWORLLISTURL = "http://203.0.113.1:8030/wcarunionschedule/" + "platformcs/getWeightsList";
	/**
	 * Shared with the adapter by reference, so the handler clears and refills it in place instead
	 * of replacing it.
	 */
	private List<SateWork> sateList;
	private ListView sate_work_list_view;
	private SateWorkListAdp sateWorkListAdp;
	/**
	 * Stay null when the activity is started without extras.
	 */
	String cuserid,pointid;
	private EditText startTimeEdt;
	/**
	 * Initialised to today and overwritten on each pick, so the picker reopens on the last chosen
	 * date.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sate_work_list);
		sate_work_list_view = (ListView) findViewById(R.id.sate_work_list_view);
		sateList = new ArrayList<SateWork>();
		sateWorkListAdp = new SateWorkListAdp(this, sateList);
		sate_work_list_view.setAdapter(sateWorkListAdp);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null){
			cuserid = bundle.getString("cuserid");
			pointid = bundle.getString("pointid");
		}
		// 获取Calendar对象
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);// 当前年
		mMonth = c.get(Calendar.MONTH);// 月
		mDay = c.get(Calendar.DAY_OF_MONTH);// 日
		startTimeEdt = (EditText) findViewById(R.id.startTimeEdt);
		startTimeEdt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new DatePickerDialog(SateWorkListActivity.this, mDateSetListener, mYear, mMonth, mDay).show();
			}
		});
		// Empty strings for both times on the first load.
		getSateWorkList("","");
	}
	
	private void getSateWorkList(final String starttime,final String endtime){
		dialog.setMessage("正在查询...");
		dialog.show();
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<SateWork> sateWorks = null;
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("cuserid", cuserid));
					params.add(new BasicNameValuePair("pointid", pointid));
					params.add(new BasicNameValuePair("starttime", starttime));
					params.add(new BasicNameValuePair("endtime", endtime));
					Log.i("getSateWorkList", "params:" + params);
					String res = HttpUtil.postRequest(GETSATEWORLLISTURL, params);
					Log.i("getSateWorkList", "result:" + res);
					if (res != null) {
						// The TypeToken supplies the generic List<SateWork> type that Gson cannot
						// get from a class literal.
						sateWorks = new Gson().fromJson(res, new TypeToken<List<SateWork>>(){}.getType());
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Always posted, with a null obj when the request or the parse failed.
					Message msg = new Message();
					msg.what = 100;
					msg.obj = sateWorks;
					mHandler.sendMessage(msg);
				}
			}
		});
		t.start();
	}
	
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				dialog.dismiss();
				// Cleared first so a failed query empties the list; the "no data" message appears
				// only for an empty server list, not for a null one.
				sateList.clear();
				if (msg.obj != null) {
					List<SateWork> tempList = (List<SateWork>) msg.obj;
					if (tempList != null && tempList.size() > 0) {
						sateList.addAll(tempList);
					} else {
						showText("暂无运料信息");
					}
				}
				sateWorkListAdp.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			// DatePicker months start at 0, so monthOfYear 2 with dayOfMonth 5 gives "...-3-5",
			// with no zero padding.
			startTimeEdt.setText(new StringBuilder().append(mYear).append("-")
			// Month is 0 based so add 1
					.append(mMonth + 1).append("-").append(mDay));
			
			// The same text is passed as both starttime and endtime.
			getSateWorkList(startTimeEdt.getText().toString(), startTimeEdt.getText().toString());
		}
	};

	/**
	 * Opens the same picker as tapping the start-time field, starting from the stored date.
	 */
	public void selectDataOrder(View view) {
		new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay).show();
	}
}
