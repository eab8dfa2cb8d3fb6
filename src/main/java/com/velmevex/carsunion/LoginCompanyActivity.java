/*
 * Logs in to a company account with an account name and password, attaching the current user's id
 * from MyApplication. On a result code of 1, the returned AccountInfo becomes the app-wide
 * account, the credentials are stored in the config preferences and the screen closes. Stored
 * values are prefixed with the logged-in user's account, so initEdt prefills only what that same
 * user saved; an unprefixed copy is also written each time.
 */
package com.velmevex.carsunion;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.bean.AccountInfo;
import com.velmevex.carsunion.volley.GsonRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 企业账号登录
 */
public class LoginCompanyActivity extends BaseActivity {
    private static final String TAG = "LoginCompanyActivity";
    private static final String ACCOUNT_LOGIN_URL = "http://203.0.113.10:8030/wcaruniongps/gpsusercs/gpsUserLogin";
    private EditText accountEdt, pwdEdt;
    /**
     * Held so onDestroy can cancel a login still in flight.
     */
    GsonRequest<AccountInfo> gsonRequest = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_company);
        findView();
        setTitle("企业账户登录");
        initEdt();
    }

    private void findView() {
        accountEdt = (EditText) findViewById(R.id.accountEdt);
        pwdEdt = (EditText) findViewById(R.id.pwdEdt);
    }

    /**
     * With no loginResult the fields stay empty; otherwise the values saved for that user are
     * restored, or empty strings if none were saved.
     */
    private void initEdt() {
        if (loginResult != null) {
            SharedPreferences sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
            String account = sharedPreferences.getString(loginResult.getAccount() + "_account_mycar", "");
            String pwd = sharedPreferences.getString(loginResult.getAccount() + "_password_mycar", "");
            accountEdt.setText(account);
            pwdEdt.setText(pwd);
        }
    }

    public void loginCompany(View view) {
        final String account = accountEdt.getText().toString();
        final String pwd = pwdEdt.getText().toString();
        if ("".equals(account)) {
            accountEdt.setError("请输入账号");
            accountEdt.requestFocus();
            return;
        }
        // "".endsWith(pwd) holds only when pwd is empty, so this works as an emptiness check.
        if ("".endsWith(pwd)) {
            pwdEdt.setError("请输入密码");
            pwdEdt.requestFocus();
            return;
        }


        gsonRequest = new GsonRequest<AccountInfo>(Request.Method.POST, ACCOUNT_LOGIN_URL, AccountInfo.class, new Response.Listener<AccountInfo>() {
            @Override
            public void onResponse(AccountInfo response) {
                Log.d(TAG, "onResponse: " + response);
                dialog.dismiss();
                // The result code arrives as a string; anything other than "1" is reported as a
                // wrong account or password.
                if ("1".equals(response.getResultcode())) {
                    showText("登录成功");
                    MyApplication.getinstance().setAccountInfo(response);
                    // Runs only after the app-wide account is set, so the credentials are stored
                    // only for a login the server accepted.
                    saveAccountInfo(account,pwd);
                    finish();
                } else {
                    showText("账号或密码错误");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: " + error);
                dialog.dismiss();
                showText("登录出错,稍后再试!");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("account", account);
                params.put("password", pwd);
                // ispersonal is sent as "0", and the user id is read from the stored login result
                // when Volley builds the body.
                params.put("ispersonal", "0");
                params.put("userid", MyApplication.getinstance().getLoginResult().getUserid() + "");
                // 不记录密码
                Log.d(TAG, "getParams: " + params.keySet());
                return params;
            }
        };
        showProgressDialog("正在登录企业账号...");
        MyApplication.getinstance().getRequestQueue().add(gsonRequest);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the listeners from touching the closed screen or its dialog.
        if (gsonRequest != null && !gsonRequest.isCanceled()) {
            gsonRequest.cancel();
        }
    }

    /**
     * 保存企业账号信息
     *
     * @param account 账号
     * @param pwd 密码
     */
    private void saveAccountInfo(String account, String pwd) {
        SharedPreferences.Editor editor = getSharedPreferences("config", MODE_PRIVATE).edit();
        // The per-user keys that initEdt reads are written only when a login result is present;
        // the unprefixed keys below are always overwritten.
        if (loginResult != null) {
            editor.putString(loginResult.getAccount() + "_account_mycar", account);
            editor.putString(loginResult.getAccount() + "_password_mycar", pwd);
        }

        editor.putString("account_mycar", account);
        editor.putString("password_mycar", pwd);
        editor.commit();
    }
}
