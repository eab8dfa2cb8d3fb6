/*
 * Base screen for the app's activities. In onCreate it builds a shared progress dialog and takes a
 * one-time snapshot of the login result and account info held by MyApplication. It also offers
 * helpers for toasts, the custom toolbar title and right-hand menu buttons. On each resume on
 * Android 6.0 (API 23) and later, with a matching target SDK, it finds which of the listed
 * permissions still need asking and requests them by reflection. If the user refuses any, a dialog
 * offers the settings page or closes the screen, and checking stops for this instance.
 */
package com.velmevex.carsunion;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.bean.AccountInfo;
import com.velmevex.carsunion.bean.LoginResult;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity {

    /**
     * Created in onCreate, so showProgressDialog and subclasses may use it only after
     * super.onCreate has run; it is null before that.
     */
    public ProgressDialog dialog=null;

    /**
     * Both are read once from MyApplication in onCreate and never refreshed, so either can be null
     * if nothing was stored before this screen was created.
     */
    public LoginResult loginResult = null;
    public AccountInfo accountInfo = null;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * carrying any other code are ignored.
     */
    private static final int PERMISSON_REQUESTCODE = 0;

    /**
     * 判断是否需要检测，防止不停的弹框
     */
    private boolean isNeedCheck = true;

    /**
     * Checked on every resume; being protected and non-final, a subclass may replace the array
     * before onResume to ask for a different set.
     */
    protected String[] needPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dialog = new ProgressDialog(this);


        loginResult = MyApplication.getinstance().getLoginResult();
        accountInfo = MyApplication.getinstance().getAccountInfo();
    }


    public void showText(String text){
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showProgressDialog(String text){
        dialog.setMessage(text);
        dialog.show();
    }


    /**
     * 采用自定义Toolbar,设置该自定义Toolbar为ActionBar
     * @param title
     */
    public void setTitle(String title){
        // Requires a layout holding views with ids toolbar and titleTv, so call it after
        // setContentView; the toolbar's own title is blanked so only the TextView shows the text,
        // and the up arrow enabled here is handled in onOptionsItemSelected.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tv = (TextView) findViewById(R.id.titleTv);
        toolbar.setTitle("");
        tv.setText(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * 设置右边菜单按钮
     * @param title
     * @param onClickListener
     */
    public void setRightMenu(String title, View.OnClickListener onClickListener){
        // Needs a rightMenuTv view in the current layout; it is made visible here, so a layout can
        // keep it hidden until a screen asks for it.
        TextView rightMenuTv = (TextView) findViewById(R.id.rightMenuTv);
        rightMenuTv.setText(title);
        rightMenuTv.setVisibility(View.VISIBLE);
        rightMenuTv.setOnClickListener(onClickListener);
    }

    /**
     * 设置右边菜单图片按钮
     */
    public void setRightImgMenu(int imgResId, View.OnClickListener onClickListener){
        ImageButton rightImgBtn = (ImageButton) findViewById(R.id.rightImgBtn);
        rightImgBtn.setImageResource(imgResId);
        rightImgBtn.setVisibility(View.VISIBLE);
        rightImgBtn.setOnClickListener(onClickListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled by setTitle arrives as android.R.id.home and simply closes the
        // screen.
        if(item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats on every resume, including after returning from the settings page, until a
        // refusal clears isNeedCheck.
        if (Build.VERSION.SDK_INT >= 23 && getApplicationInfo().targetSdkVersion >= 23) {
            if (isNeedCheck) {
                checkPermissions(needPermissions);
            }
        }
    }

    /**
     * 申请尚未授权的权限
     */
    @TargetApi(23)
    private void checkPermissions(String... needPermissions) {
        try {
            if (Build.VERSION.SDK_INT >= 23 && getApplicationInfo().targetSdkVersion >= 23) {
                List<String> needRequestPermissonList = findDeniedPermissions(needPermissions);
                if (null != needRequestPermissonList
                        && needRequestPermissonList.size() > 0) {
                    String[] array = needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]);
                    // requestPermissions is looked up by reflection on the runtime class, and any
                    // Throwable is caught and ignored, so a failure leaves the screen running with
                    // no request made.
                    Method method = getClass().getMethod("requestPermissions", new Class[]{String[].class, int.class});

                    method.invoke(this, array, PERMISSON_REQUESTCODE);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 获取权限集中需要申请权限的列表
     *
     * @param permissions
     * @return
     */
    @TargetApi(23)
    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissonList = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= 23 && getApplicationInfo().targetSdkVersion >= 23) {
            try {
                for (String perm : permissions) {
                    // A permission is listed when it is not granted or when a rationale should be
                    // shown; an app holding only the two location permissions gets a list of the
                    // other three.
                    Method checkSelfMethod = getClass().getMethod("checkSelfPermission", String.class);
                    Method shouldShowRequestPermissionRationaleMethod = getClass().getMethod("shouldShowRequestPermissionRationale",
                            String.class);
                    if ((Integer) checkSelfMethod.invoke(this, perm) != PackageManager.PERMISSION_GRANTED
                            || (Boolean) shouldShowRequestPermissionRationaleMethod.invoke(this, perm)) {
                        needRequestPermissonList.add(perm);
                    }
                }
            } catch (Throwable e) {
                // After an exception the list built so far is returned, so only the permissions
                // checked before the failure get requested.
                e.printStackTrace();
            }
        }
        return needRequestPermissonList;
    }

    /**
     * 检测是否所有的权限都已经授权
     *
     * @param grantResults
     * @return
     */
    private boolean verifyPermissions(int[] grantResults) {
        // An empty grantResults array, as delivered when the request is interrupted, yields true
        // and so shows no dialog.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSON_REQUESTCODE) {
            if (!verifyPermissions(grantResults)) {
                showMissingPermissionDialog();
                // Cleared after the first refusal so the next onResume does not ask again and
                // reopen the dialog in a loop.
                isNeedCheck = false;
            }
        }
    }

    /**
     * 显示提示信息
     */
    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(R.string.notifyMsg);

        // 拒绝, 关闭当前页面
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

        builder.setPositiveButton("设置",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                });
        // Not cancelable, so the user must choose between closing this screen and opening the
        // settings page.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI opens this app's own details page in system settings.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this activity directly and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
