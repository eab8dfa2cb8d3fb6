/*
 * A confirmation screen shown after an order is submitted for offline payment. It displays the
 * account from the application's login result, and its button just closes the screen.
 */
package com.velmevex.carsunion.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velmevex.carsunion.R;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.BaseActivity;

public class SateOrderPayTipActivity extends BaseActivity {

	private TextView accountTv;
	private String account="";
	private MyApplication application;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sate_order_pay_tip);
		application=(MyApplication) getApplication();
		accountTv=(TextView) findViewById(R.id.accountTv);
		account=application.getLoginResult().getAccount();
		accountTv.setText(account);
	}

	/**
	 * The View parameter lets this method act as a click handler; the argument is not used.
	 */
	public void sureBtn(View view)
	{
		finish();
	}
}
