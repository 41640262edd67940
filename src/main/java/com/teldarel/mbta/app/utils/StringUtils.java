/*
 * Small text helpers. They take the last hyphen-separated token of a trip id, convert an integer
 * heading in degrees to a compass code, turn that code into a spoken word, and parse the number
 * left once letters are removed.
 */
package com.teldarel.mbta.app.utils;

import android.support.annotation.Nullable;

public class StringUtils {

    @Nullable
    public static String getTrainNumberFromTripId(String tripId) {
        String trainNumber = null;
        if (tripId != null && !tripId.isEmpty()) {
            String[] tokens = tripId.split("-");
            trainNumber = tokens[tokens.length - 1];
        }
        return trainNumber;
    }

    /**
     * Maps the eight codes that stringCompassDirection produces to words; any other code gives an
     * empty string.
     */
    public static String voiceoverCompassDirection(String compassDirection) {
        String voiceoverHeading = "";
        switch (compassDirection) {
            case "N":
                voiceoverHeading = "North";
                break;
            case "NE":
                voiceoverHeading = "Northeast";
                break;
            case "E":
                voiceoverHeading = "East";
                break;
            case "SE":
                voiceoverHeading = "Southeast";
                break;
            case "S":
                voiceoverHeading = "South";
                break;
            case "SW":
                voiceoverHeading = "Southwest";
                break;
            case "W":
                voiceoverHeading = "West";
                break;
            case "NW":
                voiceoverHeading = "Northwest";
                break;
        }
        return voiceoverHeading;
    }

    /**
     * Because heading is an int it never equals a .5 boundary, so each value falls into exactly
     * one branch: 22 gives "N", 23 gives "NE", 338 gives "N", and negative values give "N" as
     * well.
     */
    public static String stringCompassDirection(int heading) {
        // Each compass direction covers a 45 degree sector centered on its heading
        String compassDir = "";
        if (heading < 22.5) {
            compassDir = "N";
        } else if (heading > 22.5 && heading < 67.5) {
            compassDir = "NE";
        } else if (heading > 67.5 && heading < 112.5) {
            compassDir = "E";
        } else if (heading > 112.5 && heading < 157.5) {
            compassDir = "SE";
        } else if (heading > 157.5 && heading < 202.5) {
            compassDir = "S";
        } else if (heading > 202.5 && heading < 247.5) {
            compassDir = "SW";
        } else if (heading > 247.5 && heading < 292.5) {
            compassDir = "W";
        } else if (heading > 292.5 && heading < 337.5) {
            compassDir = "NW";
        } else if (heading > 337.5) {
            compassDir = "N";
        }
        return compassDir;
    }

    /**
     * Only ASCII letters are removed; for example "Bus 47" becomes "47" and returns 47. Any other
     * character left over, or an empty result, makes Integer.valueOf throw NumberFormatException.
     */
    public static int extractNumberFromString(String txt) {
        // Remove all letters
        txt = txt.replaceAll("[A-Za-z]","").trim();
        return Integer.valueOf(txt);
    }
}
