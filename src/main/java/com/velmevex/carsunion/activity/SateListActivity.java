/*
 * Lists the logged-in user's sites and routes taps by each site's status. A row tap either
 * explains why the site cannot be used, or broadcasts it as the new current site and closes the
 * list. Row buttons open the ordering, payment or detail screens. getSateList fetches the list on
 * a worker thread and delivers it to mHandler as message 101. It runs in onCreate and again in
 * onRestart, so the list is current after returning from another screen.
 */
package com.velmevex.carsunion.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.adapter.SateListAdapter;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.BaseActivity;
import com.velmevex.carsunion.model.Sate;
import com.velmevex.carsunion.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 工地列表
 *
 */
public class SateListActivity extends BaseActivity {
	
	/**
	 * Local broadcast action sent when a usable site is picked. Receivers get action "exchange"
	 * plus cuserid, pointid and startpid as strings.
	 */
	private static String CHANGEGD_ACTION="com.velmevex.carsunion.changegd";
	private List<Sate> sateList;
	private SateListAdapter sateListAdapter;
	private ListView sate_list_view;
	private static String SATELIST_URL = "http://203.0.113.10:8030/wcarunionschedule/sitescs/getPointList";
	private MyApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sate_list);
		application=(MyApplication) getApplication();
		sateList=new ArrayList<Sate>();
		sate_list_view=(ListView) findViewById(R.id.sate_list_view);
		sateListAdapter=new SateListAdapter(this,sateList);
		sate_list_view.setAdapter(sateListAdapter);
		getSateList();
		sate_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Sate sate=sateList.get(position);
				// Statuses 0, 1, 2 and 4 each only show a message. Any other value, such as 3,
				// counts as usable and leads to the broadcast.
				if(sate.getStatus()==0){
					showText("工地尚未开通!");
				}else if(sate.getStatus()==1){
					showText("工地费用尚未支付!");
				}else if(sate.getStatus()==2){
					showText("工地正在开通请稍等!");
				}else if(sate.getStatus()==4){
					showText("服务已过期,请续费后使用!");
				}else{
					Intent intent=new Intent();
					intent.setAction(CHANGEGD_ACTION);
					intent.putExtra("action", "exchange");
					intent.putExtra("cuserid", sate.getCuserid()+"");
					intent.putExtra("pointid", sate.getPointid()+"");
					intent.putExtra("startpid", sate.getStartpid()+"");
					// LocalBroadcastManager delivers only to receivers registered in this app's
					// process. finish() closes the list once the choice has been sent.
					LocalBroadcastManager.getInstance(SateListActivity.this).sendBroadcast(intent);
					finish();
				}
			}
		});
	}
	
	public void addSate(View v){
		startActivity(new Intent(this, SateAddActivity.class));
	}
	
	/**
	 * Click handler for a row button; the button's tag must hold that row's Sate. Statuses 0 and 4
	 * both open SateOrderPlaceActivity, while status 1 also passes the order id under "id" to
	 * SateOrderPayActivity.
	 */
	public void sateOrderPlace(View v){
		Intent intent=new Intent();
		Sate sate=(Sate) v.getTag();
		intent.putExtra("sate", sate);
		if(sate.getStatus()==0){//订购
			intent.setClass(SateListActivity.this, SateOrderPlaceActivity.class);
		}else if(sate.getStatus()==1){//待支付
			intent.putExtra("id", sate.getOrderid()+"");
			intent.setClass(SateListActivity.this, SateOrderPayActivity.class);
		}else if(sate.getStatus()==4){//过期续费
			intent.setClass(SateListActivity.this, SateOrderPlaceActivity.class);
		}
		startActivity(intent);
	}
	
	/**
	 * The tagged Sate is passed under "sate", the key SateDetailActivity reads in onCreate.
	 */
	public void sateDetail(View v){
		Intent intent=new Intent();
		Sate sate=(Sate) v.getTag();
		intent.putExtra("sate", sate);
		intent.setClass(this, SateDetailActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Uses the progress dialog field inherited from BaseActivity. It is dismissed in the 101
	 * branch, which always arrives because the finally block sends the message even after an
	 * exception.
	 */
	private void getSateList(){
		dialog.setMessage("正在获取...");
		dialog.show();
		Thread t=new Thread(new Runnable() {
			@Override
			public void run() {
				List<Sate> gds=null;
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					// Needs a login result in MyApplication. If none is present, the exception is
					// caught and an empty list is shown.
					params.add(new BasicNameValuePair("userid", application.getLoginResult().getUserid()));
					Log.i("getSateList", "params:" + params);
					String result = HttpUtil.postRequest(SATELIST_URL, params);
					Log.i("getSateList", "result:" + result);
					Gson gson = new Gson();
					gds=gson.fromJson(result,new TypeToken<List<Sate>>(){}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					Message msg=new Message();
					msg.what=101;
					msg.obj=gds;
					mHandler.sendMessage(msg);
				}
			}
		});
		t.start();
	}
	
	private final Handler mHandler=new Handler(){
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 101:
				dialog.dismiss();
				// A null list becomes empty, so a failed load shows no sites instead of the
				// previous ones.
				List<Sate> sates=new ArrayList<Sate>();
				if(msg.obj!=null){
					sates=(List<Sate>) msg.obj;
				}
				sateList.clear();
				sateList.addAll(sates);
				sateListAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onRestart() {
		super.onRestart();
		getSateList();
	}
}
