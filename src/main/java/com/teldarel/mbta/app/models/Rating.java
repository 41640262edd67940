/*
 * Firebase Realtime Database model: @PropertyName maps the "Rating" and "Details" keys, and
 * @IgnoreExtraProperties drops any other keys.
 */
package com.teldarel.mbta.app.models;

import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.PropertyName;

@IgnoreExtraProperties
public class Rating {
    @PropertyName("Rating")
    public int rating;

    @PropertyName("Details")
    public String details;
    /**
     * Firebase needs this no-argument constructor to create instances when reading.
     */
    public Rating() {
    }

    public Rating(int rating, String details) {
        this.rating = rating;
        this.details = details;
    }
}
