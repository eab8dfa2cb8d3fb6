package com.velmevex.carsunion.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * A ListView for use inside a ScrollView: it is as tall as all its rows, so it never scrolls
 * itself and leaves the scrolling to the parent ScrollView.
 */
public class MyListView extends ListView {
	private ScrollView parentScrollView;

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Names the ScrollView that scrolls for this list; being full height, the list needs no more. */
	public void setParentScrollView(ScrollView parentScrollView) {
		this.parentScrollView = parentScrollView;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
