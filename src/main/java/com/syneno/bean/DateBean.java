package com.syneno.bean;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A point in time that the gallery compares by calendar day and month to build its date headers.
 * Headers use the weekday name within a week and the month name with its year further back.
 */
public class DateBean {
    private final Calendar calendar = Calendar.getInstance();

    public DateBean() {
        this(System.currentTimeMillis());
    }

    public DateBean(long time) {
        calendar.setTimeInMillis(time);
    }

    public long getTime() {
        return calendar.getTimeInMillis();
    }

    public void setTime(long time) {
        calendar.setTimeInMillis(time);
    }

    public boolean isSameDay(DateBean other) {
        return dayNumber() == other.dayNumber();
    }

    public boolean isSameMonth(DateBean other) {
        return calendar.get(Calendar.YEAR) == other.calendar.get(Calendar.YEAR)
                && calendar.get(Calendar.MONTH) == other.calendar.get(Calendar.MONTH);
    }

    /** True when this date is the calendar day before other. */
    public boolean isYesterday(DateBean other) {
        return other.dayNumber() - dayNumber() == 1;
    }

    /** True when this date lies on other's day or one of the days - 1 calendar days before it. */
    public boolean isWithinDays(DateBean other, int days) {
        long diff = other.dayNumber() - dayNumber();
        return diff >= 0 && diff < days;
    }

    public String getWeekdayText() {
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(calendar.getTime());
    }

    public String getMonthText() {
        return new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(calendar.getTime());
    }

    /** Days since the epoch in the local time zone. */
    private long dayNumber() {
        long offset = calendar.getTimeZone().getOffset(calendar.getTimeInMillis());
        return Math.floorDiv(calendar.getTimeInMillis() + offset, 86400000L);
    }
}
