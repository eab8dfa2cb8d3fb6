/*
 * Logs a user in by phone number and SMS code. getUserSms asks the server to text a code and keeps
 * the hash it returns; login checks the typed code against that hash before posting the login
 * form; on success, getCarListByUserID fetches the user's companies before the screen closes. A
 * resend countdown runs through MyHandler, which re-posts message 200 every second while
 * countDownSecond stays above zero. The hash, the phone it was sent to and the remaining seconds
 * are handed to MyApplication in onDestroy and read back in onCreate, so reopening the screen
 * resumes the lock instead of resetting it.
 */
package com.velmevex.carsunion;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.bean.AccountInfo;
import com.velmevex.carsunion.bean.Company;
import com.velmevex.carsunion.bean.LoginResult;
import com.velmevex.carsunion.bean.Result;
import com.velmevex.carsunion.bean.ResultList;
import com.velmevex.carsunion.utils.MD5Util;
import com.velmevex.carsunion.utils.Validation;
import com.velmevex.carsunion.volley.ResultListRequest;
import com.velmevex.carsunion.volley.ResultRequest;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity {
    private static final String TAG = "LoginActivity";
    private EditText accountEdt, codeEdt;

    //登录请求地址
    private String loginUrl = "http://203.0.113.10:8030/netzetong/login";

    private ResultRequest<LoginResult> loginRequest = null;
    /**
     * Kept so that a second tap on the code button cancels the earlier send before a new one is
     * queued.
     */
    private ResultRequest<Map> getUserSmsRequest = null;

    /**
     * Drives the resend countdown; both onCreate and the SMS response post tick messages to it.
     */
    private MyHandler myHandler = null;
    private Button codeBtn;

    //验证码的md5码值
    private String md5Code = null;
    //验证码发往的手机号
    private String codeAccount = null;
    //获取验证码锁定时间
    private int countDownSecond = 60;

    private String getUserSmsUrl = "http://203.0.113.10:8030/netzetong/user/mobile/getUserSms";
    private String getCarListByUserIDUrl = "http://203.0.113.10:8030/netzetong/bus/getCarListByUserID";
    /**
     * Replaced on every successful login; unlike the other two requests it is not cancelled before
     * reuse or in onDestroy.
     */
    private ResultListRequest<Company> companyResultListRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        setContentView(R.layout.activity_login);
        findView();
        initEdt();
        //设置标题
        setTitle("登录");
        // Must exist before the restored countdown below posts its first tick.
        myHandler = new MyHandler(this);
        //获取验证码的md5码值
        md5Code = MyApplication.getinstance().getMd5Code();
        codeAccount = MyApplication.getinstance().getCodeAccount();
        //获取锁定时间
        countDownSecond = MyApplication.getinstance().getCountDownSecond();
        // A nonzero value means an earlier screen closed mid-countdown. With 42 seconds left, the
        // button shows 42秒重发 and stays disabled together with the phone field, and ticking resumes
        // one second later.
        if (countDownSecond != 0) {
            codeBtn.setEnabled(false);
            accountEdt.setEnabled(false);
            codeBtn.setText(countDownSecond + "秒重发");
            myHandler.sendEmptyMessageDelayed(200, 1000);
        }
    }

    private void initEdt() {
        // Prefills the last phone number that logged in successfully, which saveLoginResult stores
        // under account_hnt; the field is empty on first run.
        SharedPreferences sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
        String account = sharedPreferences.getString("account_hnt", "");
        accountEdt.setText(account);
    }

    private void findView() {
        accountEdt = (EditText) findViewById(R.id.accountEdt);
        codeEdt = (EditText) findViewById(R.id.codeEdt);
        codeBtn = (Button) findViewById(R.id.codeBtn);
    }

    /**
     * 登录
     *
     * @param view
     */
    public void login(View view) {
        final String account = accountEdt.getText().toString();
        final String code = codeEdt.getText().toString();
        // Clears an error left from an earlier attempt before the checks run again.
        accountEdt.setError(null);
        if (!Validation.isMobileNO(account)) {
            accountEdt.setError("请输入正确的手机号码");
            accountEdt.requestFocus();
            return;
        }
        // md5Code is set only by a successful SMS response or restored from MyApplication, and it
        // is cleared after a login succeeds, so null means no code is pending.
        if (md5Code == null) {
            showText("请先获取验证码");
            return;
        }
        if (code == null || "".equals(code)) {
            showText("请填写验证码");
            return;
        }

        //获取验证码的md5码
        String codeMd5 = MD5Util.md5(code);
        // The typed code is hashed and compared with the hash the server returned, and the phone
        // must equal the one the code was sent to, so a code received for one number cannot log in
        // another.
        if (!md5Code.equals(codeMd5) || !account.equals(codeAccount)) {
            showText("验证码错误");
            return;
        }

        //取消请求
        if (loginRequest != null && !loginRequest.isCanceled()) {
            // Drops any login still in flight so only one response reaches the listeners.
            loginRequest.cancel();
        }

        loginRequest = new ResultRequest<LoginResult>(loginUrl, LoginResult.class, new Response.Listener<Result<LoginResult>>() {
            @Override
            public void onResponse(Result<LoginResult> response) {
                dialog.dismiss();
                // Code 1 is treated as success; any other code shows the server's message and
                // keeps the hash for another try.
                if (response.getCode() == 1) {
                    //清除验证码的md5，清除锁定时间
                    countDownSecond = 0;
                    md5Code = null;
                    LoginResult loginResult = response.getResult();
                    // The token arrives on the response envelope, not inside the result, so it is
                    // copied onto loginResult before the result is saved and shared.
                    loginResult.setJwtToken(response.getJwtToken());
                    //保存用户信息
                    saveLoginResult(loginResult);
                    //保存登录信息
                    MyApplication.getinstance().setLoginResult(loginResult);
                    //获取车辆信息
                    getCarListByUserID(loginResult.getCUserID() + "");
                } else {
                    showText(response.getMsg());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Log.d(TAG, "onErrorResponse: " + error);
                showText("登录出错,稍后再试");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("username", account);
                params.put("password", "123456");
                params.put("loginType", "2");
                params.put("systemID", "1");
                Log.d(TAG, "getParams: " + params);
                return params;
            }

            @Override
            protected void onFinish() {
                super.onFinish();
                Log.d(TAG, "onFinish: ");
            }
        };
        // The dialog is shown before queueing, and each listener dismisses it.
        showProgressDialog("正在登录...");
        MyApplication.getinstance().getRequestQueue().add(loginRequest);
    }

    /**
     * 保存登录信息
     *
     * @param loginResult
     */
    private void saveLoginResult(LoginResult loginResult) {
        // Writes two entries: the last account for prefill, and the whole result as JSON under
        // user_<account>, so results for several users can coexist. commit writes before
        // returning.
        SharedPreferences.Editor editor = getSharedPreferences("config", MODE_PRIVATE).edit();
        editor.putString("account_hnt", loginResult.getAccount());
        //将用户信息放入SharedPreferences中
        editor.putString("user_" + loginResult.getAccount(), new Gson().toJson(loginResult));
        editor.commit();
    }

    public void regist(View view) {
        startActivity(new Intent(this, RegistActivity.class));
    }

    public void updatePwd(View view) {
        Intent intent = new Intent();
        // Hands the current phone text to the password screen, even if it is empty or invalid.
        intent.putExtra("account", accountEdt.getText().toString());
        intent.setClass(this, UpdatePwdActivity.class);
        startActivity(intent);
    }

    /**
     * 获取验证码
     *
     * @param view
     */
    public void getUserSms(View view) {
        final String account = accountEdt.getText().toString();
        if (!Validation.isMobileNO(account)) {
            accountEdt.setError("请输入正确的手机号码");
            accountEdt.requestFocus();
            return;
        }

        //取消请求
        if (getUserSmsRequest != null && !getUserSmsRequest.isCanceled()) {
            // Cancels an unfinished send so a late reply cannot overwrite the hash from a newer
            // one.
            getUserSmsRequest.cancel();
        }

        getUserSmsRequest = new ResultRequest<Map>(getUserSmsUrl, Map.class, new Response.Listener<Result<Map>>() {
            @Override
            public void onResponse(Result<Map> response) {
                dialog.dismiss();
                if (response.getCode() == 1) {
                    showText("验证码发送成功!");
                    Map map = response.getData();
                    // The code entry of the response map becomes the hash that login compares
                    // against.
                    md5Code = map.get("code").toString();
                    // Binds the code to this phone number; login rejects the code if the field is
                    // later edited to another number.
                    codeAccount = account;
                    // Restarts the lock at 60 seconds and posts the first tick one second later.
                    countDownSecond = 60;
                    codeBtn.setText(countDownSecond + "秒重发");
                    codeBtn.setEnabled(false);
                    myHandler.sendEmptyMessageDelayed(200, 1000);
                } else {
                    showText(response.getMsg());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Log.d(TAG, "onErrorResponse: " + error);
                showText("出错,稍后再试");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("phonenumber", account);
                Log.d(TAG, "getParams: " + params);
                return params;
            }

            @Override
            protected void onFinish() {
                super.onFinish();
                // Dismisses the dialog again when the request ends, whichever listener ran.
                dialog.dismiss();
                Log.d(TAG, "onFinish: ");
            }
        };
        showProgressDialog("正在发送...");
        MyApplication.getinstance().getRequestQueue().add(getUserSmsRequest);
    }

    /**
     * 获取车辆信息
     *
     * @param CUserID
     */
    private void getCarListByUserID(final String CUserID) {
        // Runs after a successful login with the server's user id; only a code-1 reply stores the
        // companies and closes the screen.
        companyResultListRequest = new ResultListRequest<Company>(getCarListByUserIDUrl, Company.class, new Response.Listener<ResultList<Company>>() {
            @Override
            public void onResponse(ResultList<Company> response) {
                if (response.getCode() == 1) {
                    dialog.dismiss();
                    AccountInfo accountInfo = new AccountInfo();
                    accountInfo.setUserid(CUserID);
                    // The account info pairs the user id with the company list returned for it and
                    // replaces any earlier one in MyApplication.
                    accountInfo.setCompanys(response.getData());
                    MyApplication.getinstance().setAccountInfo(accountInfo);
                    showText("登录成功!");
                    finish();
                } else {
                    showText(response.getMsg());
                }
                // Both broadcasts are sent whatever the code: a global one, and a local one whose
                // action extra is login.
                sendBroadcast(new Intent("com.velmevex.carsunion.login"));
                LocalBroadcastManager.getInstance(LoginActivity.this).sendBroadcast(new Intent("com.velmevex.carsunion.changegd").putExtra("action", "login"));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                showText("出错,稍后再试");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("CUserID", CUserID);
                Log.d(TAG, "getParams: " + params);
                return params;
            }

            @Override
            protected void onFinish() {
                super.onFinish();
                dialog.dismiss();
                Log.d(TAG, "onFinish: ");
            }
        };
        showProgressDialog("获取车辆数据...");
        MyApplication.getinstance().getRequestQueue().add(companyResultListRequest);
    }


    /**
     * Static, and holding only a weak reference, so pending delayed messages do not keep a closed
     * activity alive; ticks for a collected or finishing activity are dropped, which also ends the
     * chain.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<LoginActivity> mActivty;

        private MyHandler(LoginActivity activity) {
            mActivty = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoginActivity activity = mActivty.get();
            if (activity != null) {
                if (activity.isFinishing()) {
                    return;
                }
                switch (msg.what) {
                    case 200:
                        // For example, at 1 this tick drops it to 0, so the button reads 重新获取,
                        // both controls are re-enabled and no further tick is posted. Otherwise
                        // the next tick is scheduled one second later.
                        activity.countDownSecond--;
                        activity.codeBtn.setText(activity.countDownSecond + "秒重发");
                        if (activity.countDownSecond <= 0) {
                            activity.countDownSecond = 0;
                            activity.codeBtn.setText("重新获取");
                            activity.codeBtn.setEnabled(true);
                            activity.accountEdt.setEnabled(true);
                        } else {
                            activity.myHandler.sendEmptyMessageDelayed(200, 1000);
                        }
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消请求
        if (loginRequest != null && !loginRequest.isCanceled()) {
            loginRequest.cancel();
        }
        // Passes the remaining seconds, hash and phone to MyApplication for the next
        // LoginActivity. After a successful login the seconds and hash are 0 and null, so the next
        // screen starts unlocked.
        MyApplication.getinstance().setCountDownSecond(countDownSecond);
        MyApplication.getinstance().setMd5Code(md5Code);
        MyApplication.getinstance().setCodeAccount(codeAccount);
    }
}
