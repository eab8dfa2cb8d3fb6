/*
 * Hosts the daily and monthly production statistics fragments in a two-page ViewPager and keeps it
 * in step with a day/month RadioGroup. Swiping checks the matching radio button. dayMonth works
 * the other way and scrolls the pager to the page for the radio id it receives.
 */
package com.velmevex.carsunion;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

public class ProductionStatisticsActivity extends BaseActivity {

    private ViewPager myViewPager;
    private RadioGroup radioGroupDatMonth;
    /**
     * Index 0 is the day fragment and index 1 the month fragment; both page listeners and dayMonth
     * depend on this order.
     */
    private List<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_production_statistics);

        setTitle("生产统计");
        findView();

        // The list is filled before the adapter is set, because getItem and getCount read it
        // directly.
        fragments = new ArrayList<>();
        fragments.add(new ProductionStDayFragment());
        fragments.add(new ProductionStMonthFragment());
        MyPageFragmentPageAdapter pageAdapter = new MyPageFragmentPageAdapter(getSupportFragmentManager());
        myViewPager.setAdapter(pageAdapter);
        myViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Any page other than 0 checks the month button, which fits the two pages in the list.
            @Override
            public void onPageSelected(int position) {
               if(position == 0) {
                   radioGroupDatMonth.check(R.id.radioDay);
               } else {
                   radioGroupDatMonth.check(R.id.radioMonth);
               }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void findView() {
        myViewPager = (ViewPager) findViewById(R.id.myViewPager);
        radioGroupDatMonth = (RadioGroup) findViewById(R.id.radioGroupDatMonth);
    }

    /**
     * Takes the clicked view and moves the pager with a smooth scroll; ids other than the two
     * radio ids are ignored.
     */
    public void dayMonth(View view) {
        switch (view.getId()) {
            case R.id.radioDay:

                myViewPager.setCurrentItem(0, true);

                break;
            case R.id.radioMonth:

                myViewPager.setCurrentItem(1, true);

                break;
        }
    }

    /**
     * Hands the ViewPager the pre-built fragment instances by position; FragmentPagerAdapter asks
     * for an item only when the fragment manager has none for that page.
     */
    class MyPageFragmentPageAdapter extends FragmentPagerAdapter {
        public MyPageFragmentPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
