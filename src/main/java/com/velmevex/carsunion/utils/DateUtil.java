package com.velmevex.carsunion.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
    /** Whether the time ("yyyy-MM-dd HH:mm[:ss]" or "yyyy-MM-dd") lies after now. */
    public static boolean gtNow(String time) {
        return TimeUtil.greatThenNow(time);
    }

    /**
     * Whether d2 lies after d1 (both "yyyy-MM-dd HH:mm" as the time lists build them); with no
     * readable d1 (no start chosen yet) any readable d2 passes.
     */
    public static boolean d2gtd1(String d1, String d2) {
        Date a = TimeUtil.parse(d1), b = TimeUtil.parse(d2);
        return b != null && (a == null || b.after(a));
    }

    /** The day `days` after date as "yyyy-MM-dd" (the value of a day in the time lists). */
    public static String addDays_date(Date date, int days) {
        return new SimpleDateFormat("yyyy-MM-dd").format(addDays(date, days));
    }

    /** The day `days` after date as "MM月dd日" (its label). */
    public static String addDays_MMdd(Date date, int days) {
        return new SimpleDateFormat("MM月dd日").format(addDays(date, days));
    }

    private static Date addDays(Date date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }
}
