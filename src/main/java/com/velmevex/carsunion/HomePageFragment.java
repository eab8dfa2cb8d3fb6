/*
 * Builds the home tab: an auto-advancing banner pager (one promo video page followed by image
 * pages) with a row of indicator dots, a four-column grid of feature menu entries that launch
 * other screens, and a short industry news list loaded over Volley. onCreate creates the shared
 * page list and its adapter, onCreateView wires views, menus and news, then fills the banner, and
 * onResume reapplies which menu entries are enabled. The handler drives the banner's 5-second
 * rotation, and onPageSelected keeps the dots and video playback in step with the visible page.
 */
package com.velmevex.carsunion;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.velmevex.carsunion.adapter.IndustryAdapter;
import com.velmevex.carsunion.adapter.MenuAdapter;
import com.velmevex.carsunion.adapter.ViewPagerAdapter;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.bean.ActionMenu;
import com.velmevex.carsunion.bean.Industry;
import com.velmevex.carsunion.view.MyListView;
import com.velmevex.carsunion.volley.GsonArrayRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomePageFragment extends Fragment implements ViewPager.OnPageChangeListener {
    private static final String TAG = "HomePageFragment";
    public static final String url = "http://203.0.113.10:8030/wcarunionschedule/contentcs/getContentList";
    private ViewPager adViewPage;
    private LinearLayout dotLayout;
    private RecyclerView myRecylerView;
    private ViewPagerAdapter pagerAdapter;
    /**
     * Page views shown by the banner; pagerAdapter holds this same list, so initAdData fills it in
     * place and then notifies the adapter.
     */
    private ArrayList<View> views;
    private ArrayList<String> imageUrlList = new ArrayList<String>();
    private ArrayList<String> linkUrlArray = new ArrayList<String>();
    private ArrayList<String> titleList = new ArrayList<String>();
    /**
     * Number of banner pages, used both for the dot count and as the modulus for auto-advance; it
     * stays 0 until initAdData sets it.
     */
    private int adCount = 0;
    /**
     * Index of the dot currently enabled, so onPageSelected can disable it when another page is
     * chosen.
     */
    int oldPosition = 0;
    private MenuAdapter menuAdapter;
    private ArrayList<ActionMenu> menus;
    private MyListView industryListView;
    List<Industry> industries;
    GsonArrayRequest<Industry> gsonArrayRequest;
    IndustryAdapter industryAdapter;

    public HomePageFragment() {
        Log.d(TAG, "HomePageFragment: ");
    }


    /**
     * Auto-advance loop: each message 100 moves the pager one page forward and posts the next
     * message, so exactly one pending message keeps the rotation going.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 100) {
                int position = adViewPage.getCurrentItem();
                // Wraps from the last page back to the first, e.g. with 4 pages position 3 goes to
                // (3 + 1) % 4 = 0; this divides by adCount, so it relies on adCount being set
                // before the first message arrives.
                adViewPage.setCurrentItem((position + 1) % adCount);
                handler.sendEmptyMessageDelayed(100, 5000);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        // Created once per fragment instance rather than per view, so the same adapter and page
        // list are reused if the view is recreated.
        views = new ArrayList<View>();
        pagerAdapter = new ViewPagerAdapter(views);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home_page, container, false);
        // Views must be found before the menu, news and banner setup below, since each of them
        // uses these fields.
        findView(view);
        // 初始化ActionMenu
        initActionMenu();
        //初始化行业资讯
        initIndustryData();
        adViewPage.setAdapter(pagerAdapter);
        adViewPage.addOnPageChangeListener(this);
        // At this point adCount is still 0 on first creation, so this only clears the dots and
        // rebuilds none; initAdData rebuilds them with the real count.
        addDot();
        initAdData();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ....");
        // Runs on every resume, so enabled flags set anywhere else in menus are overwritten each
        // time the fragment returns to the foreground.
        initMenuState();
    }

    /**
     * Rebuilds one dot per banner page with the first one enabled, and resets the selection to
     * page 0.
     */
    private void addDot() {
        oldPosition = 0;
        adViewPage.removeOnPageChangeListener(this);
        // Clears any pending auto-advance message so that a second rotation loop cannot start when
        // initAdData posts a new one.
        handler.removeCallbacksAndMessages(null);
        dotLayout.removeAllViews();
        for (int i = 0; i < adCount; i++) {
            View dotView = new View(getActivity());
            dotView.setBackgroundResource(R.drawable.selector_dot);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
            dotView.setLayoutParams(params);
            dotView.setEnabled(true);
            // Every dot but the first gets a 15-pixel left gap and starts disabled, so the
            // selector drawable shows only page 0 as active.
            if (i != 0) {
                params.leftMargin = 15;
                dotView.setEnabled(false);
            }
            dotLayout.addView(dotView);
        }
        // Re-attached after the dots exist, because onPageSelected reads dot children by position.
        adViewPage.addOnPageChangeListener(this);
    }


    private void findView(View view) {
        adViewPage = (ViewPager) view.findViewById(R.id.adViewPage);
        dotLayout = (LinearLayout) view.findViewById(R.id.dotLayout);
        myRecylerView = (RecyclerView) view.findViewById(R.id.myRecylerView);
        industryListView = (MyListView) view.findViewById(R.id.industryListView);
    }

    private void initActionMenu() {
        menus = new ArrayList<ActionMenu>();
        // Both branches add the same nine entries in the same order, so the grid is the same
        // whether or not a login result exists; login is checked again at click time.
        if (MyApplication.getinstance().getLoginResult() != null) {
            menus.add(new ActionMenu(MainTabActivity.class, "车辆监控", R.drawable.home_menu_cljk, true));
            menus.add(new ActionMenu(MainTabActivity.class, "送料工地", R.drawable.home_menu_slgd, true));
            menus.add(new ActionMenu(MainTabActivity.class, "生产统计", R.drawable.home_menu_sctj, true));
            menus.add(new ActionMenu(MainTabActivity.class, "运输统计", R.drawable.home_menu_ystj, true));
            menus.add(new ActionMenu(OrderReceivedListActivity.class, "订单管理", R.drawable.home_menu_ddgl, true));
            menus.add(new ActionMenu(CarQueueActivity.class, "智能排班", R.drawable.home_menu_znpb, true));
            menus.add(new ActionMenu(OverSpeedTabActivity.class, "超速通报", R.drawable.home_menu_cstb, true));
            menus.add(new ActionMenu(StockMainActivity.class, "料罐管理", R.drawable.home_menu_lggl, true));
            menus.add(new ActionMenu(EnvironmentActivity.class, "环境观测", R.drawable.home_menu_hjgc, true));
        } else {
            menus.add(new ActionMenu(MainTabActivity.class, "车辆监控", R.drawable.home_menu_cljk, true));
            menus.add(new ActionMenu(MainTabActivity.class, "送料工地", R.drawable.home_menu_slgd, true));
            menus.add(new ActionMenu(MainTabActivity.class, "生产统计", R.drawable.home_menu_sctj, true));
            menus.add(new ActionMenu(MainTabActivity.class, "运输统计", R.drawable.home_menu_ystj, true));
            menus.add(new ActionMenu(OrderReceivedListActivity.class, "订单管理", R.drawable.home_menu_ddgl, true));
            menus.add(new ActionMenu(CarQueueActivity.class, "智能排班", R.drawable.home_menu_znpb, true));
            menus.add(new ActionMenu(OverSpeedTabActivity.class, "超速通报", R.drawable.home_menu_cstb, true));
            menus.add(new ActionMenu(StockMainActivity.class, "料罐管理", R.drawable.home_menu_lggl, true));
            menus.add(new ActionMenu(EnvironmentActivity.class, "环境观测", R.drawable.home_menu_hjgc, true));
        }
        menuAdapter = new MenuAdapter(getActivity(), menus);
        myRecylerView.setAdapter(menuAdapter);
        myRecylerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        menuAdapter.setOnItemClickLitener(new MenuAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // A click with no login result or no account info sends the user to the login
                // screen instead of the feature.
                if (MyApplication.getinstance().getLoginResult() == null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }

                if (MyApplication.getinstance().getAccountInfo() == null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                ActionMenu actionMenu = menus.get(position);
                // Entries with state false show a toast naming the menu and do not open anything;
                // initMenuState decides which entries these are.
                if (!actionMenu.isState()) {
                    Toast.makeText(getActivity(), "你的" + actionMenu.getMenuName() + "暂未开通,请联系客服", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(getActivity(), menus.get(position).getClazz());
                // The first four entries all open the same tab activity, and the index extra
                // carries the position (0 to 3) to choose which tab; later entries send no extra.
                switch (position) {
                    case 0:
                        intent.putExtra("index", 0);
                        break;
                    case 1:
                        intent.putExtra("index", 1);
                        break;
                    case 2:
                        intent.putExtra("index", 2);
                        break;
                    case 3:
                        intent.putExtra("index", 3);
                        break;
                    default:
                        break;

                }

                Log.d(TAG, "onItemClick: position:" + position);
                startActivity(intent);
            }
        });
    }

    private void initMenuState() {
        // Assumes menus already holds at least nine entries from initActionMenu: positions 0 to 6
        // are enabled, 7 and 8 disabled.
        menus.get(0).setState(true);
        menus.get(1).setState(true);
        menus.get(2).setState(true);
        menus.get(3).setState(true);
        menus.get(4).setState(true);
        menus.get(5).setState(true);
        menus.get(6).setState(true);
        menus.get(7).setState(false);
        menus.get(8).setState(false);
        menuAdapter.notifyDataSetChanged();
    }

    private void initIndustryData() {
        industries = new ArrayList<>();
        industryAdapter = new IndustryAdapter(getActivity(), industries);
        industryListView.setAdapter(industryAdapter);
        industryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Industry industry = industries.get(position);
                Intent intent = new Intent(getActivity(), IndustryInfoActivity.class);
                intent.putExtra("industry", industry);
                startActivity(intent);
            }
        });
        // Starts the news request right after the adapter is attached, so the list fills in
        // whenever the response arrives.
        getContentList();
    }

    private void getContentList() {
        gsonArrayRequest = new GsonArrayRequest<Industry>(url, Industry.class, new Response.Listener<List<Industry>>() {
            @Override
            public void onResponse(List<Industry> response) {
                industries.clear();
                // The list is cleared first, so each response replaces the previous contents; a
                // null response leaves the list empty. The error listener does nothing, so a
                // failed request leaves the list unchanged.
                if (response != null) industries.addAll(response);
                industryAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Asks the server for the first five items only, from offset 0.
                params.put("skipcount", "0");
                params.put("pagesize", "5");
                return params;
            }
        };
        MyApplication.getinstance().addToRequestQueue(gsonArrayRequest);
    }

    private void initAdData() {
        // All four lists are cleared first so calling this again does not stack duplicate pages or
        // URLs.
        views.clear();
        imageUrlList.clear();
        linkUrlArray.clear();
        titleList.clear();
        imageUrlList.add("http://203.0.113.10:8030/app_download/app_banner/home_banne1.png");
        imageUrlList.add("http://203.0.113.10:8030/app_download/app_banner/home_banne2.png");
        imageUrlList.add("http://203.0.113.10:8030/app_download/app_banner/home_banne3.png");
        linkUrlArray.add("http://www.portal-one.example");
        linkUrlArray.add("http://www.portal-two.example");
        linkUrlArray.add("http://www.portal-three.example");
        titleList.add("示例企业甲");
        titleList.add("示例企业乙");
        titleList.add("示例门户丙");

        // Page 0 is a video player with a thumbnail loaded by Glide; onPageSelected pauses
        // playback when any other page is shown.
        JZVideoPlayerStandard jzVideoPlayerStandard = new JZVideoPlayerStandard(getActivity());
        jzVideoPlayerStandard.setUp("http://203.0.113.10:8030/app_download/video/promo_ad.mp4"
                , 0, "");
        Glide.with(getActivity())
                .load("http://203.0.113.10:8030/app_download/video/promo_ad.jpg")
                .into(jzVideoPlayerStandard.thumbImageView);
        views.add(jzVideoPlayerStandard);

        for (int i = 0; i < imageUrlList.size(); i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            views.add(imageView);
            Glide.with(getActivity())
                    .load(imageUrlList.get(i))
                    .into(imageView);
        }
        // One video page plus three image pages gives four, which must match the size of views for
        // the dots and wrap-around to line up.
        adCount = 4;
        pagerAdapter.notifyDataSetChanged();
        addDot();
        // Starts the rotation after addDot has cleared any earlier message, so only this loop
        // runs.
        handler.sendEmptyMessageDelayed(100, 5000);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Enables the new page's dot before disabling the previous one; both indexes must be valid
        // children, which holds while dot count equals page count.
        dotLayout.getChildAt(position).setEnabled(true);
        dotLayout.getChildAt(oldPosition).setEnabled(false);
        oldPosition = position;//把当前的索引赋值给前一个索引变量，方便再跳转
        // Pages other than 0 are images, so leaving the video page pauses playback.
        if (position != 0) JZVideoPlayer.goOnPlayOnPause();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
