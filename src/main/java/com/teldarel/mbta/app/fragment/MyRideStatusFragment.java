/*
 * Shows the live status page for one ride: a countdown, stations, times, a platform and a
 * notification bell. When the host refreshes, refreshRealTimeTripUi asks the trip whether earlier
 * or later trips exist to dim the chevrons, then setRealTimeTrainData picks a mode: real-time data
 * unreachable, en route, or not yet departed. Each mode fills the text views and starts a
 * one-second CountDownTimer. Its ticks write the shared hours, minutes and seconds fields, which
 * feed both the countdown text and the accessibility descriptions. The not-departed path also
 * fetches a track prediction in the background, and every mode ends by wiring the bell to either
 * toggle push alerts or offer the notification settings.
 */
package com.teldarel.mbta.app.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.teldarel.mbta.app.R;
import com.teldarel.mbta.app.application.Constants;
import com.teldarel.mbta.app.application.MBTAApplication;
import com.teldarel.mbta.app.application.TripsCoordinator;
import com.teldarel.mbta.app.callbacks.LiveDataCallback;
import com.teldarel.mbta.app.db.MbtaDataCallback;
import com.teldarel.mbta.app.models.Predictions;
import com.teldarel.mbta.app.models.RealTimeTrainData;
import com.teldarel.mbta.app.models.Stop;
import com.teldarel.mbta.app.models.Trip;
import com.teldarel.mbta.app.net.MbtaServiceManager;
import com.teldarel.mbta.app.net.PushNotificationManager;
import com.teldarel.mbta.app.settings.SharedPreferencesManager;
import com.teldarel.mbta.app.ui.AutoSizeTextView;
import com.teldarel.mbta.app.ui.ConfirmationFragment;
import com.teldarel.mbta.app.utils.CountDownTimer;
import com.teldarel.mbta.app.utils.WebUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import rx.functions.Action1;

public class MyRideStatusFragment extends MyRideFragment {
    /**
     * 1000 * 60 * 30 = 1,800,000 ms, the window used by isLeavingWithin30Minutes.
     */
    private static final int THIRTY_MINUTES_IN_MILLI_SECONDS = 1000 * 60 * 30;
    /**
     * Lateness at or above this many minutes swaps the not-en-route status line to the alerts
     * text.
     */
    private static final int VERY_LATE_IN_MINUTES = 8;
    private static final float IMAGE_VIEW_DISABLE_ALPHA = 0.5f;
    private static final float IMAGE_VIEW_ENABLE_ALPHA = 1f;
    private static final long COUNTDOWN_TIMER_INTERVAL = 1000;

    @BindView(R.id.status_train_id_text_view)
    TextView trainIdTextView;

    @BindView(R.id.status_destination_text_view)
    TextView destinationTextView;

    @BindView(R.id.status_depart_station_text_view)
    TextView departStationTextView;

    @BindView(R.id.status_depart_time_text_view)
    TextView departTimeTextView;

    @BindView(R.id.status_until_arrival_text_view)
    TextView statusUntilArrivalTextView;

    @BindView(R.id.status_arrival_time_text_view)
    TextView arrivalTimeTextView;

    @BindView(R.id.countdown_text_view)
    AutoSizeTextView countdownTextView;

    @BindView(R.id.chevron_left_image_view)
    ImageView chevronLeftImageView;

    @BindView(R.id.chevron_right_image_view)
    ImageView chevronRightImageView;

    @BindView(R.id.countdown_container)
    ViewGroup countDownContainer;

    @BindView(R.id.next_stop_name)
    TextView nextStopName;

    @BindView(R.id.next_stop_layout)
    View nextStopLayout;

    @BindView(R.id.handicap_wrapper_lower)
    ViewGroup handicapWrapperLower;

    @BindView(R.id.handicap_wrapper)
    ViewGroup handicapWrapper;

    @BindView(R.id.notification_image_view)
    ImageView notificationImageView;

    /**
     * Chooses between the two countdown format strings; showStatusUntilArrival overwrites it on
     * every refresh.
     */
    private boolean hasLiveData = true;

    /**
     * Written on each timer tick and read by updateCountdownView and both content-description
     * builders, so descriptions use whatever the last tick left here.
     */
    private int seconds;
    private int minutes;
    private int hours;
    private CountDownTimer countDownTimer;
    private SharedPreferencesManager preferencesManager;
    private PushNotificationManager pushNotificationManager;

    /**
     * Receives the live or no-data icon choice; only the second constructor sets it.
     */
    private LiveDataCallback liveDataCallback;
    /**
     * lateness is reset to 0 on each refresh and only set in en-route mode; noticeOffSet holds 30
     * dp converted to pixels.
     */
    int lateness, noticeOffSet;

    public MyRideStatusFragment(){

    }

    public MyRideStatusFragment(LiveDataCallback liveDataCallback) {
        this.liveDataCallback = liveDataCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_ride_status, container, false);
        ButterKnife.bind(this, v);
        final float scale = getActivity().getBaseContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. density 2.0 gives 60.5,
        // stored as 60, and density 1.5 gives 45.5, stored as 45.
        noticeOffSet = (int) (30 * scale + 0.5f);
        // The flag is set on the whole activity window, and nothing in this class clears it.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        preferencesManager = SharedPreferencesManager.getInstance(getContext());
        pushNotificationManager = PushNotificationManager.getInstance(getContext());
        return v;
    }

    @Override
    public void refreshRealTimeTripUi() {
        super.refreshRealTimeTripUi();
        if(trip != null) {
            // Both answers arrive through callbacks and only change chevron alpha, so the arrows
            // stay clickable either way.
            trip.isEarlierTripAvailable(new MbtaDataCallback<Boolean>() {
                @Override
                public void dataRetrieved(Boolean data) {
                    setEarlierTrainButtonEnabled(data);
                }
            });
            trip.isLaterTripAvailable(new MbtaDataCallback<Boolean>() {
                @Override
                public void dataRetrieved(Boolean data) {
                    setLaterTrainButtonEnabled(data);
                }
            });
            // Runs without waiting for the two availability callbacks.
            setRealTimeTrainData();


        }
    }

    @OnClick(R.id.chevron_left_image_view)
    public void onEarlierTrainClick() {
        if(trip != null) {
            // A null result means there is no earlier trip, and the current one stays on screen.
            trip.getEarlierTrip(new MbtaDataCallback<Trip>() {
                @Override
                public void dataRetrieved(Trip data) {
                    if(data != null) {
                        // Hands the new trip to the host rather than drawing it here.
                        tripHost.setData(data);
                    }
                }
            });
        }
    }

    @OnClick(R.id.chevron_right_image_view)
    public void onLaterTrainClick() {
        if(trip != null) {
            trip.getLaterTrip(new MbtaDataCallback<Trip>() {
                @Override
                public void dataRetrieved(Trip data) {
                    if (data != null) {
                        tripHost.setData(data);
                    }
                }
            });
        }
    }

    private void setRealTimeTrainData() {
        // The background step does no work, so this only moves the drawing to onPostExecute on the
        // main thread.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The page may have been paused or the trip cleared before the task finished, and
                // the views must not be touched then.
                if (isResumed() && trip != null) {

                    // Cleared first so the countdown modes report no lateness in their content
                    // descriptions.
                    lateness = 0;
                    if(trip.isRealTimeDataUnreachable()) {
                        liveDataCallback.showNoDataIcon();
                        showStatusUntilArrival(false, false, 0);
                        drawCountDown();
                    }
                    else if(trip.isEnRoute()) {
                        lateness = drawRealTimeData();
                        showStatusUntilArrival(true, trip.hasRealTimeData(), lateness);
                    }
                    else {
                        // Inside the 30-minute window the icon follows hasRealTimeData; further
                        // out the live icon and live text are shown even without real-time data.
                        if (isLeavingWithin30Minutes(trip)) {
                            if (!trip.hasRealTimeData()) {
                                liveDataCallback.showNoDataIcon();
                                showStatusUntilArrival(false, false, 0);
                            } else {
                                liveDataCallback.showLiveDataIcon();
                                showStatusUntilArrival(false, true, 0);
                            }
                        } else {
                            liveDataCallback.showLiveDataIcon();
                            showStatusUntilArrival(false, true, 0);
                        }
                        // Both not-departed branches share the departure countdown.
                        drawCountDown();
                    }
                    // Runs after every mode so the bell matches the current trip.
                    setTripNotificationAlert();
                }
            }
        }.execute();
    }

    private boolean isLeavingWithin30Minutes(Trip trip) {
        long firstStopDepartureTime = getFirstStopDepartureTime(trip);
        long currentTime = System.currentTimeMillis();
        // Example: departure 20 minutes ahead gives 1,200,000 ≤ 1,800,000, so true; a departure
        // already in the past gives a negative difference and is also true.
        return firstStopDepartureTime - currentTime <= THIRTY_MINUTES_IN_MILLI_SECONDS;
    }

    private static long getFirstStopDepartureTime(Trip trip) {
        // Uses the lowest stop-order stop of the whole trip, not the rider's departs-from stop.
        return trip.getScheduledDepartureTimeMillis(getFirstStop(trip), 0, false);
    }

    private static Stop getFirstStop(Trip trip) {
        // An empty stop list makes get(0) throw IndexOutOfBoundsException.
        return getAllSortedStops(trip).get(0);
    }

    private static List<Stop> getAllSortedStops(Trip trip) {
        // Sorts a new list so the order of the trip's own list is left alone.
        List<Stop> sortedStops = new ArrayList<>(trip.getAllStops());
        Collections.sort(sortedStops, new Comparator<Stop>() {
            @Override
            public int compare(Stop stop1, Stop stop2) {
                // Ascending by stop order; equal orders compare as 0 and keep their relative
                // order, since Collections.sort is stable.
                return Integer.valueOf(stop1.getStopOrder()).compareTo(stop2.getStopOrder());
            }
        });
        return sortedStops;
    }

    private int drawRealTimeData() {
        // Makes the countdown visible and fills the header for a train already moving, then
        // returns its lateness in whole minutes.
        countDownContainer.setVisibility(View.VISIBLE);
        trainIdTextView.setText("TRAIN " + trip.getTrainId());
        departStationTextView.setText(R.string.activity_my_ride_en_route);
        RealTimeTrainData nextStopData = trip.getNextStopRealTimeData();
        setLiveDataNextStopLayout(nextStopData);
        // Integer division truncates toward zero, e.g. 150,000 ms late gives 2 minutes and 59,000
        // ms gives 0; early trains give zero or negative, which later shows no lateness text.
        int latenessInMinutes = trip.getRealTimeLatenessMillis() / (1000 * 60);
        // Counts down to the real-time arrival; a value already past is clamped to zero by onTick.
        long countdown = trip.getRealTimeArrivalTimeMillis() - System.currentTimeMillis();
        if (trip.hasRealTimeData()) {
            liveDataCallback.showLiveDataIcon();
        } else {
            liveDataCallback.showNoDataIcon();
        }
        // Cleared because an en-route train has no departure time to show.
        departTimeTextView.setText("");
        destinationTextView.setText(trip.getArrivesAt().getStopName());
        arrivalTimeTextView.setText(WebUtils.formatHoursMinutesTime(getActivity(), trip.getRealTimeArrivalTimeMillis()));
        // true makes onFinish show the arrived text instead of refreshing.
        startCountDownTimer(countdown, true);
        countDownContainer.setVisibility(View.VISIBLE);
        handicapWrapperLower.setVisibility(View.VISIBLE);
        // Reads the hours and minutes fields as they stand at this call.
        setContentDescriptionRealTime(latenessInMinutes);
        return latenessInMinutes;
    }

    private void drawCountDown() {
        // Counts down to the real-time departure from the rider's station; false below makes
        // onFinish refresh the whole page.
        Date end = new Date(trip.getRealTimeDepartureTimeMillis());
        Date endArrivaltime = new Date(trip.getRealTimeArrivalTimeMillis());

        long countdown = end.getTime() - System.currentTimeMillis();

        trainIdTextView.setText(getString(R.string.activity_my_ride_train) + " " + trip.getTrainId() + " " + getString(R.string.activity_my_ride_departs_from));
        departStationTextView.setText(trip.getDepartsFrom().getStopName());
        destinationTextView.setText(trip.getArrivesAt().getStopName());
        arrivalTimeTextView.setText(WebUtils.formatHoursMinutesTime(getActivity(), endArrivaltime.getTime()));
        startCountDownTimer(countdown, false);

        // The track lookup runs off the main thread; the platform line is only filled in once it
        // returns.
        new AsyncTask<Void, Void, String>(){
            @Override
            protected String doInBackground(Void... params) {
                String track = null;
                try {
                    // Captures the trip at the start of the background work, so a later trip swap
                    // does not change which trip this request is for.
                    Trip trip = MyRideStatusFragment.this.trip;
                    ArrayList<Predictions.MbtaRealTimePrediction> predictions = MbtaServiceManager.getMbtaRealTimeServiceInstance()
                            .getTrackNumberPrediction("YOUR_MBTA_API_KEY", trip.getDepartsFrom().getStopId(), trip.getTripId())
                            .getPredictions();
                    if (predictions != null && !predictions.isEmpty()) {
                        // Only the first prediction's track is used.
                        track = predictions.get(0).getAttributes().getTrack();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String prediction = null;
                // getString needs an attached fragment; when detached and no track was found, the
                // result is null.
                if(getActivity() != null && isAdded()) {
                    prediction = getString(R.string.tbd);
                }
                // A real track replaces the placeholder; an empty string does not.
                if(!TextUtils.isEmpty(track)) {
                    prediction = track;
                }
                return prediction;
            }

            @Override
            protected void onPostExecute(String track) {
                // Only stations listed in STOPS_WITH_TRACKS get the platform line and this content
                // description; elsewhere departTimeTextView keeps its previous text.
                if (isResumed() && trip != null && Constants.STOPS_WITH_TRACKS.contains(trip.getDepartsFrom().getStopName())) {
                    if (track != null && !track.isEmpty()) {
                        departTimeTextView.setText(getString(R.string.activity_my_ride_track_info,
                                getString(R.string.activity_my_ride_at_space) + " " + WebUtils.formatHoursMinutesTime(getActivity(), trip.getScheduledDepartureTimeMillis()),
                                getString(R.string.activity_my_ride_platform),
                                track));
                    }
                    setContentDescriptionCountdown(track, lateness);
                }

            }
        }.execute();

        countDownContainer.setVisibility(View.VISIBLE);
        handicapWrapperLower.setVisibility(View.VISIBLE);
        // Without live data, the departure station takes the next-stop slot.
        setNoLiveDataNextStopLayout(trip.getDepartsFrom());
    }



    @SuppressLint("SetTextI18n")
    private void showStatusUntilArrival(boolean enRoute, boolean hasRealTimeData, int latenessInMinutes) {
        // Stored so later timer ticks keep using the same format string.
        this.hasLiveData = hasRealTimeData;
        updateCountdownView();

        String latenessText;
        // Only positive lateness produces lateness text.
        if (latenessInMinutes > 0) {
            latenessText = getString(R.string.activity_my_ride_lateness, latenessInMinutes);
        } else {
            latenessText = "";
        }

        // Example: en route with live data and lateness 3 shows only the lateness text; not en
        // route with lateness 0 shows the until-departure text alone.
        if (hasLiveData) {
            if (enRoute)
                statusUntilArrivalTextView.setText(latenessText);
            else {
                String text;
                if (latenessInMinutes >= VERY_LATE_IN_MINUTES) {
                    text = getString(R.string.activity_my_ride_see_alerts);
                } else if (latenessInMinutes > 0) {
                    text =  getString(R.string.activity_my_ride_arrive_proir_to_departure);
                } else {
                    text =  getString(R.string.activity_my_ride_until_departure);
                }
                // trim drops the trailing space left when latenessText is empty.
                statusUntilArrivalTextView.setText((text + " " + latenessText).trim());
            }
        } else {
            // Without live data the live-data message replaces everything, lateness included.
            statusUntilArrivalTextView.setText(getString(R.string.activity_my_ride_live_data));
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The countdown has no view to show once the page's view is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void startCountDownTimer(long endTime, final boolean realTime) {
        // Cancelling first ensures only one timer writes the shared time fields.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(endTime, COUNTDOWN_TIMER_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks can still arrive after the fragment detaches, and getString would fail
                // then.
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                if (millisUntilFinished < 0) {
                    millisUntilFinished = 0;
                }

                // Example: 3,725,000 ms gives hours 1, minutes 62 - 60 = 2, and seconds 3725 - 62
                // * 60 = 5.
                hours = (int) millisUntilFinished / 3600000;
                minutes = (int) (millisUntilFinished / 60000d);
                minutes = minutes - hours * 60;
                
                if(minutes == 60 && hours <= 0) {
                    minutes = 59;
                }
                seconds = (int) (millisUntilFinished / 1000d);
                seconds = seconds - (hours * 60 + minutes) * 60;
                
                if(seconds == 60 && minutes <= 0) {
                    seconds = 59;
                }

                updateCountdownView();
            }

            @Override
            public void onFinish() {
                // Zeroing the fields and ticking at 0 leaves the display showing all zeros before
                // the final state is drawn.
                hours = 0;
                minutes = 0;
                seconds = 0;
                onTick(0);
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                if (realTime) {
                    departStationTextView.setText(R.string.my_ride_general_status_arrived);
                    statusUntilArrivalTextView.setText("");
                } else {
                    // A finished departure countdown re-runs the mode choice, which may now find
                    // the train en route.
                    refreshRealTimeTripUi();
                }
            }
        };
        countDownTimer.start();
    }

    void updateCountdownView() {
        // The format string receives hours, minutes and seconds as its arguments, in that order.
        int id = (hasLiveData) ? R.string.countdown_text_view : R.string.countdown_text_view_note;
        String html = getString(id, hours, minutes, seconds);
        // fromHtml lets the format resource carry markup.
        countdownTextView.setText(Html.fromHtml(html));
    }

    private void setTripNotificationAlert() {
        notificationImageView.setVisibility(View.VISIBLE);
        // Only trips held by TripsCoordinator, with notifications enabled, get a bell that
        // reflects and toggles the stored per-trip status.
        if (isTripSelected() && preferencesManager.isNotificationEnabled()) {
            notificationImageView.setActivated(preferencesManager.getTripStatus(trip.getTripId()));
            notificationImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleNotificationSettings();
                }
            });
        } else {
            // Otherwise the bell shows off, and tapping it asks whether to open the notification
            // settings.
            notificationImageView.setActivated(false);
            notificationImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enableNotificationSettings();
                }
            });
        }
    }

    void toggleNotificationSettings() {
        // The new state is the opposite of the stored status, not of the view's current state.
        notificationImageView.setActivated(!preferencesManager.getTripStatus(trip.getTripId()));
        if (notificationImageView.isActivated()) {
            // Activated registers the trip's push alert; deactivated removes it.
            pushNotificationManager.pushTripNotification(trip);
        } else {
            pushNotificationManager.deleteTripNotification(trip);

        }
    }

    void enableNotificationSettings() {
        // The manager is captured before the dialog opens so the answer handler can launch the
        // menu after dismissing.
        final FragmentManager fm = getActivity().getSupportFragmentManager();
        final ConfirmationFragment fragment = ConfirmationFragment.newInstance(0, getString(R.string.notification_setting_confirmation_dialog_title),
                                                                                getString(R.string.notification_setting_confirmation_dialog_message), R.string.yes, R.string.no);
        fragment.observeAnswer().subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer answer) {
                fragment.dismiss();
                // Any answer dismisses the dialog; only the positive one opens the notifications
                // menu.
                if(answer == ConfirmationFragment.POSITIVE_ANSWER) {
                    MenuFragment.launchMenu(fm, MenuFragment.MENU_NOTIFICATIONS_ID);
                }
            }
        });
        fragment.show(fm, ConfirmationFragment.DEFAULT_TAG);
    }

    private boolean isTripSelected() {
        // Linear search comparing trip ids; true on the first match.
        for (Trip selectedTrip: TripsCoordinator.getInstance().getTrips()) {
            if (selectedTrip.getTripId().equals(trip.getTripId())) {
                return true;
            }
        }
        return false;
    }


    private void setLiveDataNextStopLayout(RealTimeTrainData next){
        // With no next-stop data, the next-stop row is hidden and the departure time row shows
        // instead.
        int nextStopVisibility = View.GONE;
        int departTimeVisibility = View.VISIBLE;
        if (next != null) {
            nextStopVisibility = View.VISIBLE;
            departTimeVisibility = View.GONE;
            String nextLiveStopName = next.getDestination().getStopId();
            nextStopName.setText(nextLiveStopName);
            nextStopLayout.setContentDescription(getString(R.string.content_desc_my_ride_status_next_stop,nextLiveStopName));
        }
        nextStopLayout.setVisibility(nextStopVisibility);
        departTimeTextView.setVisibility(departTimeVisibility);
    }

    private void setNoLiveDataNextStopLayout(Stop stop){
        nextStopName.setText(stop.getStopName());
        nextStopLayout.setContentDescription(getString(R.string.content_desc_my_ride_status_next_stop,stop.getStopName()));
        nextStopLayout.setVisibility(View.VISIBLE);
        // Unlike the live layout, both rows stay visible here.
        departTimeTextView.setVisibility(View.VISIBLE);
    }

    private void setEarlierTrainButtonEnabled(boolean enabled) {
        // Only dims the arrow; a tap still asks the trip and does nothing if no trip comes back.
        chevronLeftImageView.setAlpha(enabled ? IMAGE_VIEW_ENABLE_ALPHA : IMAGE_VIEW_DISABLE_ALPHA);
    }

    private void setLaterTrainButtonEnabled(boolean enable) {
        chevronRightImageView.setAlpha(enable ? IMAGE_VIEW_ENABLE_ALPHA : IMAGE_VIEW_DISABLE_ALPHA);
    }
    private void setContentDescriptionCountdown(String track, int lateness) {
        // Builds the spoken summary of a departure countdown; a null track skips the platform
        // part, and the hours part appears only when hours is above zero.
        StringBuilder text = new StringBuilder();
        text.append(getString(R.string.activity_my_ride_train))
                .append(" ")
                .append(trip.getTrainId())
                .append(" ")
                .append(getString(R.string.activity_my_ride_departs_from))
                .append(" ")
                .append(trip.getDepartsFrom().getStopName());
        if(track != null) {
            text.append(", ")
                    .append(getString(R.string.activity_my_ride_platform))
                    .append(" ")
                    .append(track);
        }
        text.append(" ")
            .append(getString(R.string.content_desc_my_ride_status_at))
            .append(" ")
            .append(WebUtils.timeFormat.format(new Date(trip.getScheduledDepartureTimeMillis())))
            .append(".");
        try {
            if (hours > 0) {
                text.append(String.valueOf(hours))
                        .append(" ")
                        .append(getString(R.string.content_desc_my_ride_status_hours))
                        .append(" , ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        text.append(String.valueOf(minutes))
                .append(" ")
                .append(getString(R.string.content_desc_my_ride_status_departure))
                .append(".");
        // Only positive lateness is spoken.
        if(lateness > 0){
            text.append(getString(R.string.content_desc_my_ride_status_lateness, lateness));
        }
        setContentDescriptors(text.toString());
    }

    private void setContentDescriptionRealTime(int lateness) {
        // Builds the spoken summary for a train en route, using the same time fields and lateness
        // rule as the countdown version.
        StringBuilder text = new StringBuilder();
        text.append(getString(R.string.activity_my_ride_train))
                .append(" ")
                .append(trip.getTrainId())
                .append(" ")
                .append(getString(R.string.activity_my_ride_en_route))
                .append(". ")
                .append(getString(R.string.content_desc_my_ride_status_arrival));
        try {
            if (hours > 0) {
                text.append(String.valueOf(hours))
                        .append(" ")
                        .append(getString(R.string.content_desc_my_ride_status_hours))
                        .append(" , ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        text.append(String.valueOf(minutes))
                .append(" ")
                .append(getString(R.string.content_desc_my_ride_status_minutes))
                .append(".");
        if(lateness > 0){
            text.append(getString(R.string.content_desc_my_ride_status_lateness, lateness));
        }
        setContentDescriptors(text.toString());
    }

    private void setContentDescriptors(String text) {
        // The upper wrapper gets the given summary, while the lower one always gets the scheduled
        // arrival sentence.
        handicapWrapper.setContentDescription(text);
        handicapWrapperLower.setContentDescription(getString(R.string.activity_my_ride_train)
                + " "
                + trip.getTrainId()
                + " "
                + getString(R.string.activity_trips_arrives_at)
                + " "
                + trip.getArrivesAt().getStopName()
                + " "
                + getString(R.string.content_desc_my_ride_status_at)
                + " "
                + WebUtils.timeFormat.format(new Date(trip.getScheduledArrivalTimeMillis())));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sends a screen-view hit each time the fragment starts.
        Tracker t = ((MBTAApplication) getActivity().getApplication()).getTracker();
        t.setScreenName("My Ride General screen");
        t.send(new HitBuilders.AppViewBuilder().build());
    }
}
