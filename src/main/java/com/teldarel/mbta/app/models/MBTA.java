/*
 * Holds the commuter rail lines and answers stop and line queries across them. Stop results are
 * gathered into a HashSet, so duplicates by Stop.equals collapse, and only getStopsFor gives a
 * defined order. The handicap stop set is static, so every instance shares it. Line lookups by id
 * or name return the first match or null.
 */
package com.teldarel.mbta.app.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MBTA implements Serializable {
	/**
	 * Static and never cleared here, so stops added through any instance stay visible to all.
	 */
	private static final Set handicapStopSet = new LinkedHashSet();
	private List<CRLine> commuterRailLines;
	private List<Trip> myTrips = new ArrayList<>();

	public MBTA(){
	}


	public List<CRLine> getCommuterRailLines() {
		return commuterRailLines;
	}

	public void setCommuterRailLines(List<CRLine> commuterRailLines) {
		this.commuterRailLines = commuterRailLines;
	}

	/**
	 * 
	 * Returns a list of stops that have the passed in direction. Makes no guarantee that the stops will have the direction listed here.
	 * 
	 * @param direction in or out bound
	 * @return An ArrayList of stops
	 */
	public List<Stop> getStopListForDirection(CRLine.Direction direction)
	{
		// The set removes stops shared between lines; the returned list has no particular order.
		Set<Stop> allStops = new HashSet<>();
		for(CRLine crl: commuterRailLines)
		{
			List<Stop> stops = crl.getStops(direction);
			for(Stop s: stops)
			{
				allStops.add(s);
			}
		}
		
		return new ArrayList<>(allStops);
	}

	/**
	 * Collects every stop, in both directions, of each line containing the given stop, that stop
	 * included. It then sorts them by stop id compared as strings, so "10" sorts before "9".
	 */
	public ArrayList<Stop> getStopsFor(final Stop stop)
	{
		Set<Stop> stops = new HashSet<>();

		for(CRLine crline : commuterRailLines) {
			if(crline.contains(stop)) {
				stops.addAll(crline.getStops(CRLine.Direction.INBOUND));
				stops.addAll(crline.getStops(CRLine.Direction.OUTBOUND));
			}
		}

		ArrayList<Stop> uniqueStops = new ArrayList<>(stops);
		Collections.sort(uniqueStops, new Comparator<Stop>() {
			public int compare(Stop s1, Stop s2) {
				return s1.getStopId().compareTo(s2.getStopId());
			}
		});

		return uniqueStops;
	}

	public CRLine getCrLineFromId(String crLineId)
	{
		// CRLine.equals only matches other CRLine instances, so compare route ids directly
		for(CRLine line : commuterRailLines)
		{
			if(line.getRouteId().equals(crLineId))
				return line;
		}
		return null;
	}

	/**
	 * Calls equals on each line's route name, so every line must have a name set.
	 */
	public CRLine getCrLineFromName(String crLineName)
	{
		for(CRLine line : commuterRailLines)
		{
			if(line.getRouteName().equals(crLineName))
				return line;
		}
		return null;
	}
	
	private Trip createTestTrip()
	{
		Trip t = new Trip();
		
		t.setTrainId("777");
		CRLine line = getCrLineFromName("Lowell Line");
		t.setLine(line);
		List<Stop> stops = line.getStops(CRLine.Direction.OUTBOUND);
		Stop depart = stops.get(0);
		Stop arrival = stops.get(1);
		Calendar today = new GregorianCalendar();
		today.setTimeInMillis(System.currentTimeMillis()+(60*1000));
		depart.setScheduledDepartureDate(today.getTimeInMillis());
		today.setTimeInMillis(today.getTimeInMillis()+(60*1000*4));
		arrival.setScheduledArrivalDate(today.getTimeInMillis());
		t.setDepartsFrom(depart);
		t.setArrivesAt(arrival);
		t.setSelected(true);
		return t;
	}
	
	/**
	 * Fills test data for the given trip: train "777", flag "pre", the trip's arrival stop as
	 * destination, and its scheduled arrival as whole seconds. For example, 1,234,567 ms becomes
	 * "1234".
	 */
	public RealTimeTrainData createTestRealTimeData(Trip trip)
	{
		RealTimeTrainData rtd = new RealTimeTrainData();
		rtd.setTrip("777");
		rtd.setFlag("pre");
		CRLine line = getCrLineFromName("Lowell Line");
		List<Stop> stops = line.getStops(CRLine.Direction.OUTBOUND);
		Stop depart = trip.getDepartsFrom();
		Stop arrival = trip.getArrivesAt();
		
		rtd.setDestination(arrival);
		rtd.setArrivalTime(String.valueOf(trip.getScheduledArrivalTimeMillis()/1000));
		
		return rtd;
	}
	
	/**
	 * Adds to the shared set rather than replacing it, so repeated calls accumulate stops.
	 */
	public void setHandicapStopSet(Set stops) {
		handicapStopSet.addAll(stops);
	}
	
	/**
	 * Returns the shared set itself, not a copy.
	 */
	public Set getHandicapStopSet() {
		return handicapStopSet;
	}
	
	

}
