/*
 * Holds a single-ride fare and a monthly fare as boxed Integers, so either may be null; the
 * constructor sets both once.
 */
package com.teldarel.mbta.app.models;

public class TripFares {
    private Integer rideFare;
    private Integer monthlyFare;

    public TripFares(Integer mRideFare, Integer mMonthlyFare){
        rideFare = mRideFare;
        monthlyFare = mMonthlyFare;
    }

    public Integer getRideFare() {
        return rideFare;
    }
    public Integer getMonthlyFare() {
        return monthlyFare;
    }


}
