/*
 * Reads and writes user settings in the app's default SharedPreferences through one lazily created
 * shared instance. Three notification switches use fixed keys and default to false, while spinner
 * positions and per-trip flags use caller-supplied keys in the same store and read as 0 or false
 * when absent. isNotificationEnabled combines the switches with the positions saved under
 * "departure_time" and "arrival_time", and clearUserData removes exactly those five keys.
 */
package com.teldarel.mbta.app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Persists user data to {@link SharedPreferences}. Supply a {@link Context} to
 * {@link #getInstance(Context)} to get the shared instance.
 */
public class SharedPreferencesManager {

    private static SharedPreferencesManager instance;

    /**
     * The instance is created on the first call only; the Context passed on later calls is
     * ignored, so every caller shares the preferences obtained from the first one.
     */
    public static SharedPreferencesManager getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPreferencesManager(context);
        }
        return instance;
    }

    private static final String NOTIFICATION_BY_TRAIN_STATUS = "notification_by_train_status";

    private static final String NOTIFICATION_BY_LINE_STATUS = "notification_by_line_status";

    private static final String TRACK_ASSIGNMENT_STATUS = "track_assignment_status";

    private final SharedPreferences preferences;

    private SharedPreferencesManager(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean getNotificationByTrainStatus() {
        return preferences.getBoolean(NOTIFICATION_BY_TRAIN_STATUS, false);
    }

    public boolean getNotificationByLineStatus() {
        return preferences.getBoolean(NOTIFICATION_BY_LINE_STATUS, false);
    }

    public boolean getTrackAssignmentStatus() {
        return preferences.getBoolean(TRACK_ASSIGNMENT_STATUS, false);
    }

    public int getItineraryNotificationSpinnerPosition(String prefKey) {
        return preferences.getInt(prefKey, 0);
    }

    /**
     * apply() updates the in-memory values at once, so the getters see a new value immediately
     * while the disk write happens in the background.
     */
    public void setNotificationByTrainStatus(boolean isEnabled) {
        preferences.edit().putBoolean(NOTIFICATION_BY_TRAIN_STATUS, isEnabled).apply();
    }

    public void setNotificationByLineStatus(boolean isEnabled) {
        preferences.edit().putBoolean(NOTIFICATION_BY_LINE_STATUS, isEnabled).apply();
    }

    public void setTrackAssignmentStatus(boolean isEnabled) {
        preferences.edit().putBoolean(TRACK_ASSIGNMENT_STATUS, isEnabled).apply();
    }

    public void setItineraryNotificationSpinnerPosition(String prefKey, int position) {
        preferences.edit().putInt(prefKey, position).apply();
    }

    /**
     * The trip id itself is the key, so trip flags share one namespace with every other key here;
     * removeTripStatus deletes the key instead of storing false, after which getTripStatus reads
     * false.
     */
    public void addTripStatus(String tripId) {
        preferences.edit().putBoolean(tripId, true).apply();
    }

    public boolean getTripStatus(String tripId) {
        return preferences.getBoolean(tripId, false);
    }

    public void removeTripStatus(String tripId) {
        preferences.edit().remove(tripId).apply();
    }

    /**
     * A spinner position of 0 counts as off; for example, all switches false and departure_time at
     * 2 still makes this true.
     */
    public boolean isNotificationEnabled() {
        return getNotificationByTrainStatus() || getNotificationByLineStatus()
                || getTrackAssignmentStatus()
                || getItineraryNotificationSpinnerPosition("departure_time") != 0
                || getItineraryNotificationSpinnerPosition("arrival_time") != 0;
    }

    /**
     * Per-trip flags written by addTripStatus survive this call; only the three switches and the
     * two itinerary spinner positions are removed.
     */
    public void clearUserData() {
        preferences.edit()
                .remove(NOTIFICATION_BY_TRAIN_STATUS)
                .remove(NOTIFICATION_BY_LINE_STATUS)
                .remove(TRACK_ASSIGNMENT_STATUS)
                .remove("departure_time")
                .remove("arrival_time")
                .apply();
    }
}
