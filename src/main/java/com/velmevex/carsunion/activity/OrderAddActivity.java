/*
 * Builds a new schedule order for the construction site passed in as the "sate" extra and posts it
 * to the server. onCreate reads that Sate, shows its unit and point names, and sets the date field
 * to today; a DatePickerDialog can change that date. submitOrder checks login and the two required
 * fields, then starts a worker thread that posts the form and parses the reply into an
 * UpdateResult. mHandler receives the result on the main thread, reports success and closes the
 * screen only on result code "1".
 */
package com.velmevex.carsunion.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.BaseActivity;
import com.velmevex.carsunion.model.Sate;
import com.velmevex.carsunion.bean.UpdateResult;
import com.velmevex.carsunion.utils.HttpUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class OrderAddActivity extends BaseActivity {

    private static final String ADDSCHEORDERURL = "http://203.0.113.1:8030/wcarunionschedule/scheduleordercs/addScheOrder";

    private MyApplication application;
    private TextView cusernameTv, pointnameTv;
    private EditText timeEdt, sgradeEdt, weightEdt, remarkEdt;
    private ProgressDialog dialog = null;
    private Sate sate;

    /**
     * Set in submitOrder from the current login just before the thread starts, and read by that
     * thread.
     */
    private String userid = "";
    /**
     * Month is zero-based, as Calendar and DatePickerDialog use it; only the displayed text adds
     * one.
     */
    private int mYear, mMonth, mDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_add);
        // The extra must be present, because findView dereferences sate at once, so starting this
        // screen without it throws.
        sate = (Sate) getIntent().getSerializableExtra("sate");
        application = (MyApplication) getApplication();
        findView();
        // The dialog's message is set at submit time, not here.
        dialog = new ProgressDialog(this);

        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        timeEdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the last chosen date, because mDateSetListener writes each
                // pick back into these fields.
                new DatePickerDialog(OrderAddActivity.this, mDateSetListener, mYear, mMonth, mDay).show();
            }
        });
        // Writes year-month-day with no zero padding; for month index 2 and day 7 the text ends in
        // "-3-7". This text is later sent unchanged as usetime.
        timeEdt.setText(new StringBuilder().append(mYear).append("-")
                .append(mMonth + 1).append("-").append(mDay));
    }

    private void findView() {
        cusernameTv = (TextView) findViewById(R.id.cusernameTv);
        pointnameTv = (TextView) findViewById(R.id.pointnameTv);
        timeEdt = (EditText) findViewById(R.id.timeEdt);
        sgradeEdt = (EditText) findViewById(R.id.sgradeEdt);
        weightEdt = (EditText) findViewById(R.id.weightEdt);
        remarkEdt = (EditText) findViewById(R.id.remarkEdt);
        cusernameTv.setText(sate.getCusername());
        pointnameTv.setText(sate.getPointname());
    }

    //提交下单
    public void submitOrder(View view) {
        // Nothing is sent when there is no logged-in user; the final else reports that instead.
        if (application.getLoginResult() != null) {
            userid = application.getLoginResult().getUserid();
            // Only weight and sgrade are required, and trim makes an all-space entry count as
            // missing; the remark may be left blank.
            if (weightEdt.getText().toString().trim().equals("")) {
                showText("请输入方量!");
            } else if (sgradeEdt.getText().toString().trim().equals("")) {
                showText("请输入强度!");
            } else {
                dialog.setMessage("正在提交订单...");
                dialog.show();
                Thread t = new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Stays null if the request throws, returns null or parses to
                                // null, and the handler treats each of these cases as a failure.
                                UpdateResult updateResult = null;
                                try {
                                    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                                    params.add(new BasicNameValuePair("userid", userid));//下单人id
                                    // Appending "" turns the ids into strings whatever their type
                                    // in Sate.
                                    params.add(new BasicNameValuePair("cuserid", sate.getCuserid() + ""));//施工单位id
                                    params.add(new BasicNameValuePair("cusername", sate.getCusername()));//施工单位名称
                                    params.add(new BasicNameValuePair("pointid", sate.getPointid() + ""));//施工点id
                                    params.add(new BasicNameValuePair("pointname", sate.getPointname()));//施工点名称
                                    params.add(new BasicNameValuePair("weight", weightEdt.getText().toString()));//方量
                                    params.add(new BasicNameValuePair("sgrade", sgradeEdt.getText().toString()));//强度
                                    params.add(new BasicNameValuePair("remark", remarkEdt.getText().toString()));//备注
                                    params.add(new BasicNameValuePair("usetime", timeEdt.getText().toString()));//时间
                                    Log.i("submitOrder", "params:" + params);
                                    String result = HttpUtil.postRequest(ADDSCHEORDERURL, params);
                                    Log.i("submitOrder", "result:" + result);
                                    if (result != null) {
                                        // Parsing happens on the worker thread, so the handler
                                        // receives a ready object; a JSON error lands in the catch
                                        // below and leaves updateResult null.
                                        updateResult = new Gson().fromJson(result, UpdateResult.class);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();

                                } finally {
                                    // Posting from finally guarantees that one message reaches the
                                    // handler, so the dialog shown before the thread started
                                    // always gets dismissed.
                                    Message msg = new Message();
                                    msg.what = 100;
                                    msg.obj = updateResult;
                                    mHandler.sendMessage(msg);
                                }
                            }
                        }
                );
                t.start();

            }
        } else {
            showText("账户未登录!");
        }
    }


    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    dialog.dismiss();
                    UpdateResult updateResult = null;
                    if (msg.obj != null) {
                        updateResult = (UpdateResult) msg.obj;
                    }
                    // Success needs both a parsed reply and result code "1". Any other outcome,
                    // including a network failure, shows the failure toast and keeps the form open
                    // so the user can retry.
                    if (updateResult != null && "1".equals(updateResult.getResultcode())) {
                        showText("下单成功!");
                        finish();
                    } else {
                        showText("下单失败!");
                    }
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
                    // Storing the pick keeps the next dialog opening on it and keeps these fields
                    // in step with the text that will be submitted.
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    timeEdt.setText(new StringBuilder().append(mYear).append("-")
                            .append(mMonth + 1).append("-").append(mDay));

                }
            };

}
