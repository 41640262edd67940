package com.teldarel.mbta.app.utils;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.teldarel.mbta.app.models.MbtaCalendar;
import com.teldarel.mbta.app.models.MbtaDayType;
import com.teldarel.mbta.app.models.StopTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import timber.log.Timber;

public class DateUtils {

    public static final int MIN_PER_HOUR = 60;
    public static final int SEC_PER_MIN = 60;
    public static final int MS_PER_SEC = 1000;
    public static final int HOUR_PER_DAY = 24;
    public static final int DAY_PER_WEEK = 7;
    public static final int WEEKDAY_PER_WEEK = 5;
    /**
     * Time on the trains is treated as the end time of the day.  Applications need to
     * treat 12 to 3 as the early hours of the next day.
     */
    public static final int HOUR_END_OF_MBTA_DAY = 3;
    public static final int HOLIDAY_CONSIDERATION_RANGE_DAYS = 30;

    public static final SimpleDateFormat STOP_TIME_DATE_FORMAT = new SimpleDateFormat("hh:mm a",
            Locale.US);
    public static final SimpleDateFormat HOLIDAY_DATE_FORMAT =
            new SimpleDateFormat("MMMM d", Locale.US);
    public static final SimpleDateFormat ALERT_DATE_FORMAT =
            new SimpleDateFormat("M/d/yyyy hh:mm:ss a", Locale.US);
    public static final SimpleDateFormat ALERT_CONCISE_DATE_FORMAT =
            new SimpleDateFormat("MMM d", Locale.US);
    public static final SimpleDateFormat ALERT_BADGE_DATE_FORMAT =
            new SimpleDateFormat("MMM dd", Locale.US);
    public static final SimpleDateFormat ISO_OFFSET_DATE_TIME =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US);

    public static final SimpleDateFormat CONTACT_FORM_DATE_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public static final SimpleDateFormat CONTACT_FORM_TIME_FORMAT =
            new SimpleDateFormat("HH:mm:ss", Locale.US);

    public static final SimpleDateFormat RATING_DATE_FORMAT =
            new SimpleDateFormat("yyyyMMdd", Locale.US);

    public static final String DB_DATE_PATTERN = "yyyyMMdd";

    /**
     * This method will return the date represented by the given GregorianCalendar format in the desired
     * simple date format.
     * @param calendar The gregorian calendar time to be converted.
     * @param format The format by which to convert the time
     * @return The converted string date
     */
    public static String getDateAsString(GregorianCalendar calendar, SimpleDateFormat format){
        return format.format(calendar.getTimeInMillis());
    }

    public static String formatSecondsScaledTimestamp(String secString, SimpleDateFormat format) {
        String dateTimeString = "";
        if (!TextUtils.isEmpty(secString)) {
            try {
                long time = Long.valueOf(secString);
                Date date = new Date(time * MS_PER_SEC);
                dateTimeString = format.format(date);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
        return dateTimeString;
    }

    /**
     * Returns a {@code MbtaCalendar} set to an instance of one of restricted {@code MbtaDayType}s as
     * identifierd by the {@code instanceOffset}.
     * The instance offset specifies how many instances of the specified type of static day from the
     * first found.  This is utilized to determine the different possible day dates for weekdays of the week
     * and the onset date of saturday and sunday.
     *
     * @param dayType The type of day for which to get the offset instance.
     * @param instanceOffset The offset of the desired instance.
     * @return The calendar advanced to the requested day type instance.
     */
    public static MbtaCalendar getDayTypeInstanceCalendar(MbtaCalendar onsetCalendar, MbtaDayType dayType, int instanceOffset) {
        MbtaCalendar calendar = new MbtaCalendar();
        if (onsetCalendar != null && !onsetCalendar.isOnsetPast()) {
            calendar.setTimeInMillis(onsetCalendar.getTimeInMillis());
        }
        if (!isDayTypeInstance(calendar, dayType)) {
            instanceOffset += 1;
        }
        return advanceCalendar(calendar, dayType, instanceOffset);
    }

    private static MbtaCalendar advanceCalendar(MbtaCalendar calendar, MbtaDayType dayType, int instanceOffset) {
        if (instanceOffset != 0) {
            calendar.add(Calendar.DAY_OF_MONTH, getDaysUntilNextDayType(calendar, dayType));
            return advanceCalendar(calendar, dayType, instanceOffset - 1);
        }
        return calendar;
    }

    public static MbtaCalendar getEarlierDayTypeInstanceCalendar(MbtaCalendar latestDate, MbtaDayType dayType) {
        MbtaCalendar calendar = new MbtaCalendar();
        calendar.setTimeInMillis(latestDate.getTimeInMillis());
        while (!isDayTypeInstance(calendar, dayType)) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        return calendar;
    }

    public static int getDaysUntilNextDayType(MbtaDayType dayType) {
        return getDaysUntilNextDayType(getAdjustedCalendar(), dayType);
    }

    public static int getDaysUntilNextDayType(GregorianCalendar calendar, MbtaDayType type) {
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int daysUntil = 0;
        switch (type) {
            case Weekday:
                if (dayOfWeek > WEEKDAY_PER_WEEK) {
                    daysUntil = DAY_PER_WEEK - dayOfWeek + Calendar.MONDAY; // # Days to Sunday + 1
                } else {
                    daysUntil = 1; // 1 would be next day.
                }
                return daysUntil;
            case Saturday:
                daysUntil = DAY_PER_WEEK - dayOfWeek;
                return daysUntil == 0 ? DAY_PER_WEEK : daysUntil;
            case Sunday:
                daysUntil = DAY_PER_WEEK - dayOfWeek + 1;
                return daysUntil;
        }
        return daysUntil;
    }

    public static boolean isDayTypeInstance(GregorianCalendar calendar, MbtaDayType dayType) {
        MbtaDayType currentDayType = getDayType(calendar);
        return currentDayType == dayType;
    }

    public static MbtaDayType getDayType(GregorianCalendar calendar) {
        MbtaDayType dayType;
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                dayType = MbtaDayType.Sunday;
                break;
            case Calendar.SATURDAY:
                dayType = MbtaDayType.Saturday;
                break;
            default:
                dayType = MbtaDayType.Weekday;
                break;
        }
        return dayType;
    }

    public static GregorianCalendar getAdjustedCalendar() {
        GregorianCalendar calendar = new GregorianCalendar();
            calendar.add(Calendar.HOUR_OF_DAY, -HOUR_END_OF_MBTA_DAY);
        return calendar;
    }

    public static long getUpcomingStopTimeMillis(MbtaCalendar calendar, StopTime stopTime,
                                                 MbtaDayType dayType, int realTimeOffsetMillis, boolean excludePastStops) {
        GregorianCalendar stopTimeCal = getDayTypeInstanceCalendar(calendar, dayType, 0);
        stopTimeCal.set(Calendar.HOUR_OF_DAY, stopTime.getHour());
        stopTimeCal.set(Calendar.MINUTE, stopTime.getMinute());
        stopTimeCal.set(Calendar.SECOND, 0);
        stopTimeCal.set(Calendar.MILLISECOND, 0);
        stopTimeCal.add(Calendar.MILLISECOND, realTimeOffsetMillis);
        if (stopTime.isLateNightTime()) {
            stopTimeCal.add(Calendar.DATE, 1);
        }
        if (excludePastStops && System.currentTimeMillis() >= stopTimeCal.getTimeInMillis()) {
            stopTimeCal.add(Calendar.DATE, getDaysUntilNextDayType(dayType));
        }
        return stopTimeCal.getTimeInMillis();
    }

    @Nullable
    public static String convertIsoOffsetDateTimeToEpochTime(String isoOffsetDateTime) {
        try {
            Date date = ISO_OFFSET_DATE_TIME.parse(isoOffsetDateTime);
            // Date holds milliseconds while epoch time here is in seconds.
            return String.valueOf(date.getTime() / MS_PER_SEC);
        } catch (ParseException e) {
            Timber.e(e, "Error: can not convert ISO offset date time to epoch time");
            return null;
        }
    }
}
