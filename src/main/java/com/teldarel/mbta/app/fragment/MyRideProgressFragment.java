/*
 * Shows a ride's stops as a vertical progress list: one inflated row per stop, with its time,
 * accessibility and flag-stop icons, and a circle marking stops passed, the next one, and those
 * still ahead. A refresh first marks the stops on an IO thread, then rebuilds every row on the
 * main thread, so each rebuild sees the flags set just before it. The rebuild uses the inflater
 * saved in onCreateView and the bound container, so it must run only while the view exists.
 */
package com.teldarel.mbta.app.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.teldarel.mbta.app.R;
import com.teldarel.mbta.app.application.MBTAApplication;
import com.teldarel.mbta.app.models.RealTimeTrainData;
import com.teldarel.mbta.app.models.Stop;
import com.teldarel.mbta.app.models.StopFlag;
import com.teldarel.mbta.app.utils.WebUtils;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MyRideProgressFragment extends MyRideFragment {
    public static final String TAG = MyRideProgressFragment.class.getSimpleName();
    /**
     * Cap on the shown stop name before an ellipsis is added; see generateProgressDiagram for how
     * it combines with getStopName.
     */
    private static final int STATION_NAME_MAX_LENGTH = 13;

    @BindView(R.id.fragment_my_ride_progress_container)
    ViewGroup container;

    private LayoutInflater layoutInflater;
    /**
     * Holds the latest refresh's subscription so onDestroyView can cancel it.
     */
    private Subscription refreshSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_my_ride_progress, container, false);
        ButterKnife.bind(this, view);

        //Keep the layout inflater for reuse in generateProgressDiagram()
        layoutInflater = inflater;

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Tracker t = ((MBTAApplication) getActivity().getApplication()).getTracker();
        t.setScreenName("My Ride Progress screen");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void refreshRealTimeTripUi() {
        super.refreshRealTimeTripUi();
        // trip comes from MyRideFragment; with no trip nothing is marked and no diagram is built.
        if (trip != null) {
            refreshSubscription = Observable.fromCallable(new Callable<Void>() {

                @Override
                public Void call() throws Exception {

                    // Runs on the IO scheduler. Flags are only ever set to true here, never
                    // cleared, so a stop marked once stays marked on later refreshes.
                    List<Stop> stops = trip.getAllStops();
                    for (Stop stop : stops) {
                        if (WebUtils.getMbta().getHandicapStopSet().contains(stop.getStopId())) {
                            stop.setIsHandicapAcc(true);
                        }
                        //Set flag stops
                        if (WebUtils.isFlagStop(stop.getStopName(), trip.getTripId())) {
                            stop.setFlagStop(true);
                        }
                    }

                    return null;
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            generateProgressDiagram();
                        }
                    });
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A refresh still running when the view goes has no rows to rebuild.
        if (refreshSubscription != null) {
            refreshSubscription.unsubscribe();
        }
    }

    //this creates the line progress ui off of the trip data
    private void generateProgressDiagram() {

        final List<Stop> stops = trip.getAllStops();

        // Rows are rebuilt from scratch; without emptying the container first, each refresh would
        // append a second copy of every row.
        container.removeAllViews();

        //get the stop names that are depaturing and arriving to/from
        //these will be highlighted in the progress ui
        Stop depart = trip.getDepartsFrom();
        Stop arrival = trip.getArrivesAt();
        int departIndex = stops.indexOf(depart);
        // A stop not found by indexOf gives -1, which matches no row, so nothing is bolded for it.
        int arrivalIndex = stops.indexOf(arrival);

        int numberOfStops = stops.size();

        // -1 means no row has been found past yet, which makes row 0 the next stop.
        int lastStopDepartedIndex = -1;
        for (int i = 0; i < numberOfStops; i++) {

            Stop stop = stops.get(i);

            View view = layoutInflater.inflate(R.layout.schedule_list_item, container, false);

            TextView trainStop = ButterKnife.findById(view, R.id.schedule_train_stop);

            String stopName = getStopName(stop);
            // Names are cut twice. getStopName turns a 30-character name into its first 23
            // characters plus "...", and this then keeps 13 plus "...", 16 in all. A 14-character
            // name goes straight to 13 plus "...".
            if (stopName.length() > STATION_NAME_MAX_LENGTH) {
                stopName = stopName.substring(0, STATION_NAME_MAX_LENGTH) + "...";
            }

            trainStop.setText(stopName);
            TextView trainTime = ButterKnife.findById(view, R.id.schedule_train_time);
            trainTime.setText(WebUtils.formatHoursMinutesTime(getContext(), trip.getRealTimeDepartureTimeMillis(stop, true)));

            //make the departing and arriving stop names bold
            if (i == arrivalIndex || i == departIndex) {
                // ORs BOLD into the current style so an existing italic is kept.
                trainStop.setTypeface(trainStop.getTypeface(), trainStop.getTypeface().getStyle() | Typeface.BOLD);
                trainTime.setTypeface(trainTime.getTypeface(), trainTime.getTypeface().getStyle() | Typeface.BOLD);
            }

            ImageView icon = ButterKnife.findById(view, R.id.schedule_circle);
            View divider = ButterKnife.findById(view, R.id.divider);

            //check if the stop is handicap
            ImageView handicapIcon = ButterKnife.findById(view, R.id.handicap_image_view);
            handicapIcon.setVisibility(stop.getIsHandicapAcc() ? View.VISIBLE : View.GONE);

            //set flag stops
            ImageView flagStopIcon = ButterKnife.findById(view, R.id.flag_stop_image_view);
            flagStopIcon.setVisibility(stop.isFlagStop() ? View.VISIBLE : View.GONE);

            // Each stop is judged alone, so a past stop after a future one still gets a filled
            // circle.
            final boolean pastTime = isStopPast(stop, trip.getRealTimeData(stop));
            if (pastTime) {
                //past stops, add solid white circle icon
                icon.setImageResource(R.drawable.white_circle_filled);
                // With four stops where rows 0 and 1 are past, this ends at 1: row 2 gets the
                // partial circle and row 3 the blank one.
                lastStopDepartedIndex = i;
            } else if (i == lastStopDepartedIndex + 1)
                //next stop after the last departed one, add partially filled circle icon
                icon.setImageResource(R.drawable.white_circle_partial_filled);
            else
                //future stops, add blank white circle icon
                icon.setImageResource(R.drawable.white_circle);

            if (i == numberOfStops - 1) {
                // INVISIBLE rather than GONE keeps the last row's space.
                divider.setVisibility(View.INVISIBLE);
            }

            // The spoken text uses the full stop name, not the truncated one.
            view.setContentDescription(getContentDescription(stop));

            container.addView(view);
        }
        setTopVoiceover(lastStopDepartedIndex);
    }

    @NonNull
    private String getStopName(Stop stop) {
        // Names over 24 characters become their first 23 plus "...", 26 in all; shorter names pass
        // unchanged.
        String stopName = stop.getStopName();
        int stopNameMaxLength = 24;
        if (stopName.length() > stopNameMaxLength) {
            stopName = stop.getStopName().substring(0, 23) + "...";
        }
        return stopName;
    }

    @NonNull
    private String getContentDescription(Stop stop) {
        //set content descriptions for each progress row
        StringBuilder contentDescription = new StringBuilder();
        // Same departure time as the row shows, but formatted through WebUtils.timeFormat.
        contentDescription.append(WebUtils.timeFormat.format(new Date(trip.getRealTimeDepartureTimeMillis(stop, true))));
        contentDescription.append(", ").append(stop.getStopName());
        if (stop.getIsHandicapAcc()) {
            contentDescription.append(", ").append(getString(R.string.content_desc_my_ride_progress_wheelchair)).append(".");
        } else {
            contentDescription.append(".");
        }
        return contentDescription.toString();
    }

    private void setTopVoiceover(int lastStopIndex) {
        StringBuilder text = new StringBuilder()
                .append(getString(R.string.activity_my_ride_train))
                .append(" ")
                .append(trip.getTrainId())
                .append(" ")
                .append(getString(R.string.content_desc_my_ride_progress_to))
                .append(" ")
                .append(trip.getArrivesAt().getStopName());
        // A next stop is announced only when some stop is past and it isn't the last one. With
        // five stops, index 4 or -1 adds nothing, while index 2 adds the name at index 3.
        if (lastStopIndex > -1 && lastStopIndex < trip.getAllStops().size() - 1) {
            text.append(". ").append(getString(R.string.content_desc_my_ride_status_next_stop, trip
                            .getAllStops()
                            .get(lastStopIndex + 1)
                            .getStopName()
            ));
        }
        container.setContentDescription(text.toString());
    }

    private boolean isStopPast(Stop stop, RealTimeTrainData realTimeData) {

        boolean isPast = false;

        if (realTimeData == null) {
            //if we've already passed the time, assume it has stopped at
            if (System.currentTimeMillis() > trip.getRealTimeDepartureTimeMillis(stop, false)) {
                isPast = true;
            }
        } else {
            // With live data only STOPPED_AT counts, so a stop whose time has gone by stays not
            // past under any other status.
            isPast = realTimeData.isTrainInStatus(StopFlag.STOPPED_AT);
        }

        return isPast;
    }
}
