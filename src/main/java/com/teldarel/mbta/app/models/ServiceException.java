/*
 * Records a day on which a service's schedule departs from normal: a service id, the day as
 * start-of-day milliseconds, an addition or removal type, a temporary or permanent interval, and
 * an optional holiday name. Acknowledgement is stored as a timestamp, with 0 meaning not
 * acknowledged. getServiceExceptionAlert wraps the exception in a displayable
 * ServiceExceptionAlert. equals and hashCode use only the date, so exceptions for different
 * services on the same day collapse into one in hash-based collections.
 */
package com.teldarel.mbta.app.models;

import android.content.Context;
import android.text.TextUtils;

import com.teldarel.mbta.app.utils.DateUtils;

public class ServiceException {

    private String serviceId;
    private long exceptionDateMillis;
    private long acknowledgedDateMillis;
    private ServiceExceptionType exceptionType;
    private ServiceExceptionInterval exceptionInterval;
    private String holidayName;

    /**
     * Leaves every field at its default: null references and zero millis, which means
     * unacknowledged.
     */
    public ServiceException() {
    }

    public ServiceException(String serviceId, MbtaCalendar exceptionDate,
                            ServiceExceptionType exceptionType,
                            ServiceExceptionInterval exceptionInterval) {
        this(serviceId, exceptionDate, exceptionType, exceptionInterval, null);
    }

    public ServiceException(String serviceId, MbtaCalendar exceptionDate,
                            ServiceExceptionType exceptionType,
                            ServiceExceptionInterval exceptionInterval, String holidayName) {
        this.serviceId = serviceId;
        // Storing the start of the day makes every exception on one calendar day share the value
        // that equals compares.
        this.exceptionDateMillis = exceptionDate.getStartOfDayMillis();
        this.exceptionType = exceptionType;
        this.exceptionInterval = exceptionInterval;
        this.holidayName = holidayName;
    }

    public Alert getServiceExceptionAlert(Context context) {
        return new ServiceExceptionAlert(context, this);
    }

    public String getServiceId() {
        return serviceId;
    }

    public long getExceptionDateMillis() {
        return exceptionDateMillis;
    }

    public MbtaCalendar getExceptionDate() {
        return MbtaCalendar.getCalendarInstance(exceptionDateMillis);
    }

    public ServiceExceptionType getExceptionType() {
        return exceptionType;
    }

    public ServiceExceptionInterval getExceptionInterval() {
        return exceptionInterval;
    }

    public String getHolidayName() {
        // When no name was given, or the name is empty, the exception date is formatted with
        // HOLIDAY_DATE_FORMAT instead.
        return TextUtils.isEmpty(holidayName)
                ? DateUtils.HOLIDAY_DATE_FORMAT.format(exceptionDateMillis)
                : holidayName;
    }

    public boolean isAcknowledged() {
        return acknowledgedDateMillis > 0;
    }

    public void setAcknowledged(boolean acknowledged) {
        // true stamps the current time; false resets the value to 0, which isAcknowledged reads as
        // not acknowledged.
        this.acknowledgedDateMillis = acknowledged
                ? new MbtaCalendar().getTimeInMillis()
                : 0;
    }

    public MbtaCalendar getAcknowledgedDate() {
        return MbtaCalendar.getCalendarInstance(acknowledgedDateMillis);
    }

    /**
     * Never expired before acknowledgement. After it, expired when compareConciseDate ranks the
     * acknowledgement date below a fresh MbtaCalendar.
     */
    public boolean isExpired() {
        return isAcknowledged()
                && getAcknowledgedDate().compareConciseDate(new MbtaCalendar()) < 0;
    }

    @Override
    public boolean equals(Object o) {
        boolean equals = false;
        if(o instanceof ServiceException) {
            ServiceException that = (ServiceException) o;
            equals = this.exceptionDateMillis == that.getExceptionDateMillis();
        }

        return equals;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit millis into an int the same way Long.hashCode does. It stays consistent
        // with equals because both use only the date.
        return (int) (exceptionDateMillis ^ (exceptionDateMillis >>> 32));
    }
}
