package com.teldarel.mbta.app.application;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.teldarel.mbta.app.db.DatabaseHandler;
import com.teldarel.mbta.app.models.CRLine;
import com.teldarel.mbta.app.models.MbtaCalendar;
import com.teldarel.mbta.app.models.MbtaDayType;
import com.teldarel.mbta.app.models.ServiceException;
import com.teldarel.mbta.app.models.ServiceExceptionInterval;
import com.teldarel.mbta.app.models.ServiceExceptionType;
import com.teldarel.mbta.app.models.Stop;
import com.teldarel.mbta.app.models.StopTime;
import com.teldarel.mbta.app.models.Trip;
import com.teldarel.mbta.app.models.TripFares;
import com.teldarel.mbta.app.utils.DateUtils;
import com.teldarel.mbta.app.utils.IOUtils;
import com.teldarel.mbta.app.utils.WebUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Handles requests and interactions with all existing Trips.
 */
public class TripsCoordinator {

    //----singleton----
    private static TripsCoordinator instance;

    /**
     * Get a singleton instance.
     * @return The singleton instance.
     */
    synchronized public static TripsCoordinator getInstance () {
        if (instance == null) {
            instance = new TripsCoordinator ();
        }
        return instance;
    }

    //----logic----
    private static final String TRIP_FILE_PREFIX = "TRIP_";
    private List<Trip> trips;
    private Context context;
    private Trip undergoingEditTrip;

    /**
     * Calendar searching method. Matches services only against the date ranges in the calendar table.
     */
    public static final int USE_CALENDAR = 0;

    /**
     * Calendar searching method. Also takes the specific calendar date entries (added and removed service) into account.
     */
    public static final int USE_CALENDAR_DATES = 1;

    //use factory methods rather than instantiating directly
    protected TripsCoordinator () {
        context = MBTAApplication.context;
        trips = new ArrayList<> ();
    }

    /**
     * Two-step process for adding a first time trip.
     * @param trip Trip to add to storage.
     * @return True if the Trip met selection criteria, false otherwise.
     */
    public boolean addTrip (Trip trip) {
        // Returns true when the trip ends up selected. Re-adding the trip being edited finishes
        // the edit and returns true without recomputing or reselecting. Re-adding any other known
        // trip recomputes its calendar data and reselects it.
        boolean tripAdded = true;

        if (!trips.contains (trip)) {
            trips.add (trip);
        }
        else {
            //the trip already exists; if it is the one being edited, editing is finished
            if (undergoingEditTrip != null && undergoingEditTrip.equals(trip)) {
                //same trip, leave
                undergoingEditTrip = null;
                return true;
            }
        }

        //---Trip successfully added, continue initialization---
        setGtfsCalendarProperties (trip);

        //make this trip the selected trip
        Trip selectedTrip = setSelectedTrip (trip.getPreciseId ());

        //report whether this trip ended up selected
        if (selectedTrip == null || !selectedTrip.equals (trip)) {
            // Selection goes through the precise id, so an equal trip already in the list may be
            // the one selected instead of this instance.
            tripAdded = false;
        }

        return tripAdded;
    }

    /**
     * Encapsulates the process of updating a <code>Trip</code>.
     * @param trip Trip to update.
     * @throws FileNotFoundException
     */
    public void updateTrip (Trip trip) throws FileNotFoundException {
        // The trip must already be in the list. If it is not, indexOf gives -1 and set throws,
        // after the file and alarm have been written.
        writeTripToFile (trip);
        setAlarm (trip);
        trips.set (trips.indexOf (trip),trip);
    }

    /**
     * Retrieves <code>Trip</code> associated with a specific identifier.
     * @param id <code>String</code>version of Trip's id.
     * @return Trip associated with the given id. Null if the identifier is not found.
     */
    public Trip getTrip (String id) {
        // Matches on the precise id, not on equals. The first match wins.
        for (Trip t: trips) {
            if (t.getPreciseId ().equals (id)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Return all the trips. For simple operation access to non-trivial TripCoordinator operations like
     * searching and loading will go through a specific function; this method should most often be used
     * for purely passive purpose like display to the user.
     * @return List containing all loaded Trips.
     */
    public List<Trip> getTrips () {
        return trips;
    }

    /**
     * Gets the currently selected Trip.
     * @return Selected Trip.
     */
    synchronized public Trip getSelectedTrip () {
        //get current selected trip
        for (Trip t: trips) {
            // At most one trip should be flagged; setSelectedTrip clears the old flag before
            // setting a new one.
            if (t.isSelected ()) {
                return t;
            }
        }
        return null;
    }

    /**
     * Sets the currently selected Trip.
     * @param id <code>String</code> version of Trip's id.
     * @return Selected Trip, null if not selected.
     */
    public Trip setSelectedTrip (String id) {
        Trip selectedTrip = getSelectedTrip ();

        // Nothing is written when the trip with this id is already selected.
        if (selectedTrip == null || !selectedTrip.getPreciseId ().equals (id)) {
            //unselect the old trip
            try {
                //the selected trip could be null if no trips are selected, could be called
                //if an existing trip is first made the selected one
                if (selectedTrip != null) {
                    selectedTrip.setSelected (false);
                    // The old trip is saved unselected before the new one is loaded. If this write
                    // fails, the new trip is never selected.
                    updateTrip (selectedTrip);
                }

                //set the newly selected trip
                selectedTrip = getTrip (id);

                // An unknown id leaves no trip selected and returns null.
                if (selectedTrip != null) {
                    selectedTrip.setSelected (true);
                    updateTrip (selectedTrip);
                }
            }
            catch (FileNotFoundException e) {
                e.printStackTrace ();
            }
        }

        return selectedTrip;
    }

    public Trip deleteTrip (String id) {
        return deleteTrip (getTrip (id));
    }

    /**
     * Deletes the <code>Trip</code> from storage.
     * @param trip The Trip to delete.
     * @return Trip being deleted, null if not found in storage. Useful if using an overloaded
     * method with a different identifier.
     */
    public Trip deleteTrip (Trip trip) {
        if (trip != null) {
            deleteTripFile (trip);
            trips.remove (trip);
        }
        return trip;
    }

    public void deleteOutdatedTrips () {
        // Walks backwards so removing an entry does not shift entries still to be visited.
        for (int i = trips.size() - 1; i >= 0; i --) {
            Trip t = trips.get (i);

            if (t.isToBeDeleted()) {
                deleteTrip (t);
            }
        }
    }

    public void syncTripsWithGtfs () {
        // Removal goes through the iterator; deleteTrip would call trips.remove and break the
        // iteration. The trips.set inside updateTrip is not a structural change, so iteration
        // continues.
        for (Iterator<Trip> tripIter = trips.iterator (); tripIter.hasNext();) {
            //see if service id still exists
            Trip trip = tripIter.next ();

            //check if the trip still exists
            if (!hasTripCorrectServiceId (trip)) {
                // The service id is gone from the calendar table, so the stored file is deleted
                // along with the list entry.
                deleteTripFile (trip);
                tripIter.remove ();
            }
            else {
                //trip is valid, check it get on-going trip range and update
                if ( validateTrip (trip) ) {
                    setGtfsCalendarProperties (trip);
                }
                else {
                    //trip has outdated, imbalanced time period, make sure it is dropped
                    MbtaCalendar calendar = new MbtaCalendar ();
                    // Yesterday's date as end date makes the trip count as finished instead of
                    // on-going.
                    calendar.add (Calendar.DATE,-1);//make sure the trip is not seen as on-going
                    trip.setEndDate (calendar);
                }
            }
        }
    }

    public boolean validateTrip (Trip trip) {
        // Reruns the schedule search for this trip and accepts it only if one result matches it
        // under preciseEquals.
        List<Trip> tripMatches = trip.getAvailableTrips (false);

        boolean isValid = false;
        for (Trip t: tripMatches) {
            if (t.preciseEquals (trip,false,false,false)) {
                isValid = true;
                break;
            }
        }

        return isValid;
    }

    private boolean hasTripCorrectServiceId (Trip trip) {
        boolean hasCorrectServiceId = false;

        String[] columns = {"service_id"};
        String selection = "service_id=?";
        String[] selectionArgs = {trip.getServiceId ()};
        Cursor cursor = MBTAApplication.getDatabaseHandler ().getReadableDatabase ().query (
                DatabaseHandler.CALENDAR_TABLE,columns,selection,selectionArgs,null,null,null);

        // True when at least one calendar row has this service id.
        if (cursor != null) {
            if (cursor.moveToNext ()) {
                hasCorrectServiceId = true;
            }
            cursor.close ();
        }

        return hasCorrectServiceId;
    }

    public void setGtfsCalendarProperties (Trip trip) {
        //transient trips are not stored
        if (!trip.isTransient ()) {
            //fill in the service exceptions
            List<ServiceException> serviceExceptions = getServiceExceptions (trip);
            trip.setServiceExceptions (serviceExceptions);

            //get the date range from the trip
            MbtaCalendar startDate, endDate;
            // Either date may be null when no calendar row exists or a date fails to parse.
            MbtaCalendar[] range = getServiceRange (trip);
            startDate = range[0];
            endDate = range[1];

            trip.setStartDate (startDate);
            trip.setEndDate (endDate);

            //set these properties for a trip's return trip
            if (!trip.isSubordinate ()) {
                Trip returnTrip = trip.getReturnTrip ();
                if (returnTrip != null) {
                    setGtfsCalendarProperties (returnTrip);
                }

                //resave the properties to storage
                try {
                    updateTrip (trip);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Use this if the user starts editing a trip. A trip can often be edited over multiple sessions; the
     * application may shut down and restart.
     * @return The <code>Trip</code> undergoing edits.
     */
    public Trip getUndergoingEditTrip () {
        return undergoingEditTrip;
    }

    /**
     * Use this if the user starts editing a trip. A trip can often be edited over multiple sessions; the
     * application may shut down and restart.
     * @param id <code>String</code> version of the Trip's id.
     */
    public void setUndergoingEditTrip (String id) {
        setUndergoingEditTrip (getTrip (id));
    }

    /**
     * Use this if the user starts editing a trip. A trip can often be edited over multiple sessions; the
     * application may shut down and restart.
     * @param undergoingEditTrip The Trip.
     */
    public void setUndergoingEditTrip (Trip undergoingEditTrip) {
        this.undergoingEditTrip = undergoingEditTrip;
    }

    /**
     * Sets or re-sets the notification alarm for this Trip.
     * @param trip Trip to set the alarm for.
     */
    public void setAlarm (Trip trip) {
        WebUtils.setAlarm (context,trip);
    }

    /**
     * Call this function to load (or reload) all Trips stored in persistent storage.
     */
    synchronized public void loadTripFiles () {
        // Clears first, so a reload replaces the list instead of adding to it.
        trips.clear ();

        File[] files = context.getFilesDir ().listFiles ();

        for (File file: files) {
            // Only files with the trip prefix are read; other files in the directory are ignored.
            if (file.getName ().startsWith(TRIP_FILE_PREFIX)) {
                try {
                    //this process can fail at any step (mostly the deserialization step) here, so put it in a try, but don't stop
                    //trying other trips because of this, but rather just continue on to the next
                    String tripJson = IOUtils.getStringFromFile (file,context);

                    //deserialize it to a Trip
                    Trip trip = Trip.deserializeTrip (tripJson);
                    // A file that fails to read or deserialize is skipped, and loading continues
                    // with the rest.
                    if (trip != null) {
                        trips.add (trip);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace ();
                }
            }
        }
    }

    private void writeTripToFile (Trip trip) throws FileNotFoundException {
        //delete the old file (if it exists) so it is updated
        deleteTripFile (trip);

        // The name must keep the trip prefix, or loadTripFiles will not find the file again.
        FileOutputStream fos = context.openFileOutput (TRIP_FILE_PREFIX + trip.getFileName(), Context.MODE_MULTI_PROCESS);
        PrintStream stream = new PrintStream (fos);
        stream.print(Trip.serializeTrip(trip));
        // Closing the PrintStream also closes the underlying file stream.
        stream.close ();
    }

    private void deleteTripFile (Trip trip) {
        context.deleteFile (TRIP_FILE_PREFIX + trip.getFileName());
    }

    //----static queries----

    /**
     * Finds trips available for the given search parameters. Each trip is sub-stop aware, meaning that the departure
     * and arrival stops may not necessarily be at the very beginning and end of the trip.
     * @param originStopId Stop id of the departure stop.
     * @param destinationStopId Stop id of the arrival stop.
     * @param day Day of the week to search.
     * @param travelDate Date of travel.
     * @param acceptedCalendarFilterType Calendar service id filtering method, accepts <code>USE_CALENDAR</code> or <code>USE_CALENDAR_DATES</code>.
     * Note that if using USE_CALENDAR, this function may return trips for service dates with exceptions, as only the calendar
     * date ranges are used. Use USE_CALENDAR_DATES to take the exceptions into account.
     * @return List of matching Trips
     */
    public static List<Trip> getAvailableTrips (String originStopId, String destinationStopId, MbtaDayType day, GregorianCalendar travelDate,int acceptedCalendarFilterType) {
        List<Trip> availableTrips = new ArrayList<> ();

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder ();
        queryBuilder.setTables (DatabaseHandler.TRIPS_TABLE);

        List<String> selectionArgs = new ArrayList<> ();

        String calendarDay = day.toString (),
                conciseDate = DateUtils.getDateAsString (travelDate,new SimpleDateFormat ("yyyyMMdd",Locale.US));

        // Wrapped in wildcards so LIKE matches any service_id that contains the day name.
        calendarDay = "%" + calendarDay + "%";

        // appendWhere joins chunks with no separator. Each later chunk therefore starts with AND,
        // and selectionArgs must be added in the same order as the ? placeholders.
        queryBuilder.appendWhere ("service_id IN (SELECT DISTINCT trip_id FROM stop_times WHERE stop_id=?)"); selectionArgs.add (originStopId);
        queryBuilder.appendWhere ("AND service_id IN (SELECT DISTINCT trip_id FROM stop_times WHERE stop_id=?)"); selectionArgs.add (destinationStopId);

        switch (acceptedCalendarFilterType) {
            case USE_CALENDAR:
                //only the day of the week and the calendar date ranges are used; calendar_dates exceptions are ignored
                queryBuilder.appendWhere ("AND service_id LIKE ?"); selectionArgs.add (calendarDay);
                // conciseDate is eight digits, year then month then day, so comparing it with the
                // stored dates follows date order.
                queryBuilder.appendWhere ("AND trip_id IN (SELECT service_id FROM calendar WHERE calendar.start_date<=" + conciseDate +
                        " AND calendar.end_date>=" + conciseDate + ")");
                break;
            case USE_CALENDAR_DATES:
                //use only the trips with service ids whose enabled days match and which are
                //available in date ranges, or available in the date of travel
                queryBuilder.appendWhere ("AND ((service_id LIKE ? AND trip_id IN (SELECT service_id FROM calendar WHERE calendar.start_date<=" + conciseDate +
                        " AND calendar.end_date>=" + conciseDate + "))" +
                        " OR (trip_id IN (SELECT service_id FROM calendar_dates WHERE date==" + conciseDate + " AND excpetion_type=1)))"); selectionArgs.add (calendarDay);
                // Removes services cancelled on the travel date even when their calendar range or
                // an added date would include them.
                queryBuilder.appendWhere ("AND trip_id NOT IN (SELECT service_id FROM calendar_dates WHERE date==" + conciseDate + " AND excpetion_type=2)");
                break;
        }

        String[] columns = {"service_id",
                "route_id",
                "trip_id",
                "train_number"};

        Cursor cursor = queryBuilder.query (MBTAApplication.getDatabaseHandler ().getReadableDatabase (),
                columns,null,selectionArgs.toArray(new String[selectionArgs.size ()]),null,null,null,null);

        while (cursor.moveToNext ()) {
            Trip trip = new Trip ();
            // Column 0, service_id, is the value matched against stop_times.trip_id, so it becomes
            // the trip id. Column 2, trip_id, becomes the service id.
            trip.setTripId (cursor.getString (0));
            trip.setDay (day);
            CRLine line = new CRLine ();
            line.setRouteId (cursor.getString (1));
            trip.setLine (line);
            trip.setServiceId (cursor.getString (2));
            // A null or non-numeric train number throws here and ends the whole search.
            trip.setTrainId (Integer.parseInt(cursor.getString (3)));

            availableTrips.add (trip);
        }
        cursor.close ();

        SQLiteDatabase db = MBTAApplication.getDatabaseHandler ().getReadableDatabase ();

        for (Trip trip: availableTrips) {
            String query = "select stop_times.route_id, "
                    + "stop_times.trip_id, "
                    + "stop_times.stop_id, "
                    + "stop_times.arrival_time, "
                    + "stop_times.departure_time, "
                    + "stop_times.stop_sequence, "
                    + "stop_times.day, "
                    + "stop_times.DIRECTION, "
                    + "stops.stop_name, "
                    + "stops.stop_long, "
                    + "stops.stop_lat "

                    + "from stop_times,"
                    + "stops "
                    + "WHERE TRIP_ID=? " +
                    "and stops.stop_id = stop_times.stop_id ";

            cursor = db.rawQuery (query, new String[]{trip.getTripId()});
            while (cursor.moveToNext()) {
                try {
                    Stop stop = new Stop(cursor.getString(2));
                    stop.setStopName(cursor.getString(8));

                    int hours;
                    int minutes;
                    StopTime stopTime;
                    String timeString;
                    String[] timeStringSplits;

                    timeString = cursor.getString(4);
                    // Times are split on colons into hours and minutes; "07:45:00" gives 7 and 45,
                    // and seconds are dropped. A row that fails to parse is skipped, so its stop
                    // is missing from the trip.
                    timeStringSplits = timeString.split(":");
                    hours = Integer.parseInt(timeStringSplits[0]);
                    minutes = Integer.parseInt(timeStringSplits[1]);
                    stopTime = new StopTime(hours, minutes);
                    stop.setDepartureTime(stopTime);

                    timeString = cursor.getString(3);
                    timeStringSplits = timeString.split(":");
                    hours = Integer.parseInt(timeStringSplits[0]);
                    minutes = Integer.parseInt(timeStringSplits[1]);
                    stopTime = new StopTime(hours, minutes);
                    stop.setArrivalTime(stopTime);

                    stop.setStopOrder(cursor.getInt(5));
                    stop.setLongitude(cursor.getDouble(9));
                    stop.setLatitude(cursor.getDouble(10));

                    if (trip.getAllStops() == null) {
                        trip.setAllStops(new ArrayList<Stop>());
                    }

                    trip.getAllStops().add(stop);
                }
                catch (Exception e) {
                    e.printStackTrace ();
                }
            }
            cursor.close();
        }

        //keep only the trips that reach the origin stop before the destination stop
        List<Trip> trips = new ArrayList<> ();
        // Probe stops built from ids only; indexOf finds the list entries through Stop.equals.
        Stop originStop = new Stop (originStopId);
        Stop destinationStop = new Stop (destinationStopId);
        for (Trip t: availableTrips) {
            List<Stop> stops = t.getAllStops ();
            // Keeps only trips that reach the origin before the destination, so results run in the
            // searched direction. A trip without stops or without its origin row is left out.
            if (stops != null && stops.contains (originStop) && stops.indexOf (originStop) < stops.indexOf (destinationStop)) {
                t.setDepartsFrom (stops.get (stops.indexOf (originStop)));
                t.setArrivesAt (stops.get (stops.indexOf (destinationStop)));
                trips.add (t);
            }
        }

        Collections.sort (trips,new Trip.DepartureStopTimeComparator());
        return trips;
    }

    /**
     * Picks the trip to show. For a trip at 08:00 with a return at 17:00, the return trip is shown
     * while it is en route and the 08:00 trip otherwise.
     */
    public static Trip getTripOrReturnTrip (Trip trip) {
        //checks if a return trip departs first and should be the main trip
        Trip prominentTrip = trip,
                returnTrip = trip.getReturnTrip ();

        if (returnTrip != null) {
            //order the trip and its return trip by scheduled departure
            Trip tripDepartsFirst = trip.getScheduledDepartureTimeMillis () < returnTrip.getScheduledDepartureTimeMillis () ? trip : returnTrip,
                    tripDepartsSecond = trip == tripDepartsFirst ? returnTrip : trip;

            //the later trip if it is en route, otherwise the one that departs first
            prominentTrip = tripDepartsSecond.isEnRoute () ? tripDepartsSecond : tripDepartsFirst;
        }

        return prominentTrip;
    }

    public static List<ServiceException> getRelevantHolidays (String originStopId, String destinationStopId, int rangeDays) {
        List<ServiceException> holidays = new ArrayList<> ();

        MbtaCalendar calendar = new MbtaCalendar ();
        String searchBeginningDate = calendar.getConciseDate (),
                searchEndingDate;

        // The range runs from today through rangeDays ahead, inclusive; 30 covers today plus the
        // next 30 days.
        calendar.add (Calendar.DATE,rangeDays);
        searchEndingDate = calendar.getConciseDate ();

        try {
            SQLiteDatabase database = MBTAApplication.getDatabaseHandler().getReadableDatabase();

            //find holidays that impact service between the two given stops
            String sql = "SELECT DISTINCT calendar_dates.date, holiday_name FROM " +
                    "(SELECT * FROM calendar_dates WHERE service_id IN (SELECT DISTINCT stop_times_a.service_id " +
                    "FROM (SELECT trips.trip_id AS service_id, stop_times.trip_id, stop_times.stop_id, stop_times.departure_time " +
                    "FROM stop_times JOIN trips ON trips.service_id=stop_times.trip_id) AS stop_times_a JOIN stop_times AS stop_times_b " +
                    "ON stop_times_a.trip_id=stop_times_b.trip_id WHERE stop_times_a.stop_id=? AND " +
                    "stop_times_b.stop_id=?)" +
                    " AND date>=? AND date<=?" +
                    ") AS calendar_dates LEFT OUTER JOIN holidays ON calendar_dates.date=holidays.date ORDER BY calendar_dates.date",

                    subSql = "SELECT DISTINCT holidays.date, holidays.holiday_name FROM holidays " +
                            "WHERE holidays.date>=? AND holidays.date<=?";

            Cursor cursor = database.rawQuery (sql,new String[] {originStopId,destinationStopId,searchBeginningDate,searchEndingDate});

            while (cursor.moveToNext ()) {
                MbtaCalendar holidayDate = null;
                try {
                    holidayDate = new MbtaCalendar(cursor.getString (0));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String name = cursor.getString (1);
                if (holidayDate != null) {
                    ServiceException exception = new ServiceException(null, holidayDate, ServiceExceptionType.REMOVAL, ServiceExceptionInterval.TEMPORARY, name);
                    holidays.add(exception);
                }
            }
            cursor.close ();

            cursor = database.rawQuery (subSql,new String[] {searchBeginningDate,searchEndingDate});

            while (cursor.moveToNext ()) {
                MbtaCalendar holidayDate = null;
                try {
                    holidayDate = new MbtaCalendar(cursor.getString (0));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String name = cursor.getString (1);
                if (holidayDate != null && !TextUtils.isEmpty (name)) {
                    ServiceException exception = new ServiceException(null, holidayDate, ServiceExceptionType.REMOVAL, ServiceExceptionInterval.TEMPORARY, name);
                    // Second query adds named holidays in the range that are not already listed.
                    // The duplicate check relies on ServiceException.equals.
                    if (!holidays.contains (exception)) {
                        holidays.add(exception);
                    }
                }
            }
            cursor.close ();

            //sort by date
            Collections.sort (holidays, new Comparator<ServiceException> () {
                @Override
                public int compare (ServiceException first, ServiceException second) {
                    return ((Long) first.getExceptionDateMillis ()).compareTo (second.getExceptionDateMillis ());
                }
            });
        }
        catch (Exception e) {
            // Any failure is logged and the list gathered so far is returned, possibly empty.
            Crashlytics.getInstance ().core.logException (e);
            e.printStackTrace ();
        }
        return holidays;
    }

    /**
     * Calendar service range accessor.
     * @param trip Trip to get calendar start and end dates for.
     * @return First value of array is start date, second value is end date.
     */
    public static MbtaCalendar[] getServiceRange (Trip trip) {
        String[] columns = {"start_date",
                "end_date"};
        String selection = "service_id=?";
        String[] selectionArgs = {trip.getServiceId ()};
        Cursor cursor = MBTAApplication.getDatabaseHandler ().getReadableDatabase ().query (DatabaseHandler.CALENDAR_TABLE,
                columns,selection,selectionArgs,null,null,null);

        MbtaCalendar startDate = null,
                endDate = null;

        // Only the first calendar row for the service id is used.
        if (cursor.moveToFirst ()) {
            try {
                startDate = new MbtaCalendar(cursor.getString(0));
                endDate = new MbtaCalendar(cursor.getString(1));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        cursor.close ();

        return new MbtaCalendar[] {startDate,endDate};
    }

    /**
     * Complete service exception list accessor.
     * @param trip Trip to retrieve service exceptions for.
     * @return List of service exceptions. Never null.
     */
    public static List<ServiceException> getServiceExceptions (Trip trip) {
        String query = "SELECT * FROM calendar_dates " +
                "LEFT JOIN holidays ON calendar_dates.date=holidays.date " +
                "WHERE service_id=?";
        Cursor cursor = MBTAApplication.getDatabaseHandler ().getReadableDatabase ().rawQuery (query,
                new String[] {trip.getServiceId ()});

        List<ServiceException> serviceExceptions = new ArrayList<> ();

        while (cursor.moveToNext ()) {
            // Columns are read by position from SELECT *. Index 4 is the holiday name only while
            // calendar_dates keeps its current column count.
            String id = cursor.getString (0);
            MbtaCalendar exceptionMoment = null;
            try {
                exceptionMoment = new MbtaCalendar(cursor.getString (1));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            ServiceExceptionType exceptionType = ServiceExceptionType.getExceptionType (cursor.getInt (2));

            //make sure all three needed pieces of data are available
            if (!TextUtils.isEmpty (id) && exceptionMoment != null && exceptionType != null) {
                serviceExceptions.add (new ServiceException (id,
                        exceptionMoment,
                        exceptionType,
                        ServiceExceptionInterval.TEMPORARY,
                        cursor.getString (4)));
            }
        }

        cursor.close ();

        return serviceExceptions;
    }

    public static TripFares getTripFares (String originStopId, String destinationStopId) {
        TripFares fares = null;

        try {
            SQLiteDatabase database = MBTAApplication.getDatabaseHandler().getReadableDatabase();

            String query = "SELECT zone_fares.ride_price_cents, " +
                    "zone_fares.monthly_price_cents FROM fares " +
                    //get origin zone
                    "JOIN stops AS origin_zone " +
                    "ON origin_zone.zone_id=fares.origin_zone_id " +
                    //get destination zone
                    "JOIN stops AS destination_zone " +
                    "ON destination_zone.zone_id=fares.destination_zone_id " +
                    //get fare zones
                    "JOIN zone_fares " +
                    "ON zone_fares.zone_id=fares.fare_zone_id " +
                    "WHERE origin_zone.stop_id=? AND destination_zone.stop_id=?";

            Cursor c = database.rawQuery (query,new String[] {originStopId,destinationStopId});

            // Only the first matching fare row is used. With no row, or on any error, the method
            // returns null.
            if (c.moveToFirst()) {
                Integer singleTripFare = null,
                        monthlyPass = null;

                try {
                    // A price that does not parse stays null inside TripFares instead of failing
                    // the lookup.
                    singleTripFare = Integer.parseInt(c.getString(0));
                }
                catch (NumberFormatException e) { }

                try {
                    monthlyPass = Integer.parseInt(c.getString(1));
                }
                catch (NumberFormatException e) { }

                fares = new TripFares(singleTripFare, monthlyPass);
            }
            c.close ();
        }
        catch (Exception e) {
            Crashlytics.getInstance ().core.logException (e);
            e.printStackTrace ();
        }
        return fares;
    }
}
