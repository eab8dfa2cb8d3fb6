/*
 * First step of a password change: the user enters a phone number, getUserSms asks the server to
 * text a code, and the reply's code field is kept in md5code together with the number it was sent
 * to. updatePwd hashes what the user typed with MD5Util and compares the result with that stored
 * value on the device. Only when they match and the phone field still holds the same number does
 * it open UpdatePwdStep2Activity with that account and close itself. The handler runs a 60-second
 * countdown on the request button, and onDestroy cancels the last request if it is still pending.
 */
package com.velmevex.carsunion;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.bean.UpdateResult;
import com.velmevex.carsunion.utils.MD5Util;
import com.velmevex.carsunion.utils.Validation;
import com.velmevex.carsunion.volley.GsonRequest;

import java.util.HashMap;
import java.util.Map;

public class UpdatePwdActivity extends BaseActivity {

    private EditText accountEdt, codeEdt;
    private String account;
    private Button codeBtn;
    /**
     * Value returned with the last code sent; while it is null, updatePwd rejects every entry.
     */
    private String md5code = null;
    /**
     * Number that md5code belongs to, so a code cannot be used after the phone field is switched
     * to another number.
     */
    private String codeAccount = null;

    private static final String SENDMSG_URL = "http://203.0.113.1:8030/wcarunionread/usercs/getUserSms";
    GsonRequest<UpdateResult> gsonRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd);
        setTitle("修改密码");
        accountEdt = (EditText) findViewById(R.id.accountEdt);
        // The intent extra is only a fallback; a signed-in user's own account overrides it below.
        account = getIntent().getStringExtra("account");
        if (loginResult != null) {
            account = loginResult.getAccount();
        }
        if (account != null) {
            accountEdt.setText(account);
            // Moves the cursor to the end of the pre-filled number.
            accountEdt.setSelection(account.length());
        }
        codeEdt = (EditText) findViewById(R.id.codeEdt);
        codeBtn = (Button) findViewById(R.id.getCodeBtn);
        codeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUserSms();
            }
        });
    }


    /**
     * 获取验证码按钮的倒计时
     */
    private int countdown = 60;//60 秒
    /**
     * Each message tagged 100 shows the remaining seconds, reposts itself one second later and
     * then decrements countdown. For example, the first message shows 60, the next ones 59 down to
     * 1, and the 61st message, about 60 seconds after the first, re-enables the button and resets
     * countdown to 60 for the next request.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 100) {
                if (countdown > 0) {
                    codeBtn.setEnabled(false);
                    codeBtn.setText(countdown + "秒重新获取");
                    handler.sendEmptyMessageDelayed(100, 1000);
                    countdown--;
                } else {
                    codeBtn.setEnabled(true);
                    codeBtn.setText("获取验证码");
                    countdown = 60;
                }
            }
        }
    };

    private void getUserSms() {
        final String phone = accountEdt.getText().toString();
        // Validation.isMobileNO alone decides which input counts as a phone number here and in
        // updatePwd.
        if (!Validation.isMobileNO(phone)) {
            showText("请输入正确的手机号码");
            accountEdt.requestFocus();
            return;
        }
        // The button is disabled at once so repeated taps cannot queue duplicate sends. The error
        // listener re-enables it, while on success the countdown keeps it disabled.
        codeBtn.setEnabled(false);
        gsonRequest = new GsonRequest<UpdateResult>(SENDMSG_URL,
                UpdateResult.class, new Response.Listener<UpdateResult>() {
            @Override
            public void onResponse(UpdateResult result) {
                // Stores the value and the number as a pair, replacing any earlier pair, so only
                // the most recent code is accepted.
                md5code = result.getCode();
                codeAccount = phone;
                //开启60秒倒计时
                handler.sendEmptyMessage(100);
                showText("验证码发送成功!请注意查看");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                codeBtn.setEnabled(true);
                showText("验证码发送失败!请联系客服人员");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("phonenumber", phone);
                return map;
            }

            @Override
            protected void onFinish() {
                super.onFinish();
                dialog.dismiss();
            }
        };
        // The dialog is shown just before queuing, and onFinish dismisses it.
        dialog.setMessage("正在发送验证码...");
        dialog.show();
        MyApplication.getinstance().addToRequestQueue(gsonRequest);
    }


    public void updatePwd(View view) {
        String phone = accountEdt.getText().toString();
        if (!Validation.isMobileNO(phone)) {
            showText("请输入正确的手机号码");
            accountEdt.requestFocus();
            return;
        }
        String code = codeEdt.getText().toString();
        // All three checks must hold: a code was received, the field still matches the number it
        // was sent to, and MD5Util.md5 of the typed text equals the stored value. For example,
        // editing the field to a different number after the send fails the second check even with
        // the right code.
        if (md5code != null && phone.equals(codeAccount) && md5code.equals(MD5Util.md5(code))) {
            Intent intent = new Intent();
            // Hands the verified number on as the account whose password step two will set.
            intent.putExtra("account", phone);
            intent.setClass(this, UpdatePwdStep2Activity.class);
            startActivity(intent);
            // Finishing removes this step from the back stack, so pressing back in step two does
            // not return here.
            finish();
        } else {
            showText("验证码错误,请重新输入!");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the most recent request is cancelled, because each send overwrites gsonRequest.
        if (gsonRequest != null) {
            gsonRequest.cancel();
        }
    }
}
