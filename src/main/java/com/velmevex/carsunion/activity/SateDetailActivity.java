/*
 * Shows one site's details and its order history. The fields from the Sate passed in the intent
 * are displayed at once. getPointInfo then fetches the full record by pid on a worker thread, and
 * mHandler redraws the fields and replaces the order list on the main thread.
 */
package com.velmevex.carsunion.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.adapter.OrderHistoryAdp;
import com.velmevex.carsunion.BaseActivity;
import com.velmevex.carsunion.model.OrderHistory;
import com.velmevex.carsunion.model.Sate;
import com.velmevex.carsunion.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 工地详情
 *
 */
public class SateDetailActivity extends BaseActivity {

	private TextView startdateTv, enddateTv, cusernameTv, pointnameTv;
	private ListView historyOrderListview;
	private String GETPOINTINFO_URL = "http://203.0.113.10:8030/wcarunionschedule/sitescs/getPointInfo";
	private OrderHistoryAdp orderHistoryAdp;
	private List<OrderHistory> orderHistories;
	private Sate sate = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_date_detail);
		// The intent must carry a Serializable Sate under "sate", as SateListActivity.sateDetail
		// provides. Without extras, getExtras() returns null and this line throws.
		sate = (Sate) getIntent().getExtras().getSerializable("sate");// 获取数据
		findView();
		orderHistories = new ArrayList<OrderHistory>();
		orderHistoryAdp = new OrderHistoryAdp(SateDetailActivity.this,
				orderHistories);
		historyOrderListview.setAdapter(orderHistoryAdp);
		// Filling the views from the passed object first keeps the screen from being empty while
		// the request runs.
		setPointInfo(sate);
		getPointInfo();
	}

	private void findView() {
		startdateTv = (TextView) findViewById(R.id.startdateTv);
		enddateTv = (TextView) findViewById(R.id.enddateTv);
		cusernameTv = (TextView) findViewById(R.id.cusernameTv);
		pointnameTv = (TextView) findViewById(R.id.pointnameTv);
		historyOrderListview = (ListView) findViewById(R.id.historyOrderListview);
	}

	private void setPointInfo(Sate sate) {
		startdateTv.setText("生效时间：" + sate.getStartdate());
		enddateTv.setText("有效时间：" + sate.getEnddate());
		cusernameTv.setText("供货企业：" + sate.getCusername());
		pointnameTv.setText("工地名称：" + sate.getPointname());
	}

	private final Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				// A null obj, from a failed request or a null reply that skipped parsing, leaves
				// the screen unchanged. Otherwise the fields are redrawn and the history list is
				// replaced with the reply's orderlist.
				if (msg.obj != null) {
					Sate sate = (Sate) msg.obj;
					if (sate != null) {
						setPointInfo(sate);
					}
					orderHistories.clear();
					orderHistories.addAll(sate.getOrderlist());
					orderHistoryAdp.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		};
	};

	private void getPointInfo() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Sate sateRes = null;
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					// Only pid is sent, taken from the Sate received in onCreate.
					params.add(new BasicNameValuePair("pid", sate.getPid() + ""));
					Log.i("getPointInfo", "params:" + params);
					String result = HttpUtil.postRequest(GETPOINTINFO_URL,
							params);
					Log.i("getPointInfo", "result:" + result);
					if (result != null) {
						Gson gson = new Gson();
						sateRes = gson.fromJson(result, Sate.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Sent from finally, so code 100 always reaches the handler, carrying null
					// when anything above failed.
					Message msg = new Message();
					msg.what = 100;
					msg.obj = sateRes;
					mHandler.sendMessage(msg);
				}
			}
		});
		t.start();
	}

}
