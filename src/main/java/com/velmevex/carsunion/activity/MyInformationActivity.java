/*
 * Lets the signed-in user edit their name and nickname and send the change to the server. onCreate
 * fills both fields from the LoginResult held by MyApplication. The submit button shows a progress
 * dialog and starts a worker thread that posts name, nick and userid. That thread always ends by
 * handing the raw response string to mHandler on the main thread, which parses it. Only on result
 * code "1" does the handler copy the edited values back into the shared LoginResult and close the
 * screen.
 */
package com.velmevex.carsunion.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.BaseActivity;
import com.velmevex.carsunion.bean.LoginResult;
import com.velmevex.carsunion.bean.UpdateResult;
import com.velmevex.carsunion.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class MyInformationActivity extends BaseActivity {

    private static final String UPDATEUSERINFOURL = "http://203.0.113.1:8030/wcarunion/usercs/updateUserInfo";

    private LoginResult loginResult = null;
    private EditText nameEdt, nickEdt;
    private Button updateSubmitBtn;
    private ProgressDialog dialog;
    private MyApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_information);
        application = (MyApplication) getApplication();
        // The LoginResult is read once here and is used both to prefill the fields and later to
        // supply the userid; getName is called on it right away, so a null login result throws in
        // onCreate.
        loginResult = application.getLoginResult();
        nameEdt = (EditText) findViewById(R.id.nameEdt);
        nickEdt = (EditText) findViewById(R.id.nickEdt);
        nameEdt.setText(loginResult.getName());
        nickEdt.setText(loginResult.getNick());
        updateSubmitBtn = (Button) findViewById(R.id.updateSubmitBtn);
        dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        // The user can cancel the dialog, but the request thread keeps running and the handler
        // still dismisses the dialog and acts on the reply.
        dialog.setCancelable(true);
        dialog.setMessage("正在提交修改...");
        updateSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSubmit();
            }
        });
    }

    private void updateSubmit() {
        dialog.show();
        updateUserInfo();
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    private void updateUserInfo() {
        // Both texts are read on the main thread and captured as finals, so the worker posts the
        // values as they were when the button was pressed.
        final String name = nameEdt.getText().toString();
        final String nick = nickEdt.getText().toString();
        Thread t = new Thread(
                new Runnable() {
                    // Stays null if postRequest throws, in which case the handler receives a null
                    // obj and shows the error toast.
                    String result = null;

                    @Override
                    public void run() {
                        try {
                            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                            params.add(new BasicNameValuePair("name", name));
                            params.add(new BasicNameValuePair("nick", nick));
                            params.add(new BasicNameValuePair("userid", loginResult.getUserid()));
                            Log.i("updateUserInfo", "params:" + params);
                            result = HttpUtil.postRequest(UPDATEUSERINFOURL, params);
                            Log.i("updateUserInfo", "result:" + result);
                        } catch (Exception e) {
                            e.printStackTrace();

                        } finally {
                            // Sending from finally gives exactly one message per request, success
                            // or failure, so the progress dialog is always dismissed.
                            Message msg = new Message();
                            // This what value must match the case in mHandler; with any other
                            // value the message would be ignored and the dialog would stay up.
                            msg.what = 100;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }

                    }
                }
        );
        t.start();
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so it is bound to
     * the main looper and handleMessage may touch views.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    dialog.dismiss();
                    String resultUpdate = msg.obj != null ? msg.obj.toString() : null;
                    UpdateResult updateResult = null;
                    try {
                        // Gson returns null for a null input, so a failed request reaches the
                        // error toast without throwing; malformed JSON is caught here and also
                        // leaves updateResult null.
                        updateResult = new Gson().fromJson(resultUpdate, UpdateResult.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    if (updateResult != null) {
                        if ("1".equals(updateResult.getResultcode())) {
                            // Writes into the application-wide LoginResult, so other screens that
                            // read it see the new name and nick without a fresh login.
                            application.getLoginResult().setName(nameEdt.getText().toString());
                            application.getLoginResult().setNick(nickEdt.getText().toString());
                            showToast(updateResult.getMsg());
                            finish();
                        } else {
                            showToast("修改出错,稍后再试!");
                        }
                    } else {
                        showToast("修改出错,稍后再试!");
                    }
                    break;
            }
        }
    };

}
