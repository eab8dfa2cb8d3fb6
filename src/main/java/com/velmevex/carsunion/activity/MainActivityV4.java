/*
 * Hosts the app's main screen: a sliding pane whose right-hand container holds a fragment chosen
 * by the logged-in user's type, and whose left list shows a header with the user's details
 * followed by a menu built for that type. onCreate builds the menu before the header, because
 * setHeadView attaches the adapter that initMenu creates. It also installs a slide listener that
 * scales, fades and shifts the panes as the menu opens. A login broadcast rebuilds the fragment
 * and menu, and onRestart refreshes the header. The back key closes the pane, or needs a second
 * press within two seconds to send the task to the background.
 */
package com.velmevex.carsunion.activity;

import com.velmevex.carsunion.LoginActivity;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.view.ViewHelper;
import com.velmevex.carsunion.DemoActivity;
import com.velmevex.carsunion.FeedStatisticsTabActivity;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.SateManageMainActivity;
import com.velmevex.carsunion.adapter.LeftMenuAdapter;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.chat.activity.ChatMainActivity;
import com.velmevex.carsunion.bean.LoginResult;
import com.velmevex.carsunion.model.MyMenu;
import com.velmevex.carsunion.utils.AsyncImageLoader;
import com.velmevex.carsunion.widget.MySlidingPaneLayout;
import com.velmevex.carsunion.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class MainActivityV4 extends FragmentActivity {

    /**
     * Broadcast action this activity listens for; the receiver is registered in onCreate and
     * unregistered in onDestroy.
     */
    private static String LOGINACTION = "com.velmevex.carsunion.login";

    /* 侧滑布局 */
    private MySlidingPaneLayout mSlidingLayout;
    /* 左侧菜单列表 */
    private ListView leftMenuListView;
    /* 菜单适配器 */
    private LeftMenuAdapter leftMenuAdapter;
    /* 菜单列表集合 */
    private List<MyMenu> menuList;
    /**
     * Display width in pixels, read once in onCreate and passed to setLeftWh by initMenu, either
     * whole or as one sixth, e.g. 1080 gives 180.
     */
    private int width = 0;
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * 最大偏移Margin
     */
    private int maxMargin = 0;
    /* 用户名称 */
    private TextView userNameTv;
    /* 用户账户名称 */
    private TextView accountTv;
    /* 用户头像 */
    private RoundImageView imageView;
    /** 应用程序 **/
    private MyApplication application;
    private AsyncImageLoader asyncImageLoader;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 means the first press
     * always shows the toast.
     */
    private long mExitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main2);
        // Fills displayMetrics so that maxMargin and the slide animation can use the screen
        // height.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        leftMenuListView = (ListView) findViewById(R.id.leftMenuListView);

        application = (MyApplication) getApplication();
        asyncImageLoader = new AsyncImageLoader(this);

        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();

        mSlidingLayout = (MySlidingPaneLayout) findViewById(R.id.sliding_pane_layout);
        // A transparent fade colour keeps the pane from dimming the content while it slides,
        // leaving the visual effect to the slide listener below.
        mSlidingLayout.setSliderFadeColor(getResources().getColor(R.color.transparent));

        mSlidingLayout.getViewTreeObserver().addOnGlobalLayoutListener(new FirstLayoutListener());

        // initMenu must run before setHeadView: it creates leftMenuAdapter, which setHeadView
        // hands to the list, so the other order would give the list a null adapter.
        initMenu();
        setHeadView();

        // One tenth of the screen height; e.g. 1920 px gives 192, so leftScale below runs from 1 -
        // 192*2/1920 = 0.8 when closed to 1.0 when open.
        maxMargin = displayMetrics.heightPixels / 10;
        mSlidingLayout.setPanelSlideListener(new SlidingPaneLayout.PanelSlideListener() {// 对于侧滑的动画效果处理

            @Override
            public void onPanelSlide(View view, float slideOffset) {
                // Child 0 of the sliding layout is the content; the view passed in is the sliding
                // pane itself.
                View mContent = mSlidingLayout.getChildAt(0);
                View mMenu = view;
                float scale = 1 - slideOffset;
                // rightScale runs from 1.0 at offset 0 down to 0.8 at offset 1; e.g. at offset 0.5
                // it is 0.8 + 0.5*0.2 = 0.9.
                float rightScale = 0.8f + scale * 0.2f;

                // The tag on child 0 picks the animation; any value other than "LEFT" takes the
                // second branch.
                if (mContent.getTag().equals("LEFT")) {

                    // With maxMargin at a tenth of the height this reduces to 1 - (1 -
                    // offset)*0.2, e.g. 0.9 at offset 0.5.
                    float leftScale = 1 - ((1 - slideOffset)*maxMargin*2 /  (float) displayMetrics.heightPixels);

                    ViewHelper.setScaleX(mContent, leftScale);
                    ViewHelper.setScaleY(mContent, leftScale);
                    // The pivot sits on the left edge at mid-height, so the content grows toward
                    // the right while the alpha and a translation from -100 to 0 px fade and slide
                    // it in with the offset.
                    ViewHelper.setPivotX(mContent, 0);
                    ViewHelper.setPivotY(mContent, displayMetrics.heightPixels / 2);
                    ViewHelper.setAlpha(mContent, slideOffset);
                    ViewHelper.setTranslationX(mContent, -100 + 100 * slideOffset);

                    // The pane shrinks from 1.0 to 0.8 around its left edge, centred vertically on
                    // the content's height.
                    ViewHelper.setPivotX(mMenu, 0);
                    ViewHelper.setPivotY(mMenu, mContent.getMeasuredHeight() / 2);
                    ViewHelper.setScaleX(mMenu, rightScale);
                    ViewHelper.setScaleY(mMenu, rightScale);
                } else {
                    // The content moves left by the pane width times the offset, e.g. 300 px for a
                    // 600 px pane at 0.5, and shrinks toward its right edge at mid-height.
                    ViewHelper.setTranslationX(mContent, -mMenu.getMeasuredWidth() * slideOffset);
                    ViewHelper.setPivotX(mContent, mContent.getMeasuredWidth());
                    ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
                    mContent.invalidate();
                    ViewHelper.setScaleX(mContent, rightScale);
                    ViewHelper.setScaleY(mContent, rightScale);
                }

            }

            @Override
            public void onPanelOpened(View view) {

            }

            @Override
            public void onPanelClosed(View view) {

            }

        });

        // *********这里注册动态Receiver*************

        IntentFilter filter_dynamic = new IntentFilter();
        filter_dynamic.addAction(LOGINACTION);
        registerReceiver(loginReceiver, filter_dynamic);

    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private class FirstLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @SuppressLint("NewApi")
        @Override
        public void onGlobalLayout() {
            // Removing itself means this runs only on the first layout pass; it does no other
            // work.
            mSlidingLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }

    }

    /**
     * 用户信息更新广播
     */

    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only login broadcasts whose "action" extra is missing or "logout" rebuild the menu;
            // other values are ignored, and the header is not refreshed here.
            if (intent.getAction().equals(LOGINACTION)) {
                String action = intent.getStringExtra("action");
                if (action == null || "logout".equals(action)) {
                    initMenu();
                }
            }
        }

    };

    /**
     * 初始化右侧菜单
     */
    private void initMenu() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The list is cleared rather than replaced because leftMenuAdapter keeps the same list
        // object from its first creation; notifyDataSetChanged at the end then shows the new
        // items.
        if (menuList != null) {
            menuList.clear();
        } else {
            menuList = new ArrayList<MyMenu>();
        }
        LoginResult loginResult = application.getLoginResult();
        // With no login result, or a null or empty type, the user is treated as type "0".
        String ifcation = "0";
        // 判断登录用户的用户类型
        if (loginResult != null) {
            // [配置：0工人、1企业、2调度]
            ifcation = loginResult.getIfcation();
            if(ifcation == null || "".equals(ifcation)) {
                ifcation = "0"; // 无Ifcation字段默认为工人配置
            }
        }
        /**
         * 根据用户类型加载不同地图（暂时工人跟企业用负责车辆所在地图显示 调度显示所有车辆所在地图）
         */
        if("1".equals(ifcation) || "0".equals(ifcation)) {
            // Types 0 and 1 get the company vehicle map and type 2 the line-up fragment with the
            // full width. Any other type, including 3, gets the fragment from the last branch;
            // every type except 2 passes one sixth of the width.
            transaction.replace(R.id.id_right_menu, new MyCarsLocationMapByCompanyFragment());
            // commitAllowingStateLoss lets this run from the broadcast receiver after
            // onSaveInstanceState without the IllegalStateException a plain commit would throw.
            transaction.commitAllowingStateLoss();
            /** 分离式布局和覆盖式布局加载时左侧边栏的默认显示宽度 */
            mSlidingLayout.setLeftWh(width / 6);
        } else if("2".equals(ifcation)){ //调度
            transaction.replace(R.id.id_right_menu, new ConcreteCarLineUpFragment());
            transaction.commitAllowingStateLoss();
            mSlidingLayout.setLeftWh(width);
        } else {
            transaction.replace(R.id.id_right_menu, new SateManageMainFragment());
            transaction.commitAllowingStateLoss();
            mSlidingLayout.setLeftWh(width / 6);
        }
        /**
         * 加载左侧边栏菜单
         */
        int key = Integer.valueOf(ifcation);
        // The fourth MyMenu argument repeats the user type; types outside 0 to 3 add no items and
        // leave the menu empty. The first entry of each list is never started, because list
        // position 1 closes the pane instead.
        switch (key) {
            case 0:
                menuList.add(new MyMenu(R.drawable.left_menu_icon_cljk, "车辆监控", null,0));
                menuList.add(new MyMenu(R.drawable.left_menu_icon_gdgl, "工地管理", SateManageMainActivity.class,0));
                menuList.add(new MyMenu(R.drawable.left_menu_icon_dhtj, "到货统计", DemoActivity.class,0));
                menuList.add(new MyMenu(R.drawable.left_menu_icon_dhtj, "生产管理", DemoActivity.class,0));
                menuList.add(new MyMenu(R.drawable.left_menu_icon_ystj, "运输统计", DemoActivity.class,0));
                menuList.add(new MyMenu(R.drawable.left_menu_icon_gdgl, "送料工地", DemoActivity.class,0));
                menuList.add(new MyMenu(R.drawable.left_menu_icon_ddgl, "订单管理", DemoActivity.class,0));
                menuList.add(new MyMenu(R.drawable.left_menu_icon_hyhl, "好友互联", DemoActivity.class,0));
                menuList.add(new MyMenu(R.drawable.left_menu_icon_zbfw, "周边服务", NearbyQret.class,0));
                menuList.add(new MyMenu(R.drawable.left_menu_icon_lxwm, "联系我们", null,0));
                break;
            case 1: // 企业
                menuList.add(new MyMenu(R.drawable.left_menu_icon_cljk, "车辆监控", null,1));
                menuList.add(new MyMenu(R.drawable.left_menu_icon_gdgl, "工地管理", SateManageQiyeActivity.class,1));
                menuList.add(new MyMenu(R.drawable.left_menu_icon_dhtj, "生产管理", ProductionStatisticsTabActivity.class,1));
                menuList.add(new MyMenu(R.drawable.left_menu_icon_ystj, "运输统计", TransportationStatisticsTabActivity.class,1));
                menuList.add(new MyMenu(R.drawable.left_menu_icon_ddgl, "订单管理", OrderReceivedListActivity.class,1));
                menuList.add(new MyMenu(R.drawable.left_menu_icon_hyhl, "好友互联", ChatMainActivity.class,1));
                menuList.add(new MyMenu(R.drawable.left_menu_icon_zbfw, "周边服务", NearbyQret.class,1));
                menuList.add(new MyMenu(R.drawable.left_menu_icon_zbhy, "周边好友", SurroundingFriendsActivity.class,1));
                menuList.add(new MyMenu(R.drawable.left_menu_icon_set, "设置", SystemSetActivity.class,1));
                menuList.add(new MyMenu(R.drawable.left_menu_icon_lxwm, "联系我们", null,1));
                break;
            case 2: // 调度
                menuList.add(new MyMenu(R.drawable.left_menu_icon_pbdd, "排版调度",null, 2));
                menuList.add(new MyMenu(R.drawable.left_menu_icon_hyhl, "好友互联", ChatMainActivity.class,2));
                menuList.add(new MyMenu(R.drawable.left_menu_icon_zbfw, "周边服务", NearbyQret.class,2));
                menuList.add(new MyMenu(R.drawable.left_menu_icon_zbhy, "周边好友", SurroundingFriendsActivity.class,2));
                menuList.add(new MyMenu(R.drawable.left_menu_icon_set, "设置", SystemSetActivity.class,2));
                menuList.add(new MyMenu(R.drawable.left_menu_icon_lxwm, "联系我们", null,2));
                break;

            case 3: // 司机
                menuList.add(new MyMenu(R.drawable.left_menu_icon_gdgl, "工地管理", null,3));
                menuList.add(new MyMenu(R.drawable.left_menu_icon_dhtj, "到货统计", FeedStatisticsTabActivity.class,3));
                menuList.add(new MyMenu(R.drawable.left_menu_icon_hyhl, "好友互联", ChatMainActivity.class,3));
                menuList.add(new MyMenu(R.drawable.left_menu_icon_zbfw, "周边服务", NearbyQret.class,3));
                menuList.add(new MyMenu(R.drawable.left_menu_icon_zbhy, "周边好友", SurroundingFriendsActivity.class,3));
                menuList.add(new MyMenu(R.drawable.left_menu_icon_set, "设置", SystemSetActivity.class,3));
                menuList.add(new MyMenu(R.drawable.left_menu_icon_lxwm, "联系我们", null,3));
                break;

        }
        // The adapter is built only once around menuList; later calls reuse it and only notify it.
        if (leftMenuAdapter == null) {
            leftMenuAdapter = new LeftMenuAdapter(this, menuList);
        }
        leftMenuAdapter.notifyDataSetChanged();
    }

    /**
     * 设置菜单头部内容
     */
    private void setHeadView() {
        // Inflated without a parent; it becomes list position 0, so menu item i sits at list
        // position i + 1.
        View headView = getLayoutInflater().inflate(R.layout.list_item_left_menu_head, null);
        userNameTv = (TextView) headView.findViewById(R.id.user_name_tv);
        accountTv = (TextView) headView.findViewById(R.id.user_account_tv);
        imageView = (RoundImageView) headView.findViewById(R.id.user_head_icon_img);

        // Fills the header before it is attached; onRestart calls setUserInfo again to refresh it.
        setUserInfo();

        // The header is added before setAdapter, which older Android versions require for ListView
        // headers.
        leftMenuListView.addHeaderView(headView);

        leftMenuListView.setAdapter(leftMenuAdapter);
        leftMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                LoginResult loginResult = application.getLoginResult();
                // Position 0 is the header: it opens user info when logged in, otherwise the login
                // screen. Position 1 is the first menu entry and only closes the pane to reveal
                // the right-hand fragment. Other positions subtract one for the header, e.g.
                // position 2 starts menuList.get(1).
                switch (position) {
                    case 0: // 个人信息
                        if (loginResult != null) {
                            intent.setClass(MainActivityV4.this, UserInfoActivity.class);
                        } else {
                            intent.setClass(MainActivityV4.this, LoginActivity.class);
                        }
                        startActivity(intent);
                        break;
                    case 1:
                        mSlidingLayout.closePane();
                        break;
                    default:
                        menuList.get(position - 1).startActivity(MainActivityV4.this);
                        break;
                }

            }
        });
    }

    /**
     * 调度重新加载
     */

    public void reStartLineUp() {
        // Unlike initMenu this uses commit, so it must be called before the activity saves its
        // state, or the commit throws IllegalStateException.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.id_right_menu, new ConcreteCarLineUpFragment());
        transaction.commit();
    }

    /**
     * 设置用户名跟用户头像信息
     */
    private void setUserInfo() {
        LoginResult loginResult = application.getLoginResult();
        // When logged in, the name, account and avatar come from the login result; otherwise the
        // name is empty, the account field shows a login/register prompt and the default avatar is
        // used.
        if (loginResult != null) {
            accountTv.setVisibility(View.VISIBLE);
            userNameTv.setText(loginResult.getName());
            accountTv.setText(loginResult.getAccount());
            showUserHeadImg(imageView, loginResult.getUser_head_image());
        } else {
            userNameTv.setText("");
            accountTv.setText("登录/注册");
            showUserHeadImg(imageView, null);
        }
    }

    /**
     * 显示用户头像
     *
     * @param userHeadImg
     * @param imgUrl
     */

    private void showUserHeadImg(final ImageView userHeadImg, String imgUrl) {
        if (imgUrl != null && !"".equals(imgUrl)) {
            // The image path from the login result is relative and is appended to the server's
            // base address.
            String url = "http://203.0.113.10:8030" + imgUrl;
            // The drawable returned here is shown at once, with the default image when it is null;
            // the callback later sets whatever drawable it receives, again falling back to the
            // default.
            Drawable cacheImage = asyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {

                @Override
                public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                    if (imageDrawable != null) {
                        userHeadImg.setImageDrawable(imageDrawable);
                    } else {
                        userHeadImg.setImageResource(R.drawable.user_default);
                    }
                }
            });
            if (cacheImage != null) {
                userHeadImg.setImageDrawable(cacheImage);
            } else {
                userHeadImg.setImageResource(R.drawable.user_default);
            }
        } else {
            userHeadImg.setImageResource(R.drawable.user_default);
        }
    }

    /**
     * 打开和关闭菜单
     */

    public void slidMenu(View view) {
        // The (View) signature fits a layout onClick handler; it toggles the pane between open and
        // closed.
        if (mSlidingLayout.isOpen()) {
            mSlidingLayout.closePane();
        } else {
            mSlidingLayout.openPane();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refreshes the header when the user returns here, e.g. from the login or user info screen
        // started by the header click.
        setUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(loginReceiver);
    }

    /**
     * 设置按back键退出程序
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. An open pane is closed first. Otherwise a press more than 2000
        // ms after the last toast shows the toast and records the time, while a press within 2000
        // ms sends the task to the background without finishing. E.g. presses at 0 s and 1.5 s
        // exit, while at 0 s and 2.5 s the second press shows the toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mSlidingLayout.isOpen()) {
                mSlidingLayout.closePane();
            } else {
                if ((System.currentTimeMillis() - mExitTime) > 2000) {
                    Toast toast = Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT);
                    toast.show();
                    mExitTime = System.currentTimeMillis();

                } else {
                    moveTaskToBack(true);
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
