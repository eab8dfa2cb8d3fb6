/*
 * Two-tab screen for group trips. A ViewPager holds two instances of the same list fragment, built
 * with arguments 1 and 0, and two radio buttons mirror the pager. Tapping a button moves the
 * pager, and onPageSelected checks the button for whichever page becomes current, so swipes and
 * taps stay in sync. The right menu opens the screen for creating a new trip.
 */
package com.velmevex.carsunion.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.velmevex.carsunion.BaseActivity;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.adapter.TabsFragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 组团活动: 页0 我的(我发起的/我参加的), 页1 附近组团; 右上角发起新活动
 */
public class TeamTravelTabsActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	private ViewPager vPager;
	private RadioGroup radioGroupTeam;
	private RadioButton radioBtnMine, radioBtnNearby;
	private ArrayList<Fragment> fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_travel_tabs);
		setTitle("组团活动");
		setRightMenu("发起活动", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(TeamTravelTabsActivity.this, AddTeamTravelActivity.class));
			}
		});
		vPager = (ViewPager) findViewById(R.id.vPager);
		radioGroupTeam = (RadioGroup) findViewById(R.id.radioGroupTeam);
		radioBtnMine = (RadioButton) findViewById(R.id.radioBtnMine);
		radioBtnNearby = (RadioButton) findViewById(R.id.radioBtnNearby);
		radioBtnMine.setOnClickListener(this);
		radioBtnNearby.setOnClickListener(this);
		fragments = new ArrayList<Fragment>();
		// Page 0 is the fragment built with 1 and page 1 the one built with 0; onClick and
		// onPageSelected rely on this order.
		fragments.add(TeamTravelListFragment.getIntance(1));
		fragments.add(TeamTravelListFragment.getIntance(0));
		vPager.setAdapter(new TabsFragmentPagerAdapter(getSupportFragmentManager(), fragments));
		vPager.addOnPageChangeListener(this);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		radioGroupTeam.check(position == 0 ? R.id.radioBtnMine : R.id.radioBtnNearby);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onClick(View v) {
		// Any view other than the mine button selects page 1.
		vPager.setCurrentItem(v.getId() == R.id.radioBtnMine ? 0 : 1, true);
	}
}
