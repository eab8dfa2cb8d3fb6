/*
 * Shows the detailed over-speed records for one bus. onCreate takes the user id from the
 * application's account, if there is one, and reads the record, period and query type from the
 * launching intent. It then binds an empty list to the adapter and sends one request. The response
 * refills that same list in place and refreshes the adapter, while a shared progress dialog is
 * shown before sending and dismissed in the request's finish hook.
 */
package com.velmevex.carsunion;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velmevex.carsunion.adapter.OverSpeedInfoAdp;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.bean.OverSpeed;
import com.velmevex.carsunion.volley.GsonArrayRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OverSpeedInfoActivity extends BaseActivity {

    private ListView overSpeedListview;
    private List<OverSpeed> overSpeeds;
    private OverSpeedInfoAdp overspeedInfoAdp;

    private MyApplication application;
    private ProgressDialog dialog;

    private String cuserid = "";
    private String busid = "";
    private String stime = "";
    /**
     * The "1" here is replaced in onCreate by the intent's "type" extra, which becomes null if the
     * caller omits it; the month fragment sends "2" with a yyyy-MM stime.
     */
    private String type = "1";

    GsonArrayRequest<OverSpeed> speedGsonArrayRequest;
    private static String getOvSpeedDYInfoList = "http://203.0.113.10:8030/wcarunionschedule/ovlinespeedcs/getOvSpeedDYInfoList";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_over_speed_info);
        setTitle("超速详细");

        application = (MyApplication) getApplication();
        // Without account info cuserid stays an empty string, and the request still sends it as an
        // empty parameter.
        if (application.getAccountInfo() != null) {
            cuserid = application.getAccountInfo().getUserid();
        }
        dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.setMessage("正在获取数据...");

        // The caller must put a Serializable OverSpeed under "overSpeed"; only its bus id is used
        // here.
        OverSpeed overSpeed = (OverSpeed) getIntent().getSerializableExtra("overSpeed");
        stime = getIntent().getStringExtra("stime");
        type = getIntent().getStringExtra("type");
        busid = overSpeed.getBusid();

        // The adapter holds this exact list, so responses change it in place rather than assigning
        // a new list.
        overSpeeds = new ArrayList<>();

        overspeedInfoAdp = new OverSpeedInfoAdp(this, overSpeeds);
        overSpeedListview = (ListView) findViewById(R.id.overSpeedListview);
        overSpeedListview.setAdapter(overspeedInfoAdp);

        // Sent last so that the dialog, the list and the adapter all exist before any response
        // arrives.
        getOvSpeedDYInfoList();
    }

    private void getOvSpeedDYInfoList() {
        dialog.show();
        speedGsonArrayRequest = new GsonArrayRequest<OverSpeed>(getOvSpeedDYInfoList, OverSpeed.class, new Response.Listener<List<OverSpeed>>() {
            @Override
            public void onResponse(List<OverSpeed> overSpeedList) {
                // Clear then addAll replaces the old rows, and notifyDataSetChanged makes the
                // ListView redraw from the shared list.
                overSpeeds.clear();
                overSpeeds.addAll(overSpeedList);
                overspeedInfoAdp.notifyDataSetChanged();
                if (overSpeeds.size() == 0) {
                    showText("暂无数据");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showText("获取数据出错");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("type", type);
                map.put("busid", busid);
                map.put("cuserid", cuserid);
                map.put("stime", stime);
                return map;
            }

            @Override
            protected void onFinish() {
                super.onFinish();
                dialog.dismiss();
            }
        };
        MyApplication.getinstance().addToRequestQueue(speedGsonArrayRequest);
    }


}
