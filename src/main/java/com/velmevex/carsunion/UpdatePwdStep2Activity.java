/*
 * Second step of the password change. It receives the verified account from UpdatePwdActivity
 * through the "account" extra and lets the user choose a new password. updateSetPwd checks the
 * length and posts the account and password to the server. On a resultcode of "1" it writes both
 * values into the "config" shared preferences and then closes. A rejected reply or a network error
 * shows a message and keeps the screen open for another try.
 */
package com.velmevex.carsunion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.bean.UpdateResult;
import com.velmevex.carsunion.volley.GsonRequest;

import java.util.HashMap;
import java.util.Map;

public class UpdatePwdStep2Activity extends BaseActivity {

    private EditText pwdEdt;

    private static final String UPDATEPWD_URL = "http://203.0.113.1:8030/wcarunion/usercs/updatePassword";
    /**
     * Set only from the intent in onCreate; it stays null if the activity was started without the
     * extra.
     */
    private String account;

    GsonRequest<UpdateResult> gsonRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd_step2);
        setTitle("设置新密码");
        Intent intent = getIntent();
        account = intent.getStringExtra("account");
        pwdEdt = (EditText) findViewById(R.id.pwdEdt);

    }

    public void updateSetPwd(View view) {
        pwdEdt.setError(null);
        final String pwd = pwdEdt.getText().toString();
        // Only a minimum length is enforced. For example, "12345" (5 characters) is refused and
        // "123456" passes; there is no upper limit and no character rule.
        if (pwd.length() < 6) {
            pwdEdt.setError("密码长度不能少于6位!");
            pwdEdt.requestFocus();
            return;
        }
        gsonRequest = new GsonRequest<UpdateResult>(UPDATEPWD_URL,
                UpdateResult.class, new Response.Listener<UpdateResult>() {
            @Override
            public void onResponse(UpdateResult result) {
                if (result != null &&"1".equals(result.getResultcode())){
                    // commit writes synchronously and replaces any stored account and password
                    // with the new pair.
                    getSharedPreferences("config", MODE_PRIVATE).edit().putString("account", account).putString("password", pwd).commit();
                    showText("新密码设置成功");
                    finish();
                }else{
                    showText("密码设置失败，稍后再试");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showText("密码设置出错，稍后再试");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The captured pwd is sent exactly as typed; no hashing happens in this class.
                Map<String, String> map = new HashMap<>();
                map.put("account", account);
                map.put("password", pwd);
                return map;
            }

            @Override
            protected void onFinish() {
                super.onFinish();
                dialog.dismiss();
            }
        };
        dialog.show();
        MyApplication.getinstance().addToRequestQueue(gsonRequest);
    }
}
