/*
 * A SlidingPaneLayout that, while the pane is closed, only lets the superclass intercept touches
 * starting near the left screen edge.
 */
package com.velmevex.carsunion.widget;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MySlidingPaneLayout extends SlidingPaneLayout {
	private int leftwh = 100;
	private boolean slidingEnabled = true;

	public MySlidingPaneLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MySlidingPaneLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Instantiate a new MySlidingPaneLayout with the given context.
	 * 
	 * @param context the context to use
	 */
	public MySlidingPaneLayout(Context context) {
		this(context, null);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		try {
			if (isOpen()) {
				return super.onInterceptTouchEvent(event);
			}
			// Raw x is in screen pixels; with the default 100, a touch at rawX 150 returns false
			// and goes to the children, while rawX 80 lets the superclass decide.
			return event.getRawX() > leftwh ? false : super.onInterceptTouchEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean isSlidingEnabled() {
		return slidingEnabled;
	}

	public void setSlidingEnabled(boolean slidingEnabled) {
		this.slidingEnabled = slidingEnabled;
	}
	
	/**
	 * Sets the edge width, in screen pixels, used by the closed-pane test.
	 */
	public void setLeftWh(int leftwh){
		this.leftwh = leftwh;
	}
}
