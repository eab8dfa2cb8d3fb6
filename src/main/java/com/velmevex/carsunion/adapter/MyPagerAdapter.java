/*
 * Adapts a caller-supplied fragment list to a ViewPager, one page per entry, with the page count
 * taken from the list size.
 */
package com.velmevex.carsunion.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of a ViewPager from a fixed list of fragments, in list order.
 */
public class MyPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments;

    public MyPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the list's own instance; FragmentPagerAdapter asks again only when the
        // FragmentManager no longer holds that page.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list makes the pager empty.
        return fragments == null ? 0 : fragments.size();
    }
}
