/*
 * Lets the user link a construction site to their account in two picks. Typing in the enterprise
 * field searches enterprises on the server, picking one loads that enterprise's sites, and picking
 * a site fills the site field. Every request runs on its own thread and always posts exactly one
 * Message to mHandler, which updates the lists or reports the result on the main thread.
 * Submitting sends the chosen pair together with the login user id, and success opens
 * SateListActivity.
 */
package com.velmevex.carsunion.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.adapter.SateAddGdAdapter;
import com.velmevex.carsunion.adapter.SateAddQyAdapter;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.BaseActivity;
import com.velmevex.carsunion.model.HntGd;
import com.velmevex.carsunion.model.HntQy;
import com.velmevex.carsunion.bean.UpdateResult;
import com.velmevex.carsunion.utils.HttpUtil;
import com.velmevex.carsunion.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 工地添加
 *
 */
public class SateAddActivity extends BaseActivity {
	
	/**
	 * Backing lists shared with the two adapters. They are cleared and refilled in place, so the
	 * adapters keep holding the same list instances.
	 */
	private List<HntQy> hntQies;
	private List<HntGd> hntGds;
	private SateAddQyAdapter addQyAdapter;
	private SateAddGdAdapter addGdAdapter;
	private static String SEARCHPLATFORMUSERLIST_URL = "http://203.0.113.10:8030/wcarunionschedule/platformcs/getSearchPlatformUserList";
	private static String SEARCHPLATFORMPOINTLIST_URL = "http://203.0.113.10:8030/wcarunionschedule/platformcs/getSearchPlatformPointList";
	private static String SATE_ADD_URL = "http://203.0.113.10:8030/wcarunionschedule/sitescs/addPoint";
	private ScrollView parentScrollView;
	private MyListView qy_listview,gd_listview;
	private EditText qy_edt,gd_edt;
	private HntQy hntQy;//所选择的企业
	/**
	 * Reset to null whenever a different enterprise is picked, so a site from the previous
	 * enterprise is never submitted with the new one.
	 */
	private HntGd hntGd;//所选择的工地
	private MyApplication application;
	/**
	 * Created in onCreate and shown by submitAddSate. Only the 103 branch of mHandler dismisses
	 * it.
	 */
	private ProgressDialog pd=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sate_add);
		findView();
		application=(MyApplication) getApplication();
		pd=new ProgressDialog(this);
		hntQies=new ArrayList<HntQy>();
		hntGds=new ArrayList<HntGd>();
		addQyAdapter=new SateAddQyAdapter(this,hntQies);
		qy_listview.setAdapter(addQyAdapter);
		addGdAdapter=new SateAddGdAdapter(this,hntGds);
		gd_listview.setAdapter(addGdAdapter);
		
		pd.setMessage("正在提交...");
		
		qy_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes hntQies directly, which matches the rows because the
				// adapter was built on this same list.
				hntQy=hntQies.get(position);
				// setText also fires the qy_edt TextWatcher, so the enterprise list is queried
				// again with the chosen name.
				qy_edt.setText(hntQy.getCusername());
				gd_edt.setText("");
				hntGd=null;
				// gd_edt was just emptied, so pointname is sent as "" and the query asks for the
				// chosen enterprise's sites by cuserid with an empty name.
				getGdData(hntQy.getCuserid()+"", gd_edt.getText().toString());//查询关联的工地
			}
		});
		
		gd_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				hntGd=hntGds.get(position);
				gd_edt.setText(hntGd.getPointname());
			}
		});
		
		qy_edt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// This runs on every edit, including programmatic setText calls, and each call
				// starts a separate getQyData thread.
				getQyData(qy_edt.getText().toString());
			}
		});
		
	}

	@SuppressLint("HandlerLeak")
	private final Handler mHandler=new Handler(){
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 101://企业
				// A null payload from a failed request or an unparsable reply becomes an empty
				// list, so a failure clears the shown results instead of keeping stale ones.
				List<HntQy> qies=new ArrayList<HntQy>();
				if(msg.obj!=null){
					qies=(List<HntQy>) msg.obj;
				}
				hntQies.clear();
				hntQies.addAll(qies);
				addQyAdapter.notifyDataSetChanged();
				break;
			case 102://工地
				List<HntGd> gds=new ArrayList<HntGd>();
				if(msg.obj!=null){
					gds=(List<HntGd>) msg.obj;
				}
				hntGds.clear();
				hntGds.addAll(gds);
				addGdAdapter.notifyDataSetChanged();
				break;
			case 103:
				pd.dismiss();
				UpdateResult updateResult=null;
				if(msg.obj!=null){
					updateResult=(UpdateResult) msg.obj;
				}				
				// Success needs a non-null parsed result whose resultcode is exactly "1". A null
				// result from a failed request falls through to the failure toast.
				if(updateResult!=null&&"1".equals(updateResult.getResultcode())){
					showText("恭喜你,添加成功!");
					// On success the list screen is opened and this one is finished, so Back does
					// not return to the filled-in form.
					startActivity(new Intent(SateAddActivity.this, SateListActivity.class));
					finish();
				}else{
					showText("添加失败!");
				}
				break;
			default:
				break;
			}
		};
	};

	private void findView() {
		parentScrollView=(ScrollView)findViewById(R.id.parentScrollView);
		qy_listview=(MyListView) findViewById(R.id.qy_listview);
		qy_listview.setParentScrollView(parentScrollView);
		gd_listview=(MyListView) findViewById(R.id.gd_listview);
		gd_listview.setParentScrollView(parentScrollView);
		qy_edt=(EditText) findViewById(R.id.qy_edt);
		gd_edt=(EditText) findViewById(R.id.gd_edt);
	}
	
	/**
	 * Posts the typed text as cusername and parses the reply as a JSON array of HntQy. The finally
	 * block makes sure message 101 is sent even when the request or parsing throws, in which case
	 * obj stays null.
	 */
	private void getQyData(final String cusername){
		Thread t=new Thread(new Runnable() {
			@Override
			public void run() {
				List<HntQy> qies=null;
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("cusername", cusername));
					Log.i("getQyData", "params:" + params);
					String result = HttpUtil.postRequest(SEARCHPLATFORMUSERLIST_URL, params);
					Log.i("getQyData", "result:" + result);
					Gson gson = new Gson();
					qies=gson.fromJson(result,new TypeToken<List<HntQy>>(){}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					Message msg=new Message();
					msg.what=101;
					msg.obj=qies;
					mHandler.sendMessage(msg);
				}
			}
		});
		t.start();
	}
	
	/**
	 * Follows the same pattern as getQyData, but filters sites by cuserid and pointname and
	 * reports with code 102.
	 */
	private void getGdData(final String cuserid,final String pointname){
		Thread t=new Thread(new Runnable() {
			@Override
			public void run() {
				List<HntGd> gds=null;
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("cuserid", cuserid));
					params.add(new BasicNameValuePair("pointname", pointname));
					Log.i("getGdData", "params:" + params);
					String result = HttpUtil.postRequest(SEARCHPLATFORMPOINTLIST_URL, params);
					Log.i("getGdData", "result:" + result);
					Gson gson = new Gson();
					gds=gson.fromJson(result,new TypeToken<List<HntGd>>(){}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					Message msg=new Message();
					msg.what=102;
					msg.obj=gds;
					mHandler.sendMessage(msg);
				}
			}
		});
		t.start();
	}
	
	/**
	 * Click handler bound from the layout. Both selections are checked first, so the worker thread
	 * never reads a null hntQy or hntGd. The dialog is shown before the thread starts and is
	 * dismissed by the 103 branch, which always arrives because of the finally block.
	 */
	public void submitAddSate(View v){
		if(hntQy==null){
			showText("请关联你的企业");
			return;
		}
		if(hntGd==null){
			showText("请关联企业工地");
			return;
		}
		pd.show();
		Thread t=new Thread(new Runnable() {
			@Override
			public void run() {
				UpdateResult updateResult=null;
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					// Needs a login result in MyApplication. If none is present, the call throws,
					// the exception is caught, and the user sees the failure toast. The site
					// fields come from the chosen HntGd and the owner fields from the chosen
					// HntQy.
					params.add(new BasicNameValuePair("userid", application.getLoginResult().getUserid()));
					params.add(new BasicNameValuePair("pointid", hntGd.getPointid()+""));
					params.add(new BasicNameValuePair("startpid", hntGd.getStartpid()+""));
					params.add(new BasicNameValuePair("pointname", hntGd.getPointname()+""));
					params.add(new BasicNameValuePair("pdimx", hntGd.getPdimx()+""));
					params.add(new BasicNameValuePair("pdimy", hntGd.getPdimy()+""));
					params.add(new BasicNameValuePair("cuserid", hntQy.getCuserid()+""));
					params.add(new BasicNameValuePair("cusername", hntQy.getCusername()));
					Log.i("submitAddSate", "params:" + params);
					String result = HttpUtil.postRequest(SATE_ADD_URL, params);
					Log.i("submitAddSate", "result:" + result);
					Gson gson = new Gson();
					updateResult=gson.fromJson(result,UpdateResult.class);
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					Message msg=new Message();
					msg.what=103;
					msg.obj=updateResult;
					mHandler.sendMessage(msg);
				}
			}
		});
		t.start();
	}
	
	/**
	 * Shows a dialog whose only action opens the phone dialer.
	 */
	public void dialog_call(View v){
		View view=LayoutInflater.from(this).inflate(R.layout.dialog_call, null);
		Button call_btn=(Button) view.findViewById(R.id.call_btn);
		Dialog dialog=new AlertDialog.Builder(this).create();
		dialog.show();
		// The custom view is set on the window after show(), because AlertDialog installs its own
		// content when it is first shown and would replace a view set earlier.
		dialog.getWindow().setContentView(view);
		call_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("tel:400-0000000");
				// ACTION_DIAL only opens the dialer with the number filled in. The user still has
				// to place the call.
				Intent intentcall = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intentcall);
			}
		});
	}

}
