/*
 * Connects a statistics screen to Firebase Realtime Database. It keeps live statistics for a
 * trip's route and checks once whether this device has already rated that trip on the current day.
 * The constructor builds the listeners, onResume points the references at the trip's paths and
 * attaches the listeners, and onPause detaches them. submitRating writes to the reference that
 * onResume sets, so onResume must run first. Results reach the UI only through the Screen
 * callbacks.
 */
package com.teldarel.mbta.app.net;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.teldarel.mbta.app.models.LineStatistics;
import com.teldarel.mbta.app.models.Rating;
import com.teldarel.mbta.app.models.Trip;
import com.teldarel.mbta.app.utils.DateUtils;

import java.util.Date;

import timber.log.Timber;

public class MyRideStatisticsFragmentPresenter {

    private DatabaseReference lineStatisticsReference;
    private DatabaseReference ratingReference;
    private ValueEventListener lineStatisticsListener;
    private ValueEventListener ratingListener;
    /**
     * Captured once in the constructor, so a presenter that lives past midnight still reads and
     * writes under the day it was created.
     */
    private String date;

    private static final String CUSTOMER_SATISFACTION_KEY = "customerSatisfaction";
    private Screen view;

    public MyRideStatisticsFragmentPresenter(final Screen view) {
        this.view = view;
        lineStatisticsListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // getValue returns null when the node is absent, so a route with no stored
                // statistics leaves the screen unchanged.
                LineStatistics lineStatistics = dataSnapshot.getValue(LineStatistics.class);
                if (lineStatistics != null) {
                    view.setLineStatistics(lineStatistics);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Timber.e(databaseError.toException(), "Failed to read line statistics data");

            }
        };

        ratingListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Rating rating = dataSnapshot.getValue(Rating.class);
                // If nothing is stored for this device, trip and day, the user may still rate. An
                // existing rating is shown and input is locked.
                if (rating == null){
                    view.enableRatingUI();
                } else {
                    view.showRating(rating.rating);
                    view.disableRatingUI();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Timber.e(databaseError.toException(), "Failed to read user rating data");

            }
        };

        // The format decides the path segment, so changing it sends ratings to different nodes
        // than before.
        date = DateUtils.RATING_DATE_FORMAT.format(new Date());
    }

    public void onResume(Trip trip, String androidId) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference databaseReference = database.getReference().child("commuterAppData");
        // Path is commuterAppData/lineStatistics/results/<routeId>.
        lineStatisticsReference = databaseReference.child("lineStatistics").child("results").child(trip.getLine().getRouteId());
        // Path is commuterAppData/customerSatisfaction/<date>/<tripId>/<androidId>, which gives
        // one rating slot per device per trip per day.
        ratingReference = databaseReference.child(CUSTOMER_SATISFACTION_KEY).child(date).child(trip.getTripId()).child(androidId);
        fetchAllInformation();
    }

    private void fetchAllInformation() {
        this.setLineStatistics();
        this.setUserSatisfaction();
    }


    /**
     * Fires at once and again on every change, until onPause removes it.
     */
    private void setLineStatistics() {
        lineStatisticsReference.addValueEventListener(lineStatisticsListener);
    }

    /**
     * A one-shot read, so later writes from submitRating do not trigger it again. The UI lock
     * after submitting comes from the completion callback instead.
     */
    private void setUserSatisfaction() {
        ratingReference.addListenerForSingleValueEvent(ratingListener);
    }

    public void submitRating(int rating, String message) {
        // setValue replaces the whole node, so a second submission overwrites the first instead of
        // adding another.
        ratingReference.setValue(new Rating(rating, message))
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // A failed write leaves the rating open, so it can be sent again.
                        if (task.isSuccessful()) {
                            view.disableRatingUI();
                        }
                    }
                });
    }

    /**
     * The null checks cover a pause that comes before any resume. Removing the rating listener
     * cancels a one-shot read that has not arrived yet.
     */
    public void onPause() {
        if (lineStatisticsReference != null) {
            lineStatisticsReference.removeEventListener(lineStatisticsListener);
        }
        if (ratingReference != null) {
            ratingReference.removeEventListener(ratingListener);
        }

    }

    /**
     * Implemented by the view. Firebase delivers these callbacks on the Android main thread.
     */
    public interface Screen {

        void setLineStatistics(LineStatistics lineStatistics);

        void showRating(int rating);

        void enableRatingUI();

        void disableRatingUI();

    }
}
