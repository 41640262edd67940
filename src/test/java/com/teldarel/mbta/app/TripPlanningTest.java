/*
 * Drives the app under Robolectric through trip planning from start to finish. Each test seeds the
 * schedule database with SQL or saves trips through TripsCoordinator. It then launches the app
 * through the splash screen into PageManagerActivity, taps views, picks autocomplete suggestions,
 * and checks on-screen text, trip files and coordinator state. setUp runs first and leaves a later
 * run of the app whose stored etag equals the stub database's. The pages controller set by launch
 * is shared by openSchedule and returnFrom, so both need launch to have run.
 */
package com.teldarel.mbta.app;

import static com.teldarel.mbta.app.TestSupport.idleFor;
import static com.teldarel.mbta.app.TestSupport.idleUntil;
import static com.teldarel.mbta.app.TestSupport.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.teldarel.mbta.app.activities.MyRideScheduleActivity;
import com.teldarel.mbta.app.activities.PageManagerActivity;
import com.teldarel.mbta.app.activities.SplashScreenActivity;
import com.teldarel.mbta.app.application.MBTAApplication;
import com.teldarel.mbta.app.application.TripsCoordinator;
import com.teldarel.mbta.app.fragment.AddTripFragment;
import com.teldarel.mbta.app.fragment.EditTripsFragment;
import com.teldarel.mbta.app.fragment.MyRidePagerFragment;
import com.teldarel.mbta.app.fragment.MyTripsFragment;
import com.teldarel.mbta.app.models.MbtaCalendar;
import com.teldarel.mbta.app.models.MbtaDayType;
import com.teldarel.mbta.app.models.Stop;
import com.teldarel.mbta.app.models.ServiceExceptionInterval;
import com.teldarel.mbta.app.models.Trip;
import com.teldarel.mbta.app.net.PushNotificationManager;
import com.teldarel.mbta.app.utils.DateUtils;
import com.teldarel.mbta.stub.CommuterStub;
import com.teldarel.mbta.stub.ScheduleDbStub;
import com.urbanairship.UAirship;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

/** J4 schedule search, J5 trip list and saving, J6 My Trips, J11 My Ride schedule, J12 service exceptions. */
@RunWith(RobolectricTestRunner.class)
public class TripPlanningTest {

    /**
     * Robolectric's application, used by the database, preference and file helpers; launch casts
     * it to MBTAApplication to run onCreate again.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controller of the page manager built by the latest launch; openSchedule and returnFrom drive
     * its lifecycle around the schedule activity.
     */
    private ActivityController<PageManagerActivity> pages;

    @Before
    public void setUp() throws Exception {
        TestSupport.stubServer();
        TestSupport.freshProcess();
        // a later run of the app, whose schedule database is the server's current one
        app.getSharedPreferences(MBTAApplication.PREFS_NAME, 0).edit().putBoolean(MBTAApplication.FIRST_TIME_PREF, false).commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("etag", ScheduleDbStub.etag()).commit();
    }

    /** The README's start in a new process of the app: the launcher activity, then the page manager. */
    private PageManagerActivity launch() {
        // Called again here, after the test's own setup such as saved trips, so the launch starts
        // as a new process would.
        TestSupport.freshProcess();
        ((MBTAApplication) app).onCreate();
        // setup() takes the splash activity through create, start and resume; the activity it
        // starts is only recorded by Robolectric, not created.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        idleUntil("page manager", () -> shadowOf(app).peekNextStartedActivity() != null);
        // The recorded intent is taken from the application's queue and built by hand, so the page
        // manager gets exactly what the splash screen sent.
        pages = Robolectric.buildActivity(PageManagerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        return pages.get();
    }

    /**
     * Opens the app's mbta.db read-write with flags 0 and no create, then runs one statement with
     * bound args, so tests can change schedule rows directly.
     */
    private void sql(String sql, Object... args) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("mbta.db").getPath(), null, 0);
        db.execSQL(sql, args);
        db.close();
    }

    /**
     * Formats the moment daysFromNow days ahead with RATING_DATE_FORMAT; 86400000 ms is one day,
     * and the long literal keeps the product from overflowing int: 40 days gives 3456000000.
     */
    private static String date(int daysFromNow) {
        return DateUtils.RATING_DATE_FORMAT.format(System.currentTimeMillis() + daysFromNow * 86400000L);
    }

    private static List<Trip> weekdayTrips(String from, String to) {
        return TripsCoordinator.getAvailableTrips(from, to, MbtaDayType.Weekday, new GregorianCalendar(), 0);
    }

    /**
     * Saves the trip at index of the from-to weekday list; a back index of 0 or more also attaches
     * that reverse-direction trip as a subordinate return leg, and -1 saves a one-way trip. For
     * example saved("Lowell", "North Station", 1, 8) is train 302 returning on 317, the pair
     * tripListAndSaving picks on screen.
     */
    private static Trip saved(String from, String to, int index, int back) {
        Trip trip = weekdayTrips(from, to).get(index);
        if (back >= 0) {
            Trip leg = weekdayTrips(to, from).get(back);
            leg.setSubordinate(true);
            trip.setReturnTrip(leg);
        }
        TripsCoordinator.getInstance().addTrip(trip);
        return trip;
    }

    /**
     * Saved trips are counted as files in the app's files directory named with the TRIP_ prefix,
     * so tests check what was persisted, not only the coordinator's list.
     */
    private List<String> tripFiles() {
        List<String> files = new ArrayList<>();
        for (String name : app.fileList()) if (name.startsWith("TRIP_")) files.add(name);
        return files;
    }

    /** Types into a field, opens its suggestions and taps the one named. */
    private static void pick(Activity a, int field, String typed, String name) {
        AutoCompleteTextView view = a.findViewById(field);
        // Waits until the field has an adapter before typing, because the suggestions are not
        // there when the page first shows.
        idleUntil("suggestions", () -> view.getAdapter() != null);
        view.setText(typed);
        // Idles after typing so the filter runs on the text before the drop-down opens.
        idleFor(150);
        view.showDropDown();
        idleFor(150);
        // The index in the filtered adapter is also the row's position in the popup list.
        int i = names(view.getAdapter()).indexOf(name);
        assertTrue(name + " offered", i >= 0);
        // The popup is a private field of AutoCompleteTextView, read by reflection to click a real
        // row. Only visible rows exist as children, so position 5 with first visible 3 is child 2.
        ListView list = ((ListPopupWindow) ReflectionHelpers.getField(view, "mPopup")).getListView();
        list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
        idleFor(150);
    }

    /**
     * Stops are listed by stop name; any other item, such as a day name, by String.valueOf.
     */
    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            names.add(item instanceof Stop ? ((Stop) item).getStopName() : String.valueOf(item));
        }
        return names;
    }

    /**
     * Reads a TextView found in either an activity or a row view; the id must name a TextView or
     * the cast throws.
     */
    private static String text(Object in, int id) {
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Idles 150 ms after each click so posted work runs before the next assertion.
     */
    private static void tap(View v) {
        v.performClick();
        idleFor(150);
    }

    private static void tap(Activity a, int id) {
        tap(a.findViewById(id));
    }

    /**
     * Waits for the trips list to have rows, scrolls index into view with setSelection and returns
     * that row, found relative to the first visible position as in pick.
     */
    private static View row(Activity a, int index) {
        idleUntil("trip rows", () -> a.findViewById(R.id.trips_list_view) != null
                && ((ListView) a.findViewById(R.id.trips_list_view)).getChildCount() > 0);
        ListView list = a.findViewById(R.id.trips_list_view);
        list.setSelection(index);
        idleFor(150);
        return list.getChildAt(index - list.getFirstVisiblePosition());
    }

    /**
     * With fromMenu, opens My Trips as item 2 of menu_list, clicked with a null view; otherwise
     * waits for it to be the page already. Returns the row container once it holds exactly count
     * rows.
     */
    private static ViewGroup myTrips(PageManagerActivity a, int count, boolean fromMenu) {
        if (fromMenu) {
            tap(a, R.id.menu_button);
            ((ListView) a.findViewById(R.id.menu_list)).performItemClick(null, 2, 2);
        }
        idleUntil(count + " rows in My Trips", () -> page(a) instanceof MyTripsFragment
                && ((ViewGroup) a.findViewById(R.id.layout_trips_container)).getChildCount() == count);
        return a.findViewById(R.id.layout_trips_container);
    }

    /** Waits for My Ride to show the train ("Train 302 departs from", or "TRAIN 302" en route). */
    private static void assertRide(PageManagerActivity a, String trains) {
        // trains is a regex alternation such as 302|317 or 3\d\d, matched case-insensitively with
        // a word boundary after it. So "train 30" does not match "Train 302".
        idleUntil("My Ride on train " + trains, () -> {
            View v = page(a) instanceof MyRidePagerFragment ? page(a).getView().findViewById(R.id.status_train_id_text_view) : null;
            return v != null && ((TextView) v).getText().toString().matches("(?i)train (" + trains + ")\\b.*");
        });
    }

    /**
     * ProgressDialog extends AlertDialog, so loading dialogs are filtered out and only the
     * service-exception prompts are counted.
     */
    private static List<AlertDialog> exceptionDialogs() {
        List<AlertDialog> dialogs = new ArrayList<>();
        ShadowDialog.getShownDialogs().forEach(d -> {
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog)) dialogs.add((AlertDialog) d);
        });
        return dialogs;
    }

    @Test
    public void scheduleSearch() {
        // Holidays 5, 9 and 40 days ahead; the day list later offers the first two in date order
        // and leaves out the one 40 days away.
        sql("INSERT INTO holidays VALUES (?, ?), (?, ?), (?, ?)", date(9), "Later", date(5), "Test Holiday", date(40), "Far");
        // changes of service without a holiday, on one line each: named by their dates
        sql("INSERT INTO calendar_dates VALUES (?, ?, 2), (?, ?, 2)", "CR-Lowell-Weekday", date(3), "CR-Worcester-Weekday", date(4));
        PageManagerActivity a = launch();
        tap(a, R.id.tap_container);
        AutoCompleteTextView departs = a.findViewById(R.id.departs_text_view);
        assertEquals("[Back Bay, North Station, South Station, Anderson/Woburn]", names(departs.getAdapter()).subList(0, 4).toString());

        // typing filters the stops; accessible stations show the icon
        departs.setText("well");
        idleFor(150);
        assertEquals("[Lowell, Wellesley Farms, Wellesley Hills, Wellesley Square]", names(departs.getAdapter()).toString());
        // Index 2 of getCompoundDrawables is the right drawable: set for Lowell, absent for
        // Wellesley Farms.
        assertNotNull(((TextView) departs.getAdapter().getView(0, null, new ListView(a))).getCompoundDrawables()[2]);
        assertNull(((TextView) departs.getAdapter().getView(1, null, new ListView(a))).getCompoundDrawables()[2]);

        // the arrival stops share a line with the departure; then the days
        pick(a, R.id.departs_text_view, "Low", "Lowell");
        // The day field stays hidden until an arrival stop is picked.
        assertFalse(shown(a, R.id.days_container));
        AutoCompleteTextView arrival = a.findViewById(R.id.arrival_text_view);
        idleUntil("arrival stops", () -> arrival.getAdapter() != null);
        // Only stops on Lowell's line are offered as arrivals, Lowell itself left out.
        assertEquals("[North Station, Anderson/Woburn, Mishawum, North Billerica, Wedgemere, West Medford, Wilmington, "
                + "Winchester Center]", names(arrival.getAdapter()).toString());
        pick(a, R.id.arrival_text_view, "Nor", "North Station");
        AutoCompleteTextView days = a.findViewById(R.id.days);
        List<String> dayNames = names(days.getAdapter());
        assertEquals("[Weekday, Saturday, Sunday]", dayNames.subList(0, 3).toString());
        // The date with only a Lowell service change, 3 days ahead, is offered because the route
        // is on Lowell's line; the Worcester change 4 days ahead is not. retainAll drops the fixed
        // entries, so only these candidates are compared, in their order.
        String lowellDay = DateUtils.HOLIDAY_DATE_FORMAT.format(System.currentTimeMillis() + 3 * 86400000L);
        dayNames.retainAll(Arrays.asList(lowellDay, DateUtils.HOLIDAY_DATE_FORMAT.format(System.currentTimeMillis()
                + 4 * 86400000L), "Test Holiday", "Later", "Far"));
        assertEquals("[" + lowellDay + ", Test Holiday, Later]", dayNames.toString());
        // Free text that is not an offered day keeps the schedule button hidden.
        days.setText("Someday");
        assertFalse(shown(a, R.id.see_schedule_button));
        pick(a, R.id.days, "", "Weekday");
        // Home is pressed while the times load: they are shown on return.
        a.findViewById(R.id.see_schedule_button).performClick();
        // After the click starts loading, pause, save state and stop are called in the order Home
        // causes. Then the trip list page is awaited, and restart, start and resume bring the
        // activity back.
        Instrumentation home = InstrumentationRegistry.getInstrumentation();
        home.callActivityOnPause(a);
        home.callActivityOnSaveInstanceState(a, new Bundle());
        home.callActivityOnStop(a);
        idleUntil("trip list", () -> page(a) instanceof AddTripFragment);
        home.callActivityOnRestart(a);
        home.callActivityOnStart(a);
        home.callActivityOnResume(a);
        idleFor(150);
        assertEquals("Lowell to North Station", text(a, R.id.stops_header));
    }

    @Test
    public void tripListAndSaving() {
        PageManagerActivity a = launch();
        tap(a, R.id.tap_container);
        pick(a, R.id.departs_text_view, "Low", "Lowell");
        pick(a, R.id.arrival_text_view, "Nor", "North Station");
        pick(a, R.id.days, "", "Weekday");
        tap(a, R.id.see_schedule_button);
        idleUntil("trip list", () -> page(a) instanceof AddTripFragment);
        // Sixteen weekday trains, 300 to 330, match TripRulesTest's search.
        assertEquals(16, ((ListView) a.findViewById(R.id.trips_list_view)).getCount());
        assertEquals("Weekdays One way: $10.00 Monthly pass: $299.00", text(a, R.id.day_header) + " "
                + text(a, R.id.ride_fare) + " " + text(a, R.id.monthly_fare));
        View first = row(a, 0);
        assertEquals("300 05:05 AM 05:53 AM", text(first, R.id.trip_id) + " " + text(first, R.id.departure_time) + " "
                + text(first, R.id.arrival_time));
        // No train is selected yet, so the modify button is disabled.
        assertFalse(a.findViewById(R.id.modify_trip_button).isEnabled());

        // the reverse icon swaps the direction, every time
        tap(a, R.id.reverse_trip_icon);
        idleUntil("reversed", () -> text(a, R.id.stops_header).equals("North Station to Lowell"));
        // A pause before tapping again, so the second swap is tested as a separate tap.
        idleFor(700);
        tap(a, R.id.reverse_trip_icon);
        idleUntil("reversed back", () -> text(a, R.id.stops_header).equals("Lowell to North Station"));

        // full schedule: every stop of each trip
        tap(a, R.id.view_schedule_button);
        ViewGroup body = page(a).getView().findViewById(R.id.schedule_body);
        // Ten children per trip across the 16 trips; child 2 of the body is North Billerica.
        assertEquals(16 * 10, body.getChildCount());
        assertEquals("North Billerica", text(body.getChildAt(2), R.id.stop_line_name));
        a.onBackPressed();

        // train 302 with its return trip 317, saved
        tap(row(a, 1));
        // Selecting train 302 enables modify. The return-trip button then lists the reverse
        // direction and hides itself.
        assertTrue(a.findViewById(R.id.modify_trip_button).isEnabled());
        tap(a, R.id.return_trip_button);
        idleUntil("return trips", () -> text(a, R.id.stops_header).equals("North Station to Lowell"));
        assertFalse(shown(a, R.id.return_trip_button));
        // Row 8 of the North Station to Lowell list is train 317.
        View back = row(a, 8);
        assertEquals("317", text(back, R.id.trip_id));
        tap(back);
        tap(a, R.id.modify_trip_button);
        assertRide(a, "302|317");
        // Saving opens My Ride on one of the two legs and writes a single file for the round trip,
        // return leg included.
        assertEquals("317 1", TripsCoordinator.getInstance().getSelectedTrip().getReturnTrip().getTrainId() + " " + tripFiles().size());

        // editing it from My Trips: the search is pre-filled, the trip preselected
        ViewGroup rows = myTrips(a, 1, true);
        // Edit mode comes first; it shows each row's edit button.
        tap(a, R.id.edit_text_view);
        tap(rows.getChildAt(0).findViewById(R.id.edit_trip_button));
        idleUntil("pre-filled search", () -> page(a) instanceof EditTripsFragment && shown(a, R.id.see_schedule_button));
        assertEquals("Lowell North Station Weekday", text(a, R.id.departs_text_view) + " "
                + text(a, R.id.arrival_text_view) + " " + text(a, R.id.days));
        tap(a, R.id.see_schedule_button);
        idleUntil("trip list", () -> page(a) instanceof AddTripFragment);
        // The search reopens with the saved train 302, row 1, activated and the button relabelled.
        assertTrue(row(a, 1).isActivated());
        assertEquals("Change trip", text(a, R.id.modify_trip_button));
        tap(row(a, 2));
        tap(a, R.id.modify_trip_button);
        assertRide(a, "304|317");
        // the edited trip is replaced, its return leg kept, and the edit is over
        Trip changed = TripsCoordinator.getInstance().getSelectedTrip();
        // One trip and one file remain, so the edit replaced the trip instead of adding one.
        assertEquals("304 317 1 1", changed.getTrainId() + " " + changed.getReturnTrip().getTrainId() + " "
                + TripsCoordinator.getInstance().getTrips().size() + " " + tripFiles().size());
        assertNull(TripsCoordinator.getInstance().getUndergoingEditTrip());
    }

    @Test
    public void myTrips() {
        // The precise id tags each My Trips row, so rows are found by findViewWithTag and not by
        // position.
        String round = saved("Lowell", "North Station", 1, 8).getPreciseId();
        String worcester = saved("Worcester", "South Station", 2, -1).getPreciseId();
        PageManagerActivity a = launch();
        View row = myTrips(a, 2, false).findViewWithTag(round);
        assertEquals("Weekdays Lowell North Station", text(row, R.id.trip_day) + " "
                + text(row, R.id.forward_trip_start_location) + " " + text(row, R.id.return_trip_start_location));
        // The return column names the return train, 317.
        assertTrue(text(row, R.id.return_trip_start_verbage).startsWith("Train 317"));

        // a tap selects the trip and opens My Ride
        tap(myTrips(a, 2, false).findViewWithTag(worcester));
        // Tapping the Worcester row selects train 504, index 2 of that search, and My Ride shows
        // it.
        assertRide(a, "504");
        assertEquals("504", TripsCoordinator.getInstance().getSelectedTrip().getTrainId());

        // edit mode: delete and edit; deleting the last trip ends it
        ViewGroup rows = myTrips(a, 2, true);
        View delete = rows.findViewWithTag(worcester).findViewById(R.id.delete_trip_button);
        // Delete buttons are hidden outside edit mode, and the Edit label reads Cancel inside it.
        assertEquals(View.GONE, delete.getVisibility());
        tap(a, R.id.edit_text_view);
        assertEquals("Cancel", text(a, R.id.edit_text_view));
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.edit_trip_button).getVisibility());
        tap(delete);
        assertNotNull(rows.findViewWithTag(round));
        // Deleting a trip also deletes its file, and edit mode stays on while trips remain.
        // Deleting the last one empties the files and resets the label to Edit.
        assertEquals("1 1 Cancel", rows.getChildCount() + " " + tripFiles().size() + " " + text(a, R.id.edit_text_view));
        tap(rows.findViewWithTag(round).findViewById(R.id.delete_trip_button));
        assertEquals("0 0 Edit", rows.getChildCount() + " " + tripFiles().size() + " " + text(a, R.id.edit_text_view));
    }

    @Test
    public void rideSchedule() {
        saved("Lowell", "North Station", 1, -1);
        PageManagerActivity a = launch();
        tap(myTrips(a, 1, false).getChildAt(0));
        assertRide(a, "302");

        // "view trip" shows the chosen train on My Ride; the saved trip stays
        MyRideScheduleActivity schedule = openSchedule();
        // The schedule opens with the saved train 302, row 1, activated.
        assertTrue(row(schedule, 1).isActivated());
        assertEquals("Change trip", text(schedule, R.id.modify_trip_button));
        tap(row(schedule, 2));
        tap(schedule, R.id.view_trip_button);
        // View trip only returns the chosen train in the result intent: My Ride shows 304 while
        // the selected saved trip stays 302.
        assertNotNull(shadowOf(schedule).getResultIntent().getStringExtra(MyRidePagerFragment.EXTRA_MY_RIDE_SCHEDULE));
        returnFrom(schedule);
        assertRide(a, "304");
        assertEquals("302", TripsCoordinator.getInstance().getSelectedTrip().getTrainId());

        // "change trip" replaces the saved trip and its train's subscription
        PushNotificationManager.getInstance(app).pushNotificationByTrain();
        String channel = UAirship.shared().getPushManager().getChannelId();
        Trip replaced = TripsCoordinator.getInstance().getSelectedTrip();
        PushNotificationManager.getInstance(app).pushTripNotification(replaced);
        // Waits until the stub server records the old train for this channel, so the later check
        // starts from a known subscription.
        idleUntil("train subscribed", () -> CommuterStub.subscriptions(CommuterStub.TRIPS, channel).contains(replaced.getTripId()));
        MyRideScheduleActivity changing = openSchedule();
        tap(row(changing, 3));
        tap(changing, R.id.modify_trip_button);
        // Change trip finishes the schedule activity; returnFrom then hands its result to the page
        // manager.
        idleUntil("schedule closed", changing::isFinishing);
        returnFrom(changing);
        assertRide(a, "306");
        assertEquals("306", TripsCoordinator.getInstance().getSelectedTrip().getTrainId());
        // Still one trip and one file, so 306 replaced 302.
        assertEquals("1 1", TripsCoordinator.getInstance().getTrips().size() + " " + tripFiles().size());
        String kept = TripsCoordinator.getInstance().getSelectedTrip().getTripId();
        // The set must equal just the new trip id, so the old train's subscription is gone.
        idleUntil("only the new train subscribed", () -> CommuterStub.subscriptions(CommuterStub.TRIPS, channel)
                .equals(Collections.singleton(kept)));

        // when My Ride shows a return leg, the train picked becomes the new return leg
        Trip trip = saved("Lowell", "North Station", 1, 8);
        // A second saved round trip, 302 returning on 317, with the schedule opened directly on
        // its return leg, as when My Ride shows that leg.
        schedule = Robolectric.buildActivity(MyRideScheduleActivity.class, MyRideScheduleActivity.newIntent(app,
                weekdayTrips("North Station", "Lowell").get(8), trip, null)).setup().get();
        assertTrue(row(schedule, 8).isActivated());
        assertEquals("North Station to Lowell", text(schedule, R.id.stops_header));
        // The shown leg is preselected, so modify stays disabled until another train is chosen.
        assertFalse(schedule.findViewById(R.id.modify_trip_button).isEnabled());
        tap(row(schedule, 2));
        tap(schedule, R.id.modify_trip_button);
        idleUntil("schedule closed", schedule::isFinishing);
        trip = TripsCoordinator.getInstance().getSelectedTrip();
        // Picking row 2, train 305, replaces only the return leg; two files remain because the
        // trip from earlier in the test is kept.
        assertEquals("302 305", trip.getTrainId() + " " + trip.getReturnTrip().getTrainId());
        assertEquals(2, tripFiles().size());
    }

    /** The schedule button opens the ride's schedule over My Ride (stopped meanwhile). */
    private MyRideScheduleActivity openSchedule() {
        // Robolectric only records the started activity, so its intent is taken and built by hand
        // after pausing and stopping the page manager, as the system would.
        tap(pages.get(), R.id.schedule_button);
        Intent intent = shadowOf(pages.get()).getNextStartedActivityForResult().intent;
        pages.pause().stop();
        return Robolectric.buildActivity(MyRideScheduleActivity.class, intent).setup().get();
    }

    /**
     * Restarts the page manager, delivers the schedule's result code and intent, then resumes it;
     * Android also delivers results before onResume.
     */
    private void returnFrom(MyRideScheduleActivity schedule) {
        pages.restart();
        shadowOf(pages.get()).receiveResult(schedule.getIntent(), shadowOf(schedule).getResultCode(),
                shadowOf(schedule).getResultIntent());
        pages.resume();
    }

    @Test
    public void removedService() {
        // the current and the next weekday run Sunday service
        for (int k = 0; k < 2; k++) {
            // For k of 0 and 1, the weekday on or after today loses Lowell weekday service
            // (exception type 2 in the GTFS calendar_dates table) and gains Sunday service (type
            // 1). Each of these days is named Test Day.
            String day = DateUtils.getDayTypeInstanceCalendar(new MbtaCalendar(), MbtaDayType.Weekday, k).getConciseDate();
            sql("INSERT INTO calendar_dates VALUES (?, ?, 2), (?, ?, 1)", "CR-Lowell-Weekday", day, "CR-Lowell-Sunday", day);
            sql("INSERT INTO holidays VALUES (?, ?)", day, "Test Day");
        }
        saved("Lowell", "North Station", 1, -1);
        PageManagerActivity a = launch();
        tap(myTrips(a, 1, false).getChildAt(0));
        // Opening the saved trip gives one prompt naming the day from holidays.
        idleUntil("dialog", () -> exceptionDialogs().size() == 1);
        String message = "This trip does not run on Test Day. Replace it with a trip for that day?";
        assertEquals(message, shadowOf(exceptionDialogs().get(0)).getMessage().toString());
        tap(exceptionDialogs().get(0).getButton(AlertDialog.BUTTON_POSITIVE));
        idleUntil("substitute trips", () -> page(a) instanceof AddTripFragment);
        // Accepting lists that day's trains under Test Day; the first is Sunday train 380.
        assertEquals("Test Day 380", text(a, R.id.day_header) + " " + text(row(a, 0), R.id.trip_id));

        // shown once; first in the Alerts tab
        a.onBackPressed();
        assertRide(a, "3\\d\\d");
        // The main looper clock is moved 61 seconds so that timed work runs; the count stays at
        // one, so the prompt is not repeated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        idleFor(500);
        assertEquals(1, exceptionDialogs().size());
        ((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(1);
        idleUntil("alerts", () -> a.findViewById(R.id.activity_alerts_listed_count) != null
                && text(a, R.id.activity_alerts_listed_count).startsWith("1 of "));
        assertEquals(message, text(a, R.id.activity_alerts_listed_alert_detail_text));
        assertEquals("Replace", text(a, R.id.activity_alerts_listed_button_read_more));
    }

    @Test
    public void outOfDateTrip() throws Exception {
        // Trips are fetched before the calendar is set to end 10 days ago, so adding one records a
        // permanent service exception.
        List<Trip> trips = weekdayTrips("Worcester", "South Station");
        sql("UPDATE calendar SET end_date=? WHERE service_id=?", date(-10), "CR-Worcester-Weekday");
        Trip trip = trips.get(2);
        TripsCoordinator.getInstance().addTrip(trip);
        assertEquals(ServiceExceptionInterval.PERMANENT, trip.getActiveServiceException().getExceptionInterval());
        // acknowledged (as its dialog does) today: kept; the next day (the file dates it a day earlier): deleted
        trip.setActiveServiceExceptionAcknowledged(true);
        assertFalse(trip.isToBeDeleted());
        // The trip file's JSON holds acknowledgedDateMillis as today's MbtaCalendar time.
        // Rewriting it 86400000 ms, one day, earlier makes the acknowledgement a day old, so the
        // launch deletes the file and the row.
        Path file = app.getFileStreamPath(tripFiles().get(0)).toPath();
        String today = "\"acknowledgedDateMillis\":" + new MbtaCalendar().getTimeInMillis();
        String json = new String(Files.readAllBytes(file));
        assertTrue(json.contains(today));
        Files.write(file, json.replace(today, "\"acknowledgedDateMillis\":"
                + (new MbtaCalendar().getTimeInMillis() - 86400000L)).getBytes());
        PageManagerActivity a = launch();
        ViewGroup rows = myTrips(a, 0, false);
        idleUntil("trip deleted", () -> tripFiles().isEmpty());
        assertEquals(0, rows.getChildCount() + TripsCoordinator.getInstance().getTrips().size());
    }
}
