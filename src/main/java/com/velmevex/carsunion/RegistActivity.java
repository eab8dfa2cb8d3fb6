/*
 * Registers a new account by phone number in two steps. getUserSms validates the number and asks
 * the server to send a verification code, keeping the code value returned together with the number
 * it went to. addUser later checks the typed code against that pair before posting the account and
 * password. A Handler runs a once-per-second countdown on the get-code button after a send. Both
 * requests go through the application's shared Volley queue and show the inherited progress
 * dialog, which onFinish dismisses.
 */
package com.velmevex.carsunion;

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
import com.velmevex.carsunion.bean.AddUserResult;
import com.velmevex.carsunion.bean.UpdateResult;
import com.velmevex.carsunion.utils.MD5Util;
import com.velmevex.carsunion.utils.Validation;
import com.velmevex.carsunion.volley.GsonRequest;

import java.util.HashMap;
import java.util.Map;

public class RegistActivity extends BaseActivity{

    private static final String SENDMSG_URL = "http://203.0.113.10:8030/wcarunionread/usercs/getUserSms";
    private static final String USERREGISTERURL = "http://203.0.113.10:8030/wcarunion/usercs/addUser";
    private EditText phoneEdt;
    private EditText codeEdt, pwdEdt;
    private Button getCodeBtn;

    GsonRequest<UpdateResult> gsonRequest;
    GsonRequest<AddUserResult> gsonRequest2;
    /**
     * Seconds left before the get-code button is enabled again; the handler decrements it and
     * resets it to 60 when it reaches zero.
     */
    private int countdown = 60;

    /**
     * Code value from the server's reply to the send request, compared with MD5Util.md5 of the
     * typed code; while it is null, addUser rejects every code.
     */
    private String md5code = null;
    /**
     * Number the stored code was sent to, so a code stops matching once the phone field holds a
     * different number.
     */
    private String codeAccount = null;

    private Handler handler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // Message 100 is the only one handled, and each one reposts itself a second later.
            // Starting at 60, the button shows 60 down to 1 over sixty messages; the next message
            // sees 0, enables the button and restores 60 for the next send.
            if (msg.what == 100){
                if (countdown > 0){
                    getCodeBtn.setEnabled(false);
                    getCodeBtn.setText(countdown + "秒重新获取");
                    handler.sendEmptyMessageDelayed(100, 1000);
                    countdown--;
                }else {
                    getCodeBtn.setEnabled(true);
                    getCodeBtn.setText("获取验证码");
                    countdown = 60;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        setTitle("注册");

        phoneEdt = findViewById(R.id.phoneEdt);
        codeEdt = findViewById(R.id.codeEdt);
        pwdEdt = findViewById(R.id.pwdEdt);
        getCodeBtn = findViewById(R.id.getCodeBtn);
        getCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUserSms();
            }
        });
    }

    private void getUserSms(){
        final String phone = phoneEdt.getText().toString();
        phoneEdt.setError(null);
        if (!Validation.isMobileNO(phone)){
            phoneEdt.setError("请输入正确的手机号码");
            phoneEdt.requestFocus();
            return;
        }
        // Disabled at once so repeated taps do not queue several sends; the error listener enables
        // it again, while on success the countdown keeps it disabled.
        getCodeBtn.setEnabled(false);
        gsonRequest = new GsonRequest<UpdateResult>(SENDMSG_URL, UpdateResult.class, new Response.Listener<UpdateResult>() {
            @Override
            public void onResponse(UpdateResult response) {
                md5code = response.getCode();
                codeAccount = phone;
                handler.sendEmptyMessage(100);
                showText("验证码发送成功!请注意查看");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getCodeBtn.setEnabled(true);
                showText("验证码发送失败!请联系客服人员");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("phonenumber", phone);
                return params;
            }

            @Override
            protected void onFinish() {
                super.onFinish();
                dialog.dismiss();
            }
        };
        dialog.setMessage("正在发送验证码...");
        dialog.show();
        MyApplication.getinstance().addToRequestQueue(gsonRequest);
    }

    public void addUser(View view) {
        final String phone = phoneEdt.getText().toString();
        final String pwd = pwdEdt.getText().toString();
        String code = codeEdt.getText().toString();
        phoneEdt.setError(null);
        codeEdt.setError(null);
        pwdEdt.setError(null);
        // Checks stop at the first failure, in this order: phone format, non-empty code, code
        // match, non-empty password, then at least 6 characters.
        if (!Validation.isMobileNO(phone)){
            phoneEdt.setError("请输入正确的手机号码");
            phoneEdt.requestFocus();
            return;
        }

        if ("".equals(code)){
            codeEdt.setError("请输入验证码");
            codeEdt.requestFocus();
            return;
        }

        // Accepts the code only if one was received, the phone field still holds the number it was
        // sent to, and the hash of the typed code equals the stored value. For example, requesting
        // a code for one number and then editing the number makes every code fail here.
        if (md5code == null || !phone.equals(codeAccount) || !md5code.equals(MD5Util.md5(code))){
            showText("验证码错误,请重新输入!");
            return;
        }

        if ("".equals(pwd)){
            pwdEdt.setError("请设置密码");
            pwdEdt.requestFocus();
            return;
        }

        if (pwd.length() < 6){
            pwdEdt.setError("密码长度至少为6位");
            pwdEdt.requestFocus();
            return;
        }


        getCodeBtn.setEnabled(false);
        gsonRequest2 = new GsonRequest<AddUserResult>(USERREGISTERURL, AddUserResult.class, new Response.Listener<AddUserResult>() {
            @Override
            public void onResponse(AddUserResult response) {
                // Result code "1" saves the phone and password under the "config" preferences and
                // closes the screen. "2" means the number is already registered and also closes
                // it. A null response or any other code keeps the screen open for another try.
                if (response != null && "1".equals(response.getResultcode())){
                    // commit() writes synchronously, so the values are stored before finish()
                    // runs.
                    getSharedPreferences("config", MODE_PRIVATE).edit().putString("account", phone).putString("password", pwd).commit();
                    showText("注册成功");
                    finish();
                }else {
                    if (response != null && "2".equals(response.getResultcode())){
                        showText("该手机号已注册,请登录!");
                        finish();
                    }else {
                        showText("注册失败,稍后再试!");
                    }
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showText("注册出错,稍后再试!");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("account", phone);
                params.put("password", pwd);
                params.put("name", "");
                params.put("ifcation", "1");
                return params;
            }

            @Override
            protected void onFinish() {
                super.onFinish();
                dialog.dismiss();
            }
        };
        dialog.setMessage("提交注册中...");
        dialog.show();
        MyApplication.getinstance().addToRequestQueue(gsonRequest2);
    }
}
