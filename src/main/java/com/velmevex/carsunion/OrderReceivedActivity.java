/*
 * Shows the details of one schedule order. onCreate binds the text views, reads the "scheid" extra
 * and, only when extras are present, calls getScheOrderInfo. That method posts the ID and hands
 * the parsed OrderSche to setOrderInfo, which fills the fields. Without extras the request is
 * never sent and the views keep their layout contents.
 */
package com.velmevex.carsunion;

import android.os.Bundle;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.bean.OrderSche;
import com.velmevex.carsunion.volley.GsonRequest;

import java.util.HashMap;
import java.util.Map;

public class OrderReceivedActivity extends BaseActivity {
    private static String GETSCHEORDERINFOURL = "http://203.0.113.10:8030/wcarunionschedule/scheduleordercs/getScheOrderInfo";
    private TextView cusernameTv;
    private TextView pointnameTv;
    private TextView timeTv;
    private TextView sgradeTv;
    private TextView weightTv;
    private TextView remarkTv;
    /**
     * Order ID taken from the intent extras and sent as the only form parameter; it is null if the
     * bundle has no "scheid" entry.
     */
    private String scheid;
    GsonRequest<OrderSche> orderScheGsonRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_received);
        setTitle("订单信息");
        findView();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            scheid = bundle.getString("scheid");
            getScheOrderInfo();
        }
    }

    private void findView() {
        cusernameTv = (TextView) findViewById(R.id.cusernameTv);
        pointnameTv = (TextView) findViewById(R.id.pointnameTv);
        // The time field is bound to the rdate view and later receives the order's usetime.
        timeTv = (TextView) findViewById(R.id.rdate);
        weightTv = (TextView) findViewById(R.id.weightTv);
        sgradeTv = (TextView) findViewById(R.id.sgradeTv);
        remarkTv = (TextView) findViewById(R.id.remarkTv);
    }

    private void getScheOrderInfo() {
        // dialog comes from BaseActivity; it is shown here and dismissed in onFinish, so neither
        // listener dismisses it itself.
        dialog.setMessage("正在获取订单信息...");
        dialog.show();
        orderScheGsonRequest = new GsonRequest<OrderSche>(GETSCHEORDERINFOURL, OrderSche.class, new Response.Listener<OrderSche>() {
            @Override
            public void onResponse(OrderSche orderSche) {
                setOrderInfo(orderSche);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error only a toast is shown, and the views stay unchanged.
                showText("查询出错,稍后再试!");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("scheid", scheid);
                return map;
            }

            @Override
            protected void onFinish() {
                super.onFinish();
                dialog.dismiss();
            }
        };
        MyApplication.getinstance().addToRequestQueue(orderScheGsonRequest);
    }

    /**
     * Copies six OrderSche getters into their views; runs only from the success listener, after
     * findView has assigned the fields.
     */
    private void setOrderInfo(OrderSche orderSche) {
        cusernameTv.setText(orderSche.getCusername());
        pointnameTv.setText(orderSche.getPointname());
        timeTv.setText(orderSche.getUsetime());
        weightTv.setText(orderSche.getWeight());
        sgradeTv.setText(orderSche.getSgrade());
        remarkTv.setText(orderSche.getRemark());
    }
}
