/*
 * Hosts the app's three-page main screen and starts two independent network flows through the
 * request queue held by MyApplication: a version check that may offer an APK download, and a login
 * at startup. If the "config" preferences hold a saved account, autoLogin posts it. On success,
 * getCarListByUserID fetches that user's companies, stores both results on MyApplication, starts
 * LoginCompanyService and rebuilds the pager so the pages read the new session; without a saved
 * account LoginService is started instead. The download path may detour through a storage
 * permission request whose callback re-enters downLoadApp. The progress dialog, the pending
 * requests and the back-key timestamp are shared across these callbacks and released in onDestroy.
 */
package com.velmevex.carsunion;

import android.Manifest;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ShareCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.bean.AccountInfo;
import com.velmevex.carsunion.bean.Company;
import com.velmevex.carsunion.bean.LoginResult;
import com.velmevex.carsunion.bean.Result;
import com.velmevex.carsunion.bean.ResultList;
import com.velmevex.carsunion.bean.Version;
import com.velmevex.carsunion.service.LoginCompanyService;
import com.velmevex.carsunion.service.LoginService;
import com.velmevex.carsunion.volley.GsonRequest;
import com.velmevex.carsunion.volley.ResultListRequest;
import com.velmevex.carsunion.volley.ResultRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG="MainActivity";
    /**
     * Request code passed to requestPermissions in downLoadApp and matched in
     * onRequestPermissionsResult; results for any other code are ignored there.
     */
    private static final int CODE_FOR_WRITE_PERMISSION = 100;

    /**
     * Shared by the login chain. It is only created in onCreate when a saved account exists, and
     * autoLogin is the only caller of getCarListByUserID, so both login methods rely on that
     * branch having run first.
     */
    public ProgressDialog dialog = null;
    private String loginUrl = "http://203.0.113.10:8030/netzetong/login";
    private String getCarListByUserIDUrl = "http://203.0.113.10:8030/netzetong/bus/getCarListByUserID";
    /**
     * Kept as a field so a repeated autoLogin can cancel a request still in flight, and so
     * onDestroy can cancel it.
     */
    private ResultRequest<LoginResult> loginRequest=null;
    private ResultListRequest<Company> companyResultListRequest;
    /**
     * Time in milliseconds of the last back press that showed the exit hint. Starting at 0 means
     * the first press always shows the hint, because the current time minus 0 is far above the
     * 2000 ms window.
     */
    private long mExitTime = 0;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new MyFragmentPageAdapter(getSupportFragmentManager()));
        // The adapter has exactly three pages, so a limit of 3 keeps every page alive instead of
        // destroying the off-screen ones.
        viewPager.setOffscreenPageLimit(3);
        // The bound of 3 must match both the three fragments in MyFragmentPageAdapter and the
        // three cases in getTabCustomView; changing the page count means changing all three
        // together.
        for (int i = 0; i < 3; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setCustomView(getTabCustomView(i));
            tabLayout.addTab(tab);
        }
        // Two listeners link the widgets in both directions: swiping the pager moves the tab
        // indicator, and tapping a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        // Opens on the middle page, index 1, which holds HomePageFragment, rather than on page 0.
        viewPager.setCurrentItem(1);

        // Runs synchronously before updateVersion queues its request, so currentVersonCode is
        // already set when the version response is compared against it.
        getCurentVersion();
        updateVersion();
        SharedPreferences preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
        String account = preferences.getString("account_hnt","");
        // An empty string is the default for a missing key, so only a stored non-empty account
        // takes the automatic login path.
        if (!"".equals(account)){//如果之前保留过登陆的用户信息，自动登陆
            // Created before autoLogin, because autoLogin sets its message and shows it before
            // queuing the request.
            dialog = new ProgressDialog(this);
            autoLogin(account);
        }else{//没有短信登录的账号时,用注册或改密码保存的账号密码登录
            startService(new Intent(this, LoginService.class));
        }
    }

    /**
     * First step of the startup login. It posts the saved account as a form, stores the
     * LoginResult on MyApplication on success, and then chains into getCarListByUserID. Any
     * earlier pending login is cancelled first, so only one login response is delivered at a time.
     */
    private void autoLogin(final String account) {
        if (loginRequest!=null && !loginRequest.isCanceled()){
            loginRequest.cancel();
        }
        loginRequest = new ResultRequest<LoginResult>(loginUrl, LoginResult.class, new Response.Listener<Result<LoginResult>>() {
            @Override
            public void onResponse(Result<LoginResult> response) {
                dialog.dismiss();
                // A code of 1 is treated as success; any other code shows the server's message and
                // stops the chain before the car list is requested.
                if (response.getCode()==1){
                    LoginResult loginResult = response.getResult();
                    // The JWT token arrives on the response envelope, not inside the result, so it
                    // is copied onto the LoginResult before that object is shared through
                    // MyApplication.
                    loginResult.setJwtToken(response.getJwtToken());
                    MyApplication.getinstance().setLoginResult(loginResult);
                    // The numeric user id becomes a string by concatenation, for example 42
                    // becomes "42", and is sent as the CUserID form field.
                    getCarListByUserID(loginResult.getCUserID()+"");
                }else{
                    showText(response.getMsg());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Log.d(TAG, "onErrorResponse: "+error);
                showText("登录出错,稍后再试");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<>();
                map.put("username",account);
                map.put("password","123456");
                map.put("loginType","2");
                map.put("systemID","1");
                Log.d(TAG, "getParams: "+map);
                return map;
            }

            @Override
            protected void onFinish() {
                super.onFinish();
                Log.d(TAG, "onFinish: ");
            }
        };
        dialog.setMessage("自动登录...");
        dialog.show();
        MyApplication.getinstance().getRequestQueue().add(loginRequest);
    }
    /**
     * Second step of the login chain. The CUserID is captured by the anonymous request, which uses
     * it both as the request parameter and as the user id on the AccountInfo it stores.
     */
    private void getCarListByUserID(final String CUserID) {
        companyResultListRequest = new ResultListRequest<Company>(getCarListByUserIDUrl, Company.class, new Response.Listener<ResultList<Company>>() {
            @Override
            public void onResponse(ResultList<Company> response) {
                // On success the AccountInfo is stored on MyApplication before LoginCompanyService
                // is started and before the pager is rebuilt. The fragments created by the new
                // adapter can therefore read it.
                if (response.getCode()==1){
                    dialog.dismiss();
                    AccountInfo accountInfo = new AccountInfo();
                    accountInfo.setUserid(CUserID);
                    accountInfo.setCompanys(response.getData());
                    MyApplication.getinstance().setAccountInfo(accountInfo);
                    startService(new Intent(MainActivity.this, LoginCompanyService.class));
                    showText("登录成功!");
                    viewPager.setAdapter(new MyFragmentPageAdapter(getSupportFragmentManager()));//刷新ViewPager界面，保证公司账号选项卡的显示最新的
                    // Setting a new adapter resets the pager's position, so the home page at index
                    // 1 is selected again.
                    viewPager.setCurrentItem(1);
                }else{
                    showText(response.getMsg());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                showText("出错,稍后再试");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<>();
                map.put("CUserID",CUserID);
                Log.d(TAG, "getParams: "+map);
                return map;
            }

            @Override
            protected void onFinish() {
                super.onFinish();
                dialog.dismiss();
                Log.d(TAG, "onFinish: ");
            }
        };
        dialog.setMessage("加载车辆数据...");
        MyApplication.getinstance().getRequestQueue().add(companyResultListRequest);
    }

    /**
     * The installed versionCode. It stays 0 if the package lookup throws, in which case any server
     * version above 0 triggers the update dialog.
     */
    private int currentVersonCode;
    private void getCurentVersion() {
        PackageManager packageManager = this.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            currentVersonCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the custom view for tab 0, 1 or 2 from tab_item_layout. Any other position returns
     * the inflated layout without an icon or title set.
     */
    private View getTabCustomView(int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.tab_item_layout, null);
        final ImageView iconImg = (ImageView) view.findViewById(R.id.icon_img);
        TextView titleTv = (TextView) view.findViewById(R.id.title);
        switch (position) {
            case 0:
                iconImg.setImageResource(R.drawable.tab_mine);
                titleTv.setText("我的");
                break;
            case 1:
                iconImg.setImageResource(R.drawable.tab_home_page);
                titleTv.setText("主页");
                break;
            case 2:
                iconImg.setImageResource(R.drawable.tab_set);
                titleTv.setText("设置");
                break;
        }
        return view;
    }

    @Override
    protected void onRestart() {
        Log.d(TAG, "onRestart: ");
        super.onRestart();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onRestart: ");
        // Releases any video of the JZVideoPlayer library whenever the activity leaves the
        // foreground, so playback does not continue behind other screens.
        JZVideoPlayer.releaseAllVideos();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        // Dismissing here keeps the dialog window from outliving the activity. Cancelling the
        // Volley requests stops their listeners from being delivered to a destroyed activity.
        if (dialog != null) {
            dialog.dismiss();
        }
        if (loginRequest != null) {
            loginRequest.cancel();
        }
        if (companyResultListRequest != null) {
            companyResultListRequest.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The video player gets the back press first. When it reports that it handled the press,
        // the activity does not go back.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Click handler that sends a fixed plain-text share message through the system chooser.
     */
    public void shareApp(View view) {
        ShareCompat.IntentBuilder.from(this)
                .setType("text/plain")
                .setText("我发现个很好用的软件：<示例商砼>;下载地址：http://zhushou.360.cn/detail/index/soft_id/2990293")
                .startChooser();
    }

    public void updatePwd(View view) {
        startActivity(new Intent(this, UpdatePwdActivity.class));
    }

    public void industryMore(View view) {
        startActivity(new Intent(this, IndustryMoreActivity.class));
    }

    /**
     * Creates its three fragments eagerly in the constructor, in page order: 0 mine, 1 home, 2
     * settings. getItem simply indexes that list, so positions must stay within 0 to 2.
     */
    class MyFragmentPageAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> mFragments = new ArrayList<>();

        public MyFragmentPageAdapter(FragmentManager fm) {
            super(fm);
            mFragments.add(new MineFragment());
            mFragments.add(new HomePageFragment());
            mFragments.add(new SetPageFragment());
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }


    GsonRequest<Version> versionGsonRequest;
    private static String  VERSION_UPDATE_URL = "http://203.0.113.10:8030/wcarunionread/clientversioncs/getLastestClientVersion";
    /**
     * Fetches the latest version record. The versioncode string is parsed to an int and compared
     * with the installed code. For example, a server value of "12" against an installed 11 opens
     * the dialog, while "11" does nothing. A null body and any network error are both ignored
     * silently.
     */
    private void updateVersion() {
        versionGsonRequest = new GsonRequest<Version>(VERSION_UPDATE_URL, Version.class, new Response.Listener<Version>() {
            @Override
            public void onResponse(Version version) {
                if (version!=null){
                    int ver = Integer.valueOf(version.getVersioncode());
                    // The URL and the notes are saved even when no dialog is shown.
                    // showUpdateDialog and the permission callback read these fields later instead
                    // of receiving them as arguments.
                    downloadUrl = version.getDownloadurl();
                    updateContent = version.getUpdatecontent();
                    if (ver>currentVersonCode){
                        showUpdateDialog();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return super.getParams();
            }

            @Override
            protected void onFinish() {
                super.onFinish();
            }
        };
        MyApplication.getinstance().addToRequestQueue(versionGsonRequest);
    }
    private String downloadUrl;
    private String updateContent;

    /**
     * The download button checks that the saved URL is neither null nor empty before calling
     * downLoadApp. The cancel button only closes the dialog.
     */
    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("发现新版本")
                .setMessage(updateContent)
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (downloadUrl==null || "".equals(downloadUrl)){
                            showText("下载链接有误!");
                        }else{
                            downLoadApp(downloadUrl);
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create()
                .show();
    }

    /**
     * Read and write are requested together in this order. onRequestPermissionsResult checks them
     * at indexes 0 and 1 in exactly this order.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE" };//在6.0上运行的时候,需要判断写入权限

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult: ");
        if (requestCode==CODE_FOR_WRITE_PERMISSION){
            // The download resumes only if both permissions were granted. It uses the downloadUrl
            // field saved by updateVersion, because the callback carries no URL.
            if (permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE) && permissions[1].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && grantResults[0]==PackageManager.PERMISSION_GRANTED && grantResults[1]==PackageManager.PERMISSION_GRANTED){
                downLoadApp(downloadUrl);
            }else{
                showText("你拒绝了下载权限,暂时无法下载");
            }
        }
    }

    /**
     * Checks only the write permission. If it is missing, the method requests both storage
     * permissions and returns, and the download starts again from onRequestPermissionsResult once
     * access is granted.
     */
    private void downLoadApp(String downloadUrl) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {//注意,这是6.0以上需要动态获取权限安全机制写的，没有权限的时候走这里申请权限
            ActivityCompat.requestPermissions(this,
                    PERMISSIONS_STORAGE,CODE_FOR_WRITE_PERMISSION);//这个回调会调用onRequestPermissionsResult，然后会与CODE_FOR_WRITE_PERMISSION比较,然后开始下载
            return;
        }
        // The APK goes to the app's own external Downloads directory. Any earlier file with the
        // same name is deleted first, so the new download can take that name.
        File apkFile=new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "exampleHnt.apk");
        Log.d(TAG, "downLoadApp: "+apkFile.getAbsolutePath());
        if (apkFile.exists()){
            apkFile.delete();
        }
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setDestinationInExternalFilesDir(this,Environment.DIRECTORY_DOWNLOADS,"exampleHnt.apk");
        //下载进行中和下载完成后都在通知栏显示
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        //下载过程和下载完成后, 系统通知栏的Title
        request.setTitle("示例商砼");
        long downloadId = downloadManager.enqueue(request);
        // The id returned by enqueue is kept on MyApplication, so this download can be identified
        // again after this method returns.
        MyApplication.getinstance().setDownloadId(downloadId);
        showText("开始下载");
    }

    public void showText(String text){
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showEnterprise(View view){
        Intent intent = new Intent();
        intent.setClass(this,EnterpriseActivity.class);
        startActivity(intent);
    }

    /**
     * Double-press-to-leave handling. For example, a press at t=10000 with mExitTime 0 shows the
     * hint and records 10000. A press at 11500 (1500 ms later, within 2000) sends the task to the
     * background, while a press at 13000 would show the hint again. Returning true consumes the
     * key, so the framework's default back handling is not started for it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {//这里重写了返回键
            if (JZVideoPlayer.backPress()) {
                return true;
            }
            if ((System.currentTimeMillis() - mExitTime) > 2000) {// 如果两次按键时间间隔大于2秒，则不退出
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();// 更新mExitTime
            } else {
                // Moves the whole task to the background instead of finishing the activity, so the
                // activity and its state remain.
                moveTaskToBack(true);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
