/*
 * Holds app-wide constant values: keys, a default lateness string, station names, a
 * cents-per-dollar factor and a stop-name length limit.
 */
package com.teldarel.mbta.app.application;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Stores application-wide constants.
 */
public class Constants {

    public static final int REQUEST_CAPTURE_IMAGE = 1;

    public static final String DB_NAME_KEY = "dbName";
    public static final String ETAG_KEY = "etag";
    public static final String DEFAULT_LATENESS = "0";

    public static final String NORTH_STATION = "North Station";
    public static final String SOUTH_STATION = "South Station";
    public static final String BACK_BAY = "Back Bay";

    public static final int CENTS_PER_DOLLAR = 100;
    /**
     * Membership is by exact name string, and only North Station and South Station are included,
     * not Back Bay.
     */
    public static final Set<String> STOPS_WITH_TRACKS = new HashSet<> (Arrays.asList (NORTH_STATION,SOUTH_STATION));

    public static final int STOP_NAME_MAX_LENGTH = 24;
}
