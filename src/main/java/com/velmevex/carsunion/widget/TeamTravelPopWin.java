/*
 * Wraps a PopupWindow inflated from the team query layout, shown as a drop-down below a title
 * view, exposing its two condition text views.
 */
package com.velmevex.carsunion.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velmevex.carsunion.R;

public class TeamTravelPopWin {
	private PopupWindow popupWindow;
	/**
	 * Static, so each new instance replaces them and callers reach the text views of the most
	 * recently built popup.
	 */
	public static TextView condition0TV,condition1TV;

	public TeamTravelPopWin(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.popup_team_query, null);
		popupWindow = new PopupWindow(view,context.getResources().getDimensionPixelSize(R.dimen.pop_win_width), LayoutParams.WRAP_CONTENT);
		condition0TV = (TextView) view.findViewById(R.id.condition0TV);
		condition1TV = (TextView) view.findViewById(R.id.condition1TV);
		BitmapDrawable bd = new BitmapDrawable();
		popupWindow.setBackgroundDrawable(bd);
	}
	
	public void showAsDropDown(View parentTitleView) {
		popupWindow.showAsDropDown(parentTitleView);
		// These flags are set after showing, so update() is needed to apply them to the window
		// already on screen.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	public void dismiss() {
		this.popupWindow.dismiss();
	}

}
