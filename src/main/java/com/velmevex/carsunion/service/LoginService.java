/*
 * Replays the saved login in the background, and the reply decides the app's session state.
 * onCreate loads the account and password from the "config" preferences, and onStartCommand posts
 * them only when both are non-empty. On success the result is stored on MyApplication and in
 * preferences, and LoginCompanyService is started to continue with it. On rejection a relogin
 * broadcast is sent and both session objects are cleared, while network errors are only logged.
 */
package com.velmevex.carsunion.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.bean.LoginResult;
import com.velmevex.carsunion.volley.GsonRequest;

import java.util.HashMap;
import java.util.Map;

public class LoginService extends Service {
    private static final String TAG = "LoginService";
    private String loginUrl = "http://203.0.113.10:8030/wcarunionread/usercs/userLogin";
    /**
     * Read once in onCreate, so later starts of the same instance reuse these values even if the
     * preferences change.
     */
    private String account;
    private String password;
    GsonRequest<LoginResult> loginRequest = null;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
        account = sp.getString("account", "");
        password = sp.getString("password", "");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (account != null && !"".equals(account)) {
            if (password != null && !"".equals(password)) {
                login();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
    * @Description 登录
    */
    private void login() {
        loginRequest = new GsonRequest<LoginResult>(Request.Method.POST, loginUrl, LoginResult.class, new Response.Listener<LoginResult>() {
            @Override
            public void onResponse(LoginResult loginResult) {
                Log.d(TAG, "onResponse: loginResult:" + loginResult);
                if ("1".equals(loginResult.getResultcode())) {
                    // This must happen before LoginCompanyService starts, because its
                    // onStartCommand reads this result and sends nothing when it is null.
                    MyApplication.getinstance().setLoginResult(loginResult);
                    saveLoginResult(loginResult);
                    startService(new Intent(LoginService.this, LoginCompanyService.class));
                } else {
                    // 登录失败，通知重新登录
                    Intent reintent = new Intent();//创建Intent对象
                    // Any receiver registered for this action is told that the saved credentials
                    // were rejected.
                    reintent.setAction("com.velmevex.site.relogin");//给intent指定特定的action
                    LoginService.this.sendBroadcast(reintent);//开始发送广播
                    // Both are cleared so later readers, including LoginCompanyService, see no
                    // session.
                    MyApplication.getinstance().setLoginResult(null);
                    MyApplication.getinstance().setAccountInfo(null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.getMessage(), error);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // Volley calls getParams when it builds the body, so it uses the field values at
                // that moment.
                map.put("account", account);
                map.put("password", password);
                Log.d(TAG, "getParams: account=" + account);
                return map;
            }

            @Override
            protected void onFinish() {
                super.onFinish();
                Log.d(TAG, "onFinish: ");
            }
        };
        // Add the request to the RequestQueue.
        MyApplication.getinstance().getRequestQueue().add(loginRequest);
    }

    /**
    * @Param mine
    * @Description 保存登录的返回数据
    */
    private void saveLoginResult(LoginResult mine) {
        SharedPreferences.Editor editor = getSharedPreferences("config", MODE_PRIVATE).edit();
        // The stored account is overwritten with the one the server returned; the saved password
        // is left untouched.
        editor.putString("account", mine.getAccount());
        // Each account gets its own JSON entry, for example "user_abc" for account "abc".
        editor.putString("user_" + mine.getAccount(), new Gson().toJson(mine));
        // commit writes synchronously before returning, on the thread running the response
        // callback.
        editor.commit();
    }
}
