/*
 * Lists the individual production records behind one row of the day statistics screen. onCreate
 * reads the task id, user id, grade, type and day from the launching Intent, titles the screen
 * with the point name, then requests the records. The response replaces the adapter's list in
 * place, and a missing extra is sent as a null map value.
 */
package com.velmevex.carsunion;

import android.os.Bundle;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velmevex.carsunion.adapter.CarTransListAdp;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.bean.ProductionInfo;
import com.velmevex.carsunion.volley.GsonArrayRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductionStListActivity extends BaseActivity {

    private ListView carTransListView;
    private List<ProductionInfo> carTrans = new ArrayList<ProductionInfo>();
    private CarTransListAdp carTransListAdp;
    private String taskid;
    private String cuserid;
    private String type;//1：日
    private String stime;

    /**
     * Endpoint that returns the detail records for one task.
     */
    private String GETCARTRANSLISTFP = "http://203.0.113.10:8030/wcarunionschedule/comstatistics/getComstatisticListPro";
    /**
     * Kept so onDestroy can cancel it if it is still in flight.
     */
    GsonArrayRequest <ProductionInfo> gsonArrayRequest;

    private String sgrade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_production_st_list);

        carTransListView = (ListView) findViewById(R.id.carTransListView);
        // The adapter is bound to carTrans itself, and the flag 1 is passed as given.
        carTransListAdp = new CarTransListAdp(this, carTrans,1);
        carTransListView.setAdapter(carTransListAdp);

        // Concatenating with "" shows "null" when no pointname extra is present.
        setTitle(""+getIntent().getStringExtra("pointname"));
        sgrade = getIntent().getStringExtra("sgrade");
        taskid = getIntent().getStringExtra("taskid");
        cuserid = getIntent().getStringExtra("cuserid");
        type = getIntent().getStringExtra("type");
        stime = getIntent().getStringExtra("stime");
        // Runs after every extra is read, because getParams builds the map from these fields.
        getCarTransListFP();
    }

    private void getCarTransListFP() {
        dialog.setMessage("正在获取数据...");
        dialog.show();
        gsonArrayRequest = new GsonArrayRequest<ProductionInfo>(GETCARTRANSLISTFP,
                ProductionInfo.class, new Response.Listener<List<ProductionInfo>>() {
            @Override
            public void onResponse(List<ProductionInfo> response) {
                dialog.dismiss();
                // The list is cleared and refilled in place so the adapter, which holds this same
                // instance, sees the new rows.
                carTrans.clear();
                carTrans.addAll(response);
                carTransListAdp.notifyDataSetChanged();
                // An empty result shows a toast and leaves the list empty.
                if (carTrans.size() == 0) {
                    showText("暂无数据!");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                showText("获取数据出错...");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Each field is sent under the same key it arrived with in the Intent.
                Map<String, String> map = new HashMap<String, String>();
                map.put("taskid", taskid);
                map.put("cuserid", cuserid);
                map.put("type", type);
                map.put("stime", stime);
                map.put("sgrade", sgrade);
                return map;
            }
        };

        MyApplication.getinstance().addToRequestQueue(gsonArrayRequest);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the listeners from touching the dialog or list after the activity is
        // destroyed.
        if (null != gsonArrayRequest) {
            gsonArrayRequest.cancel();
        }
    }
}
