/*
 * Hosts the day and month single-vehicle statistics fragments in a CustomViewPager and keeps it in
 * step with two radio buttons. Swiping calls onPageSelected, which checks the matching button,
 * while clicking a button moves the pager. Because the buttons use click listeners rather than a
 * checked-change listener, the programmatic check in onPageSelected does not feed back into
 * setCurrentItem.
 */
package com.velmevex.carsunion.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.velmevex.carsunion.R;
import com.velmevex.carsunion.adapter.MyPagerAdapter;
import com.velmevex.carsunion.BaseActivity;
import com.velmevex.carsunion.widget.CustomViewPager;

import java.util.ArrayList;

public class TransportationStatisticsSingleActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private CustomViewPager mViewPager;
    private RadioGroup radioGroupDayMonth;
    private RadioButton radioBtnDay, radioBtnMonth;
    private MyPagerAdapter myPagerAdapter;
    /**
     * Index order is the contract: 0 is the day fragment and 1 the month fragment, matching the
     * positions used in onPageSelected and onClick.
     */
    private ArrayList<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transporttion_statistics_single);
        findView();
        fragments = new ArrayList<>();
        fragments.add(new TfSingleDayFragment());
        fragments.add(new TfSingleMonthFragment());
        myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(myPagerAdapter);
        mViewPager.setCurrentItem(0);
        mViewPager.setOnPageChangeListener(this);
    }

    private void findView() {
        mViewPager = (CustomViewPager) findViewById(R.id.mViewPager);
        radioGroupDayMonth = (RadioGroup) findViewById(R.id.radioGroupDayMonth);
        radioBtnDay = (RadioButton) findViewById(R.id.radioBtnDay);
        radioBtnMonth = (RadioButton) findViewById(R.id.radioBtnMonth);
        radioBtnDay.setOnClickListener(this);
        radioBtnMonth.setOnClickListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                radioGroupDayMonth.check(R.id.radioBtnDay);
                break;
            case 1:
                radioGroupDayMonth.check(R.id.radioBtnMonth);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.radioBtnDay:
                // The second argument animates the scroll; onPageSelected then checks the same
                // button again, which leaves the selection unchanged.
                mViewPager.setCurrentItem(0, true);
                break;
            case R.id.radioBtnMonth:
                mViewPager.setCurrentItem(1, true);
                break;
        }
    }
}
