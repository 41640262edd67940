/*
 * Gson target for a reply whose track_notifications key holds a list of entries, each with an id,
 * timestamps, trip id, scheduled time and content, all kept as raw strings.
 */
package com.teldarel.mbta.app.models.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TrackNotificationResponse {

	@SerializedName("track_notifications") public List<TrackNotification> trackNotifications;

	public List<TrackNotification> getTrackNotifications() {
		return trackNotifications;
	}

	public void setTrackNotifications(List<TrackNotification> trackNotifications) {
		this.trackNotifications = trackNotifications;
	}

	class TrackNotification
	{
		@SerializedName("id")
		String id;
		/**
		 * The key is create_at, so a created_at key in the JSON is not read into this field.
		 */
		@SerializedName("create_at")
		String createdAt;
		@SerializedName("updated_at")
		String updateAt;
		@SerializedName("trip_id")
		String tripId;

		@SerializedName("scheduled_at")
		String scheduledAt;

		@SerializedName("content")
		String content;
	}
}
