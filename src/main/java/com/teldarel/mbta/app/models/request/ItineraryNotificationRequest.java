package com.teldarel.mbta.app.models.request;

import com.google.gson.annotations.SerializedName;
import com.teldarel.mbta.app.models.Trip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Represents the request POJO used to subscribe to a notification a given number of minutes
 * relative to a trip departure or arrival at the destination
 */
public class ItineraryNotificationRequest {

  @SerializedName("ua_environment")
  private String uaEnvironment;

  @SerializedName("itinerary_push_notification")
  private TripInformation tripInformation;

  @SerializedName("stop_notification")
  private StopInformation stopInformation;

  public ItineraryNotificationRequest(Trip pendingTrip, int delayInMinutes,
      String notificationType, String androidChannel) {
    tripInformation = new TripInformation(pendingTrip.getTripId(), notificationType);
    // Only the exact string "departure_time" selects the departure stop; any other value uses the
    // arrival stop. The same string is sent as notification_type.
    String stopName = notificationType.equals("departure_time")
        ? pendingTrip.getDepartsFrom().getStopName()
        : pendingTrip.getArrivesAt().getStopName();
    // The stop name goes out under stop_id and delayInMinutes under delay. The single channel is copied
    // into an ArrayList so the list can be modified.
    stopInformation = new StopInformation(stopName, delayInMinutes, new ArrayList<>(Collections.singletonList(androidChannel)));
  }

  private class TripInformation {
    @SerializedName("trip_id")
    String tripId;

    @SerializedName("notification_type")
    String notificationType;

    TripInformation(String tripId, String notificationType) {
      this.tripId = tripId;
      this.notificationType = notificationType;
    }
  }

  private class StopInformation {
    @SerializedName("stop_id")
    String stopId;

    @SerializedName("delay")
    int delayInMinutes;

    @SerializedName("android_channels")
    List<String> androidChannels;

    StopInformation(String stopId, int delayInMinutes, List<String> androidChannels) {
      this.stopId = stopId;
      this.delayInMinutes = delayInMinutes;
      this.androidChannels = androidChannels;
    }
  }
}
