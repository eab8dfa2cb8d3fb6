/*
 * Describes one menu entry (icon resource, label, target Activity class and a type) and turns a
 * tap into navigation. startActivity picks the destination first by type and then by exact match
 * on menuName, and checks the login state held in MyApplication, so renaming a label changes which
 * branch runs.
 */
package com.velmevex.carsunion.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.velmevex.carsunion.LoginActivity;
import com.velmevex.carsunion.activity.MyCarsLocationActivity;
import com.velmevex.carsunion.app.MyApplication;

public class MyMenu {

	public int menuIcon;

	public String menuName;
	
	private Class<?> clazz;

	/**
	 * Only 0 selects the home branch in startActivity; every other value falls to the default
	 * branch.
	 */
	private int type; //0-主页、其他值-其他

	public MyMenu() {
	}

	public MyMenu(int menuIcon, String menuName, Class<?> clazz, int type) {
		this.menuIcon = menuIcon;
		this.menuName = menuName;
		this.clazz = clazz;
		this.type = type;
	}

	/**
	 * Only the home branch attaches menuName as an Intent extra; targets started from the default
	 * branch receive no extras.
	 */
	public void startActivity(Context context) {
		Intent intent;
		switch (type) {
		case 0:// 主页
			// On the home page this label always shows the prompt and opens LoginActivity, without
			// checking whether a user is already logged in.
			if ("好友互联".equals(menuName)) {
				Toast.makeText(context, "请先注册/登录！", Toast.LENGTH_SHORT).show();
				context.startActivity(new Intent(context, LoginActivity.class));
			} else if ("联系我们".equals(menuName)) {
				Uri uri = Uri.parse("tel:4000000000");  
				// ACTION_DIAL only opens the dialer with the number filled in; the user still has
				// to place the call.
				Intent intentcall = new Intent(Intent.ACTION_DIAL, uri);  
	            context.startActivity(intentcall); 
			} else {
				intent = new Intent();
				intent.putExtra("menuName", menuName);
				intent.setClass(context, clazz);
				context.startActivity(intent);
			}
			break;

		default: // 未登录企业账号时，管理类菜单跳转到定位界面
			// With no target class, only the contact label reacts; any other label does nothing.
			if (clazz != null) {
				if("工作助手".equals(menuName) || "设置".equals(menuName) || "周边服务".equals(menuName)) {
					context.startActivity(new Intent(context, clazz));
				} else if ("好友互联".equals(menuName)) {
					if (MyApplication.getinstance().isLogined()) {
						context.startActivity(new Intent(context, clazz));
					} else {
						context.startActivity(new Intent(context,
								LoginActivity.class));
					}
				} else if ("工地管理".equals(menuName) || "生产管理".equals(menuName) || "运输统计".equals(menuName)) {
					// These three labels need the enterprise account; without it the user lands on
					// MyCarsLocationActivity rather than LoginActivity.
					if (MyApplication.getinstance().isQiAccountLogined()) {
							context.startActivity(new Intent(context, clazz));
					} else {
						context.startActivity(new Intent(context, MyCarsLocationActivity.class));
					}
				} else if ("订单管理".equals(menuName)) {
					if (MyApplication.getinstance().getLoginResult() != null) {
						context.startActivity(new Intent(context, clazz));
					} else {
						context.startActivity(new Intent(context, LoginActivity.class));
					}
				} else {
					context.startActivity(new Intent(context, clazz));
				}
			} else {
				if ("联系我们".equals(menuName)) {
					Uri uri = Uri.parse("tel:4000000000");  
					Intent intentcall = new Intent(Intent.ACTION_DIAL, uri);  
		            context.startActivity(intentcall); 
				}
			}
			break;
		}
	}
}
