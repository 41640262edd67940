/*
 * Loads the trips of one Trip for a direction, picking the service date and an exception flag from
 * an optional ServiceException. observeAvailableTrips wraps getAvailableTrips in an RxJava Single,
 * which runs it on the io scheduler once subscribed.
 */
package com.teldarel.mbta.app.models;

import com.teldarel.mbta.app.utils.DateUtils;

import java.util.List;
import java.util.concurrent.Callable;

import rx.Single;
import rx.schedulers.Schedulers;

public class AvailableTripsObserver {

    private final ServiceException exception;

    private final Trip trip;

    public AvailableTripsObserver(Trip trip, ServiceException exception) {
        this.trip = trip;
        this.exception = exception;
    }

    public Single<List<Trip>> observeAvailableTrips(final boolean isOutbound) {
        return Single.fromCallable(new Callable<List<Trip>>() {
            @Override
            public List<Trip> call() throws Exception {
                return getAvailableTrips(isOutbound);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Without an exception, the date comes from DateUtils for the trip's day type and the flag is
     * 0. With one, its date is used, and the flag is 0 only for a PERMANENT interval and 1 for any
     * other.
     */
    List<Trip> getAvailableTrips(boolean isOutbound) {
        MbtaCalendar date;
        int exceptionFlag;
        if(exception == null) {
            date = DateUtils.getDayTypeInstanceCalendar(new MbtaCalendar(), trip.getDay(), 0);
            exceptionFlag = 0;
        } else {
            date = exception.getExceptionDate();
            switch(exception.getExceptionInterval()) {
                case PERMANENT: exceptionFlag = 0;
                    break;
                default: exceptionFlag = 1;
            }
        }

        return trip.getAvailableTrips(isOutbound, date, exceptionFlag);
    }
}
