/*
 * Holds one train's live state: position, heading, lateness, arrival and departure times, status
 * flag and stop sequence. Its setters are package-private, so only code in this package fills it.
 * Raw strings are kept as received and converted on read, with lateness rounded down to whole
 * minutes and times turned from seconds into milliseconds. StopSequenceComparator orders trains by
 * stop sequence.
 */
package com.teldarel.mbta.app.models;

import android.text.TextUtils;

import java.util.Comparator;

public class RealTimeTrainData {
    private String trainNum;
    private Stop destination;
    private double latitude;
    private double longitude;
    /**
     * Lateness in seconds, held as text until getLatenessMillis parses it.
     */
    private String lateness;
    private String trip;
    private int heading;
    private Integer stopSequence;
    /**
     * Raw status string, compared against StopFlag values only when it is read.
     */
    private String flag;
    private String departureTime;
    private String arrivalTime;

    void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public double getLatitude() {
        return latitude;
    }

    void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getTrip() {
        return trip;
    }

    public void setTrip(String trip) {
        this.trip = trip;
    }

    public String getTrainNum() {
        return trainNum;
    }

    void setTrainNum(String trainNum) {
        this.trainNum = trainNum;
    }

    public Stop getDestination() {
        return destination;
    }

    void setDestination(Stop destination) {
        this.destination = destination;
    }

    void setLateness(String lateness) {
        this.lateness = lateness;
    }

    void setFlag(String flag) {
        this.flag = flag;
    }

    public int getHeading() {
        return heading;
    }

    void setHeading(int heading) {
        this.heading = heading;
    }

    public boolean isTrainInStatus(StopFlag flag) {
        // A null flag gives false without calling getStopFlag.
        return this.flag != null && StopFlag.getStopFlag(this.flag) == flag;
    }

    /**
     * setLateness must be called first, because a null value throws on trim, and a non-numeric
     * value throws NumberFormatException. Example: " 125 " trims to 125, and 125 / 60 = 2, giving
     * 120000. Integer division truncates toward zero, so "-90" gives -60000.
     */
    int getLatenessMillis() {
        int latenessMillis = 0;
        String latenessSeconds = lateness.trim();
        if(!TextUtils.isEmpty(latenessSeconds)) {
            // lateness is given in seconds; round down to whole minutes
            latenessMillis = (Integer.parseInt(latenessSeconds) / 60) * 60 * 1000;
        }

        return latenessMillis;
    }

    /**
     * Treats the stored arrival time as seconds, so "120" becomes 120000. A null value throws a
     * NullPointerException and non-numeric text throws NumberFormatException.
     * getEstimatedDepartureMillis works the same way.
     */
    Long getEstimatedArrivalMillis() {
        return (Long.valueOf(arrivalTime.trim()) * 1000);
    }

    Long getEstimatedDepartureMillis() {
        return (Long.valueOf(departureTime.trim()) * 1000);
    }

    void setStopSequence(Integer stopSequence) {
        this.stopSequence = stopSequence;
    }

    void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    /**
     * Puts null elements after all others. A non-null element with a null stopSequence throws a
     * NullPointerException when its Integer is compared.
     */
    static class StopSequenceComparator implements Comparator<RealTimeTrainData> {
        /**
         * The comparator holds no state, so one shared instance serves all callers.
         */
        static final StopSequenceComparator INSTANCE = new StopSequenceComparator();

        @Override
        public int compare(RealTimeTrainData lhs, RealTimeTrainData rhs) {
            if (lhs == null && rhs == null) {
                return 0;
            }

            if (lhs == null) {
                return 1;
            }

            if (rhs == null) {
                return -1;
            }

            return lhs.stopSequence.compareTo(rhs.stopSequence);
        }
    }
}
