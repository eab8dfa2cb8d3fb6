/*
 * Lists the schedule orders for the account's cuserid and lets the user open one in
 * OrderReceivedActivity. The list loads once in onCreate when accountInfo is present, and again on
 * every swipe-to-refresh. Both go through getOrderMimeList, which turns the refresh spinner on
 * around a form request and replaces orderSches with the response. Item taps read the same
 * orderSches list to pick the order ID.
 */
package com.velmevex.carsunion;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velmevex.carsunion.adapter.OrderListAdp;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.bean.OrderSche;
import com.velmevex.carsunion.volley.GsonArrayRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderReceivedListActivity extends BaseActivity {
    private SwipeRefreshLayout refreshLayout;
    private ListView sate_work_list_view;
    private static final String GETSCHEORDERLISTURL = "http://203.0.113.10:8030/wcarunionschedule/scheduleordercs/getScheOrderList";
    private List<OrderSche> orderSches;
    private OrderListAdp orderListAdp;
    /**
     * Copied from accountInfo in onCreate and sent as a request parameter; it stays null when
     * accountInfo is null.
     */
    private String cuserid;
    GsonArrayRequest<OrderSche> scheGsonArrayRequest;
    private static final String TAG = "OrderReceivedListActivi";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_received_list);
        setTitle("订单管理");
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        sate_work_list_view = (ListView) findViewById(R.id.sate_work_list_view);
        orderSches = new ArrayList<>();
        orderListAdp = new OrderListAdp(this, orderSches);
        sate_work_list_view.setAdapter(orderListAdp);
        refreshLayout.setSize(SwipeRefreshLayout.LARGE);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getOrderMimeList();
            }
        });
        // Without account info no initial load happens; a later swipe still calls
        // getOrderMimeList.
        if (accountInfo != null) {
            cuserid = accountInfo.getUserid();
            getOrderMimeList();
        }
        sate_work_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(OrderReceivedListActivity.this, OrderReceivedActivity.class);
                // scheid is turned into a string with + "" because OrderReceivedActivity reads it
                // back with getString.
                intent.putExtra("scheid", orderSches.get(position).getScheid() + "");
                startActivity(intent);
            }
        });
    }

    private void getOrderMimeList() {
        // An empty cuserid ends the load early, but the spinner is still cleared, since a swipe
        // gesture may already have turned it on.
        if ("".equals(cuserid)) {
            refreshLayout.setRefreshing(false);
            return;
        }
        refreshLayout.setRefreshing(true);
        scheGsonArrayRequest = new GsonArrayRequest<OrderSche>(GETSCHEORDERLISTURL, OrderSche.class, new Response.Listener<List<OrderSche>>() {
            @Override
            public void onResponse(List<OrderSche> orderSches_response) {
                // Clearing first means an empty or null response leaves the list blank and shows a
                // toast, rather than keeping stale orders.
                orderSches.clear();
                if (orderSches_response != null && orderSches_response.size() > 0) {
                    orderSches.addAll(orderSches_response);
                } else {
                    showText("暂无订单信息");
                }
                orderListAdp.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("userid", loginResult.getUserid());
                params.put("cuserid", cuserid);
                params.put("ifcation", loginResult.getIfcation());
                // skipcount 0 with pagesize 100 asks for a single first page of up to 100 orders;
                // no later pages are requested.
                params.put("skipcount", "0");
                params.put("pagesize", "100");
                Log.d(TAG, "getParams: " + params);
                return params;
            }

            @Override
            protected void onFinish() {
                super.onFinish();
                // Neither listener touches refreshLayout, so this override is where the spinner is
                // turned off.
                refreshLayout.setRefreshing(false);
            }
        };
        MyApplication.getinstance().addToRequestQueue(scheGsonArrayRequest);
    }
}
