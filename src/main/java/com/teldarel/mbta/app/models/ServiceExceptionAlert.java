/*
 * Alert whose title and header come from string resources chosen by the exception's interval. It
 * reports itself as a service exception and hands back the exception it wraps.
 */
package com.teldarel.mbta.app.models;

import android.content.Context;

import com.teldarel.mbta.app.R;

public class ServiceExceptionAlert extends Alert {
    public static final int ALERT_MESSAGE_TITLE_RES_ID = R.string.service_exception_alert_title;
    public static final int ALERT_MESSAGE_PERM_RES_ID = R.string.service_exception_alert_permanent;
    public static final int ALERT_MESSAGE_TEMP_RES_ID = R.string.service_exception_alert_temporary;
    private ServiceException exception;

    public ServiceExceptionAlert(Context context, ServiceException exception) {
        this.exception = exception;
        // exception must be assigned before this call, because setCopy reads its interval and
        // holiday name.
        setCopy(context);
    }

    private void setCopy(Context context) {
        titleText = context.getString(ALERT_MESSAGE_TITLE_RES_ID);
        // A null interval throws a NullPointerException in the switch, and the default branch
        // leaves headerText unset.
        switch(exception.getExceptionInterval()) {
            case PERMANENT:
                headerText = context.getString(ALERT_MESSAGE_PERM_RES_ID);
                break;
            case TEMPORARY:
                // Inserts the holiday name, or the formatted date when there is none, into the
                // temporary message resource.
                headerText = context.getString(ALERT_MESSAGE_TEMP_RES_ID, exception.getHolidayName());
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isServiceException() {
        return true;
    }

    @Override
    public ServiceException getException() {
        return exception;
    }
}
