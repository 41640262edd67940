/* Stand-in for the Google Analytics SDK (not served by any registry): only the members this app calls. */
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * One instance per process. Trackers record their hits locally (see {@link Tracker}); nothing is
 * sent over the network.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final AnalyticsLogger logger = new AnalyticsLogger();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    /** The configuration resource (an XML tracker configuration) is not read. */
    public Tracker newTracker(int configResId) {
        return new Tracker(logger);
    }

    static class AnalyticsLogger implements Logger {
        private int level = LogLevel.WARNING;

        @Override
        public void setLogLevel(int level) {
            this.level = level;
        }

        boolean isVerbose() {
            return level <= LogLevel.VERBOSE;
        }
    }
}
