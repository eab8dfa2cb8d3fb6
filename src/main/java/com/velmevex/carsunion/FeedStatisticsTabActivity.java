/*
 * Hosts the daily and monthly statistics screens as two tabs, each backed by its own activity, and
 * switches between them from a radio group. onCreate adds the tabs before wiring the radio
 * listener, because the listener selects tabs by the tags tab1 and tab2.
 */
package com.velmevex.carsunion;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TabHost;

@SuppressWarnings("deprecation")
public class FeedStatisticsTabActivity extends TabActivity {
	private RadioGroup radioGroup;
	private TabHost tabHost;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_statistics_tab);
		tabHost = this.getTabHost();
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("1").setContent(new Intent(this,FeedStatisticsDayActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator("2").setContent(new Intent(this,FeedStatisticsMonthActivity.class)));
		radioGroup = (RadioGroup) findViewById(R.id.radioGroupDayMonth);
		setListner();
	}
	
	private void setListner() {
		// Each radio id maps to one tab tag; an unknown id leaves the current tab unchanged.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radioBtnDay:
					tabHost.setCurrentTabByTag("tab1");
					break;
				case R.id.radioBtnMonth:
					tabHost.setCurrentTabByTag("tab2");
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * The View parameter matches the signature a layout onClick handler needs; it only closes this
	 * screen.
	 */
	public void back(View view){
		this.finish();
	}
	
}
