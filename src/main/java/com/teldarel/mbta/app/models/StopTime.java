/*
 * Clock time of a stop whose hour may reach 24 or more for service running past midnight.
 */
package com.teldarel.mbta.app.models;

public  class StopTime {
    private int hour, minute;

    public StopTime( int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }
    public int getHour() {
        return getHour(true);
    }

    /**
     * For 25:10, getHour() returns 1 and getHour(false) returns 25.
     */
    public int getHour(boolean isStandardApiClock) {
        return isLateNightTime() && isStandardApiClock ? hour - 24 : hour;
    }

    public boolean isLateNightTime() {
        return hour >= 24;
    }

    public int getMinute() {
        return minute;
    }

    /**
     * Keeps the unwrapped hour: 25:10 gives (25*60+10)*60 = 90600.
     */
    public int getTimeInSec(){
        return (hour*60 + minute)*60;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if(o instanceof  StopTime){
            StopTime st = (StopTime)o;
            // Equality compares total seconds, so 24:00 and 0:00 differ.
            result = getTimeInSec() == st.getTimeInSec();
        }

        return result;
    }
}
