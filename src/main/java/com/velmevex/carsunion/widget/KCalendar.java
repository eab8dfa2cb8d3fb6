package com.velmevex.carsunion.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A month grid: a row of weekday names (Sunday first) and 6 rows of 7 days, the shown month's
 * days dark and the neighbouring months' days grey. A tap on a day reports its row, column and
 * date as "yyyy-MM-dd". Days can be marked with a background that stays until removed, and with
 * a mark (a drawable, or a red dot for id 0) under the number.
 */
public class KCalendar extends LinearLayout {
	private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
	private static final int ROWS = 6;
	private int calendarYear, calendarMonth;
	private final TextView[][] cells = new TextView[ROWS][7];
	private final Map<String, Integer> dayBgs = new HashMap<String, Integer>();
	private final Map<String, Integer> marks = new HashMap<String, Integer>();
	private OnCalendarClickListener onCalendarClickListener;
	private OnCalendarDateChangedListener onCalendarDateChangedListener;

	public interface OnCalendarClickListener {
		void onCalendarClick(int row, int col, String dateFormat);
	}

	public interface OnCalendarDateChangedListener {
		void onCalendarDateChanged(int year, int month);
	}

	public KCalendar(Context context) {
		this(context, null);
	}

	public KCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setBackgroundColor(0xFFFFFFFF);
		addView(row(-1));
		for (int r = 0; r < ROWS; r++) addView(row(r));
		Calendar today = Calendar.getInstance();
		showCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
	}

	private LinearLayout row(final int r) {
		LinearLayout line = new LinearLayout(getContext());
		for (int c = 0; c < 7; c++) {
			TextView cell = new TextView(getContext());
			cell.setGravity(Gravity.CENTER);
			cell.setPadding(0, 12, 0, 12);
			if (r < 0) {
				cell.setText(WEEK[c]);
				cell.setTextColor(0xFF888888);
			} else {
				final int col = c;
				cells[r][c] = cell;
				cell.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onCalendarClickListener != null) {
							onCalendarClickListener.onCalendarClick(r, col, (String) v.getTag());
						}
					}
				});
			}
			line.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		return line;
	}

	public int getCalendarYear() {
		return calendarYear;
	}

	/** The shown month, 1 to 12. */
	public int getCalendarMonth() {
		return calendarMonth;
	}

	public void showCalendar(int year, int month) {
		calendarYear = year;
		calendarMonth = month;
		refresh();
		if (onCalendarDateChangedListener != null) {
			onCalendarDateChangedListener.onCalendarDateChanged(year, month);
		}
	}

	private void refresh() {
		Calendar day = Calendar.getInstance();
		day.clear();
		day.set(calendarYear, calendarMonth - 1, 1);
		day.add(Calendar.DAY_OF_MONTH, -(day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
		for (int r = 0; r < ROWS; r++) {
			for (int c = 0; c < 7; c++) {
				TextView cell = cells[r][c];
				String date = String.format(Locale.US, "%04d-%02d-%02d", day.get(Calendar.YEAR),
						day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
				cell.setTag(date);
				cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
				cell.setTextColor(day.get(Calendar.MONTH) == calendarMonth - 1 ? 0xFF333333 : 0xFFBBBBBB);
				Integer bg = dayBgs.get(date);
				if (bg != null) cell.setBackgroundResource(bg);
				else cell.setBackgroundColor(0);
				Integer mark = marks.get(date);
				cell.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mark == null ? null : markDrawable(mark));
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
	}

	public void lastMonth() {
		if (calendarMonth == 1) showCalendar(calendarYear - 1, 12);
		else showCalendar(calendarYear, calendarMonth - 1);
	}

	public void nextMonth() {
		if (calendarMonth == 12) showCalendar(calendarYear + 1, 1);
		else showCalendar(calendarYear, calendarMonth + 1);
	}

	/** Marks the day "yyyy-MM-dd" with the drawable resource, now and whenever its month shows. */
	public void setCalendarDayBgColor(String date, int resId) {
		dayBgs.put(date, resId);
		refresh();
	}

	public void removeAllBgColor() {
		dayBgs.clear();
		refresh();
	}

	/** Marks each day "yyyy-MM-dd" of the list with the drawable id, or a red dot for 0. */
	public void addMarks(List<String> dates, int id) {
		for (String date : dates) marks.put(date, id);
		refresh();
	}

	private Drawable markDrawable(int id) {
		if (id != 0) return getResources().getDrawable(id);
		ShapeDrawable dot = new ShapeDrawable(new OvalShape());
		dot.getPaint().setColor(0xFFE53935);
		dot.setIntrinsicWidth(10);
		dot.setIntrinsicHeight(10);
		return dot;
	}

	public void setOnCalendarClickListener(OnCalendarClickListener onCalendarClickListener) {
		this.onCalendarClickListener = onCalendarClickListener;
	}

	public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener onCalendarDateChangedListener) {
		this.onCalendarDateChangedListener = onCalendarDateChangedListener;
	}
}
