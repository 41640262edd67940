/*
 * Shows the trips available between two stops on one day type, lets the user pick one, and saves
 * it as a new trip or as a change to a saved one, optionally with a return leg. newInstance packs
 * the trips and flags into string and boolean arguments, and onCreate unpacks them. onCreateView
 * binds the views, attaches the list adapter, starts one Firebase read per trip for train
 * statistics, and then sets up the header, fares and buttons. The adapter reports row taps through
 * tripSelected, which refreshes the buttons. The return-trip button pushes a second instance of
 * this fragment in return mode, where oneWayTrip holds the chosen forward leg. createTrip combines
 * the legs through getTripPair and hands them to TripCreator, which saves off the main thread.
 */
package com.teldarel.mbta.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.teldarel.mbta.app.Events.TripCreatedEvent;
import com.teldarel.mbta.app.R;
import com.teldarel.mbta.app.adapters.AddTripsAdapter;
import com.teldarel.mbta.app.application.MBTAApplication;
import com.teldarel.mbta.app.application.TripsCoordinator;
import com.teldarel.mbta.app.models.AvailableTripsObserver;
import com.teldarel.mbta.app.models.ServiceException;
import com.teldarel.mbta.app.models.ServiceExceptionInterval;
import com.teldarel.mbta.app.models.Stop;
import com.teldarel.mbta.app.models.TrainStatistics;
import com.teldarel.mbta.app.models.Trip;
import com.teldarel.mbta.app.models.TripFares;
import com.teldarel.mbta.app.net.PushNotificationManager;
import com.teldarel.mbta.app.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Works in two modes. In forward mode oneWayTrip is null and the selection is the forward leg. In
 * return mode oneWayTrip is set and the selection is the return leg. The adapter uses
 * getSelectedTrip to draw the chosen row and calls tripSelected on a tap.
 */
public class AddTripFragment extends Fragment implements TripSelectedListener {
    public static final String TAG = "com.teldarel.mbta.AddTripFragment";
    public static final String ARG_EXAMPLE_TRIP = "example_trip";
    public static final String ARG_ONE_WAY_TRIP = "one_way_trip";
    public static final String ARG_SAVED_TRIP = "saved_trip";
    public static final String ARG_SERVICE_EXCEPTION = "service_exception";
    public static final String ARG_SHOW_AS_FORWARD_TRIP = "showAsForwardTrip";
    public static final String ARG_SHOW_VIEW_TRIP_BUTTON = "showViewTripButton";
    public static final String ARG_TRIPS = "trips";

    /**
     * Each trip is turned into a string so the Bundle can carry it, and onCreate reads it back
     * under the same key. oneWayTrip and savedTrip may be null; passing a non-null oneWayTrip is
     * what puts the new instance into return mode.
     */
    public static AddTripFragment newInstance(Trip exampleTrip, List<Trip> trips,
                                              @Nullable Trip oneWayTrip, @Nullable Trip savedTrip,
                                              @NonNull ServiceException exception,
                                              boolean showAsForwardTrip, boolean showViewTripButton) {
        AddTripFragment fragment = new AddTripFragment();
        Bundle args = new Bundle();
        args.putString(ARG_EXAMPLE_TRIP, Trip.serializeTrip(exampleTrip));
        args.putStringArray(ARG_TRIPS, JsonUtils.toSerializable(trips));
        args.putString(ARG_ONE_WAY_TRIP, Trip.serializeTrip(oneWayTrip));
        args.putString(ARG_SAVED_TRIP, Trip.serializeTrip(savedTrip));
        args.putString(ARG_SERVICE_EXCEPTION, JsonUtils.toSerializable(exception));
        args.putBoolean(ARG_SHOW_AS_FORWARD_TRIP, showAsForwardTrip);
        args.putBoolean(ARG_SHOW_VIEW_TRIP_BUTTON, showViewTripButton);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * ButterKnife binds these views in onCreateView, so they are unset before it runs.
     */
    @BindView(R.id.trips_list_view) ListView tripsListView;
    @BindView(R.id.stops_header) TextView tripStopsHeader;
    @BindView(R.id.day_header) TextView dayTypeHeader;
    @BindView(R.id.monthly_fare) TextView monthlyFareText;
    @BindView(R.id.ride_fare) TextView rideFareText;
    @BindView(R.id.return_trip_button) Button setReturnTripButton;
    @BindView(R.id.modify_trip_button) Button modifyTripButton;
    @BindView(R.id.view_trip_button) Button viewTripButton;
    @BindView(R.id.view_schedule_button) Button viewScheduleButton;
    @BindView(R.id.button_margin) View buttonMargin;
    @BindView(R.id.button2_margin) View button2Margin;
    @BindView(R.id.reverse_trip_icon) ImageView reverseTripIcon;
    /**
     * The row currently chosen. Null means nothing is chosen, which disables the modify, view and
     * return-trip buttons.
     */
    private Trip selectedTrip;
    /**
     * The existing trip being changed. When set, the button reads as a change, the reverse icon is
     * hidden, and the save deletes this trip before adding the new one.
     */
    private Trip savedTrip;
    /**
     * The forward leg chosen on the previous screen. A non-null value means this screen picks its
     * return leg.
     */
    private Trip oneWayTrip;
    /**
     * Supplies the header stops, the day, the fares and the query for reverseTrip, which swaps its
     * stops in place.
     */
    private Trip exampleTrip;
    private ServiceException exception;
    /**
     * Taken from the container in onCreateView and used to replace or add the follow-on fragments.
     */
    private int containerId;
    private AddTripsAdapter tripsAdapter;
    /**
     * reverseTrip refills this list object in place rather than assigning a new one, so the object
     * given to the adapter in onCreate stays the same.
     */
    private List<Trip> availableTrips;
    private Animation rotateIconAnimation;
    private boolean showAsForwardTrip;
    private boolean showViewTripButton;
    /**
     * Non-null and still subscribed while a reverse query runs. reverseTrip uses this as a busy
     * flag to ignore further taps.
     */
    private Subscription reverseTripSub;
    private Subscription returnTripSub;
    /**
     * The most recent saver. createTrip releases it before starting another, so an earlier save's
     * pending steps cannot also run.
     */
    private TripCreator tripCreator;
    /**
     * Holds one listener per trip in availableTrips. It must be emptied through
     * clearTrainStatistics before a refill, or the old reads would stay registered.
     */
    private final List<TrainValueEventListener> valueEventListeners = new ArrayList<>();
    private DatabaseReference databaseReference;
    /**
     * The common parent for every per-trip listener. Any statistics reading redraws the whole
     * list, and read errors are only logged.
     */
    private final ValueEventListener screenValueEventsListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            tripsAdapter.notifyDataSetChanged();

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Timber.e(databaseError.toException(),"reading data error!");

        }
    };

    /**
     * Runs once for each fragment instance, so the unpacked arguments and the adapter outlive a
     * view that is rebuilt after a back-stack return. It expects the arguments written by
     * newInstance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            exampleTrip = Trip.deserializeTrip(getArguments().getString(ARG_EXAMPLE_TRIP));
            availableTrips = JsonUtils.fromSerializable(getArguments().getStringArray(ARG_TRIPS), Trip.class);
            oneWayTrip = Trip.deserializeTrip(getArguments().getString(ARG_ONE_WAY_TRIP));
            savedTrip = Trip.deserializeTrip(getArguments().getString(ARG_SAVED_TRIP));
            exception = JsonUtils.fromSerializable(getArguments().getString(ARG_SERVICE_EXCEPTION), ServiceException.class);
            showAsForwardTrip = getArguments().getBoolean(ARG_SHOW_AS_FORWARD_TRIP);
            showViewTripButton = getArguments().getBoolean(ARG_SHOW_VIEW_TRIP_BUTTON);
        }
        tripsAdapter = new AddTripsAdapter(getActivity(), availableTrips, this);
        rotateIconAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.flip_drawable_anim);
        // Each train's statistics are read from a child of this node that is keyed by train id
        // (see TrainValueEventListener).
        databaseReference = FirebaseDatabase.getInstance().getReference().child("nodejs_api_ridership_data_3015").child("results");
    }
    /**
     * Registers a single-value read for every available trip. Calling this twice without
     * clearTrainStatistics in between would register each trip a second time.
     */
    private void fetchTrainStatistics() {
        for (Trip trip : availableTrips) {
            TrainValueEventListener eventListener = new TrainValueEventListener(databaseReference,
                                                                                screenValueEventsListener,
                                                                                trip);
            eventListener.register();
            valueEventListeners.add(eventListener);
        }
    }
    /**
     * Removes the registered reads so that late results do not write into trips after the view is
     * gone or the list is replaced.
     */
    private void clearTrainStatistics() {
        for (TrainValueEventListener eventListener : valueEventListeners) {
            eventListener.deregister();
        }
        valueEventListeners.clear();
    }

    /**
     * The adapter is attached before the reads start, so an early notifyDataSetChanged has a list
     * to redraw. configureViews comes after binding because it sets the bound views.
     * container.getId() requires a non-null container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_trips, container, false);
        containerId = container.getId();
        ButterKnife.bind(this, rootView);
        tripsListView.setAdapter(tripsAdapter);
        fetchTrainStatistics();
        configureViews();
        return rootView;
    }

    /**
     * Ends the queries whose callbacks would touch the views or the fragment manager. onCreateView
     * registers the reads again if the view is rebuilt. A save running in tripCreator is left to
     * finish, and it holds only the application context.
     */
    @Override
    public void onDestroyView() {
        if (returnTripSub != null && !returnTripSub.isUnsubscribed()) {
            returnTripSub.unsubscribe();
        }
        if (reverseTripSub != null && !reverseTripSub.isUnsubscribed()) {
            reverseTripSub.unsubscribe();
        }
        clearTrainStatistics();
        super.onDestroyView();
    }

    /**
     * Called from onCreateView and again after reverseTrip swaps the stops. It clears the
     * selection each time so that it is rebuilt against the current list.
     */
    private void configureViews() {
        selectedTrip = null;
        tripStopsHeader.setText(getResources().getString(R.string.stop_to_stop,
                                                         exampleTrip.getDepartsFrom().getStopName(),
                                                         exampleTrip.getArrivesAt().getStopName()));

        // The reverse icon is offered only when no saved trip is being changed. INVISIBLE keeps
        // its layout space.
        reverseTripIcon.setVisibility(savedTrip != null ? View.INVISIBLE : View.VISIBLE);
        dayTypeHeader.setText(getDayTypeText());
        showFares();

        // Order matters. A preselected one-way or edited trip is applied first. Then, in forward
        // mode or when editing a saved trip from an example that is a trip (not only its stops, as
        // the schedule search gives), the selection is overwritten with exampleTrip and the
        // buttons are refreshed again.
        if (!setPreselectedTrip()) { setSelectionViews(); }

        if (showAsForwardTrip || (savedTrip != null && exampleTrip.getTripId() != null)) {
            selectedTrip = exampleTrip;
            setSelectionViews();
        }
        // The label is applied last because setSelectionViews changes only the buttons' enabled
        // state and visibility, not their text.
        modifyTripButton.setText(savedTrip != null ? R.string.change_trip_button : R.string.add_trip_button);
    }
    /**
     * For example, with no saved trip and a row chosen, hasTripChanged is true, so modify and view
     * are enabled. In return mode the return-trip button and its margin are GONE because a return
     * leg is already being chosen.
     */
    private void setSelectionViews() {
        boolean tripHasChanged = hasTripChanged();
        modifyTripButton.setEnabled(tripHasChanged);
        viewTripButton.setEnabled(tripHasChanged);
        setReturnTripButton.setEnabled(selectedTrip != null);

        int returnTripLayoutVisibility = inReturnTripMode() ? View.GONE : View.VISIBLE;
        setReturnTripButton.setVisibility(returnTripLayoutVisibility);
        buttonMargin.setVisibility(returnTripLayoutVisibility);

        int viewTripLayoutVisibility = showViewTripButton ? View.VISIBLE : View.GONE;
        viewTripButton.setVisibility(viewTripLayoutVisibility);
        button2Margin.setVisibility(viewTripLayoutVisibility);

        viewScheduleButton.setEnabled(!availableTrips.isEmpty());
    }
    /**
     * True when a row is chosen and either there is nothing saved or the current pair differs from
     * the saved one. For example, if the user picks the same forward leg as a saved trip whose
     * return leg is kept, the method returns false and both save buttons stay disabled.
     */
    private boolean hasTripChanged() {
        return selectedTrip != null && (savedTrip == null || !isCurrentTripSameAsSavedTrip());
    }
    /**
     * Reached only through hasTripChanged, so savedTrip and selectedTrip are both non-null here.
     * The return legs match when both are absent or when both exist and are precisely equal. If
     * only one of them exists, the trips differ.
     */
    private boolean isCurrentTripSameAsSavedTrip() {
        Pair<Trip, Trip> tripPair = getTripPair();
        Trip currentForwardTrip = tripPair.first;
        Trip currentReturnTrip = tripPair.second;
        Trip savedForwardTrip = savedTrip;
        Trip savedReturnTrip = savedTrip.getReturnTrip();
        return currentForwardTrip.preciseEquals(savedForwardTrip, false, false, false) &&
                       ((currentReturnTrip == null && savedReturnTrip == null) ||
                                (currentReturnTrip != null && savedReturnTrip != null &&
                                         currentReturnTrip.preciseEquals(savedReturnTrip, false,
                                                                         false, false)));
    }
    /**
     * The one-way trip is tried first, and the coordinator's trip under edit is tried only if that
     * fails. A true result means tripSelected has already refreshed the buttons, so configureViews
     * skips its own refresh.
     */
    private boolean setPreselectedTrip() {
        return setPreselectedTrip(oneWayTrip) ||
                       setPreselectedTrip(TripsCoordinator.getInstance().getUndergoingEditTrip());
    }
    /**
     * Picks the list's own copy of an equivalent trip. If none is listed and the trip is not
     * itself a return leg, it tries the trip's return leg. For example, when trip A with return
     * leg B is being edited on a screen that lists only B, A is not found, so the method recurses
     * on B, selects it and returns true.
     */
    private boolean setPreselectedTrip(Trip trip) {
        if (trip == null) { return false; }

        Trip equivalentTrip = getEquivalentAvailableTrip(trip, availableTrips);
        if (equivalentTrip != null) {
            tripSelected(equivalentTrip);
        } else if (trip.isSubordinate() || !setPreselectedTrip(trip.getReturnTrip())) {
            return false;
        }
        return true;
    }

    /**
     * A temporary service exception shows its holiday name. In every other case, including when
     * there is no exception, the example trip's day name is shown.
     */
    private String getDayTypeText() {
        return (exception == null || exception.getExceptionInterval() != ServiceExceptionInterval.TEMPORARY) ?
                       exampleTrip.getDay().getUiName(getActivity(), 2) : exception.getHolidayName();
    }
    /**
     * Both fares start as not-applicable and each is replaced only when the coordinator has a
     * value for this stop pair. An integer fare is divided by 100, so 1075 is shown through the
     * format string as 10.75.
     */
    private void showFares() {
        rideFareText.setText(R.string.ride_fare_not_applicable);
        monthlyFareText.setText(R.string.monthly_fare_not_applicable);

        TripFares tripFares = TripsCoordinator.getTripFares(
                exampleTrip.getDepartsFrom().getStopId(), exampleTrip.getArrivesAt().getStopId());
        if (tripFares != null) {
            Integer fare = tripFares.getRideFare();
            if (fare != null) {
                rideFareText.setText(getString(R.string.ride_fare, fare / 100.0f));
            }
            fare = tripFares.getMonthlyFare();
            if (fare != null) {
                monthlyFareText.setText(getString(R.string.monthly_fare, fare / 100.0f));
            }
        }
    }

    @OnClick(R.id.modify_trip_button)
    public void addTrip() { createTrip(); }
    /**
     * The button is enabled only when hasTripChanged is true, so selectedTrip is non-null here. A
     * temporary exception is attached before the trip is serialized so that the receiving screen
     * gets it, and the hosting activity is then closed with the trip as its result.
     */
    @OnClick(R.id.view_trip_button)
    public void onViewTripButtonClicked() {
        if (exception != null && exception.getExceptionInterval() == ServiceExceptionInterval.TEMPORARY) {
            selectedTrip.setTransienceException(exception);
        }
        Intent intent = new Intent();
        intent.putExtra(MyRidePagerFragment.EXTRA_MY_RIDE_SCHEDULE, Trip.serializeTrip(selectedTrip));
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
    /**
     * Cancels any earlier query so that only the latest tap navigates. The next screen gets
     * selectedTrip as its one-way leg, which puts it in return mode with the view button hidden.
     */
    @OnClick(R.id.return_trip_button)
    public void findReturnTrip() {
        AvailableTripsObserver obs = new AvailableTripsObserver(selectedTrip, exception);
        if (returnTripSub != null && !returnTripSub.isUnsubscribed()) {
            returnTripSub.unsubscribe();
        }
        returnTripSub = obs.observeAvailableTrips(true)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<List<Trip>>() {
                                    @Override
                                    public void call(List<Trip> trips) {
                                        // The local exampleTrip shadows the field, which is left
                                        // unchanged. If a saved return leg exists, its trip id is
                                        // copied so that the next screen's configureViews selects
                                        // it. Otherwise the next screen gets the chosen trip's
                                        // stops swapped on the same day.
                                        Trip returnTrip = savedTrip != null ?
                                                                  savedTrip.getReturnTrip() : null;
                                        Trip exampleTrip = new Trip();
                                        if (returnTrip != null) {
                                            exampleTrip.setTripId(returnTrip.getTripId());
                                            exampleTrip.setServiceId(returnTrip.getServiceId());
                                            exampleTrip.setArrivesAt(returnTrip.getArrivesAt());
                                            exampleTrip.setDepartsFrom(returnTrip.getDepartsFrom());
                                            exampleTrip.setDay(returnTrip.getDay());
                                        } else {
                                            exampleTrip.setDepartsFrom(selectedTrip.getArrivesAt());
                                            exampleTrip.setArrivesAt(selectedTrip.getDepartsFrom());
                                            exampleTrip.setDay(selectedTrip.getDay());
                                        }
                                        // commitAllowingStateLoss lets the transaction go through
                                        // even if the result arrives after the activity has saved
                                        // its state.
                                        getFragmentManager().beginTransaction()
                                                .replace(containerId,
                                                         AddTripFragment.newInstance(
                                                                 exampleTrip, trips, selectedTrip,
                                                                 savedTrip, exception, false, false))
                                                .addToBackStack(TAG)
                                                .commitAllowingStateLoss();
                                    }
                                });
    }
    /**
     * Uses add rather than replace, so this fragment stays underneath and back returns to it with
     * its state intact.
     */
    @OnClick(R.id.view_schedule_button)
    public void viewFullSchedule() {
        getFragmentManager().beginTransaction()
                .add(containerId, ScheduleViewFragment.newInstance(availableTrips, getDayTypeText()))
                .addToBackStack(null)
                .commit();
    }
    /**
     * Queries with the current exampleTrip. When the result arrives, it swaps that trip's stops so
     * the header matches the new list.
     */
    @OnClick(R.id.reverse_trip_icon)
    public void reverseTrip() {
        if (reverseTripSub != null && !reverseTripSub.isUnsubscribed()) {
            return;
        }
        reverseTripIcon.startAnimation(rotateIconAnimation);
        AvailableTripsObserver observer = new AvailableTripsObserver(exampleTrip, exception);
        reverseTripSub = observer.observeAvailableTrips(true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Trip>>() {
                    @Override
                    public void call(List<Trip> trips) {
                        // The query is done: a Single's subscription stays subscribed after its
                        // value arrives, so it is ended here for the next tap to be taken.
                        reverseTripSub.unsubscribe();
                        // The old reads are removed before the list is replaced and registered
                        // again for the new trips, so no statistics write into trips that are no
                        // longer listed.
                        clearTrainStatistics();
                        availableTrips.clear();
                        availableTrips.addAll(trips);
                        fetchTrainStatistics();
                        tripsAdapter.notifyDataSetChanged();

                        Stop temp = exampleTrip.getArrivesAt();
                        exampleTrip.setArrivesAt(exampleTrip.getDepartsFrom());
                        exampleTrip.setDepartsFrom(temp);
                        configureViews();
                    }
                });
    }

    /**
     * Return mode is defined only by the presence of a forward leg from the previous screen.
     */
    private boolean inReturnTripMode() { return oneWayTrip != null; }
    /**
     * Returns the first list item that is precisely equal to the given trip, so the selection
     * points at the object held in the list. The method is static so that TripCreator can match
     * against its own query results.
     */
    private static Trip getEquivalentAvailableTrip(Trip trip, List<Trip> availableTrips) {
        if (trip == null) { return null; }
        for (Trip otherTrip : availableTrips) {
            if (otherTrip.preciseEquals(trip, false, false, false)) {
                return otherTrip;
            }
        }
        return null;
    }

    /**
     * There are three outcomes. With no return leg, the forward trip is saved alone. With a return
     * leg that departs from a different stop than the forward trip, a round trip is saved. With
     * both legs departing from the same stop, a save happens only through substitution against a
     * trip under edit that has a return leg; if those conditions are not met, nothing is saved.
     */
    private void createTrip() {
        if (tripCreator != null) { tripCreator.release(); }

        final Pair<Trip, Trip> tripPair = getTripPair();
        final Trip suggestedForwardTrip = tripPair.first;
        final Trip suggestedReturnTrip = tripPair.second;

        if (suggestedReturnTrip != null) {
            tripCreator = new TripCreator(getActivity(), suggestedReturnTrip, exception, savedTrip);
            boolean sameDepartureStop = suggestedForwardTrip.getDepartsFrom()
                                                .equals(suggestedReturnTrip.getDepartsFrom());
            if (sameDepartureStop) {
                Trip undergoingEditTrip = TripsCoordinator.getInstance().getUndergoingEditTrip();
                if (undergoingEditTrip != null) {
                    Trip returnTrip = undergoingEditTrip.getReturnTrip();
                    if (returnTrip != null) {
                        // The exception is attached before the selectionEquals checks, so the
                        // comparisons see the trip as it would be saved.
                        if (exception != null && exception.getExceptionInterval() == ServiceExceptionInterval.TEMPORARY) {
                            suggestedReturnTrip.setTransienceException(exception);
                        }
                        // Whichever leg of the edited trip matches the suggested return becomes
                        // the key for finding the other leg among the fresh query results.
                        if (undergoingEditTrip.selectionEquals(suggestedReturnTrip)) {
                            tripCreator.createRoundTripWithReturnSubstitution(returnTrip);
                        } else if (returnTrip.selectionEquals(suggestedReturnTrip)) {
                            tripCreator.createRoundTripWithReturnSubstitution(undergoingEditTrip);
                        }
                    }
                }
            } else {
                tripCreator.createRoundTrip(suggestedForwardTrip);
            }
        } else {
            tripCreator = new TripCreator(getActivity(), suggestedForwardTrip, exception, savedTrip);
            tripCreator.createTrip();
        }
    }

    /**
     * Called by the adapter on a row tap and by setPreselectedTrip. notifyDataSetChanged lets the
     * rows redraw the selection that getSelectedTrip reports.
     */
    @Override
    public void tripSelected(Trip trip) {
        selectedTrip = trip;
        tripsAdapter.notifyDataSetChanged();
        setSelectionViews();
    }
    @Override public Trip getSelectedTrip() { return selectedTrip; }

    /**
     * Sends a screen-view hit each time the fragment starts, including on returns from the back
     * stack.
     */
    @Override
    public void onStart() {
        super.onStart();
        Tracker t = ((MBTAApplication)getActivity().getApplication()).getTracker();
        t.setScreenName("Add Trip Screen");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * In forward mode the pair is the selection plus the saved return leg, so changing only the
     * forward leg keeps the existing return. In return mode the pair is the one-way leg plus the
     * selection. A return leg without a trip id is dropped to null.
     */
    private Pair<Trip,Trip> getTripPair() {
        final Trip forwardTrip;
        Trip returnTrip;
        if (inReturnTripMode()) {
            forwardTrip = oneWayTrip;
            returnTrip = selectedTrip;
        } else {
            forwardTrip = selectedTrip;
            returnTrip = savedTrip != null ? savedTrip.getReturnTrip() : null;
        }
        if (returnTrip != null && returnTrip.getTripId() == null) {
            returnTrip = null;
        }
        return new Pair<>(forwardTrip, returnTrip);
    }

    /**
     * Makes one read for one trip, from the child named by its train id. deregister removes the
     * listener from that same child, so the trip's train id must not change in between.
     */
    private static class TrainValueEventListener implements ValueEventListener{

        @NonNull
        private final DatabaseReference reference;
        @NonNull
        private final ValueEventListener parentEventListener;
        @NonNull
        private final Trip trip;

        TrainValueEventListener(@NonNull DatabaseReference reference,
                                @NonNull ValueEventListener parentEventListener,
                                @NonNull Trip trip) {
            this.reference = reference;
            this.parentEventListener = parentEventListener;
            this.trip = trip;
        }

        void register() {
            // A single-value listener fires once and is then removed by Firebase. deregister
            // covers a read that has not arrived yet.
            reference.child(trip.getTrainId()).addListenerForSingleValueEvent(this);
        }

        void deregister() {
            reference.child(trip.getTrainId()).removeEventListener(this);
        }

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // getValue yields null when the child is absent. A reading whose train number does not
            // match is ignored without a refresh, so the trip keeps whatever values it had before.
            TrainStatistics trainStatistics = dataSnapshot.getValue(TrainStatistics.class);
            if (trainStatistics != null && trip.getTrainId().equals(trainStatistics.getTrainNumber())) {
                trip.setOnTimePerformance(trainStatistics.getPctUnderFive());
                trip.setRider(trainStatistics.getCapacityUtilization());
                parentEventListener.onDataChange(dataSnapshot);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            parentEventListener.onCancelled(databaseError);
        }
    }

    /**
     * Holds the trip to be saved, which is not the fragment's selection field, along with the
     * exception and the trip it replaces. It keeps only the application context, so pending work
     * holds no activity.
     */
    private static class TripCreator {
        private final Trip selectedTrip;
        private final ServiceException exception;
        private final Trip savedTrip;
        private final Context appContext;
        private Subscription createTripSub;
        private Subscription createRoundTripSub;

        TripCreator(Context context, Trip tripForCreation, ServiceException exception, Trip savedTrip) {
            appContext = context.getApplicationContext();
            selectedTrip = tripForCreation;
            this.exception = exception;
            this.savedTrip = savedTrip;
        }

        /**
         * Ends both kinds of pending work so that none of their callbacks save later.
         */
        void release() {
            if (createTripSub != null && !createTripSub.isUnsubscribed()) {
                createTripSub.unsubscribe();
            }
            if (createRoundTripSub != null && !createRoundTripSub.isUnsubscribed()) {
                createRoundTripSub.unsubscribe();
            }
        }

        /**
         * Queries the trips for this creator's trip, which is the suggested return, and looks
         * among them for the counterpart of the given trip. If one is found, that counterpart
         * becomes the forward leg of a round trip. Otherwise the return is saved alone.
         */
        void createRoundTripWithReturnSubstitution(final Trip returnTrip) {
            AvailableTripsObserver obs = new AvailableTripsObserver(selectedTrip, exception);
            createRoundTripSub = obs.observeAvailableTrips(true)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<List<Trip>>() {
                                        @Override
                                        public void call(List<Trip> trips) {
                                            Trip forwardTrip =
                                                    getEquivalentAvailableTrip(returnTrip, trips);
                                            if (forwardTrip != null) {
                                                createRoundTrip(forwardTrip);
                                            } else {
                                                createTrip();
                                            }
                                        }
                                    });
        }
        /**
         * Changes both objects: this creator's trip is marked as a return leg and attached to the
         * forward trip. Only the forward trip is then saved, carrying its return leg with it.
         */
        void createRoundTrip(final Trip forwardTrip) {
            selectedTrip.setSubordinate(true);
            forwardTrip.setReturnTrip(selectedTrip);
            createTrip(forwardTrip);
        }
        void createTrip() { createTrip(selectedTrip); }

        /**
         * The database work runs on an IO thread and the result is handled on the main thread. A
         * true result posts TripCreatedEvent and registers notifications for the new trip. A false
         * result does nothing further, and the saved trip's notifications are already gone by
         * then.
         */
        private void createTrip(final Trip trip) {
            if (exception != null && exception.getExceptionInterval() == ServiceExceptionInterval.TEMPORARY) {
                trip.setTransienceException(exception);
            }

            createTripSub = Single.fromCallable(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    if (savedTrip != null) {
                        // The changed trip's subscriptions go with it, before the new trip's are sent.
                        PushNotificationManager.getInstance(appContext).deleteTripNotification(savedTrip);
                    }
                    return createOrChangeTrip(trip, savedTrip);
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean success) {
                            if (success) {
                                MBTAApplication.getBus().post(new TripCreatedEvent());
                                PushNotificationManager.getInstance(appContext).
                                        pushTripNotification(trip);
                            }
                        }
                    });

        }

        /**
         * The trip being changed is deleted before the new one is added, which ends its edit. If
         * addTrip returns false, the old trip stays deleted.
         */
        static boolean createOrChangeTrip(Trip creationTrip, Trip changingTrip) {
            if (changingTrip != null) {
                TripsCoordinator.getInstance().deleteTrip(changingTrip);
                TripsCoordinator.getInstance().setUndergoingEditTrip((Trip) null);
            }
            return TripsCoordinator.getInstance().addTrip(creationTrip);
        }
    }
}
