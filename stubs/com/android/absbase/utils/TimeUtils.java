// Stand-in for the private SDK class com.android.absbase.utils.TimeUtils: day and week arithmetic
// on millisecond times, in the device's time zone.
package com.android.absbase.utils;

import java.util.Calendar;

public class TimeUtils {
    public static long oneDayMillis() {
        return 24L * 60 * 60 * 1000;
    }

    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = calendar(time1);
        Calendar c2 = calendar(time2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /** True when both times fall in the same calendar week (weeks start on the locale's first day). */
    public static boolean isInSamePeriod(long time1, long time2) {
        return weekStart(time1) == weekStart(time2);
    }

    private static long weekStart(long time) {
        Calendar c = calendar(time);
        int daysIntoWeek = (c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7;
        c.add(Calendar.DAY_OF_MONTH, -daysIntoWeek);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static Calendar calendar(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar;
    }
}
