package com.teldarel.mbta.app.models.request;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to assist with building the request body for a push notification request by line.
 */
public class NotificationByLineRequest {

  @SerializedName("route_notifications")
  public LineNotification lineNotification;

  /**
   * Leaves lineNotification null; Gson skips null fields by default, so this serializes as an
   * empty object.
   */
  public NotificationByLineRequest(){}

  /**
   * @param lineIds  Collection of lineId strings that will be notified for changes.
   * @param androidChannelId String that represents the android_channel that the user is
   *                         subscribed to, in order to receive notifications.
   */
  public NotificationByLineRequest(List<String> lineIds, String androidChannelId) {
    lineNotification = new LineNotification();
    // The caller's list is stored by reference, so changing it before serialization changes the
    // request.
    lineNotification.setRouteIds(lineIds);
    // Exactly one channel is always sent.
    List<String> androidChannels = new ArrayList<>();
    androidChannels.add(androidChannelId);
    lineNotification.setChannelIds(androidChannels);
  }

  class LineNotification {

    @SerializedName("route_ids")
    List<String> routeIds;

    @SerializedName("android_channels")
    List<String> channelIds;

    public List<String> getRouteIds() {
      return routeIds;
    }

    public List<String> getChannelIds() {
      return channelIds;
    }

    public void setRouteIds(List<String> routeIds) {
      this.routeIds = routeIds;
    }

    public void setChannelIds(List<String> channelIds) {
      this.channelIds = channelIds;
    }
  }
}
