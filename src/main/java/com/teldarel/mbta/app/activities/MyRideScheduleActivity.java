package com.teldarel.mbta.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.teldarel.mbta.app.Events.TripCreatedEvent;
import com.teldarel.mbta.app.R;
import com.teldarel.mbta.app.fragment.AddTripFragment;
import com.teldarel.mbta.app.models.AvailableTripsObserver;
import com.teldarel.mbta.app.models.ServiceException;
import com.teldarel.mbta.app.models.Trip;
import com.teldarel.mbta.app.utils.JsonUtils;
import com.squareup.otto.Subscribe;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import timber.log.Timber;

/**
 * The My Ride schedule: the trips of the ride's day with the focused trip selected. "View trip"
 * (in AddTripFragment) returns RESULT_OK with the chosen trip under extraMyRideSchedule; changing
 * the saved trip returns RESULT_OK without it.
 */
public class MyRideScheduleActivity extends BaseMBTAActivity {

    private static final String EXTRA_FOCUSED_TRIP = "focused_trip";
    private static final String EXTRA_SELECTED_TRIP = "selected_trip";
    private static final String EXTRA_HOLIDAY = "holiday";

    private Subscription availableTripsSub;

    /**
     * @param focused the trip shown in My Ride (it may be an earlier or later train, or a return leg)
     * @param selected the saved trip that "change trip" replaces
     * @param holiday the holiday exception of the ride's day, or null
     */
    public static Intent newIntent(Context context, Trip focused, Trip selected, ServiceException holiday) {
        Intent intent = new Intent(context, MyRideScheduleActivity.class);
        intent.putExtra(EXTRA_FOCUSED_TRIP, Trip.serializeTrip(focused));
        intent.putExtra(EXTRA_SELECTED_TRIP, Trip.serializeTrip(selected));
        intent.putExtra(EXTRA_HOLIDAY, JsonUtils.toSerializable(holiday));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ride_schedule);

        if (savedInstanceState == null) {
            final Trip focusedTrip = Trip.deserializeTrip(getIntent().getStringExtra(EXTRA_FOCUSED_TRIP));
            final Trip selectedTrip = Trip.deserializeTrip(getIntent().getStringExtra(EXTRA_SELECTED_TRIP));
            final ServiceException holiday = JsonUtils.fromSerializable(
                    getIntent().getStringExtra(EXTRA_HOLIDAY), ServiceException.class);

            availableTripsSub = new AvailableTripsObserver(focusedTrip, holiday)
                    .observeAvailableTrips(false)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<Trip>>() {
                        @Override
                        public void call(List<Trip> trips) {
                            showSchedule(focusedTrip, trips, selectedTrip, holiday);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Timber.e(throwable, "Failed to load the ride's schedule");
                            finish();
                        }
                    });
        }
    }

    /**
     * With the saved trip given, AddTripFragment selects the example (focused) trip, labels its
     * modify button "change trip" and enables view/change once another trip is picked.
     */
    private void showSchedule(Trip focusedTrip, List<Trip> trips, Trip selectedTrip, ServiceException holiday) {
        // When the ride shows the return leg, the list is the return direction: the saved trip is
        // handed in as the one-way (forward) leg, so the trip picked becomes its new return leg.
        boolean returnLegShown = selectedTrip.getReturnTrip() != null
                && !focusedTrip.getDepartsFrom().equals(selectedTrip.getDepartsFrom());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.schedule_container,
                        AddTripFragment.newInstance(focusedTrip, trips, returnLegShown ? selectedTrip : null,
                                selectedTrip, holiday, true, true),
                        AddTripFragment.TAG)
                .commitAllowingStateLoss();
    }

    @Subscribe
    public void onTripCreated(TripCreatedEvent event) {
        // An empty intent: the caller reads its extras without a null check.
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    @Override
    protected void onDestroy() {
        if (availableTripsSub != null && !availableTripsSub.isUnsubscribed()) {
            availableTripsSub.unsubscribe();
        }
        super.onDestroy();
    }
}
