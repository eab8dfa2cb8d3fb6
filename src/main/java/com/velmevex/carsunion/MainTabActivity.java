/*
 * Shows four statistics screens, each an activity, inside a TabHost whose tab strip is replaced by
 * a RadioGroup. Checking a radio button switches to the tab at the matching index. The starting
 * tab comes from the "index" extra of the launching intent.
 */
package com.velmevex.carsunion;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TabHost;

/**
 * 主界面
 * */

public class MainTabActivity extends TabActivity {
	private static final String TAG = "MainTabActivity";
	private TabHost tabHost;
	private int index = 0;//获取打开界面的索引tab号
	private RadioGroup mainTabRadioGroup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);
		Intent index_intent = getIntent();
		// Defaults to 0 when the extra is absent. Values outside 0 to 3 match no case in the
		// switch below, so no radio button is checked and the host stays on its first tab.
		index = index_intent.getIntExtra("index", 0);
		
		tabHost = getTabHost();
		
		// The order of these addTab calls fixes the indexes 0 to 3 used by setCurrentTab.
		// Reordering them requires changing both radio mappings to match.
		tabHost.addTab(tabHost.newTabSpec("车辆监控").setIndicator("车辆监控").setContent(new Intent(this, CarMonitoringActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("送料工地").setIndicator("送料工地").setContent(new Intent(this, SateManageQiyeActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("生产统计").setIndicator("生产统计").setContent(new Intent(this, ProductionStatisticsActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("运输统计").setIndicator("运输统计").setContent(new Intent(this, TfSingleActivity.class)));
		
		mainTabRadioGroup = (RadioGroup) findViewById(R.id.mainTabRadioGroup);
		
		// Registered before the initial check() calls below, so checking a button there already
		// fires this listener. The setCurrentTab calls in that switch then repeat the same switch
		// of tab.
		mainTabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radioBtn1:
					tabHost.setCurrentTab(0);
					break;
				case R.id.radioBtn2:
					tabHost.setCurrentTab(1);
					break;
				case R.id.radioBtn3:
					tabHost.setCurrentTab(2);
					break;
				case R.id.radioBtn4:
					tabHost.setCurrentTab(3);
					break;
				default:
					break;
				}
			}
		});
		
		switch(index){
			case 0:
				mainTabRadioGroup.check(R.id.radioBtn1);
				tabHost.setCurrentTab(0);
				break;
			case 1:
				mainTabRadioGroup.check(R.id.radioBtn2);
				tabHost.setCurrentTab(1);
				break;
			case 2:
				mainTabRadioGroup.check(R.id.radioBtn3);
				tabHost.setCurrentTab(2);
				break;
			case 3:
				mainTabRadioGroup.check(R.id.radioBtn4);
				tabHost.setCurrentTab(3);
				break;
		}
	}
}
