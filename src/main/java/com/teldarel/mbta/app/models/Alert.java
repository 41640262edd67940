/*
 * Holds one service alert as plain strings: its texts, link, update stamp, lifecycle, effect
 * period bounds, route name and id. Alerts sort by their last-updated stamp through compareTo.
 * getEffectPeriodText turns the two period bounds into display text using DateUtils and a string
 * resource. The base type reports isServiceException as false and getException as null.
 */
package com.teldarel.mbta.app.models;

import android.content.Context;
import android.support.annotation.NonNull;

import com.teldarel.mbta.app.R;
import com.teldarel.mbta.app.utils.DateUtils;

/**
 * @description Class describes an alert message that can be retrieved from MBTA, and/or displayed on screen
 */
public class Alert implements Comparable<Alert> {


    /**
     * Fields are package-private, so code in the same package can read and write them without the
     * setters.
     */
    String titleText;
    String headerText;
    String descriptiveText;
    String url;
    String lastUpdated;
    String alertLifecycle;
    String periodStart;
    String periodEnd;
    String routeName;
    String alertId;

    public Alert(){}

    public Alert(String alertId, String titleText, String headerText, String descriptiveText, String url, String lastUpdated, String alertLifecycle, String periodStart, String periodEnd, String routeName) {
        this.alertId = alertId;
        this.titleText = titleText;
        this.headerText = headerText;
        this.descriptiveText = descriptiveText;
        this.url = url;
        this.lastUpdated = lastUpdated;
        this.alertLifecycle = alertLifecycle;
        this.periodStart = periodStart;
        this.periodEnd = periodEnd;
        this.routeName = routeName;
    }

    public String getTitleText() {
        return titleText;
    }

    public String getHeaderText() {
        return headerText;
    }

    public void setHeaderText(String text) {
        this.headerText = text;
    }

    public String getPeriodStart() {
        return periodStart;
    }

    public String getPeriodEnd() {
        return periodEnd;
    }

    public String getAlertId() {
        return alertId;
    }

    public void setAlertId(String alertId) {
        this.alertId = alertId;
    }

    public void setDescriptiveText(String text) {
        this.descriptiveText = text;
    }

    public String getDescriptiveText() {
        return descriptiveText;
    }

    public String getUrl() {
        return url;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public String getAlertLifecycle() {
        return alertLifecycle;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public boolean isServiceException() {
        return false;
    }

    public ServiceException getException() {
        return null;
    }

    /**
     * Formats both bounds with the same concise format. When they render identically, the single
     * text is returned; otherwise both are joined through the dash_delimited_couple resource.
     */
    public String getEffectPeriodText(Context context) {
        String startText = getEffectDate(getPeriodStart());
        String endText = getEffectDate(getPeriodEnd());
        return startText.equals(endText) ? startText : context.getString(R.string.dash_delimited_couple, startText, endText);
    }

    /**
     * Passes the raw stamp string through unchanged; any parsing and scaling happens inside
     * DateUtils.
     */
    private String getEffectDate(String millis) {
        return DateUtils.formatSecondsScaledTimestamp(millis, DateUtils.ALERT_CONCISE_DATE_FORMAT);
    }

    /**
     * Orders by last-updated value ascending, and alerts lacking one go after all others. Two
     * missing values compare equal.
     */
    @Override
    public int compareTo(@NonNull Alert o) {
        String thisTimeString = getLastUpdated();
        String thatTimeString = o.getLastUpdated();
        if (thisTimeString == null && thatTimeString == null) {
            return 0;
        } else if (thisTimeString == null) {
            return 1;
        } else if (thatTimeString == null) {
            return -1;
        }

        // Stamps are parsed as Integer, so a non-numeric or out-of-int-range string throws
        // NumberFormatException. For example "100" against "250" gives a negative result, and the
        // first alert sorts earlier.
        Integer thisTime = Integer.valueOf(thisTimeString);
        Integer thatTime = Integer.valueOf(thatTimeString);
        return thisTime.compareTo(thatTime);
    }
}
