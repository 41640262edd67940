/*
 * Declares the Retrofit endpoints for push subscriptions as rx Observables. Four paths each have a
 * POST that subscribes and a DELETE that unsubscribes, with the same request body type for both.
 * PushNotificationManager calls them through MbtaServiceManager and subscribes to them on the io
 * scheduler.
 */
package com.teldarel.mbta.app.net;

import com.teldarel.mbta.app.models.request.ItineraryNotificationRequest;
import com.teldarel.mbta.app.models.request.NotificationByLineRequest;
import com.teldarel.mbta.app.models.request.NotificationByTripRequest;
import com.teldarel.mbta.app.models.request.TrackAssignmentRequest;
import com.teldarel.mbta.app.models.response.ItineraryNotificationResponseWrapper;
import com.teldarel.mbta.app.models.response.NotificationResponse;
import com.teldarel.mbta.app.models.response.TrackNotificationResponse;

import retrofit.http.Body;
import retrofit.http.POST;

import rx.Observable;

public interface PushNotificationService {

    @POST("/trip_notifications")
    Observable<NotificationResponse> pushNotificationByTrip(
        @Body NotificationByTripRequest byTripRequest
    );

    @POST("/route_notifications")
    Observable<NotificationResponse> pushNotificationByLine(
        @Body NotificationByLineRequest byLineRequest
    );

    /**
     * The POST here returns a TrackNotificationResponse, while the DELETE on the same path returns
     * a plain NotificationResponse.
     */
    @POST("/track_notifications")
    Observable<TrackNotificationResponse> trackAssignment(
        @Body TrackAssignmentRequest trackAssignmentRequest
    );

    @POST("/itinerary_push_notifications")
    Observable<ItineraryNotificationResponseWrapper> addItineraryNotification(
        @Body ItineraryNotificationRequest itineraryNotificationRequest
    );

    @DELETE("/trip_notifications")
    Observable<NotificationResponse> deleteNotificationByTrip(
            @Body NotificationByTripRequest byTripRequest
    );

    @DELETE("/route_notifications")
    Observable<NotificationResponse> deleteNotificationByLine(
            @Body NotificationByLineRequest byLineRequest
    );

    @DELETE("/track_notifications")
    Observable<NotificationResponse> deleteTrackAssignment(
            @Body TrackAssignmentRequest trackAssignmentRequest
    );

    /**
     * Deleting a reminder sends the same request body as adding it: the trip, the time, the type
     * and the channel id.
     */
    @DELETE("/itinerary_push_notifications")
    Observable<ItineraryNotificationResponseWrapper> deleteItineraryNotification(
            @Body ItineraryNotificationRequest itineraryNotificationRequest
    );
}
