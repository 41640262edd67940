/*
 * Pairs a scheduled time with a stop name; the constructor sets both and the getters read them.
 */
package com.teldarel.mbta.app.models;

import java.util.Date;

public class ScheduleStop {
    Date time;
    String stopName;
    public Date getTime() {
        return time;
    }
    public String getStopName() {
        return stopName;
    }

    public ScheduleStop(Date time, String stopName) {
        this.time = time;
        this.stopName = stopName;
    }
}
