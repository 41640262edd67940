package com.teldarel.mbta.app.ui;

import java.util.Calendar;

/**
 * Receiver of user's Date/Time choice.
 */
public interface DateTimeSetter {

    /**
     * Called with the user's time choice; setDate receives the date choice.
     */
    void setTime(Calendar cal);

    void setDate(Calendar cal);
}
