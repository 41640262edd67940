/*
 * Gson target for a server reply holding one itinerary push notification, an error string and a
 * numeric status, each read from the JSON key in its annotation. The nested record keeps the
 * notification's id, timestamps, trip id, type and content as raw strings, with no parsing into
 * dates or enums.
 */
package com.teldarel.mbta.app.models.response;

import com.google.gson.annotations.SerializedName;

public class ItineraryNotificationResponseWrapper {


	@SerializedName("itinerary_push_notification")
	private ItineraryNotificationResponse itineraryNotificationResponse;
	@SerializedName("error")
	private String error;
	@SerializedName("status")
	private int status;

	public ItineraryNotificationResponse getItineraryNotificationResponse() {
		return itineraryNotificationResponse;
	}

	public void setItineraryNotificationResponse(
			ItineraryNotificationResponse itineraryNotificationResponse) {
		this.itineraryNotificationResponse = itineraryNotificationResponse;
	}

	public String getError() {
		return error;
	}

	public class ItineraryNotificationResponse
	{
		@SerializedName("id")
		String id;
		/**
		 * Reads the key create_at, not created_at, so a payload that spells it created_at leaves
		 * this field null.
		 */
		@SerializedName("create_at")
		String createdAt;
		@SerializedName("updated_at")
		String updateAt;
		@SerializedName("trip_id")
		String tripId;
		@SerializedName("notification_type")
		String notificationType;
		@SerializedName("content")
		String content;

		private ItineraryNotificationResponse() {}
	}
}
