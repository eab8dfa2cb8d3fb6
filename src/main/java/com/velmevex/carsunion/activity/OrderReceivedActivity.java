/*
 * Shows the details of one schedule order, chosen by the "scheid" string extra. onCreate binds the
 * six text views and, only when extras exist, starts a worker thread that posts scheid. The thread
 * parses the reply as a single OrderSche and hands it to mHandler on the main thread. The handler
 * either fills the views through setOrderInfo or shows a failure toast.
 */
package com.velmevex.carsunion.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.BaseActivity;
import com.velmevex.carsunion.bean.OrderSche;
import com.velmevex.carsunion.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class OrderReceivedActivity extends BaseActivity {

    /**
     * This endpoint's reply is parsed as one JSON object, not as a list.
     */
    private static String GETSCHEORDERINFOURL = "http://203.0.113.1:8030/wcarunionschedule/scheduleordercs/getScheOrderInfo";

    private TextView cusernameTv, pointnameTv, timeTv, weightTv, sgradeTv, remarkTv;
    private String scheid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_received);
        findView();
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            scheid = bundle.getString("scheid");
            // Without extras no request is made and the views keep whatever the layout gives them.
            getScheOrderInfo();
        }
    }

    private void findView() {
        cusernameTv =   (TextView) findViewById(R.id.cusernameTv);
        pointnameTv =   (TextView) findViewById(R.id.pointnameTv);
        timeTv      =   (TextView) findViewById(R.id.rdate);
        weightTv    =   (TextView) findViewById(R.id.weightTv);
        sgradeTv    =   (TextView) findViewById(R.id.sgradeTv);
        remarkTv    =   (TextView) findViewById(R.id.remarkTv);
    }

    private void  getScheOrderInfo(){
        // dialog is inherited from BaseActivity; it is shown here and dismissed only by mHandler.
        dialog.setMessage("正在获取订单信息...");
        dialog.show();
        Thread t = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Stays null on a network error, a null reply or a parse error, all of
                        // which the handler reports as a failure.
                        OrderSche orderSche = null;
                        try {
                            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                            params.add(new BasicNameValuePair("scheid",scheid));

                            Log.i("getSateWorkList", "params:" + params);
                            String result = HttpUtil.postRequest(GETSCHEORDERINFOURL, params);
                            Log.i("getSateWorkList", "result:" + result);
                            if (result != null) {
                                orderSche = new Gson().fromJson(result,OrderSche.class);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();

                        } finally {
                            // Posting from finally means the handler always runs once per request
                            // and closes the dialog.
                            Message msg = new Message();
                            msg.what = 100;
                            msg.obj = orderSche;
                            mHandler.sendMessage(msg);
                        }

                    }
                }
        );
        t.start();
    }

    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    dialog.dismiss();
                    OrderSche orderSche;
                    if (msg.obj != null) {
                        // Only a non-null order reaches setOrderInfo, so that method never has to
                        // handle null.
                        orderSche = (OrderSche) msg.obj;
                        setOrderInfo(orderSche);
                    } else {
                        showText("获取订单信息失败!");
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Called only from mHandler, so these view updates run on the main thread; each field is
     * copied straight into its view without formatting.
     */
    private void setOrderInfo(OrderSche orderSche){
        cusernameTv.setText(orderSche.getCusername());
        pointnameTv.setText(orderSche.getPointname());
        timeTv.setText(orderSche.getUsetime());
        weightTv.setText(orderSche.getWeight());
        sgradeTv.setText(orderSche.getSgrade());
        remarkTv.setText(orderSche.getRemark());
    }
}
