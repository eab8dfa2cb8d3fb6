package com.velmevex.carsunion.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The site menu on the map: a button that opens and closes a column of items above it. The items
 * carry the tags "add", "switch", "detail" and "list"; a tap on one closes the column and hands
 * the item and its position to the listener.
 */
public class SatelliteMenu extends LinearLayout {
	private static final String[] TAGS = {"add", "switch", "detail", "list"};
	private static final String[] NAMES = {"新增工地", "切换工地", "工地详情", "工地订单"};
	private final LinearLayout items;
	private OnMenuItemClickListener onMenuItemClickListener;

	public interface OnMenuItemClickListener {
		void onClick(View view, int pos);
	}

	public SatelliteMenu(Context context) {
		this(context, null);
	}

	public SatelliteMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		items = new LinearLayout(context);
		items.setOrientation(VERTICAL);
		items.setVisibility(GONE);
		for (int i = 0; i < TAGS.length; i++) {
			final int pos = i;
			Button item = new Button(context);
			item.setText(NAMES[i]);
			item.setTag(TAGS[i]);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					items.setVisibility(GONE);
					if (onMenuItemClickListener != null) onMenuItemClickListener.onClick(v, pos);
				}
			});
			items.addView(item);
		}
		addView(items);
		Button main = new Button(context);
		main.setText("工地");
		main.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				items.setVisibility(items.getVisibility() == VISIBLE ? GONE : VISIBLE);
			}
		});
		addView(main);
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}
}
