package com.teldarel.mbta.app.models.request;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to assist with building the request body for a push notification request of track
 * assignment changes.
 */
public class TrackAssignmentRequest {
  @SerializedName("track_notifications")
  public TripNotification tripNotification;

  /**
   * Leaves tripNotification null; with Gson's default settings the field is omitted, so the body
   * is empty.
   */
  public TrackAssignmentRequest(){}

  /**
   * @param tripIds  Collection of tripId strings that will be notified for changes.
   * @param androidChannelId String that represents the android_channel that the user is
   *                         subscribed to, in order to receive notifications.
   */
  public TrackAssignmentRequest(List<String> tripIds, String androidChannelId) {
    tripNotification = new TripNotification();
    // The caller's tripIds list is stored as is, so modifying it before sending alters the
    // request.
    tripNotification.setTripIds(tripIds);
    // Only the single given channel is subscribed.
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
