/*
 * Checks the model rules behind a live ride against the stub real-time server and hand-built JSON.
 * It covers a trip's real-time update: its own train, the other trains, lateness, next stop, en
 * route and an unreachable server. It also covers the per-train filter of predictions and
 * vehicles, route alerts with their periods and order, and the compass and train-number helpers.
 * Each test starts from a reset app process with the stub server running and online, and tearDown
 * puts the stub back into that state.
 */
package com.teldarel.mbta.app;

import static org.junit.Assert.*;

import com.google.gson.*;
import com.teldarel.mbta.app.models.*;
import com.teldarel.mbta.app.utils.DateUtils;
import com.teldarel.mbta.app.utils.StringUtils;
import com.teldarel.mbta.stub.RealTimeStub;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;

import java.util.*;

/** The rules the live ride rests on: real-time data of a trip, predictions, alerts, helpers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class RealTimeRulesTest {

    /** The app's snake-case policy (MbtaServiceManager). */
    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    @Before
    public void setUp() {
        // Reset before the stub starts, so no trips or singletons from an earlier test reach the
        // trips added below.
        TestSupport.freshProcess();
        TestSupport.stubServer();
        RealTimeStub.setOnline(true);
    }

    @After
    public void tearDown() {
        // Clears any schedule set on the stub and turns it back on, because realTimeDataOfTrip
        // ends with the stub offline.
        RealTimeStub.useSchedule(null);
        RealTimeStub.setOnline(true);
    }

    /** updateRealTimeData: tracked and other trains, lateness, next stop, en route, unreachable. */
    @Test
    public void realTimeDataOfTrip() {
        // Both trains are added before either trip is updated, so each update can see the other
        // train among the real-time data.
        MyRideTest.addTrain(341, -12);
        MyRideTest.addTrain(347, 15);

        // 341 left North Station 7 minutes ago (5 late): heading for West Medford, whose time has passed.
        Trip enRoute = MyRideTest.availableTrip(341);
        // A true result is required before the getters below are checked.
        assertTrue(enRoute.updateRealTimeData());
        assertFalse(enRoute.isRealTimeDataUnreachable());
        assertEquals("341", enRoute.getCurrentRealTimeTrainData().getTrainNum());
        List<String> others = new ArrayList<>();
        for (RealTimeTrainData other : enRoute.getAllOtherRealTimeTrainData()) {
            others.add(other.getTrainNum());
        }
        // The other-trains list must hold 347 and leave out the trip's own train; the message
        // prints the list on failure.
        assertTrue(others.toString(), others.contains("347") && !others.contains("341"));
        // Five minutes late is 5 × 60 000 = 300 000 ms.
        assertEquals(5 * 60_000, enRoute.getRealTimeLatenessMillis());
        assertEquals("West Medford", enRoute.getNextStopRealTimeData().getDestination().getStopId());
        assertTrue(enRoute.isEnRoute());

        // 347 waits at North Station (4 late): the next stop is the one after, not yet en route.
        Trip boarding = MyRideTest.availableTrip(347);
        assertTrue(boarding.updateRealTimeData());
        assertEquals("West Medford", boarding.getNextStopRealTimeData().getDestination().getStopId());
        assertEquals(4 * 60_000, boarding.getRealTimeLatenessMillis());
        // The real-time arrival is the scheduled one shifted by the lateness: scheduled + 240 000
        // ms.
        assertEquals(boarding.getScheduledArrivalTimeMillis() + 4 * 60_000, boarding.getRealTimeArrivalTimeMillis());
        assertFalse(boarding.isEnRoute());

        // The server does not answer: the update fails and the data is marked unreachable.
        RealTimeStub.setOnline(false);
        // Reuses the trip that was already updated while online, so a failed update is what sets
        // the unreachable flag.
        assertFalse(enRoute.updateRealTimeData());
        assertTrue(enRoute.isRealTimeDataUnreachable());
    }

    /**
     * Builds one entry of the included list: id "v" plus the trip id, status IN_TRANSIT_TO, and
     * relationships to the trip and its current stop.
     */
    private static String vehicle(String trip, String stop) {
        return "{\"id\":\"v" + trip + "\",\"attributes\":{\"current_status\":\"IN_TRANSIT_TO\"},"
                + "\"relationships\":{\"trip\":{\"data\":{\"id\":\"" + trip + "\"}},\"stop\":{\"data\":{\"id\":\"" + stop + "\"}}}}";
    }

    /**
     * Builds a prediction with stop_sequence 2 and status On time, tied to a trip and a stop only
     * through its relationships.
     */
    private static String prediction(String trip, String stop) {
        return "{\"attributes\":{\"stop_sequence\":2,\"status\":\"On time\"},"
                + "\"relationships\":{\"trip\":{\"data\":{\"id\":\"" + trip + "\"}},\"stop\":{\"data\":{\"id\":\"" + stop + "\"}}}}";
    }

    /** filterOnTrain keeps the vehicles and predictions whose trip id names the train number. */
    @Test
    public void predictionsFilterOnTrain() {
        Predictions predictions = GSON.fromJson("{\"data\":[" + prediction("CR-Weekday-Lowell-341", "Wedgemere") + ","
                + prediction("CR-Weekday-Lowell-347", "Lowell") + "," + prediction("CR-Weekday-Lowell-1341", "Wilmington")
                + "],\"included\":[" + vehicle("CR-Weekday-Lowell-347", "Lowell") + ","
                + vehicle("CR-Weekday-Lowell-341", "Wedgemere") + "]}", Predictions.class);
        // Train 341 keeps trip ...-341 but must drop ...-1341, so a mere suffix match is not
        // enough; the 347 entries go too.
        predictions.filterOnTrain("341");
        assertEquals("[Wedgemere[2]: On time]", predictions.getPredictions().toString());
        // The vehicle JSON carries no stop_sequence, hence the [0] in its text.
        assertEquals("[Wedgemere[0]: IN_TRANSIT_TO]", predictions.getVehicleInformations().toString());
    }

    /**
     * updated becomes the single hour digit of the update time, so "8" is a later update than "7";
     * the offset is fixed at -0500.
     */
    private static String alert(String id, String updated, String periods) {
        return "{\"id\":\"" + id + "\",\"attributes\":{\"header\":\"H\",\"description\":\"D\",\"url\":\"http://x\","
                + "\"lifecycle\":\"NEW\",\"updated_at\":\"2026-03-02T0" + updated + ":00:00-0500\",\"active_period\":[" + periods + "]}}";
    }

    /** RouteAlerts.getAlerts names the route and spans the periods; Alert orders by last update. */
    @Test
    public void routeAlertsAndOrder() {
        RouteAlerts routeAlerts = GSON.fromJson("{\"data\":[" + alert("a1", "8",
                "{\"start\":\"2026-03-01T04:00:00-0500\",\"end\":\"2026-03-01T23:00:00-0500\"},"
                + "{\"start\":\"2026-03-03T04:00:00-0500\",\"end\":\"2026-03-04T23:00:00-0500\"}") + ","
                + alert("a2", "7", "{\"start\":\"2026-03-01T04:00:00-0500\"}")
                + "],\"included\":[{\"id\":\"CR-Worcester\",\"attributes\":{\"long_name\":\"Worcester Line\"}},"
                + "{\"id\":\"CR-Lowell\",\"attributes\":{\"long_name\":\"Lowell Line\"}}]}", RouteAlerts.class);
        // Only routes in the included list have a name; the two alerts keep their order from the
        // data array.
        List<Alert> alerts = routeAlerts.getAlerts("CR-Lowell");
        Alert first = alerts.get(0);
        // a1 has two periods: the start comes from the first period and the end from the second,
        // so the alert spans both.
        assertEquals(Arrays.asList("a1", "H", "D", "http://x", "NEW", "Lowell Line", "1772456400", "1772355600", "1772683200"),
                Arrays.asList(first.getAlertId(), first.getHeaderText(), first.getDescriptiveText(), first.getUrl(),
                        first.getAlertLifecycle(), first.getRouteName(), first.getLastUpdated(), first.getPeriodStart(),
                        first.getPeriodEnd()));
        // a2's only period has no end, so its end is null.
        assertNull(alerts.get(1).getPeriodEnd());
        Calendar afternoon = new GregorianCalendar(2026, Calendar.MARCH, 2, 13, 35, 15);
        // ALERT_DATE_FORMAT shows month/day/year and a zero-padded 12-hour clock with AM/PM, so
        // 13:35:15 reads 01:35:15 PM.
        assertEquals("3/2/2026 01:35:15 PM", DateUtils.formatSecondsScaledTimestamp(
                String.valueOf(afternoon.getTimeInMillis() / 1000), DateUtils.ALERT_DATE_FORMAT));
        // A route missing from the included list still yields the alerts, but with an empty route
        // name.
        assertEquals("", routeAlerts.getAlerts("CR-Providence").get(0).getRouteName());
        // With no data array at all the result is an empty list, not null or an error.
        assertTrue(GSON.fromJson("{\"included\":[]}", RouteAlerts.class).getAlerts("CR-Lowell").isEmpty());

        // Newest first as the screens sort (reverse order); one without update time, like a
        // service exception, before them all.
        Alert undated = new Alert();
        List<Alert> sorted = new ArrayList<>(Arrays.asList(alerts.get(1), undated, first));
        // Reversed natural order puts the undated alert first, then hour 8, then hour 7. In
        // natural order, an alert without an update time therefore sorts after every dated one.
        Collections.sort(sorted, Collections.<Alert>reverseOrder());
        assertEquals(Arrays.asList(undated, first, alerts.get(1)), sorted);
    }

    @Test
    public void compassAndTrainNumber() {
        // Boundaries in both directions: 22 is still N and 23 is NE; 337 is still NW and 338 is N
        // again.
        int[] headings = {0, 22, 23, 90, 135, 180, 225, 270, 315, 337, 338, 359};
        String[] compass = {"N", "N", "NE", "E", "SE", "S", "SW", "W", "NW", "NW", "N", "N"};
        for (int i = 0; i < headings.length; i++) {
            assertEquals("heading " + headings[i], compass[i], StringUtils.stringCompassDirection(headings[i]));
        }
        assertEquals("Southwest", StringUtils.voiceoverCompassDirection("SW"));
        // An abbreviation it does not know gives an empty string.
        assertEquals("", StringUtils.voiceoverCompassDirection("X"));
        assertEquals("341", StringUtils.getTrainNumberFromTripId("CR-Weekday-Lowell-341"));
        // A bare number passes through unchanged; empty and null trip ids give null.
        assertEquals("341", StringUtils.getTrainNumberFromTripId("341"));
        assertNull(StringUtils.getTrainNumberFromTripId(""));
        assertNull(StringUtils.getTrainNumberFromTripId(null));
    }
}
