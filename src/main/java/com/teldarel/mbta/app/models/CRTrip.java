package com.teldarel.mbta.app.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A trip of the legacy CSV schedule. Trips are identified by tripId alone, which must be
 * non-null; hashCode follows the same rule.
 */
public class CRTrip implements Serializable {
    private String tripId;
    private String serviceId;
    private String routeId;
    private String trainNumber;
    private int direction;
    private List<Stop> stops;

    public CRTrip() { }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public String getTrainNumber() {
        return trainNumber;
    }

    public void setTrainNumber(String trainNumber) {
        this.trainNumber = trainNumber;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * Creates the list on first access, so this getter never returns null. Stops are added to
     * the returned list directly.
     */
    public List<Stop> getStops() {
        if (stops == null) stops = new ArrayList<>();
        return stops;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CRTrip && tripId.equals(((CRTrip) o).getTripId());
    }

    @Override
    public int hashCode() {
        return tripId.hashCode();
    }
}
