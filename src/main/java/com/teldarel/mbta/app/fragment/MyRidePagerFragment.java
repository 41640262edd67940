/*
 * Hosts the My Ride screen: a tabbed pager of ride pages, a rotating banner and a live-data icon,
 * all driven by one main-thread Handler. While the fragment is resumed, a loop runs every 60 s
 * that resolves the trip to show and then refreshes each page's real-time UI. The trip is taken
 * from TripsCoordinator's selected trip or from a trip returned by the schedule screen, and it is
 * cached in focusedTrip until onStop or a trip-created event clears it. A second loop cycles
 * banner images fetched from the banner service every 10 s.
 */
package com.teldarel.mbta.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.teldarel.mbta.app.Events.TripCreatedEvent;
import com.teldarel.mbta.app.R;
import com.teldarel.mbta.app.activities.BaseMBTAActivity;
import com.teldarel.mbta.app.activities.MyRideScheduleActivity;
import com.teldarel.mbta.app.adapters.RidePageAdapter;
import com.teldarel.mbta.app.application.MBTAApplication;
import com.teldarel.mbta.app.application.TripsCoordinator;
import com.teldarel.mbta.app.callbacks.LiveDataCallback;
import com.teldarel.mbta.app.callbacks.PageChangeCallback;
import com.teldarel.mbta.app.db.MbtaDataCallback;
import com.teldarel.mbta.app.models.Alert;
import com.teldarel.mbta.app.models.BannerImage;
import com.teldarel.mbta.app.models.BannerImageResponseBody;
import com.teldarel.mbta.app.models.MbtaDataHost;
import com.teldarel.mbta.app.models.ServiceException;
import com.teldarel.mbta.app.models.Trip;
import com.teldarel.mbta.app.models.TripSequence;
import com.teldarel.mbta.app.net.MbtaServiceManager;
import com.teldarel.mbta.app.utils.DateUtils;
import com.teldarel.mbta.app.utils.WebUtils;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * The lint check is silenced because the fragment is built through a constructor that takes
 * arguments.
 */
@SuppressLint("ValidFragment")
public class MyRidePagerFragment extends MBTABaseFragment implements MbtaDataHost<Trip>, AlertListFragment.AlertCountCallback, LiveDataCallback {

    public static final String TAG = MyRidePagerFragment.class.getSimpleName();
    /**
     * Delay in milliseconds between runs of the real-time update loop.
     */
    public static final int UPDATE_INTERVAL_DURATION = 60_000;
    /**
     * Delay in milliseconds between banner changes.
     */
    public static final int UPDATE_BANNER_INTERVAL = 10_000;

    @BindView(R.id.view_pager)
    ViewPager viewPager;

    @BindView(R.id.tabs)
    TabLayout tabLayout;

    @BindView(R.id.alert_count)
    TextView alertCountBadge;

    @BindView(R.id.banner_image_view)
    ImageView bannerImageView;

    @BindView(R.id.live_data_icon)
    ImageView liveDataIcon;

    private RidePageAdapter ridePageAdapter;
    private PageChangeCallback pageChangeCallback;

    private Handler handler;
    private Runnable realTimeUpdateRunnable;
    private Runnable bannerSwipeRunnable;
    /**
     * Last non-empty banner list from the service; fetches that return an empty list leave it
     * unchanged.
     */
    private List<BannerImage> bannerImageList = new ArrayList<>();

    public static final String EXTRA_MY_RIDE_SCHEDULE = "extraMyRideSchedule";
    private static final int REQUEST_CODE = 1;
    /**
     * Trip the coordinator reported as selected; showInvalidTripDialog, the schedule button and
     * the holiday lookup all read it.
     */
    private Trip selectedTrip;
    /**
     * Trip currently shown. When it is null, the next getTrip re-reads the coordinator's
     * selection.
     */
    private Trip focusedTrip;
    /**
     * Holiday service exceptions keyed by holiday name, rebuilt by setupHolidays each time
     * selectedTrip is set.
     */
    private final Map<String, ServiceException> holidays = new HashMap<>();
    /**
     * Index into bannerImageList of the image on screen, which onBannerClicked also uses.
     */
    private int bannerIndex = 0;

    public MyRidePagerFragment(PageChangeCallback pageChangeCallback) {
        super();
        this.pageChangeCallback = pageChangeCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ridePageAdapter = new RidePageAdapter(getChildFragmentManager(), getContext(), this, this);
        // Created on the thread that runs onCreate, so every runnable posted here runs on the main
        // thread.
        handler = new Handler();
        realTimeUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                // Each run first resolves the trip and then re-posts itself, so the loop continues
                // until onPause or onTripCreated removes it.
                getTrip();
                handler.postDelayed(realTimeUpdateRunnable, UPDATE_INTERVAL_DURATION);
            }
        };
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a network connection the default banner shows at once, because no banner fetch
        // can fill it.
        if (!((BaseMBTAActivity)getActivity()).isNetworkConnected()) {
            showDefaultBanner();
        }
        bannerSwipeRunnable = new Runnable() {
            @Override
            public void run() {
                if (bannerImageList.isEmpty()) {
                    showDefaultBanner();
                } else {
                    // Advances cyclically. With 3 images, an index of 0 becomes 1, then 2, then
                    // wraps to 0. With 1 image it stays at 0. Starting from 0, the first image
                    // shown is therefore index 1.
                    if (bannerIndex >= bannerImageList.size() - 1) {
                        bannerIndex = 0;
                    } else {
                        bannerIndex++;
                    }
                    showBanner(bannerImageList.get(bannerIndex));
                }
                handler.postDelayed(bannerSwipeRunnable, UPDATE_BANNER_INTERVAL);
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the schedule screen's result. A serialized trip becomes the new focus with a
        // fresh TripSequence. An OK result without one is treated like a new trip, so the
        // selection is re-read.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                String serializedTrip = data.getStringExtra(EXTRA_MY_RIDE_SCHEDULE);
                if (serializedTrip != null) {
                    focusedTrip = Trip.deserializeTrip(serializedTrip);
                    TripSequence tripSequence = new TripSequence(focusedTrip);
                    focusedTrip.setTripSequence(tripSequence);
                } else {
                    onTripCreated(new TripCreatedEvent());
                }
            }
        }
    }

    @OnClick(R.id.schedule_button)
    public void onScheduleButtonClicked() {
        // Does nothing until both trips are known. A day type that has no matching holiday name
        // passes a null exception to the schedule screen.
        if (focusedTrip != null && selectedTrip != null) {
            String day = selectedTrip.getDayTypeText();
            ServiceException holidayException = holidays.get(day);
            startActivityForResult(MyRideScheduleActivity.newIntent(getContext(), focusedTrip, selectedTrip, holidayException), REQUEST_CODE);
        }
    }

    @OnClick(R.id.banner_image_view)
    public void onBannerClicked() {
        if (!bannerImageList.isEmpty()) {
            Uri linkUri = Uri.parse(bannerImageList.get(bannerIndex).getLink());
            // Only links whose scheme is in WebUtils.URL_SCHEMES are opened; other links are
            // ignored.
            if (WebUtils.URL_SCHEMES.contains(linkUri.getScheme())) {
                Intent browseIntent = new Intent(Intent.ACTION_VIEW, linkUri);
                getContext().startActivity(browseIntent);
            }
        }
    }

    private void showBanner(BannerImage bannerImage) {
        Picasso.with(getContext()).load(bannerImage.getImageUrl()).into(bannerImageView);
    }

    private void showDefaultBanner() {
        Picasso.with(getContext()).load(R.drawable.default_banner).into(bannerImageView);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reattaches the adapter and tabs on every start. Bus registration here pairs with the
        // unregister call in onStop, so trip-created events arrive only while the fragment is
        // started.
        viewPager.setAdapter(ridePageAdapter);
        tabLayout.setupWithViewPager(viewPager);
        MBTAApplication.getBus().register(this);
    }

    private void fetchBannerImageData() {
        // The request runs on the IO scheduler and its result is delivered on the main thread,
        // where the list and the Handler are touched. On failure the error is only logged and the
        // current banner stays.
        MbtaServiceManager.getBannerImageServiceInstance().getBannerImages()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BannerImageResponseBody<List<BannerImage>>>() {
                    @Override
                    public void call(BannerImageResponseBody<List<BannerImage>> bannerImageResponse) {
                        List<BannerImage> bannerImageResponseBody = bannerImageResponse.getBody();
                        if (!bannerImageResponseBody.isEmpty()) {
                            bannerImageList.clear();
                            bannerImageList.addAll(bannerImageResponseBody);
                        }
                        // The rotation runs only while the page is shown (onPause removes it).
                        if (isResumed()) {
                            // An earlier fetch may have started the rotation already; it runs once.
                            handler.removeCallbacks(bannerSwipeRunnable);
                            handler.post(bannerSwipeRunnable);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Timber.e(throwable, "Failed to fetch banner images");
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts on the first tab, loads the banners again and begins the update loop
        // right away instead of after the first 60 s delay.
        viewPager.setCurrentItem(0);
        fetchBannerImageData();
        handler.post(realTimeUpdateRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops both loops so nothing runs while the fragment is not in the foreground.
        handler.removeCallbacks(realTimeUpdateRunnable);
        handler.removeCallbacks(bannerSwipeRunnable);
    }

    @Override
    public void onStop() {
        super.onStop();
        MBTAApplication.getBus().unregister(this);
        // Clearing the focus makes the next resume take the coordinator's current selection.
        focusedTrip = null;
    }

    private void getTrip() {
        // With no focused trip, the coordinator's selection is used. If nothing is selected, the
        // app switches to the My Trips page. A selected trip is cloned before use, so setTrip and
        // its sequence do not change the coordinator's object.
        if (focusedTrip == null) {
            Trip selectedTrip = TripsCoordinator.getInstance().getSelectedTrip();
            if (selectedTrip == null) {
                pageChangeCallback.changeToPage(MyTripsFragment.TAG, new MyTripsFragment(pageChangeCallback));
            } else {
                this.selectedTrip = selectedTrip;
                setupHolidays(); //if we're setting the selected trip, we need to set up the holidays too
                setTrip(selectedTrip.clone());
            }
        } else {
            setTrip(focusedTrip);
        }
    }

    private void setTrip(Trip trip) {
        // A null trip, or a selected trip flagged for deletion, sends the user back to My Trips.
        if (trip == null || selectedTrip.isToBeDeleted()) {
            pageChangeCallback.changeToPage(MyTripsFragment.TAG, new MyTripsFragment(pageChangeCallback));
        } else {
            // Works on whichever of the trip and its return trip TripsCoordinator picks, and gives
            // it a TripSequence built from a clone if it lacks one.
            Trip tripOrReturnTrip = TripsCoordinator.getTripOrReturnTrip(trip);
            TripSequence tripSequence = tripOrReturnTrip.getTripSequence();
            if (tripSequence == null) {
                tripSequence = new TripSequence(tripOrReturnTrip.clone());
                tripOrReturnTrip.setTripSequence(tripSequence);
            }
            // Once the sequence reports the trip to focus, it is stored and real-time data is
            // loaded for it.
            tripSequence.getFocusedTrip(tripOrReturnTrip, new MbtaDataCallback<Trip>() {
                @Override
                public void dataRetrieved(Trip data) {
                    focusedTrip = data;
                    updateRealTimeData();
                }
            });

            // Called right after the focused trip is requested, without waiting for the callback.
            showInvalidTripDialog();
        }
    }

    private void showInvalidTripDialog() {
        ServiceException exception = selectedTrip.getActiveServiceException();
        // Marks the exception acknowledged after showing it, so each exception raises the dialog
        // once. Replace opens the substitute-trip flow and Ignore just closes the dialog.
        if (exception != null && !exception.isAcknowledged()) {
            Alert alert = exception.getServiceExceptionAlert(getActivity());
            AlertDialog invalidTripDialog = new AlertDialog.Builder(getActivity()).setTitle(alert.getTitleText()).
                    setMessage(alert.getHeaderText()).
                    setPositiveButton(R.string.replace_action, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            createSubstituteTrip();
                        }
                    }).
                    setNegativeButton(R.string.ignore_action, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            /* do nothing */
                        }
                    }).
                    create();
            invalidTripDialog.show();
            selectedTrip.setActiveServiceExceptionAcknowledged(true);
        }
    }

    private void updateRealTimeData() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Reads the field once into a local, so a main-thread change to focusedTrip
                // between the null check and the update has no effect on this run.
                Trip trip = focusedTrip;
                if (trip != null) {
                    trip.updateRealTimeData();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // My Ride may have been left (another page replaced it) while loading.
                if (isAdded()) {
                    refreshRealTimeTripUi();
                }
            }
        }.execute();
    }

    private void refreshRealTimeTripUi() {
        // Pages that have not been created yet come back null and are skipped. Every page is cast
        // to MyRideFragment.
        int pageCount = ridePageAdapter.getCount();
        for (int i = 0; i < pageCount; i++) {
            MyRideFragment fragment = (MyRideFragment) ridePageAdapter.getFragmentPage(getChildFragmentManager(), i);
            if (fragment!= null) {
                fragment.refreshRealTimeTripUi();
            }
        }
    }

    private void createSubstituteTrip() {
        List<Trip> trips = selectedTrip.getSubstituteTripSelection();
        // Without a substitute list nothing happens. Otherwise the page container is replaced with
        // the add-trip flow, and the transaction goes on the back stack so Back returns here.
        if (trips != null) {
            getFragmentManager().beginTransaction().
                    replace(R.id.page_container, AddTripFragment.newInstance(selectedTrip, trips, null, null, selectedTrip.getActiveServiceException(), false, false)).
                    addToBackStack("back stack root").commit();
        }
    }

    private void setupHolidays() {
        // Asks for holidays between the selected trip's two stops within
        // DateUtils.HOLIDAY_CONSIDERATION_RANGE_DAYS. Two exceptions with the same holiday name
        // keep only the later one.
        List<ServiceException> holidayExceptions = TripsCoordinator.getRelevantHolidays(selectedTrip.getDepartsFrom().getStopId(), selectedTrip.getArrivesAt().getStopId(),
                DateUtils.HOLIDAY_CONSIDERATION_RANGE_DAYS);
        holidays.clear();
        for (ServiceException holidayException: holidayExceptions) {
            String holidayName = holidayException.getHolidayName();
            holidays.put(holidayName, holidayException);
        }
    }

    @Subscribe
    public void onTripCreated(TripCreatedEvent e) {
        // Drops the current focus and restarts the update loop immediately. Removing the callback
        // first keeps two copies of the runnable from being queued.
        focusedTrip = null;
        handler.removeCallbacks(realTimeUpdateRunnable);
        handler.post(realTimeUpdateRunnable);
    }

    public Trip getData() {
        return focusedTrip;
    }

    @Override
    public void setData(Trip data) {
        // Goes through the same path as the update loop, including the deletion check and the
        // exception dialog.
        setTrip(data);
    }

    @Override
    public int getRootLayoutResId() {
        return R.layout.fragment_my_ride;
    }

    @Override
    public void showAlertCount(int count) {
        alertCountBadge.setVisibility(View.VISIBLE);
        alertCountBadge.setText(String.valueOf(count));
    }

    @Override
    public void hideAlertCount() {
        alertCountBadge.setVisibility(View.GONE);
    }

    @Override
    public void showLiveDataIcon() {
        // The activated state switches the icon between its live-data look and its no-data look.
        liveDataIcon.setActivated(true);
    }

    @Override
    public void showNoDataIcon() {
        liveDataIcon.setActivated(false);
    }
}
