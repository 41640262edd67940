/*
 * Holds routes and stops in public lists and answers lookups over the routes. Route lookups scan
 * routes in order and return the first match or null. getStopsFor works from trips rather than
 * from route stop lists, collecting every stop of any inbound trip that passes the given stop.
 */
package com.teldarel.mbta.app.models;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MBTA2 {
    public List<CRRoute> routes;
    public ArrayList<Stop> allStops;

    /**
     * Names come out in route order, and a route without a long name contributes null.
     */
    public List<String> getRouteNames() {
        List<String> l = new ArrayList<>();
        for(CRRoute route : routes) {
            l.add(route.getRouteLongName());
        }
        return l;
    }

    /**
     * Finds the first route with the id, takes inbound trips for direction 1 and outbound
     * otherwise, and keeps trips whose id contains routeTypeId as a substring. The result is null
     * when no route matches, and an empty list when one matches but no trip id does.
     */
    public List<CRTrip> getDirectionalTrips(String routeId, String routeTypeId, int direction)
    {
        List<CRTrip> trips = null;
        for(CRRoute route : this.routes) {
            if(routeId.equals(route.getRouteId())) {

                List<CRTrip>  tempList;
                if (direction == 1)
                    tempList = route.getInboundTrips();
                else
                    tempList = route.getOutboundTrips();

                trips = new ArrayList<>();

                for (CRTrip trip : tempList)
                {
                    if (trip.getTripId().contains(routeTypeId))
                        trips.add(trip);
                }

                break;
            }
        }

        return trips;
    }

    public CRRoute getRouteWithId(String routeId) {
        CRRoute route = null;
        for(CRRoute r : routes) {
            if(r.getRouteId().equals(routeId)) {
                route = r;
                break;
            }
        }
        return route;
    }

    /**
     * Calls equals on the argument, so a route with no long name is skipped rather than failing,
     * but routeName must not be null.
     */
    public CRRoute getRouteWithName(String routeName) {
        CRRoute route = null;
        for(CRRoute r : routes) {
            if(routeName.equals(r.getRouteLongName())) {
                route = r;
                break;
            }
        }
        return route;
    }

    public void setAllStops(ArrayList<Stop> stops) {
        this.allStops = stops;
    }

    public ArrayList<Stop> getAllStops() {
        return allStops;
    }

    public List<Trip> getTimeForStops(Stop s1, Stop s2, MbtaDayType routeTypeId, boolean sinceCurrentTime) {
        return null;
    }

    /**
     * Only inbound trips are searched, and a trip is taken once, at the first stop equal to s.
     * Their stops are merged in a HashSet, so the result has no order. The counts and each stop
     * are written to the debug log.
     */
    public ArrayList<Stop> getStopsFor(Stop s) {
        List<CRTrip> trips = new ArrayList<>();
        for(CRRoute route : routes) {
            for(CRTrip trip : route.getInboundTrips()) {
                List<Stop> stops = trip.getStops();
                for(Stop stop : stops) {
                    if(stop.equals(s)) {
                        trips.add(trip);
                        break;
                    }
                }
            }
        }
        Log.d("MBTA_APP", "There are " + trips.size() + " trips.");
        Set<Stop> set = new HashSet<>();
        for(CRTrip trip : trips) {
            List<Stop> stops = trip.getStops();
            for(Stop stop : stops) {
                set.add(stop);
            }
        }
        Log.d("MBTA_APP", "There are " + set.size() + " stops.");
        Iterator<Stop> i = set.iterator();
        while(i.hasNext()) {
            Stop stop = i.next();
            Log.d("MBTA_APP", stop.getStopId() + " - " + stop.getStopName());
        }
        return new ArrayList<>(set);
    }

}
