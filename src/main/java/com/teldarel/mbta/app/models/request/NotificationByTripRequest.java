package com.teldarel.mbta.app.models.request;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to assist with building the request body for a push notification request by trip.
 */

public class NotificationByTripRequest {
  @SerializedName("trip_notifications")
  public TripNotification tripNotification;

  /**
   * Leaves tripNotification null; Gson skips null fields by default, giving an empty body object.
   */
  public NotificationByTripRequest(){}

  /**
   * @param tripIds  Collection of tripId strings that will be notified for changes.
   * @param androidChannelId String that represents the android_channel that the user is
   *                         subscribed to, in order to receive notifications.
   */
  public NotificationByTripRequest(List<String> tripIds, String androidChannelId) {
    tripNotification = new TripNotification();
    // The caller's list is kept by reference, so later edits to it appear in the serialized
    // request.
    tripNotification.setTripIds(tripIds);
    // The request always carries exactly one channel.
    List<String> androidChannels = new ArrayList<>();
    androidChannels.add(androidChannelId);
    tripNotification.setChannelIds(androidChannels);
  }

  class TripNotification {

    @SerializedName("trip_ids")
    List<String> tripIds;

    @SerializedName("android_channels")
    List<String> channelIds;

    public List<String> getTripIds() {
      return tripIds;
    }

    public List<String> getChannelIds() {
      return channelIds;
    }

    public void setTripIds(List<String> tripIds) {
      this.tripIds = tripIds;
    }

    public void setChannelIds(List<String> channelIds) {
      this.channelIds = channelIds;
    }
  }
}
