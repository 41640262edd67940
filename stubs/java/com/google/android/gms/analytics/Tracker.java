/* Stand-in for the Google Analytics SDK (not served by any registry): only the members this app calls. */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the screen name and every hit it was asked to send, so tests can read them through
 * {@link #getScreenName()} and {@link #getSentHits()}.
 */
public class Tracker {

    private static final String SCREEN_NAME = "&cd";

    private final GoogleAnalytics.AnalyticsLogger logger;
    private final Map<String, String> params = new HashMap<>();
    private final List<Map<String, String>> sentHits = new ArrayList<>();

    Tracker(GoogleAnalytics.AnalyticsLogger logger) {
        this.logger = logger;
    }

    public void setScreenName(String screenName) {
        params.put(SCREEN_NAME, screenName);
    }

    /** Records the hit merged with the tracker's own parameters (the screen name under "&cd"). */
    public void send(Map<String, String> hit) {
        Map<String, String> merged = new HashMap<>(params);
        merged.putAll(hit);
        synchronized (sentHits) {
            sentHits.add(Collections.unmodifiableMap(merged));
        }
        if (logger.isVerbose()) {
            Log.v("GAv4", "Hit recorded: " + merged);
        }
    }

    /** The screen name last set; null before the first call. */
    public String getScreenName() {
        return params.get(SCREEN_NAME);
    }

    /** A copy of the hits sent so far, oldest first. */
    public List<Map<String, String>> getSentHits() {
        synchronized (sentHits) {
            return new ArrayList<>(sentHits);
        }
    }
}
