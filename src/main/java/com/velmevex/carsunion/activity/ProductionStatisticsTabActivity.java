/*
 * Hosts two tabs, day and month production statistics, each backed by its own activity, and lets a
 * bottom radio group switch between them. The tags "tab1" and "tab2" set in onCreate are the keys
 * the radio listener uses, so they must stay in step.
 */
package com.velmevex.carsunion.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.velmevex.carsunion.R;

/**
 * 
 * 生产统计Tab管理Activity
 * 
 *
 */
public class ProductionStatisticsTabActivity extends TabActivity {

	private TabHost tabHost;
	private RadioGroup radioGroupBottom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_production_statistics_act);
		tabHost = getTabHost();

		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("1").setContent(new Intent(this, PstatisticsDayActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator("2").setContent(new Intent(this, PstatisticsMonthActivity.class)));

		radioGroupBottom = (RadioGroup) findViewById(R.id.radioGroupBottom);
		setListner();
	}

	private void setListner() {
		// Each radio button id maps to one tab tag; any other id falls to default and leaves the
		// current tab unchanged.
		radioGroupBottom.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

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
	
	public void back(View view){
		// Finishing the host activity also closes both tab activities it contains.
		finish();
	}

}
