/*
 * Shows a sample screenshot for a menu entry: the "menuName" intent extra becomes the title and
 * picks which drawable fills the image view, while an unmatched name leaves the layout's default
 * image. A toast asking the user to register and log in appears on open and again on every tap of
 * the image.
 */
package com.velmevex.carsunion;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class DemoActivity extends Activity {
	

	private ImageView demoImg;
	private TextView  name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demo);
		String menuName = getIntent().getStringExtra("menuName");
		demoImg = (ImageView) findViewById(R.id.demoImg);
		name = (TextView) findViewById(R.id.name);
		name.setText(menuName);
		// equals is called on the literal, so a missing extra (null menuName) just matches no
		// branch instead of throwing.
		if ("到货统计".equals(menuName)) {
			demoImg.setImageResource(R.drawable.demo_dhtj);
		}else if ("生产管理".equals(menuName)) {
			demoImg.setImageResource(R.drawable.demo_scgl);
		}else if ("运输统计".equals(menuName)) {
			demoImg.setImageResource(R.drawable.demo_ystj);
		}else if ("送料工地".equals(menuName)) {
			demoImg.setImageResource(R.drawable.demo_slgd);
		}else if ("订单管理".equals(menuName)) {
			demoImg.setImageResource(R.drawable.demo_ddgl);
		}else if ("订单管理".equals(menuName)) {
			demoImg.setImageResource(R.drawable.demo_ddgl);
		}
		Toast.makeText(DemoActivity.this, "请注册登录后,查看正式数据!", Toast.LENGTH_SHORT).show();
		demoImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(DemoActivity.this, "请注册登录后,查看正式数据!", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void back(View view) {
		this.finish();
	}
}
