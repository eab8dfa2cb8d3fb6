/*
 * Signs in to the company-side user account in the background, once the main login has already
 * produced a LoginResult. onStartCommand uses that result's account to look up the saved company
 * credentials, and loginCompany posts them as a form. A reply whose result code is "1" becomes the
 * shared AccountInfo on MyApplication. If there is no LoginResult yet, nothing is sent.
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
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.bean.AccountInfo;
import com.velmevex.carsunion.bean.LoginResult;
import com.velmevex.carsunion.volley.GsonRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录后台指定的公司用户账户信息
 */
public class LoginCompanyService extends Service {
    private static final String TAG = "LoginCompanyService";
    private static final String ACCOUNT_LOGIN_URL = "http://203.0.113.10:8030/wcaruniongps/gpsusercs/gpsUserLogin";
    /**
     * Holds only the most recent request; each call to loginCompany replaces it.
     */
    GsonRequest<AccountInfo> gsonRequest = null;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null result means the main login has not succeeded, so there is no account to build
        // the preference keys from.
        LoginResult loginResult = MyApplication.getinstance().getLoginResult();
        if(loginResult != null){
            SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
            // The keys are prefixed with the main account, so account "abc" reads
            // "abc_account_mycar" and each main user keeps separate company credentials.
            String account = sp.getString(loginResult.getAccount()+"_account_mycar", "");//用户名
            String password = sp.getString(loginResult.getAccount()+"_password_mycar", "");//密码，未保存时返回""
            loginCompany(account,password);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * @Description  登录后台公司用户端，获取用户鉴权信息
     * @param  account 登录端用户名 password 登录端用户名密码
     */
    public void loginCompany(final String account ,final String pwd) {
        // Missing preferences come back as "", so an unsaved account ends here without any
        // request.
        if("".equals(account)){
            return;
        }
        // "".endsWith(pwd) is true only when pwd is empty, so this is an emptiness check; a null
        // pwd would throw instead.
        if("".endsWith(pwd)){
            return;
        }
        // The request runs asynchronously; the listeners below fire later, when the reply or an
        // error arrives.
        gsonRequest = new GsonRequest<AccountInfo>(Request.Method.POST, ACCOUNT_LOGIN_URL, AccountInfo.class, new Response.Listener<AccountInfo>() {
            @Override
            public void onResponse(AccountInfo accountInfo) {
                Log.d(TAG, "onResponse: " + accountInfo);
                // Any other code is only logged and leaves the previous AccountInfo in place.
                if("1".equals(accountInfo.getResultcode())){
                    MyApplication.getinstance().setAccountInfo(accountInfo);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: ");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("account", account);
                map.put("password", pwd);
                // The flag is always "0" in this request.
                map.put("ispersonal", "0");
                Log.d(TAG, "getParams: account=" + account);
                return map;
            }
        };
        // Add the request to the RequestQueue.
        MyApplication.getinstance().getRequestQueue().add(gsonRequest);
    }
}
