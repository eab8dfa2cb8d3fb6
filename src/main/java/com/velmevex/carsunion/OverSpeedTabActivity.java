/*
 * Hosts the day and month over-speed pages in a ViewPager, with a radio group as the tab bar.
 * Clicking a radio button moves the pager to the matching page with a smooth scroll. When a page
 * is selected, the matching radio button is checked, so the tabs and pages stay in step whichever
 * one the user touches.
 */
package com.velmevex.carsunion;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.velmevex.carsunion.adapter.MyPagerAdapter;

import java.util.ArrayList;

public class OverSpeedTabActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager viewPage;
    private RadioGroup radioGroupDayMonth;
    private MyPagerAdapter pageAdapter;
    private ArrayList<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_over_speed_tab);
        setTitle("超速通报");
        findView();

        fragments = new ArrayList<>();
        // The order in which pages are added fixes their indices: 0 for day and 1 for month.
        // onClick and onPageSelected rely on these indices.
        fragments.add(new OverSpeedDayFragment());
        fragments.add(new OverSpeedMonthFragment());
        pageAdapter = new MyPagerAdapter(getSupportFragmentManager(), fragments);
        viewPage.setAdapter(pageAdapter);
        viewPage.setOnPageChangeListener(this);
    }

    private void findView() {
        viewPage = (ViewPager) findViewById(R.id.viewPage);
        radioGroupDayMonth = (RadioGroup) findViewById(R.id.radioGroupDayMonth);
        ((RadioButton) findViewById(R.id.radioBtnDay)).setOnClickListener(this);
        ((RadioButton) findViewById(R.id.radioBtnMonth)).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.radioBtnDay:
                viewPage.setCurrentItem(0, true);
                break;
            case R.id.radioBtnMonth:
                viewPage.setCurrentItem(1, true);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Any page other than 0 checks the month button; only two pages exist.
        if (position == 0) {
            radioGroupDayMonth.check(R.id.radioBtnDay);
        } else {
            radioGroupDayMonth.check(R.id.radioBtnMonth);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
