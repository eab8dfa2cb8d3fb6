/*
 * Shows one site order's details and lets the user submit it for offline payment. onCreate reads
 * the order id from the intent extras and starts getOrderDetail on a worker thread. Its result
 * returns to mHandler as message 100, which fills the text views and records pid. downLinepay then
 * posts the order id and pid, and message 101 reports the outcome, opening SateOrderPayTipActivity
 * and finishing on success. The online payment button only shows a notice.
 */
package com.velmevex.carsunion.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.BaseActivity;
import com.velmevex.carsunion.model.Order;
import com.velmevex.carsunion.bean.UpdateResult;
import com.velmevex.carsunion.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * @描述  订单界面
 */
public class SateOrderPayActivity extends BaseActivity {

	private static String GETPOINTORDERINFO_URL="http://203.0.113.10:8030/wcarunionschedule/pointordercs/getPointorderInfo";
	private static String DOWNLINEPAY_URL="http://203.0.113.10:8030/wcarunionschedule/pointordercs/downLine";
	
	private TextView billtitleTv,linkmanTv,linktelTv,billaddressTv,ordernoTv,billtypeTv,accountTv,tranameTv,cusernameTv,pointnameTv;
	private MyApplication application;
	private String account="";
	private String id="";
	/**
	 * Stays empty until the order details load, and downLinepay refuses to submit while it is
	 * empty, so the detail request must succeed first.
	 */
	private String pid="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sate_order_pay);
		// The starting intent must carry extras holding an "id" string, which is used as the
		// orderid for both requests.
		id=getIntent().getExtras().getString("id");
		findView();
		
		application=(MyApplication) getApplication();
		account=application.getLoginResult().getAccount();
		
		getOrderDetail(id);
		// The account text comes from the login result, so it is shown even if the detail request
		// fails.
		accountTv.setText("开通账号:"+account);
	}

	private void findView() {
		billtitleTv=(TextView) findViewById(R.id.billtitleTv);
		linkmanTv=(TextView) findViewById(R.id.linkmanTv);
		linktelTv=(TextView) findViewById(R.id.linktelTv);
		billaddressTv=(TextView) findViewById(R.id.billaddressTv);
		ordernoTv=(TextView) findViewById(R.id.ordernoTv);
		billtypeTv=(TextView) findViewById(R.id.billtypeTv);
		accountTv=(TextView) findViewById(R.id.accountTv);
		tranameTv=(TextView) findViewById(R.id.tranameTv);
		cusernameTv=(TextView) findViewById(R.id.cusernameTv);
		pointnameTv=(TextView) findViewById(R.id.pointnameTv);
	}
	
	/**
	 * 设置订单详细资料
	 * @param order
	 */
	private void setDeDail(Order order)
	{
		billtitleTv.setText("发票抬头："+order.getBilltitle());
		linkmanTv.setText("联系人："+order.getLinkman());
		linktelTv.setText("联系方式："+order.getLinktel());
		billaddressTv.setText("邮寄地址："+order.getBilladdress());
		ordernoTv.setText("订单号 :"+order.getOrderno());
		// A billtype of 1 gives the company label; any other value gives the personal label.
		String billtype=order.getBilltype()==1?"(公司)":"(个人)";
		billtypeTv.setText("开发票:"+billtype);
		int traid = order.getTraid();
		// A traid of 1 maps to one year and 2 to two years; every other value, including 0, maps
		// to three years.
		String traname = traid==1?"面议(一年)":traid==2?"面议(两年)":"面议(三年)";
		tranameTv.setText("订单金额："+traname);
		cusernameTv.setText("供货企业："+order.getCusername());
		pointnameTv.setText("工地名称："+order.getPointname());
		
	}
	
	/**
	 * 获取订单信息
	 * @param id 
	 */
	private void getOrderDetail(final String id)
	{
		dialog.setMessage("正在获取订单信息...");
		dialog.show();
		Thread t=new Thread(new Runnable() {
			
			@Override
			public void run() {
				Order order=null;
				try {
					List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("orderid", id));
					Log.i("getOrderDetail", "params:"+params);
					String result = HttpUtil.postRequest(GETPOINTORDERINFO_URL, params);
					Log.i("getOrderDetail", "result:"+result);
					// If the request or the parsing throws, order stays null and the handler shows
					// the failure message.
					order=new Gson().fromJson(result, Order.class);
				} catch (Exception e) {
					e.printStackTrace();
				}finally
				{
					// Runs in finally, so message 100 always arrives and the dialog is always
					// dismissed.
					Message msg=new Message();
					msg.what=100;
					msg.obj=order;
					mHandler.sendMessage(msg);
				}
			}
		});
		t.start();
	}
		
	/**
	 * 订单支付  提交订单到后台
	 * @param view
	 */
	public void downLinepay(View view)
	{
		// Blocks submission until message 100 has stored a pid.
		if("".equals(pid))
		{
			showText("订单信息获取失败， 暂时无法提交");
			return;
		}
		dialog.setMessage("正在提交信息...");
		dialog.show();
		Thread t=new Thread(new Runnable() {
			
			@Override
			public void run() {
				UpdateResult updateResult=null;
				try {
					List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("orderid", id));
					params.add(new BasicNameValuePair("pid", pid));
					Log.i("getOrderDetail", "params:"+params);
					String result = HttpUtil.postRequest(DOWNLINEPAY_URL, params);
					Log.i("getOrderDetail", "result:"+result);
					// When the result is null, parsing is skipped and updateResult stays null,
					// which the handler reports as a failure.
					if(result!=null)
					{
						updateResult=new Gson().fromJson(result, UpdateResult.class);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}finally
				{
					Message msg=new Message();
					msg.what=101;
					msg.obj=updateResult;
					mHandler.sendMessage(msg);
				}
			}
		});
		t.start();
	}
	
	/**
	 * 线上支付
	 * @param view
	 */
	public void onLinepay(View view)
	{
		showText("即将开通!");
	}
	
	private final Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:    //订单详情
				dialog.dismiss();
				if(msg.obj!=null)
				{
					Order order=(Order) msg.obj;
					// The string concatenation turns the pid into text, e.g. 42 becomes "42",
					// which is no longer empty and so unlocks downLinepay.
					pid = order.getPid()+"";
					setDeDail(order);
				}else
				{
					showText("订单信息获取失败!");
				}
				break;
			case 101:  //提交订单信息
				dialog.dismiss();
				if(msg.obj!=null)
				{
					UpdateResult updateResult=(UpdateResult) msg.obj;
					// Success only when resultcode is exactly "1"; any other code, or no response
					// at all, gets the same failure message.
					if("1".equals(updateResult.getResultcode()))
					{
						showText("提交成功!请及时联系客服完成付款,以便帮你正式开通.");
						startActivity(new Intent(SateOrderPayActivity.this, SateOrderPayTipActivity.class));
						// Finishing removes this screen, so pressing back from the tip screen does
						// not return to an order that was already submitted.
						finish();
					}else
					{
						showText("提交失败,稍后再试!");
					}
				}else
				{
					showText("提交失败,稍后再试!");
				}
				break;

			default:
				break;
			}
		};
	};
	
}
