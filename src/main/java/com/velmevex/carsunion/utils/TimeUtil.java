package com.velmevex.carsunion.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
    private static final String[] FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /** Reads "yyyy-MM-dd HH:mm[:ss]" or "yyyy-MM-dd"; null if the text is none of these. */
    static Date parse(String time) {
        if (time == null) return null;
        for (String f : FORMATS) {
            ParsePosition pos = new ParsePosition(0);
            Date d = new SimpleDateFormat(f).parse(time.trim(), pos);
            if (d != null && pos.getIndex() == time.trim().length()) return d;
        }
        return null;
    }

    /** Whether the time (e.g. a trip's end time) is still to come; false if it can't be read. */
    public static boolean greatThenNow(String time) {
        Date d = parse(time);
        return d != null && d.after(new Date());
    }
}
