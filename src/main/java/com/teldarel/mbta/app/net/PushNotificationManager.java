/*
 * Keeps the server's push subscriptions for this device's Airship channel in step with the user's
 * alert settings and saved trips. The six bulk toggles rebuild tripIds and routeIds from the
 * unmuted trips, store the new setting flag, then send one request that covers all of them. The
 * two per-trip methods record the trip's status, then send single-id requests for each alert kind
 * whose stored flag is on, plus itinerary reminders for any nonzero stored position. Every request
 * goes through MbtaServiceManager and is subscribed on the io scheduler, and its response is only
 * logged, so callers return before the server answers.
 */
package com.teldarel.mbta.app.net;

import android.content.Context;

import com.teldarel.mbta.app.R;
import com.teldarel.mbta.app.application.TripsCoordinator;
import com.teldarel.mbta.app.models.Trip;
import com.teldarel.mbta.app.models.request.ItineraryNotificationRequest;
import com.teldarel.mbta.app.models.request.NotificationByLineRequest;
import com.teldarel.mbta.app.models.request.NotificationByTripRequest;
import com.teldarel.mbta.app.models.request.TrackAssignmentRequest;
import com.teldarel.mbta.app.models.response.ItineraryNotificationResponseWrapper;
import com.teldarel.mbta.app.models.response.NotificationResponse;
import com.teldarel.mbta.app.models.response.TrackNotificationResponse;
import com.teldarel.mbta.app.settings.SharedPreferencesManager;
import com.teldarel.mbta.app.utils.StringUtils;
import com.urbanairship.UAirship;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class PushNotificationManager {

    private static PushNotificationManager instance;

    /**
     * The first call's context builds the instance; every later call returns that same instance
     * and does not use its own context.
     */
    public static PushNotificationManager getInstance(Context context){

        if(instance == null) {
            instance = new PushNotificationManager(context);
        }

        return instance;
    }

    private SharedPreferencesManager preferencesManager;
    /**
     * tripIds and routeIds are scratch lists that setTripIdsAndRouteIds refills before each bulk
     * request. They stay parallel, with one entry each per unmuted trip, so a line shared by two
     * unmuted trips appears twice in routeIds.
     */
    private List<String> tripIds;
    private List<String> routeIds;
    /**
     * Taken once from TripsCoordinator at construction; the bulk toggles and the itinerary-wide
     * add and delete all iterate this list.
     */
    private List<Trip> trips;
    /**
     * Entries of the time_increments resource, indexed by stored spinner positions. Position 0 is
     * treated as "no reminder", and any other entry is turned into the number sent to the server
     * by StringUtils.extractNumberFromString.
     */
    private List<String> times;

    private PushNotificationManager(Context context) {
        preferencesManager = SharedPreferencesManager.getInstance(context);
        tripIds = new ArrayList<>();
        routeIds = new ArrayList<>();
        trips = TripsCoordinator.getInstance().getTrips();
        times = Arrays.asList(context.getResources().getStringArray(R.array.time_increments));
    }

    /**
     * Read from Airship at every request rather than cached, so each request carries whatever
     * channel id the push manager reports at that moment.
     */
    private String getChannelId() {
        return UAirship.shared().getPushManager().getChannelId();
    }

    /**
     * The flag is stored before the empty check, so turning alerts on with no unmuted trips still
     * enables them; trips added later through pushTripNotification then get subscribed, because it
     * reads this flag.
     */
    public void pushNotificationByTrain() {
        setTripIdsAndRouteIds();

        preferencesManager.setNotificationByTrainStatus(true);

        // The list is empty when trips is empty or every trip is muted; in that case only the
        // stored flag changes.
        if (tripIds == null || tripIds.isEmpty()) {
            return;
        }

        NotificationByTripRequest request = new NotificationByTripRequest(tripIds, getChannelId());
        // Only an onNext action is supplied, and it just logs when the response is null; nothing
        // is reported back to the caller.
        MbtaServiceManager.getPushNotificationInstance().pushNotificationByTrip(request)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<NotificationResponse>() {
                    @Override
                    public void call(NotificationResponse notificationResponse) {
                        if (notificationResponse == null) {
                            Timber.e("Failed to push notification by Train alerts");
                        }
                    }
                });
    }

    /**
     * Same order as the train toggle, but the request carries routeIds, one route per unmuted
     * trip.
     */
    public void pushNotificationByLine() {
        setTripIdsAndRouteIds();

        preferencesManager.setNotificationByLineStatus(true);

        if (routeIds == null || routeIds.isEmpty()) {
            return;
        }

        NotificationByLineRequest request = new NotificationByLineRequest(routeIds, getChannelId());
        MbtaServiceManager.getPushNotificationInstance().pushNotificationByLine(request)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<NotificationResponse>() {
                    @Override
                    public void call(NotificationResponse notificationResponse) {
                        if (notificationResponse == null) {
                            Timber.e("Failed to push notification by Line alerts");
                        }
                    }
                });
    }

    /**
     * Unlike the other toggles, success here is judged by checkResponseValid instead of a plain
     * null check.
     */
    public void pushTrackAssignment() {
        setTripIdsAndRouteIds();

        preferencesManager.setTrackAssignmentStatus(true);

        if (tripIds == null || tripIds.isEmpty()) {
            return;
        }

        TrackAssignmentRequest request = new TrackAssignmentRequest(tripIds, getChannelId());
        MbtaServiceManager.getPushNotificationInstance().trackAssignment(request)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<TrackNotificationResponse>() {
                    @Override
                    public void call(TrackNotificationResponse trackNotificationResponse) {
                        if (!checkResponseValid(trackNotificationResponse)) {
                            Timber.e("Failed to track assignment");
                        }
                    }
                });
    }

    /**
     * The flag is cleared before the request, so per-trip calls stop sending train alerts even
     * when there is nothing to delete.
     */
    public void deleteNotificationByTrain() {
        setTripIdsAndRouteIds();

        preferencesManager.setNotificationByTrainStatus(false);

        if (tripIds == null || tripIds.isEmpty()) {
            return;
        }

        NotificationByTripRequest request = new NotificationByTripRequest(tripIds, getChannelId());
        MbtaServiceManager.getPushNotificationInstance().deleteNotificationByTrip(request)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<NotificationResponse>() {
                    @Override
                    public void call(NotificationResponse notificationResponse) {
                        if (notificationResponse == null) {
                            Timber.e("Failed to delete notification by Train alerts");
                        }
                    }
                });
    }

    /**
     * Mirrors pushNotificationByLine, clearing the line flag and deleting the same unmuted routes.
     */
    public void deleteNotificationByLine() {
        setTripIdsAndRouteIds();

        preferencesManager.setNotificationByLineStatus(false);

        if (routeIds == null || routeIds.isEmpty()) {
            return;
        }

        NotificationByLineRequest request = new NotificationByLineRequest(routeIds, getChannelId());
        MbtaServiceManager.getPushNotificationInstance().deleteNotificationByLine(request)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<NotificationResponse>() {
                    @Override
                    public void call(NotificationResponse notificationResponse) {
                        if (notificationResponse == null) {
                            Timber.e("Failed to delete notification by Line alerts");
                        }
                    }
                });
    }

    /**
     * The delete endpoint returns a plain NotificationResponse, so only null is treated as failure
     * here, not the track-list check.
     */
    public void deleteTrackAssignment() {
        setTripIdsAndRouteIds();

        preferencesManager.setTrackAssignmentStatus(false);

        if (tripIds == null || tripIds.isEmpty()) {
            return;
        }

        TrackAssignmentRequest request = new TrackAssignmentRequest(tripIds, getChannelId());
        MbtaServiceManager.getPushNotificationInstance().deleteTrackAssignment(request)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<NotificationResponse>() {
                    @Override
                    public void call(NotificationResponse notificationResponse) {
                        if (notificationResponse == null) {
                            Timber.e("Failed to delete track assignment");
                        }
                    }
                });
    }

    /**
     * The trip's status is recorded first, then one single-trip request is sent for each alert
     * kind whose stored flag is true. For example, with train and track flags on and the line flag
     * off, two requests go out, plus itinerary reminders.
     */
    public void pushTripNotification(Trip trip) {
        addTripStatus(trip.getTripId());
        if (preferencesManager.getNotificationByTrainStatus()) {
            pushTripNotificationByTrain(trip);
        }
        if(preferencesManager.getNotificationByLineStatus()) {
            pushTripNotificationByLine(trip);
        }
        if(preferencesManager.getTrackAssignmentStatus()) {
            pushTripTrackAssignment(trip);
        }
        // A stored position of 2 reads times.get(2) and sends the number extracted from it as the
        // arrival reminder for this trip alone.
        int arrivalNotificationSpinnerPosition = preferencesManager.getItineraryNotificationSpinnerPosition
                ("arrival_time");
        if (arrivalNotificationSpinnerPosition != 0) {
            addTripItineraryNotification(trip, StringUtils.extractNumberFromString(times.get(arrivalNotificationSpinnerPosition))
                    , "arrival_time");
        }
        int departureNotificationSpinnerPosition = preferencesManager.getItineraryNotificationSpinnerPosition
                ("departure_time");
        if (departureNotificationSpinnerPosition != 0) {
            addTripItineraryNotification(trip, StringUtils.extractNumberFromString(times.get(departureNotificationSpinnerPosition))
                    , "departure_time");
        }
    }

    /**
     * The exact reverse of pushTripNotification: it removes the status, then deletes each enabled
     * alert kind and each nonzero itinerary reminder for this trip.
     */
    public void deleteTripNotification(Trip trip) {
        removeTripStatus(trip.getTripId());
        if (preferencesManager.getNotificationByTrainStatus()) {
            deleteTripNotificationByTrain(trip);
        }
        if(preferencesManager.getNotificationByLineStatus()) {
            deleteTripNotificationByLine(trip);
        }
        if(preferencesManager.getTrackAssignmentStatus()) {
            deleteTripTrackAssignment(trip);
        }
        int arrivalNotificationSpinnerPosition = preferencesManager.getItineraryNotificationSpinnerPosition
                ("arrival_time");
        if (arrivalNotificationSpinnerPosition != 0) {
            deleteTripItineraryNotification(trip, StringUtils.extractNumberFromString(times.get(arrivalNotificationSpinnerPosition))
                    , "arrival_time");
        }
        int departureNotificationSpinnerPosition = preferencesManager.getItineraryNotificationSpinnerPosition
                ("departure_time");
        if (departureNotificationSpinnerPosition != 0) {
            deleteTripItineraryNotification(trip, StringUtils.extractNumberFromString(times.get(departureNotificationSpinnerPosition))
                    , "departure_time");
        }
    }

    /**
     * The local tripIds shadows the field, so the shared scratch lists keep whatever the last bulk
     * call put in them.
     */
    private void pushTripNotificationByTrain(Trip trip) {
        List<String> tripIds = new ArrayList<>();
        tripIds.add(trip.getTripId());
        NotificationByTripRequest request = new NotificationByTripRequest(tripIds, getChannelId());
        MbtaServiceManager.getPushNotificationInstance().pushNotificationByTrip(request)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<NotificationResponse>() {
                    @Override
                    public void call(NotificationResponse notificationResponse) {
                        if (notificationResponse == null) {
                            Timber.e("Failed to push notification by Train alerts");
                        }
                    }
                });
    }

    /**
     * A one-element list holding this trip's route; other trips on the same line are not
     * consulted.
     */
    private void pushTripNotificationByLine(Trip trip) {
        List<String> routeIds = new ArrayList<>();
        routeIds.add(trip.getLine().getRouteId());
        NotificationByLineRequest request = new NotificationByLineRequest(routeIds, getChannelId());
        MbtaServiceManager.getPushNotificationInstance().pushNotificationByLine(request)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<NotificationResponse>() {
                    @Override
                    public void call(NotificationResponse notificationResponse) {
                        if (notificationResponse == null) {
                            Timber.e("Failed to push notification by Line alerts");
                        }
                    }
                });
    }

    /**
     * A single-trip version of pushTrackAssignment, validated the same way through
     * checkResponseValid.
     */
    private void pushTripTrackAssignment(Trip trip) {
        List<String> tripIds = new ArrayList<>();
        tripIds.add(trip.getTripId());
        TrackAssignmentRequest request = new TrackAssignmentRequest(tripIds, getChannelId());
        MbtaServiceManager.getPushNotificationInstance().trackAssignment(request)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<TrackNotificationResponse>() {
                    @Override
                    public void call(TrackNotificationResponse trackNotificationResponse) {
                        if (!checkResponseValid(trackNotificationResponse)) {
                            Timber.e("Failed to track assignment");
                        }
                    }
                });
    }

    /**
     * A single-trip delete of train alerts, called only when the stored train flag is on.
     */
    private void deleteTripNotificationByTrain(Trip trip) {
        List<String> tripIds = new ArrayList<>();
        tripIds.add(trip.getTripId());
        NotificationByTripRequest request = new NotificationByTripRequest(tripIds, getChannelId());
        MbtaServiceManager.getPushNotificationInstance().deleteNotificationByTrip(request)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<NotificationResponse>() {
                    @Override
                    public void call(NotificationResponse notificationResponse) {
                        if (notificationResponse == null) {
                            Timber.e("Failed to delete notification by Train alerts");
                        }
                    }
                });
    }

    /**
     * A single-trip delete of line alerts for this trip's route, called only when the stored line
     * flag is on.
     */
    private void deleteTripNotificationByLine(Trip trip) {
        List<String> routeIds = new ArrayList<>();
        routeIds.add(trip.getLine().getRouteId());
        NotificationByLineRequest request = new NotificationByLineRequest(routeIds, getChannelId());
        MbtaServiceManager.getPushNotificationInstance().deleteNotificationByLine(request)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<NotificationResponse>() {
                    @Override
                    public void call(NotificationResponse notificationResponse) {
                        if (notificationResponse == null) {
                            Timber.e("Failed to delete notification by Line alerts");
                        }
                    }
                });
    }

    /**
     * A single-trip delete of the track assignment, called only when the stored track flag is on.
     */
    private void deleteTripTrackAssignment(Trip trip) {
        List<String> tripIds = new ArrayList<>();
        tripIds.add(trip.getTripId());
        TrackAssignmentRequest request = new TrackAssignmentRequest(tripIds, getChannelId());
        MbtaServiceManager.getPushNotificationInstance().deleteTrackAssignment(request)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<NotificationResponse>() {
                    @Override
                    public void call(NotificationResponse notificationResponse) {
                        if (notificationResponse == null) {
                            Timber.e("Failed to delete track assignment");
                        }
                    }
                });
    }

    /**
     * The old position is read before the new one is saved, so the old reminders can be removed.
     * For example, changing from 2 to 0 only deletes, and then stores 0. This covers every
     * trip in trips, muted or not, and the positions must index the same list the stored position
     * came from. The deletes and adds go out in parallel, so the stored position itself (which a
     * spinner reports when it is first laid out) sends nothing: its delete could land after its add.
     */
    public void updateItineraryNotification(List<String> times, int newPosition, String type) {
        int oldPosition = preferencesManager.getItineraryNotificationSpinnerPosition(type);
        if (oldPosition == newPosition) {
            return;
        }
        if (oldPosition != 0) {
            int oldTime = StringUtils.extractNumberFromString(times.get(oldPosition));
            deleteItineraryNotification(trips, oldTime, type);
        }
        if (newPosition != 0) {
            int newTime = StringUtils.extractNumberFromString(times.get(newPosition));
            addItineraryNotification(trips, newTime, type);
        }
        preferencesManager.setItineraryNotificationSpinnerPosition(type, newPosition);
    }

    /**
     * Sends one request per trip, so with five trips five requests go out in parallel.
     */
    private void addItineraryNotification(List<Trip> trips, int time, String type) {
        for (Trip trip : trips) {
            addTripItineraryNotification(trip, time, type);
        }
    }

    /**
     * The request is built from the whole trip plus the time, the type and the channel id; the
     * per-trip callers pass "arrival_time" or "departure_time".
     */
    private void addTripItineraryNotification(Trip trip, int time, String type) {
        ItineraryNotificationRequest request = new ItineraryNotificationRequest(trip, time, type, getChannelId());
        MbtaServiceManager.getPushNotificationInstance().addItineraryNotification(request)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<ItineraryNotificationResponseWrapper>() {
                    @Override
                    public void call(ItineraryNotificationResponseWrapper itineraryNotificationResponseWrapper) {
                        // Success here means the wrapper carries a non-null inner itinerary
                        // response.
                        if (itineraryNotificationResponseWrapper.getItineraryNotificationResponse() != null) {
                            Timber.e("Succeed to add itinerary");
                        } else {
                            Timber.e("Failed to add itinerary");
                        }
                    }
                });
    }

    private void deleteItineraryNotification(List<Trip> trips, int time, String type) {
        for (Trip trip : trips) {
            deleteTripItineraryNotification(trip, time, type);
        }
    }

    /**
     * Sends one delete for a single trip; deleteItineraryNotification calls it for each trip.
     */
    private void deleteTripItineraryNotification(Trip trip, int time, String type) {
        ItineraryNotificationRequest request = new ItineraryNotificationRequest(trip, time, type, getChannelId());
        MbtaServiceManager.getPushNotificationInstance().deleteItineraryNotification(request)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<ItineraryNotificationResponseWrapper>() {
                    @Override
                    public void call(ItineraryNotificationResponseWrapper itineraryNotificationResponseWrapper) {
                        // Failure is logged only when the wrapper exists and reports an error; a
                        // null wrapper or a missing error is logged as success.
                        if (itineraryNotificationResponseWrapper != null && itineraryNotificationResponseWrapper.getError() != null) {
                            Timber.e("Failed to delete itinerary");
                        } else {
                            Timber.e("Succeed to delete itinerary");
                        }
                    }
                });
    }

    /**
     * For example, a response whose track notification list is empty returns false and is logged
     * as a failure.
     */
    private boolean checkResponseValid(TrackNotificationResponse trackNotificationResponse) {
        return trackNotificationResponse != null && trackNotificationResponse.getTrackNotifications() != null
                && !trackNotificationResponse.getTrackNotifications().isEmpty();
    }

    private void addTripStatus(String tripId) {
        preferencesManager.addTripStatus(tripId);
    }

    /**
     * Called before the per-trip deletes, so the next setTripIdsAndRouteIds leaves this trip out.
     */
    private void removeTripStatus(String tripId) {
        preferencesManager.removeTripStatus(tripId);
    }

    /**
     * A trip counts as muted whenever getTripStatus returns false for its id.
     */
    private boolean isTripMuted(String tripId) {
        return !preferencesManager.getTripStatus(tripId);
    }

    /**
     * Clearing first is required because the lists are reused; without it, ids from earlier calls
     * would pile up and be sent again.
     */
    private void setTripIdsAndRouteIds() {
        tripIds.clear();
        routeIds.clear();
        for (Trip trip : trips) {
            // Muted trips are skipped for both lists together, which keeps tripIds and routeIds
            // the same length.
            if (!isTripMuted(trip.getTripId())) {
                tripIds.add(trip.getTripId());
                routeIds.add(trip.getLine().getRouteId());
            }
        }
    }
}
