/*
 * Serializable stop with an id, name, accessibility and flag-stop markers, coordinates, a position
 * on its route and scheduled times as StopTime values. Identity is by id alone through equals and
 * hashCode. Natural ordering is by name, while before compares route position. Because of that, a
 * TreeSet or TreeMap treats two stops with the same name as one, even if their ids differ.
 */
package com.teldarel.mbta.app.models;

import android.support.annotation.NonNull;

import java.io.Serializable;

public class Stop implements Serializable, Comparable<Stop> {
    private String stopId;
    private String stopName;
    private boolean handicap = false;
    private boolean flagStop = false;
    private double latitude;
    private double longitude;
    private int stopOrder;
    /**
     * These long dates are kept alongside the StopTime fields but are separate from them; setting
     * one does not update the other.
     */
    @Deprecated
    private long scheduledDepartureDate;
    @Deprecated
    private long scheduledArrivalDate;
    private StopTime arrivalTime;
    private StopTime departureTime;

    public Stop() {}
    /**
     * Uses the id as the display name until setStopName replaces it.
     */
    public Stop(String stopId) {
        this.stopId = stopId;
        this.stopName = stopId;
    }

    @Deprecated
    public long getScheduledDepartureDate() {
        return scheduledDepartureDate;
    }

    @Deprecated
    public void setScheduledDepartureDate(long scheduledDepartureDate) {
        this.scheduledDepartureDate = scheduledDepartureDate;
    }

    @Deprecated
    public long getScheduledArrivalDate() {
        return scheduledArrivalDate;
    }

    @Deprecated
    public void setScheduledArrivalDate(long scheduledArrivalDate) {
        this.scheduledArrivalDate = scheduledArrivalDate;
    }

    public int getStopOrder() {
        return stopOrder;
    }

    public void setStopOrder(int stopOrder) {
        this.stopOrder = stopOrder;
    }

    public String getStopId() {
        return stopId;
    }

    public String getStopName() {
        return stopName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setStopId (String id) {
        this.stopId = id;
    }

    public void setStopName(String name) {
        this.stopName = name;
    }

    public void setLatitude(double lat) {
        this.latitude = lat;
    }

    public void setLongitude(double lng) {
        this.longitude = lng;
    }

    /**
     * Compares route position only. For orders 3 and 5 it returns true; for equal orders it
     * returns false in both directions.
     */
    public boolean before(Stop other) {
        return stopOrder < other.stopOrder;
    }

    /**
     * The Boolean is unboxed, so passing null throws a NullPointerException.
     */
    public void setIsHandicapAcc(Boolean b){
        handicap=b;
    }

    public boolean getIsHandicapAcc(){
        return handicap;
    }

    public StopTime getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(StopTime arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public StopTime getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(StopTime departureTime) {
        this.departureTime = departureTime;
    }

    public boolean isFlagStop() {
        return flagStop;
    }

    public void setFlagStop(boolean flagStop) {
        this.flagStop = flagStop;
    }

    @Override
    public String toString() {
        return getStopName();
    }

    @Override
    public int hashCode() {
        // Hashes the id alone, matching equals. A stop from the no-argument constructor has a null
        // id and throws here until setStopId is called.
        return stopId.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        boolean equals = false;
        if(o instanceof Stop) {
            Stop stop = (Stop)o;
            // Name, coordinates and times play no part in equality.
            equals = stop.getStopId().equals(getStopId());
        }

        return equals;
    }

    @Override
    public int compareTo(@NonNull Stop another) {
        // Case-sensitive String ordering by name, so "Zoo" sorts before "apple".
        return getStopName().compareTo(another.getStopName());
    }
}
