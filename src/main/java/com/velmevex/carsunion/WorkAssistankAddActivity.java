/*
 * Shows the activity_work_assistank_add layout, with no logic of its own beyond what BaseActivity
 * provides.
 */
package com.velmevex.carsunion;

import android.os.Bundle;

import com.velmevex.carsunion.BaseActivity;

public class WorkAssistankAddActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_assistank_add);
	}
}
