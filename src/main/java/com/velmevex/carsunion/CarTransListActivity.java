/*
 * Fetches vehicle transport records from a server and shows them in a list. onCreate binds a
 * ListView to an adapter over the shared carTrans list and copies the filter values from the
 * launching Intent into fields. It then calls getCarTransListFP, which queues a GsonArrayRequest
 * that sends those fields as form parameters. The response listener refills the same list and
 * notifies the adapter. onDestroy cancels the request so neither listener fires after the activity
 * is gone.
 */
package com.velmevex.carsunion;

import android.os.Bundle;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velmevex.carsunion.adapter.CarTransListAdp;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.bean.CarTrans;
import com.velmevex.carsunion.volley.GsonArrayRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 车辆运输详情
 */

public class CarTransListActivity extends BaseActivity {

    private CarTransListAdp carTransListAdp;

    /**
     * The adapter holds this exact list instance, so results are loaded with clear and addAll
     * instead of reassigning the field. A new list would leave the adapter showing the old one.
     */
    private List<CarTrans> carTrans;

    private ListView carTransListView;

    private String GETCARTRANSLISTFP = "http://203.0.113.10:8030/wcarunionschedule/comstatistics/getComstatisticCarListFP";

    GsonArrayRequest<CarTrans> carTransGsonArrayRequest;

    // 服务站ID
    private String busid;
    // 集团ID
    private String cuserid;
    // 物流类型
    private String type;
    // 时间  统计时间
    private String stime;
    // 车牌号
    private String licp;
    // 公司名 企业名称
    private String bown;
    // 工地ID、强度 (到货统计)
    private String pointid;
    private String sgrade;

    /**
     * Creating the list in the constructor guarantees it exists before onCreate passes it to the
     * adapter.
     */
    public CarTransListActivity() {
        this.carTrans = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_car_trans_list);
        this.setTitle("运输详情");

        this.carTransListView = (ListView) this.findViewById(R.id.carTransListView);
        this.carTransListAdp = new CarTransListAdp(this, this.carTrans);
        this.carTransListView.setAdapter(this.carTransListAdp);

        // 获取上一页传入的数据
        this.busid = this.getIntent().getStringExtra("busid");
        this.cuserid = this.getIntent().getStringExtra("cuserid");
        this.type = this.getIntent().getStringExtra("type");
        this.stime = this.getIntent().getStringExtra("stime");
        this.licp = this.getIntent().getStringExtra("licp");
        this.bown = this.getIntent().getStringExtra("bown");
        this.pointid = this.getIntent().getStringExtra("pointid");
        this.sgrade = this.getIntent().getStringExtra("sgrade");

        // This must come after the extras are read, because getParams reads these fields when
        // Volley builds the request body.
        this.getCarTransListFP();
    }

    /**
     * 获取车辆运输列表
     */
    private void getCarTransListFP() {

        dialog.setMessage("正在获取数据...");
        dialog.show();
        this.carTransGsonArrayRequest = new GsonArrayRequest<>(this.GETCARTRANSLISTFP, CarTrans.class, new Response.Listener<List<CarTrans>>() {
            @Override
            public void onResponse(List<CarTrans> carTranses) {
                dialog.dismiss();
                // Clearing first makes a repeated fetch replace the rows instead of appending to
                // them.
                carTrans.clear();
                carTrans.addAll(carTranses);
                carTransListAdp.notifyDataSetChanged();

                // An empty response still clears any earlier rows before the message is shown.
                if (carTrans.size() == 0) {
                    showText("暂无数据!");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialog.dismiss();
                showText("获取数据出错,稍后再试!");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // An extra the caller did not put is not sent.
                Map<String, String> params = new HashMap<>();
                params.put("busid", busid);// 服务站ID
                params.put("cuserid", cuserid);// 集团ID
                params.put("type", type);// 物流类型
                params.put("stime", stime);// 时间
                params.put("licp", licp); // 车牌号
                params.put("bown", bown); // 公司名 企业名称
                params.put("pointid", pointid);
                params.put("sgrade", sgrade);
                // Removing through the values view deletes whole entries from the map. For
                // example, if only busid and type were set, the body carries just those two keys.
                params.values().removeAll(Collections.singleton(null));

                return params;
            }
        };

        MyApplication.getinstance().addToRequestQueue(this.carTransGsonArrayRequest);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops Volley from delivering either listener, which would otherwise use the
        // dialog and adapter of a destroyed activity.
        if (this.carTransGsonArrayRequest != null) {
            this.carTransGsonArrayRequest.cancel();
        }
    }
}
