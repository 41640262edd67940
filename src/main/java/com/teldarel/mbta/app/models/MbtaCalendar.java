/*
 * Calendar pinned to the service-day boundary hour from DateUtils, with minutes, seconds and
 * milliseconds cleared. Instances come from the adjusted current time or from a yyyyMMdd string.
 * Day-range checks treat the pinned time as the start of a day that runs to the same hour on the
 * next calendar date.
 */
package com.teldarel.mbta.app.models;

import com.teldarel.mbta.app.utils.DateUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class MbtaCalendar extends GregorianCalendar {

    public MbtaCalendar() {
        setTimeInMillis(DateUtils.getAdjustedCalendar().getTimeInMillis());
        zeroUnits();
    }

    public MbtaCalendar(String conciseDate) throws ParseException {
        setTime(conciseDate);
        zeroUnits();
    }

    /**
     * HOUR_END_OF_MBTA_DAY makes 03:00:00.000 the start of the service day.
     */
    private void zeroUnits() {
        set(Calendar.MINUTE, 0);
        set(Calendar.SECOND, 0);
        set(Calendar.MILLISECOND, 0);
        set(Calendar.HOUR_OF_DAY, DateUtils.HOUR_END_OF_MBTA_DAY);
    }

    /**
     * Parses with a US locale; a string that does not match yyyyMMdd throws ParseException out of
     * the constructor.
     */
    private void setTime(String conciseDate) throws ParseException {
        DateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.US);
        setTime(df.parse(conciseDate));
    }

    public boolean isOnsetPast() {
        return System.currentTimeMillis() > getStartOfDayMillis();
    }

    /**
     * Uses a half-open range: the start instant is included, the next day's start is not.
     */
    public boolean includes(long adjustedMillis) {
        return adjustedMillis >= getStartOfDayMillis() && adjustedMillis < getEndOfDayMillis();
    }

    public long getStartOfDayMillis() {
        return getTimeInMillis();
    }

    /**
     * Adds one calendar date rather than a fixed 24 hours, so the span follows daylight-saving
     * changes in the default time zone.
     */
    public long getEndOfDayMillis() {
        GregorianCalendar calendarInstance = new MbtaCalendar();
        calendarInstance.setTimeInMillis(getTimeInMillis());
        calendarInstance.add(Calendar.DATE, 1);
        return calendarInstance.getTimeInMillis();
    }

    public String getConciseDate() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(getTime());
    }

    /**
     * Compares the yyyyMMdd strings as integers, whose numeric order matches date order, and
     * ignores the time of day.
     */
    public int compareConciseDate(MbtaCalendar calendar) {
        return Integer.valueOf(getConciseDate()).compareTo(Integer.valueOf(calendar.getConciseDate()));
    }

    /**
     * The millis are set after the constructor has cleared the units, so the result keeps the
     * exact instant given, not a day boundary.
     */
    public static MbtaCalendar getCalendarInstance(long adjustedMillis) {
        MbtaCalendar calendarInstance = new MbtaCalendar();
        calendarInstance.setTimeInMillis(adjustedMillis);
        return calendarInstance;
    }
}
