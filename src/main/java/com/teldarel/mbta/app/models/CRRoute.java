/*
 * Represents a route with an id, short and long names, and inbound and outbound trip lists. The
 * getters create empty trip lists on first use, so callers can add to them directly. Equality and
 * hashing use the route id, and equals also accepts a plain String holding that id.
 */
package com.teldarel.mbta.app.models;

import java.util.ArrayList;
import java.util.List;

public class CRRoute
{
    String routeId;
    String routeShortName;
    String routeLongName;

    List<CRTrip> inboundTrips;
    List<CRTrip> outboundTrips;

    public CRRoute() { }
    public CRRoute(String id) { this.routeId = id; }

    @Override
    public boolean equals(Object o) {
        boolean returnValue = false;
        if(o instanceof CRRoute) {
            CRRoute crRoute = (CRRoute)o;
            returnValue = crRoute.getRouteId().equals(this.routeId);
        } else if(o instanceof String) {
            String s = (String) o;
            returnValue = this.routeId.equals(s);
        }
        return returnValue;
    }

    @Override
    public int hashCode() {
        return this.routeId.hashCode();
    }

    public String getRouteShortName() {
        return routeShortName;
    }

    public String getRouteLongName() {
        return routeLongName;
    }

    public void setRouteLongName(String routeLongName) {
        this.routeLongName = routeLongName;
    }

    /**
     * The same list instance is returned on every call, so the route keeps any additions made by
     * callers.
     */
    public List<CRTrip> getInboundTrips()
    {
        if(inboundTrips == null) inboundTrips = new ArrayList<>();
        return inboundTrips;
    }

    public List<CRTrip> getOutboundTrips()
    {
        if(outboundTrips == null) outboundTrips = new ArrayList<>();
        return outboundTrips;
    }

    public void setRouteShortName(String routeShortName) {
        this.routeShortName = routeShortName;
    }

    public String getRouteId()
    {
        return routeId;
    }

    public void setRouteId(String id)
    {
        this.routeId = id;
    }

    /**
     * Looks up a trip equal to the given one, outbound first, and returns the stored instance or
     * null. It reads the fields directly, so both lists must already exist, for example after each
     * getter has run once.
     */
    public CRTrip getTrip(CRTrip t)
    {
        CRTrip returnTrip = null;
        if(outboundTrips.indexOf(t) > -1)
        {
            returnTrip = outboundTrips.get(outboundTrips.indexOf(t));
        }
        else if(inboundTrips.indexOf(t) > -1)
        {
            returnTrip = inboundTrips.get(inboundTrips.indexOf(t));
        }
        return returnTrip;
    }

    /**
     * Scans linearly by trip id, outbound before inbound, and the first match wins; null means no
     * trip has the id. Both lists must exist here too.
     */
    public CRTrip getTrip(String tripId)
    {
        CRTrip returnTrip = null;
        for(CRTrip trip : outboundTrips) {
            if(trip.getTripId().equals(tripId)) {
                returnTrip = trip;
                break;
            }
        }
        if(returnTrip == null) {
            for(CRTrip trip : inboundTrips) {
                if(trip.getTripId().equals(tripId)) {
                    returnTrip = trip;
                    break;
                }
            }
        }
        return returnTrip;
    }

    @Override
    public String toString()
    {
        return this.getRouteShortName();
    }
}
