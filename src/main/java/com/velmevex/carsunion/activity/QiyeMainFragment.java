/*
 * Hosts four swipeable pages in a ViewPager: a company car-location map followed by three
 * TfSingleDayFragment pages. The page list is created once in onCreate and rebuilt each time the
 * view is created.
 */
package com.velmevex.carsunion.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velmevex.carsunion.R;
import com.velmevex.carsunion.adapter.TabsFragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 企业版
 */

public class QiyeMainFragment extends Fragment {
	private ViewPager vPager;
	private TabsFragmentPagerAdapter pagerAdapter;
	private ArrayList<Fragment> fragments;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragments = new ArrayList<Fragment>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_qiye_main, container, false);

		vPager = (ViewPager) view.findViewById(R.id.vPager);
		// onCreateView can run again for the same fragment instance, and clearing first keeps a
		// second view from getting eight pages.
		fragments.clear();
		fragments.add(new MyCarsLocationMapByCompanyFragment());
		fragments.add(new TfSingleDayFragment());
		fragments.add(new TfSingleDayFragment());
		fragments.add(new TfSingleDayFragment());
		// The pages are nested, so they go to this fragment's child manager.
		pagerAdapter = new TabsFragmentPagerAdapter(getChildFragmentManager(),
				fragments);
		vPager.setAdapter(pagerAdapter);

		return view;
	}


}
