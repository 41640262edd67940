/*
 * Checks the rules behind trip search, fares, saved trips, day types and trip sequences by calling
 * TripsCoordinator, Trip and DateUtils directly under Robolectric, with no screens. Each test
 * starts from freshProcess and changes rows of mbta.db with SQL where a case needs it. It then
 * compares train numbers, dates and ids. Relative dates all come from the today field through
 * plus. Answers that arrive through callbacks are collected by retrieve.
 */
package com.teldarel.mbta.app;

import static com.teldarel.mbta.app.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.teldarel.mbta.app.application.TripsCoordinator;
import com.teldarel.mbta.app.db.MbtaDataCallback;
import com.teldarel.mbta.app.models.MbtaCalendar;
import com.teldarel.mbta.app.models.MbtaDayType;
import com.teldarel.mbta.app.models.Trip;
import com.teldarel.mbta.app.models.TripSequence;
import com.teldarel.mbta.app.utils.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Consumer;

/** Rules of J4, J5, J11, J12: trip search, fares, saved trips, day types, trip sequences (holidays: TripPlanningTest). */
@RunWith(RobolectricTestRunner.class)
public class TripRulesTest {

    private static final MbtaDayType WEEKDAY = MbtaDayType.Weekday;
    /**
     * Taken once per test instance; every relative date in the test is derived from it.
     */
    private final MbtaCalendar today = new MbtaCalendar();

    @Before
    public void setUp() {
        TestSupport.freshProcess();
    }

    /**
     * Opens mbta.db read-write without creating it and runs one statement with bound args.
     */
    private static void sql(String sql, Object... args) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("mbta.db").getPath(), null, 0);
        db.execSQL(sql, args);
        db.close();
    }

    /**
     * Copies from through its millis before adding, so the caller's calendar is unchanged; add
     * rolls over month ends, so the 30th of January plus 3 is the 2nd of February.
     */
    private static MbtaCalendar plus(MbtaCalendar from, int days) {
        MbtaCalendar day = MbtaCalendar.getCalendarInstance(from.getTimeInMillis());
        day.add(Calendar.DATE, days);
        return day;
    }

    private String date(int days) {
        return plus(today, days).getConciseDate();
    }

    private static List<Trip> trips(String from, String to, MbtaDayType day, MbtaCalendar date, int option) {
        return TripsCoordinator.getAvailableTrips(from, to, day, date, option);
    }

    /**
     * Train numbers in list order as one string, so an assertion compares the whole sequence.
     */
    private static String trains(List<Trip> trips) {
        List<String> trains = new ArrayList<>();
        for (Trip t : trips) trains.add(t.getTrainId());
        return trains.toString();
    }

    @Test
    public void availableTripsAndFares() {
        assertEquals("[300, 302, 304, 306, 308, 310, 312, 314, 316, 318, 320, 322, 324, 326, 328, 330]",
                trains(trips("Lowell", "North Station", WEEKDAY, today, TripsCoordinator.USE_CALENDAR)));
        // the other direction, to a stop in the middle of the line; another day type
        Trip out = trips("North Station", "Wilmington", WEEKDAY, today, 0).get(0);
        // Train 301 reaches Wilmington at 22080 s, that is 06:08.
        assertEquals("CR-Weekday-Lowell-301 CR-Lowell-Weekday 22080", out.getTripId() + " " + out.getServiceId() + " "
                + out.getArrivalStopTime().getTimeInSec());
        assertEquals("350", trips("Lowell", "North Station", MbtaDayType.Saturday, today, 0).get(0).getTrainId());

        // a service whose calendar ended yesterday
        sql("UPDATE calendar SET end_date=? WHERE service_id=?", date(-1), "CR-Lowell-Saturday");
        // Ending the Saturday calendar yesterday empties Saturday searches, while Sunday keeps its
        // six trains.
        assertTrue(trips("Lowell", "North Station", MbtaDayType.Saturday, today, 0).isEmpty());
        assertEquals(6, trips("Lowell", "North Station", MbtaDayType.Sunday, today, 0).size());

        // a weekday that runs Sunday service: removed and added dates count with USE_CALENDAR_DATES only
        MbtaCalendar changed = DateUtils.getDayTypeInstanceCalendar(today, WEEKDAY, 1);
        sql("INSERT INTO calendar_dates VALUES (?, ?, 2), (?, ?, 1)", "CR-Lowell-Weekday", changed.getConciseDate(),
                "CR-Lowell-Sunday", changed.getConciseDate());
        // USE_CALENDAR still gives 16 weekday trains despite the changed dates; option 1 gives the
        // six Sunday trains instead.
        assertEquals(16, trips("Lowell", "North Station", WEEKDAY, changed, TripsCoordinator.USE_CALENDAR).size());
        assertEquals("[380, 382, 384, 386, 388, 390]", trains(trips("Lowell", "North Station", WEEKDAY, changed, 1)));

        // fares by zones: 6 to 1A, 3 to 1A, 6 to 3 (interzone, four zones); unknown stop
        assertEquals("1000 29900", TripsCoordinator.getTripFares("North Station", "Lowell").getRideFare() + " "
                + TripsCoordinator.getTripFares("Lowell", "North Station").getMonthlyFare());
        assertEquals(Integer.valueOf(775), TripsCoordinator.getTripFares("Wilmington", "West Medford").getRideFare());
        assertEquals(Integer.valueOf(425), TripsCoordinator.getTripFares("Lowell", "Wilmington").getRideFare());
        assertNull(TripsCoordinator.getTripFares("Lowell", "Nowhere"));

        // a trip whose origin row does not parse is left out, not the whole search
        sql("UPDATE stop_times SET departure_time=? WHERE trip_id=? AND stop_id=?", "later", "CR-Weekday-Lowell-300", "Lowell");
        assertEquals("[302, 304, 306, 308, 310, 312, 314, 316, 318, 320, 322, 324, 326, 328, 330]",
                trains(trips("Lowell", "North Station", WEEKDAY, today, TripsCoordinator.USE_CALENDAR)));
    }

    @Test
    public void savedTripIdentityAndFile() {
        // Leaves a single removed date 3 days ahead and a Lowell weekday calendar ending in 60
        // days, so the exception count and the end date are predictable.
        sql("DELETE FROM calendar_dates");
        sql("INSERT INTO calendar_dates VALUES (?, ?, 2)", "CR-Lowell-Weekday", date(3));
        sql("UPDATE calendar SET end_date=? WHERE service_id=?", date(60), "CR-Lowell-Weekday");
        Trip trip = roundTrip();
        assertTrue(TripsCoordinator.getInstance().addTrip(trip));
        // calendar range (to the last weekday) and changes of service
        long start = trip.getStartDateMillis();
        // Start is the calendar's start from the database; end is the last weekday on or before
        // the calendar's end.
        assertEquals("20240101", MbtaCalendar.getCalendarInstance(start).getConciseDate());
        assertEquals(DateUtils.getEarlierDayTypeInstanceCalendar(plus(today, 60), WEEKDAY).getConciseDate(),
                trip.getEndDate().getConciseDate());
        // Return leg 317 runs on Lowell weekday service too, so it picks up the one removed date.
        assertEquals(1, trip.getReturnTrip().getServiceExceptions().size());

        // precise id and equality: trains, times, start and return leg
        assertEquals("CR-Weekday-Lowell-302/22500/25380/" + start + "/CR-Weekday-Lowell-317/53700/56580/" + start, trip.getPreciseId());
        Trip same = roundTrip();
        same.setStartDateMillis(start);
        // Equality includes the return leg's start, so the copy matches only after both legs'
        // start millis are set.
        assertNotEquals(trip, same);
        same.getReturnTrip().setStartDateMillis(start);
        assertEquals(trip, same);
        // A new round trip's forward leg, reached back through its return leg, preciseEquals the
        // saved trip with all three flags false, although its start millis were never set.
        assertTrue(trip.preciseEquals(roundTrip().getReturnTrip().getReturnTrip(), false, false, false));

        // serialised with its return leg, linked both ways again when read; the trip's file likewise
        Trip copy = Trip.deserializeTrip(Trip.serializeTrip(trip));
        assertEquals(trip, copy);
        // Deserialising restores the return leg's back link to the very same forward object and
        // keeps the leg subordinate.
        assertSame(copy, copy.getReturnTrip().getReturnTrip());
        assertTrue(copy.getReturnTrip().isSubordinate());
        // Reads the file that addTrip wrote, so the stored trip comes back with its exception and
        // its back link.
        TripsCoordinator.getInstance().loadTripFiles();
        Trip read = TripsCoordinator.getInstance().getTrips().get(0);
        assertEquals(trip, read);
        assertSame(read, read.getReturnTrip().getReturnTrip());
        assertEquals(1, read.getServiceExceptions().size());
    }

    /**
     * Train 302 with return 317; setReturnTrip also links the return leg back to the forward trip,
     * as the assertSame checks.
     */
    private Trip roundTrip() {
        Trip trip = trips("Lowell", "North Station", WEEKDAY, today, 0).get(1);
        Trip back = trips("North Station", "Lowell", WEEKDAY, today, 0).get(8);
        back.setSubordinate(true);
        trip.setReturnTrip(back);
        assertSame(trip, back.getReturnTrip());
        return trip;
    }

    @Test
    public void dayTypeInstances() {
        // A Wednesday at least a week ahead, so no case falls before today.
        MbtaCalendar wed = plus(today, 7);
        while (wed.get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY) wed.add(Calendar.DATE, 1);
        // days after Wednesday of: weekday 0, 3; Saturday 1; Sunday 0; earlier weekday of Saturday, Sunday
        int[] days = {0, 5, 10, 4, 2, -3};
        MbtaCalendar[] instances = {DateUtils.getDayTypeInstanceCalendar(wed, WEEKDAY, 0),
                DateUtils.getDayTypeInstanceCalendar(wed, WEEKDAY, 3), DateUtils.getDayTypeInstanceCalendar(wed, MbtaDayType.Saturday, 1),
                DateUtils.getDayTypeInstanceCalendar(wed, MbtaDayType.Sunday, 0),
                DateUtils.getEarlierDayTypeInstanceCalendar(plus(wed, 3), WEEKDAY),
                DateUtils.getEarlierDayTypeInstanceCalendar(wed, MbtaDayType.Sunday)};
        // Weekday instance 3 is Monday (+5), Saturday instance 1 the second Saturday (+10), the
        // weekday before Saturday is Friday (+2), and the Sunday before is -3.
        for (int i = 0; i < days.length; i++) assertEquals("case " + i, plus(wed, days[i]).getConciseDate(), instances[i].getConciseDate());
        assertEquals(MbtaDayType.Saturday, DateUtils.getDayType(plus(wed, 3)));
        // an onset already past counts from today
        assertEquals(DateUtils.getDayTypeInstanceCalendar(today, MbtaDayType.Sunday, 1).getConciseDate(),
                DateUtils.getDayTypeInstanceCalendar(plus(today, -30), MbtaDayType.Sunday, 1).getConciseDate());
    }

    @Test
    public void tripSequenceEarlierAndLater() {
        // a day type other than today's: every train of its next day is still to come
        MbtaDayType type = DateUtils.getDayType(today) == MbtaDayType.Sunday ? MbtaDayType.Saturday : MbtaDayType.Sunday;
        MbtaCalendar next = DateUtils.getDayTypeInstanceCalendar(today, type, 0);
        List<Trip> trips = trips("Lowell", "North Station", type, next, TripsCoordinator.USE_CALENDAR);
        Trip first = trips.get(0), middle = trips.get(2), last = trips.get(trips.size() - 1);
        // Each trip gets a sequence over its own clone, from which the earlier and later requests
        // step.
        for (Trip t : new Trip[]{first, middle, last}) t.setTripSequence(new TripSequence(t.clone()));
        assertEquals(trips.get(1).getTrainId(), this.<Trip>retrieve(middle::getEarlierTrip).getTrainId());
        assertEquals(trips.get(3).getTrainId(), this.<Trip>retrieve(middle::getLaterTrip).getTrainId());
        assertFalse(this.<Boolean>retrieve(first::isEarlierTripAvailable));
        // The first train has no earlier one: availability is false and the answer null.
        assertNull(this.<Trip>retrieve(first::getEarlierTrip));
        // after the last train of the day comes the first of the next one
        Trip after = this.<Trip>retrieve(last::getLaterTrip);
        assertEquals(first.getTrainId(), after.getTrainId());
        // The wrap-around trip starts on the type's next day after next, not on next.
        assertEquals(DateUtils.getDayTypeInstanceCalendar(next, type, 1).getConciseDate(), after.getStartDate().getConciseDate());
    }

    /**
     * Passes a collecting callback to the request and lets idleUntil run the looper until the
     * first answer arrives. A null answer still counts, because only the list's size is checked.
     */
    private <T> T retrieve(Consumer<MbtaDataCallback<T>> request) {
        List<T> answer = new ArrayList<>();
        request.accept(answer::add);
        idleUntil("sequence answer", () -> !answer.isEmpty());
        return answer.get(0);
    }
}
