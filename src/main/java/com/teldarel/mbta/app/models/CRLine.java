/*
 * Models one commuter rail line as its route id and name, separate inbound and outbound stop
 * lists, and trip lists. The position queries getStopBounds, getStopsBetween and getDirection rely
 * on the order of stops within a directional list, found with indexOf and so with Stop.equals.
 * Integer directions use 0 for outbound and 1 for inbound. Equality and hashing use only the route
 * id, so routeId must be set before a line is compared or placed in a hash collection.
 */
package com.teldarel.mbta.app.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CRLine implements Serializable {
    private String routeId;
    private String routeName;
    private List<Stop> inboundStops;
    private List<Stop> outboundStops;

    public static final String ROUTE_NAME_SEPARATOR = "-";

    private List<CRTrip> inboundTrips;
    private List<CRTrip> outboundTrips;



    public List<Stop> getStops(CRLine.Direction dir)
    {
        return dir.equals(CRLine.Direction.INBOUND)?this.inboundStops:this.outboundStops;
    }

    /**
     * Only 1 selects inbound; every other value, including -1, selects outbound.
     */
    public List<Stop> getStops(int direction)
    {
        return direction == 1 ?this.inboundStops:this.outboundStops;
    }

    public void setStops(List<Stop> stops, CRLine.Direction dir)
    {
        if(dir.equals(CRLine.Direction.INBOUND))
        {
            this.inboundStops = stops;
        }
        else
        {
            this.outboundStops = stops;
        }
    }

    public String getRouteId() {
        return getRouteId(false);
    }

    /**
     * With removal requested, the id is split on the separator and the second part is kept. "A-B"
     * gives "B", "A-B-C" also gives "B", and an id without a separator is returned unchanged.
     */
    public String getRouteId(boolean removeTopLevelLineId) {
        String fullRouteId = routeId;
        if(removeTopLevelLineId) {
            String[] routeIdParts = fullRouteId.split(ROUTE_NAME_SEPARATOR);
            if(routeIdParts.length > 1) {
                fullRouteId = routeIdParts[1];
            }
        }
        return fullRouteId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }


    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    /**
     * Both stop lists must be set, since each is searched in turn.
     */
    public boolean contains(Stop s)
    {
        return this.outboundStops.contains(s) || this.inboundStops.contains(s);
    }

    /**
     * Returns -1 when the target comes before both bounds, 0 when it lies between them inclusive,
     * and 1 when it is after both; any other arrangement also yields 0. With bounds at indices 2
     * and 5, a target at 1 gives -1, at 5 gives 0 and at 7 gives 1. A target missing from the list
     * has index -1, so it gives -1 when both bounds are found.
     */
    public int getStopBounds(Stop targetStop, Stop boundStartPoint, Stop boundEndPoint, int dir)
    {
        int position = 0;

        List<Stop> stops = getDirectionalStopList(dir);
        int x = stops.indexOf(boundStartPoint);
        int y = stops.indexOf(boundEndPoint);
        int i = stops.indexOf(targetStop);
        if (i<x && i<y)
            position = -1;
        else if (i>=x && i<=y)
            position = 0;
        else if (i>x && i>y)
            position = 1;

        return position;
    }

    /**
     * The stop list is chosen by getDirection from the two stops, then every stop from start to
     * end inclusive is copied. For A,B,C,D with start B and end D, the result is B,C,D.
     */
    public List<Stop> getStopsBetween(Stop start, Stop end, int direction)
    {
        int actualDirection = getDirection(start, end);

            List<Stop> between  = new ArrayList<>();

            List<Stop> stops = getDirectionalStopList(actualDirection);
            int i = stops.indexOf(start);
            int j = stops.indexOf(end);

            for (int k=i;k<=j;k++) {
                between.add(stops.get(k));
            }

            return between;

    }

    /**
     * Only 0 selects outbound; every other value selects inbound, the opposite default to
     * getStops(int).
     */
    public List<Stop> getDirectionalStopList(int direction)
    {
        return direction == 0 ? outboundStops : inboundStops;
    }

    /**
     * Outbound is checked first. A direction is reported only when both stops are in that list and
     * the first comes strictly before the second, so equal or reversed stops give -1.
     */
    public int getDirection(Stop s1, Stop s2)
    {
        int direction = -1;
        if ( outboundStops.contains(s1) && outboundStops.contains(s2) && outboundStops.indexOf(s1) < outboundStops.indexOf(s2))
            direction=0;
        else if ( inboundStops.contains(s1) && inboundStops.contains(s2) && inboundStops.indexOf(s1) < inboundStops.indexOf(s2))
            direction=1;
        else
            direction=-1;

        return direction;
    }

    private void sortByStopOrder(List<Stop> list)
    {
        Collections.sort(list, new Comparator<Stop>() {

            @Override
            public int compare(Stop a, Stop b) {

                return a.getStopOrder() < b.getStopOrder() ? -1 : a.getStopOrder() > b.getStopOrder() ? 1 : 0;
            }

        });
    }

    public List<CRTrip> getInboundTrips() {
        return inboundTrips;
    }

    public List<CRTrip> getOutboundTrips() {
        return outboundTrips;
    }

    public void setInboundTrips(List<CRTrip> trips)
    {
        this.inboundTrips = trips;
    }

    public void setOutboundTrips(List<CRTrip> trips)
    {
        this.outboundTrips = trips;
    }

    @Override
    public String toString() {
        return getRouteId();
    }

    @Override
    public boolean equals(Object o) {
        boolean returnValue = false;
        if(o instanceof CRLine) {
            CRLine crLine = (CRLine)o;
            returnValue = this.routeId.equals(crLine.getRouteId());
        }
        return returnValue;
    }

    @Override
    public int hashCode() {
        return this.routeId.hashCode();
    }

    public enum Direction{INBOUND, OUTBOUND};
}
