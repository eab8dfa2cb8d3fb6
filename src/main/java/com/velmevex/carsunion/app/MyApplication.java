/*
 * Holds process-wide state behind a static instance that onCreate sets, so any class can reach it
 * through getinstance. It lazily builds a single Volley RequestQueue for all requests. It keeps
 * two independent logins: the phone LoginResult, whose user id is also written to the "config"
 * preferences, and the company AccountInfo. logout clears both. The rest are plain fields that let
 * one screen pass state to another: the SMS countdown and code, the selected company and point,
 * and change flags, team history and users.
 */
package com.velmevex.carsunion.app;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.amap.api.maps.model.LatLng;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.velmevex.carsunion.bean.AccountInfo;
import com.velmevex.carsunion.bean.LoginResult;
import com.velmevex.carsunion.model.BindingCompany;
import com.velmevex.carsunion.model.BindingPoint;
import com.velmevex.carsunion.model.MyTeamHistory;
import com.velmevex.carsunion.model.MyUser;

import java.util.HashMap;

/**
 * The app's process-wide state: the Volley queue, the phone login and the company account, the
 * SMS countdown kept across LoginActivity instances, and what the line-up and team screens share.
 */
public class MyApplication extends Application {
    /**
     * Null until onCreate runs, so getinstance is only usable once the Application has been
     * created.
     */
    private static MyApplication instance;

    /**
     * Created on first use and shared by every later request.
     */
    private RequestQueue requestQueue;
    private LoginResult loginResult;
    private AccountInfo accountInfo;
    /**
     * Seconds left on the SMS countdown; it lives here so it outlasts any single screen.
     */
    private int countDownSecond;
    private String md5Code;
    private String codeAccount;
    private long downloadId;
    private BindingCompany selectCompany;
    private BindingPoint selectPoint;
    /**
     * A change flag: one screen sets it and another reads it through isCarChanged; nothing here
     * resets it.
     */
    private boolean carChanged;
    private boolean addNewTreamTravel;
    private MyTeamHistory myTeamHistory;
    /**
     * Kept by reference, keyed by String, and replaced only as a whole through setMyUsers.
     */
    private HashMap<String, MyUser> myUsers;

    public static MyApplication getinstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built from the application context so the queue never holds on to an Activity.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    public LoginResult getLoginResult() {
        return loginResult;
    }

    public void setLoginResult(LoginResult loginResult) {
        this.loginResult = loginResult;
        // The user id is also saved under "userid" in the "config" preferences, with an
        // asynchronous apply; passing null clears only the field and leaves the saved id as it
        // was.
        if (loginResult != null) getSharedPreferences("config", MODE_PRIVATE).edit().putString("userid", loginResult.getUserid()).apply();
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    public boolean isLogined() {
        // True whenever a phone login result is held, independent of the company account.
        return loginResult != null;
    }

    public boolean isQiAccountLogined() {
        // The company account is tracked separately, so either login can exist without the other.
        return accountInfo != null;
    }

    public String getUserName() {
        // Returns an empty string rather than null when no one is logged in.
        return loginResult == null ? "" : loginResult.getAccount();
    }

    /** Ends the phone login and the company account; callback, if given, runs after. */
    public void logout(Runnable callback) {
        // Only the two logins are cleared; the saved "userid", the selected company and point and
        // the other shared fields keep their values.
        loginResult = null;
        accountInfo = null;
        if (callback != null) {
            callback.run();
        }
    }

    public int getCountDownSecond() {
        return countDownSecond;
    }

    public void setCountDownSecond(int countDownSecond) {
        this.countDownSecond = countDownSecond;
    }

    public String getMd5Code() {
        return md5Code;
    }

    public void setMd5Code(String md5Code) {
        this.md5Code = md5Code;
    }

    public String getCodeAccount() {
        return codeAccount;
    }

    public void setCodeAccount(String codeAccount) {
        this.codeAccount = codeAccount;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    /** The device's last known fix, GPS before network, or null when it has none. */
    @SuppressLint("MissingPermission")
    public LatLng getCurrentLatLng() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // GPS is tried first and network second; the first provider with any cached fix wins,
            // however old that fix is.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return new LatLng(location.getLatitude(), location.getLongitude());
                }
            }
        } catch (SecurityException e) {
            // A missing location permission raises SecurityException; it is logged and the method
            // falls through to return null.
            e.printStackTrace();
        }
        return null;
    }

    public BindingCompany getSelectCompany() {
        return selectCompany;
    }

    public void setSelectCompany(BindingCompany selectCompany) {
        this.selectCompany = selectCompany;
    }

    public BindingPoint getSelectPoint() {
        return selectPoint;
    }

    public void setSelectPoint(BindingPoint selectPoint) {
        this.selectPoint = selectPoint;
    }

    public boolean isCarChanged() {
        return carChanged;
    }

    public void setCarChanged(boolean carChanged) {
        this.carChanged = carChanged;
    }

    public void setAddNewTreamTravel(boolean addNewTreamTravel) {
        this.addNewTreamTravel = addNewTreamTravel;
    }

    public void setMyTeamHistory(MyTeamHistory myTeamHistory) {
        this.myTeamHistory = myTeamHistory;
    }

    public void setMyUsers(HashMap<String, MyUser> myUsers) {
        this.myUsers = myUsers;
    }
}
