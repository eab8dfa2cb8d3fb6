/*
 * Two-page statistics screen: a day fragment and a month fragment sit in a ViewPager, and a radio
 * group mirrors the current page. Tapping a radio button moves the pager. Every page change,
 * whether swiped or set from a tap, checks the matching button in onPageSelected, so the two stay
 * in step without either side storing the index.
 */
package com.velmevex.carsunion;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.velmevex.carsunion.adapter.MyPagerAdapter;

import java.util.ArrayList;

/**
 * 运输统计: trips per car by day (page 0) and by month (page 1); the day/month radio buttons and
 * the pager follow each other.
 */
public class TfSingleActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager viewPage;
    private RadioGroup radioGroupDayMonth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tf_single);
        setTitle("运输统计");
        viewPage = (ViewPager) findViewById(R.id.viewPage);
        radioGroupDayMonth = (RadioGroup) findViewById(R.id.radioGroupDayMonth);
        findViewById(R.id.radioBtnDay).setOnClickListener(this);
        findViewById(R.id.radioBtnMonth).setOnClickListener(this);

        // The list order fixes the page numbers that onClick and onPageSelected use: day must stay
        // at 0 and month at 1.
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new TfSingleDayFragment());
        fragments.add(new TfSingleMonthFragment());
        viewPage.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), fragments));
        viewPage.addOnPageChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any clicked view other than the month button goes to page 0.
        viewPage.setCurrentItem(view.getId() == R.id.radioBtnMonth ? 1 : 0, true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        radioGroupDayMonth.check(position == 0 ? R.id.radioBtnDay : R.id.radioBtnMonth);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
