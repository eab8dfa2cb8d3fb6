/*
 * Measures a two-child row so the content fills the view while the menu keeps its own width, then
 * treats the scroll offset as the open state: 0 shows the menu and menuWidth hides it. onMeasure
 * records menuWidth, which onLayout, the touch release and the open and close methods all scroll
 * to, and onLayout restores isOpen after every layout.
 */
package com.velmevex.carsunion.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * A side menu that slides in from the left. Its one child is a horizontal row of the menu and
 * the content; the content is made as wide as this view, and the menu is scrolled out of sight
 * while closed. A drag that ends more than half way opens or closes it.
 */
public class SlidingMenu extends HorizontalScrollView {
	private int menuWidth;
	private boolean isOpen = false;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (getChildCount() > 0 && width > 0) {
			ViewGroup row = (ViewGroup) getChildAt(0);
			if (row.getChildCount() > 1) {
				ViewGroup.LayoutParams lp = row.getChildAt(1).getLayoutParams();
				// Set before super.onMeasure so the row is measured with it: a 1080-pixel view
				// gives content 1080 wide and a row of menu width plus 1080.
				if (lp.width != width) lp.width = width;
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (getChildCount() > 0 && ((ViewGroup) getChildAt(0)).getChildCount() > 0) {
			menuWidth = ((ViewGroup) getChildAt(0)).getChildAt(0).getMeasuredWidth();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		scrollTo(isOpen ? 0 : menuWidth, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// With menuWidth 600, a release at scrollX 250 opens and one at 300 closes; returning
			// true keeps the scroll view's own release handling from running.
			if (getScrollX() < menuWidth / 2) openMenu();
			else closeMenu();
			return true;
		}
		return super.onTouchEvent(ev);
	}

	public boolean isOpen() {
		return isOpen;
	}

	private void openMenu() {
		isOpen = true;
		smoothScrollTo(0, 0);
	}

	public void closeMenu() {
		isOpen = false;
		smoothScrollTo(menuWidth, 0);
	}

	public void toggle() {
		if (isOpen) closeMenu();
		else openMenu();
	}
}
