/*
 * Gson target that keeps only the reply's errors key, untyped as Object, whatever shape it has.
 */
package com.teldarel.mbta.app.models.response;

import com.google.gson.annotations.SerializedName;

public class NotificationResponse {

	@SerializedName("errors") public Object errors;

	public Object getErrors() {
		return errors;
	}
}
