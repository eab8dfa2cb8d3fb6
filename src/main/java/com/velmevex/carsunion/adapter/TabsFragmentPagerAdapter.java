/*
 * Serves a fixed list of fragments to a ViewPager, one page each, in list order.
 */
package com.velmevex.carsunion.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * ViewPager的Fragment适配器: 一页一个Fragment
 */
public class TabsFragmentPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments;

	public TabsFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// The list's own fragment instance is returned; FragmentPagerAdapter reuses a page it
		// already holds instead of asking again.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		// A null list means no pages.
		return fragments == null ? 0 : fragments.size();
	}
}
