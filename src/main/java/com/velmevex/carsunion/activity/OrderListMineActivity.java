/*
 * Lists the logged-in user's schedule orders for a chosen use date. onCreate binds an OrderListAdp
 * to a list that this class keeps and refills, sets the date field to today and runs the first
 * query at once. search repeats the query, while the date picker only changes the date text. Each
 * query runs on a worker thread that posts userid, skipcount 0, pagesize 100 and the date, then
 * parses the JSON array. mHandler receives the list and replaces the adapter's contents on the
 * main thread.
 */
package com.velmevex.carsunion.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.adapter.OrderListAdp;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.BaseActivity;
import com.velmevex.carsunion.bean.LoginResult;
import com.velmevex.carsunion.bean.OrderSche;
import com.velmevex.carsunion.utils.HttpUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class OrderListMineActivity extends BaseActivity {

    private static final String GETSCHEORDERLISTURL = "http://203.0.113.1:8030/wcarunionschedule/scheduleordercs/getMyScheduleOrder";

    private MyApplication application;
    private EditText startTimeEdt;
    private LoginResult loginResult;
    /**
     * The adapter holds this same list instance, so the handler must clear and refill it in place
     * for the ListView to show changes.
     */
    private List<OrderSche> orderSches;
    private OrderListAdp orderListAdp;
    private ListView sate_work_list_view;
    private int mYear, mMonth, mDay;
    String cuserid, pointid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list_mime);
        application = (MyApplication) getApplication();
        // Read once; the worker dereferences it inside its try, so a null login ends in the caught
        // exception and the "no orders" toast.
        loginResult = application.getLoginResult();

        sate_work_list_view = (ListView) findViewById(R.id.sate_work_list_view);
        orderSches = new ArrayList<OrderSche>();
        orderListAdp = new OrderListAdp(this, orderSches);
        sate_work_list_view.setAdapter(orderListAdp);
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            cuserid = bundle.getString("cuserid");
            pointid = bundle.getString("pointid");
        }
        //日期
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        startTimeEdt = (EditText) findViewById(R.id.startTimeEdt);
        startTimeEdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(OrderListMineActivity.this, mDateSetListener, mYear, mMonth, mDay).show();
            }
        });
        startTimeEdt.setText(new StringBuilder().append(mYear).append("-")
                .append(mMonth + 1).append("-").append(mDay));

        // The first query runs immediately with today's date, before any user input.
        getOrderMimeList();
    }

    private void getOrderMimeList() {
        // dialog is inherited from BaseActivity, and the same dialog is reused with its message
        // set again on every query.
        dialog.setMessage("正在查询...");
        dialog.show();
        Thread t = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        List<OrderSche> works = null;
                        try {
                            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                            params.add(new BasicNameValuePair("userid", loginResult.getUserid()));
                            params.add(new BasicNameValuePair("skipcount", "0"));
                            params.add(new BasicNameValuePair("pagesize", "100"));
                            // Sends whatever text the field holds, normally the unpadded
                            // year-month-day form written by this class.
                            params.add(new BasicNameValuePair("usetime", startTimeEdt.getText().toString()));

                            Log.i("getSateWorkList", "params:" + params);
                            String result = HttpUtil.postRequest(GETSCHEORDERLISTURL, params);
                            Log.i("getSateWorkList", "result:" + result);
                            if (result != null) {
                                // TypeToken keeps the List<OrderSche> element type at runtime so
                                // Gson builds OrderSche objects; a JSON error is caught below and
                                // leaves works null.
                                works = new Gson().fromJson(result, new TypeToken<List<OrderSche>>() {
                                }.getType());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();

                        } finally {
                            // Sent from finally so every query, even a failed one, reaches the
                            // handler once and the dialog is dismissed.
                            Message msg = new Message();
                            msg.what = 100;
                            msg.obj = works;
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
                    // Clearing first means a failed or empty query leaves an empty list on screen
                    // rather than the previous results.
                    orderSches.clear();
                    List<OrderSche> sateWorks;
                    if (msg.obj != null) {
                        // The cast holds because the worker only ever puts a List<OrderSche> or
                        // null into obj.
                        sateWorks = (List<OrderSche>) msg.obj;
                        if (sateWorks != null && sateWorks.size() > 0) {
                            orderSches.addAll(sateWorks);
                        } else {
                            showText("暂无下单信息");
                        }
                    } else {
                        // A failed request and an empty result show the same toast, so the user
                        // cannot tell them apart.
                        showText("暂无下单信息");
                    }
                    // Called on every path, so the cleared list is redrawn even when nothing was
                    // added.
                    orderListAdp.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }
    };

    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    // Picking a date does not rerun the query; the user must press search, which
                    // calls getOrderMimeList.
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    startTimeEdt.setText(new StringBuilder().append(mYear).append("-")
                            .append(mMonth + 1).append("-").append(mDay));

                }
            };

    public void selectDataOrder(View view) {
        // Opens the same picker as tapping the date field, starting from the stored date.
        new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay).show();
    }

    public void search(View view) {
        getOrderMimeList();
    }
}
