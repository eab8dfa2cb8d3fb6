package com.velmevex.carsunion.wheel.widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel items from an array, each shown as its toString() in a TextView: a plain one, or the one
 * with id itemTextResource in the layout itemResource.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
	protected Context context;
	private T[] items;
	private int itemResourceId = 0;
	private int itemTextResourceId = 0;
	private int textSize = 24;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public void setItemResource(int itemResourceId) {
		this.itemResourceId = itemResourceId;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	protected CharSequence getItemText(int index) {
		return items[index] == null ? "" : items[index].toString();
	}

	protected void configureTextView(TextView view) {
		view.setTextColor(0xFF585858);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(textSize);
		view.setLines(1);
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) return null;
		View view = convertView;
		if (view == null) {
			view = itemResourceId != 0 ? LayoutInflater.from(context).inflate(itemResourceId, parent, false)
					: new TextView(context);
		}
		TextView text = itemTextResourceId != 0 ? (TextView) view.findViewById(itemTextResourceId)
				: view instanceof TextView ? (TextView) view : null;
		if (text != null) {
			configureTextView(text);
			text.setText(getItemText(index));
		}
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return convertView != null ? convertView : new TextView(context);
	}

	// The items are fixed, so there is nothing to report to observers.
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
