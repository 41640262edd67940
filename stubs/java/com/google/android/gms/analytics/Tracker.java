/* Stand-in for the Google Analytics SDK (not served by any registry): only the members this app calls. */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/** Keeps the screen name for every hit; logs each hit when the logger is verbose. */
public class Tracker {

    private static final String SCREEN_NAME = "&cd";

    private final GoogleAnalytics.AnalyticsLogger logger;
    private final Map<String, String> params = new HashMap<>();

    Tracker(GoogleAnalytics.AnalyticsLogger logger) {
        this.logger = logger;
    }

    public void setScreenName(String screenName) {
        params.put(SCREEN_NAME, screenName);
    }

    /** Merges the hit with the tracker's own parameters (the screen name under "&cd"). */
    public void send(Map<String, String> hit) {
        Map<String, String> merged = new HashMap<>(params);
        merged.putAll(hit);
        if (logger.isVerbose()) {
            Log.v("GAv4", "Hit recorded: " + merged);
        }
    }
}
