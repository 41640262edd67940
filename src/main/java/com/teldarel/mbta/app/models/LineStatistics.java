package com.teldarel.mbta.app.models;

/**
 * Read-only holder of one route's statistics: a last-train date string, the UnderFive and UnderTen
 * values and a route id. It has only a no-argument constructor and getters.
 */
public class LineStatistics {
    private String LastTrainDate;
    private double UnderFive;
    private double UnderTen;
    private String Route_ID;

    public LineStatistics()  { }

    public String getLastTrainDate() {
        return LastTrainDate;
    }

    public double getUnderFive() { return UnderFive; }

    public double getUnderTen() { return UnderTen; }

    public String getRouteID() { return Route_ID; }
}
