package com.velmevex.carsunion.wheel.widget.adapters;

import android.content.Context;

/**
 * Wheel items for the whole numbers minValue..maxValue, written with the given format (e.g.
 * "%02d") or plainly.
 */
public class NumericWheelAdapter extends ArrayWheelAdapter<String> {

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context, texts(minValue, maxValue, format));
	}

	private static String[] texts(int minValue, int maxValue, String format) {
		String[] texts = new String[Math.max(0, maxValue - minValue + 1)];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = format != null ? String.format(format, minValue + i) : Integer.toString(minValue + i);
		}
		return texts;
	}
}
