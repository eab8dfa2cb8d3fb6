/*
 * Shows the state management layout with a back arrow image in the title bar; slidMenu, which has
 * the View signature of a layout click handler, only finishes the activity.
 */
package com.velmevex.carsunion;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;

public class SateManageMainActivity extends FragmentActivity {
	private ImageButton title_bar_left_menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sate_manage_main);
		title_bar_left_menu = (ImageButton) findViewById(R.id.title_bar_left_menu);
		title_bar_left_menu.setImageResource(R.drawable.mm_title_back);
	}
	
	public void slidMenu(View view){
		finish();
	}
}
