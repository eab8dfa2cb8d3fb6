package com.velmevex.carsunion.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.velmevex.carsunion.wheel.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of items from a WheelViewAdapter: the current item in the middle (highlighted) between
 * its neighbours. A vertical drag turns it one item per row height; a tap above or below the
 * middle steps one item. Every change of the current item is reported to the changing listeners.
 */
public class WheelView extends LinearLayout {
	private static final int VISIBLE_ITEMS = 3;
	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private float lastY, downY;
	private final int slop;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		rebuild();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		rebuild();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** An index outside the items wraps round on a cyclic wheel and is ignored otherwise. */
	public void setCurrentItem(int index, boolean animated) {
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		if (count == 0) return;
		if (index < 0 || index >= count) {
			if (!isCyclic) return;
			index = ((index % count) + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			rebuild();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void rebuild() {
		removeAllViews();
		if (viewAdapter == null) return;
		int count = viewAdapter.getItemsCount();
		for (int i = -(VISIBLE_ITEMS / 2); i <= VISIBLE_ITEMS / 2; i++) {
			int index = currentItem + i;
			if (isCyclic && count > 0) index = ((index % count) + count) % count;
			View item = index >= 0 && index < count ? viewAdapter.getItem(index, null, this) : null;
			if (item == null) item = viewAdapter.getEmptyItem(null, this);
			if (item == null) item = new View(getContext());
			item.setBackgroundColor(i == 0 ? 0x220000F0 : 0);
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) return false;
		int rowHeight = Math.max(1, getHeight() / VISIBLE_ITEMS);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			downY = lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			while (event.getY() - lastY >= rowHeight) {
				lastY += rowHeight;
				setCurrentItem(currentItem - 1);
			}
			while (lastY - event.getY() >= rowHeight) {
				lastY -= rowHeight;
				setCurrentItem(currentItem + 1);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (Math.abs(event.getY() - downY) < slop) {
				if (event.getY() < rowHeight) setCurrentItem(currentItem - 1);
				else if (event.getY() > getHeight() - rowHeight) setCurrentItem(currentItem + 1);
			}
			break;
		}
		return true;
	}
}
