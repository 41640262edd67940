/*
 * Gson wrapper that reads the value under the banner_images JSON key into a body of type T.
 */
package com.teldarel.mbta.app.models;

import com.google.gson.annotations.SerializedName;

public class BannerImageResponseBody<T> {

    @SerializedName("banner_images")
    private T body;

    public T getBody() {
        return body;
    }

}
