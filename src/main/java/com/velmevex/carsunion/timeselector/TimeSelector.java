/*
 * Builds a dialog of number pickers whose ranges narrow field by field, so every reachable value
 * stays between start and end. The constructor reads both bounds and sets current to now. Mode,
 * title and button text are read when show() runs, so set them first. show() clamps current into
 * the span; each picker change writes its field into a shared array and calls limit(), which
 * re-clamps every field and resets every picker.
 */
package com.velmevex.carsunion.timeselector;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A dialog picking a time between startDate and endDate (both "yyyy-MM-dd HH:mm"): year, month,
 * day and, in mode YMDHM, hour and minute, each limited so the whole stays in that span. The
 * confirm button hands the time as "yyyy-MM-dd HH:mm" to the ResultHandler.
 */
public class TimeSelector {
    public enum MODE {YMD, YMDHM}

    public interface ResultHandler {
        void handle(String time);
    }

    private static final String[] UNITS = {"年", "月", "日", "时", "分"};
    private final Context context;
    private final ResultHandler handler;
    /**
     * Both bounds hold year, month, day, hour and minute, and an unreadable bound becomes the
     * construction time.
     */
    private final int[] start, end;
    /**
     * This is replaced by each confirmed value, so a later show() opens at the last pick.
     */
    private int[] current;
    private boolean loop = true;
    private MODE mode = MODE.YMDHM;
    private String title = "选择时间";
    private String nextBtTip = "确定";
    private NumberPicker[] pickers;

    public TimeSelector(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        this.context = context;
        this.handler = resultHandler;
        this.start = fields(startDate);
        this.end = fields(endDate);
        this.current = fields(null);
    }

    /** The fields year, month (1-12), day, hour, minute of the time; now if it can't be read. */
    private static int[] fields(String time) {
        Calendar c = Calendar.getInstance();
        if (time != null) {
            try {
                // The full pattern is tried first. A plain date falls through to the second
                // pattern and gets 00:00, and text neither pattern reads leaves c at now.
                c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time));
            } catch (Exception e) {
                try {
                    c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(time));
                } catch (Exception ignored) {
                }
            }
        }
        // Calendar counts months from 0, hence the +1, so month runs 1 to 12 as the pickers show
        // it.
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
    }

    public void setIsLoop(boolean isLoop) {
        this.loop = isLoop;
    }

    public void setMode(MODE mode) {
        this.mode = mode;
    }

    public void setCurrentTime(String time) {
        this.current = fields(time);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNextBtTip(String nextBtTip) {
        this.nextBtTip = nextBtTip;
    }

    public void show() {
        // Clones the chosen time so the pickers' edits never change start, end or current.
        final int[] v = before(current, start) ? start.clone() : before(end, current) ? end.clone() : current.clone();
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        // In YMD mode only three pickers appear, but v still holds the clamped hour and minute,
        // and the result string includes them.
        int shown = mode == MODE.YMD ? 3 : 5;
        pickers = new NumberPicker[shown];
        for (int i = 0; i < shown; i++) {
            final int field = i;
            pickers[i] = new NumberPicker(context);
            pickers[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // The captured field index picks the slot to write. limit() then fixes the
                    // lower fields, so moving month from 1 to 2 with day 31 drops the day to 28 or
                    // 29.
                    v[field] = newVal;
                    limit(v);
                }
            });
            layout.addView(pickers[i]);
            TextView unit = new TextView(context);
            unit.setText(UNITS[i]);
            layout.addView(unit);
        }
        limit(v);
        new AlertDialog.Builder(context).setTitle(title).setView(layout)
                .setPositiveButton(nextBtTip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        current = v.clone();
                        handler.handle(String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", v[0], v[1], v[2], v[3], v[4]));
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    /** Keeps each field within the span given the fields above it, and shows the values. */
    private void limit(int[] v) {
        // A field's minimum comes from start only while every field above it equals start's; atEnd
        // does the same for the maximum. With start at month 5 day 20 and end at month 6 day 10,
        // month 5 offers days 20–31 and month 6 days 1–10.
        boolean atStart = true, atEnd = true;
        for (int i = 0; i < 5; i++) {
            int min = atStart ? start[i] : (i < 3 ? 1 : 0);
            int max = new int[]{end[0], 12, daysIn(v[0], v[1]), 23, 59}[i];
            if (atEnd) max = Math.min(max, end[i]);
            // max < min can only occur while atStart, when end lies before start; the field then
            // takes start's value.
            if (max < min) max = min;
            v[i] = Math.max(min, Math.min(max, v[i]));
            atStart &= v[i] == start[i];
            atEnd &= v[i] == end[i];
            if (pickers != null && i < pickers.length) {
                // The range is set before the value so that setValue is not clamped to the
                // picker's old range.
                pickers[i].setMinValue(min);
                pickers[i].setMaxValue(max);
                pickers[i].setValue(v[i]);
                pickers[i].setWrapSelectorWheel(loop);
            }
        }
    }

    /**
     * Compares field by field from the year down; equal times give false, so a current time equal
     * to start is kept.
     */
    private static boolean before(int[] a, int[] b) {
        for (int i = 0; i < 5; i++) {
            if (a[i] != b[i]) return a[i] < b[i];
        }
        return false;
    }

    private static int daysIn(int year, int month) {
        Calendar c = Calendar.getInstance();
        // clear() removes the current time of day, so only year and month decide the result; month
        // 2 of a leap year gives 29.
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
