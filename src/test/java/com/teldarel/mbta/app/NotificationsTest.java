/*
 * Robolectric tests for the notification settings screen, the trip bells, the rules behind the
 * settings and the push receiver, all run against a stub server that records subscriptions per
 * kind and channel. Each test starts with the stub running and emptied and the app in a fresh
 * process. A test saves trips through TripsCoordinator, unmutes some of them by writing their trip
 * id into the default preferences, then clicks views or calls PushNotificationManager. The helpers
 * then poll the stub until the subscriptions of a kind equal the expected set. Screens are reached
 * by menu position: 11 shows the alert toggles and 2 shows the My Trips rows.
 */
package com.teldarel.mbta.app;

import static com.teldarel.mbta.app.TestSupport.idleFor;
import static com.teldarel.mbta.app.TestSupport.idleUntil;
import static com.teldarel.mbta.app.TestSupport.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.teldarel.mbta.app.activities.PageManagerActivity;
import com.teldarel.mbta.app.application.TripsCoordinator;
import com.teldarel.mbta.app.fragment.AddTripFragment;
import com.teldarel.mbta.app.fragment.MyRidePagerFragment;
import com.teldarel.mbta.app.fragment.MyTripsFragment;
import com.teldarel.mbta.app.fragment.NotificationFragment;
import com.teldarel.mbta.app.models.MbtaCalendar;
import com.teldarel.mbta.app.models.MbtaDayType;
import com.teldarel.mbta.app.models.Trip;
import com.teldarel.mbta.app.net.PushNotificationManager;
import com.teldarel.mbta.app.settings.SharedPreferencesManager;
import com.teldarel.mbta.app.utils.DateUtils;
import com.teldarel.mbta.app.utils.StringUtils;
import com.teldarel.mbta.stub.CommuterStub;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

/** J17 notification settings, the trip bells of J6/J7 (and saving a trip), their rules, J21 push hooks. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * Expected set for a kind that should have no subscriptions left.
     */
    private static final Set<String> NONE = Collections.emptySet();

    /**
     * Channel id under which the stub files this run's subscriptions; subscribed() reads the stub
     * with it, so it must be the channel of the current process.
     */
    private String channel;

    @Before
    public void setUp() {
        TestSupport.stubServer();
        CommuterStub.clear();
        TestSupport.freshProcess();
        // Read after freshProcess so the id belongs to the new process rather than to the previous
        // test.
        channel = UAirship.shared().getPushManager().getChannelId();
    }

    /**
     * Only unmuted trips are sent when a toggle turns on, and only that toggle's kind is deleted
     * when it turns off. Reminders go out for every saved trip, and restored states are shown
     * without any request.
     */
    @Test
    public void notificationSettingsAddAndDeleteSubscriptions() {
        Trip lowell = saveTrip("North Station", "Lowell");
        Trip worcester = saveTrip("South Station", "Worcester");
        unmute(lowell);

        PageManagerActivity activity = start(PageManagerActivity.TAB_MY_TRIPS);
        View screen = openMenuEntry(activity, 11);
        ToggleButton byTrain = screen.findViewById(R.id.alert_by_train_toggle_button);
        ToggleButton byLine = screen.findViewById(R.id.alert_by_line_toggle_button);
        ToggleButton track = screen.findViewById(R.id.track_assignment_toggle_button);
        Spinner departure = screen.findViewById(R.id.departure_reminder_spinner);
        // A fresh process starts with every toggle off and the departure reminder at position 0.
        assertFalse(byTrain.isChecked() || byLine.isChecked() || track.isChecked());
        assertEquals(0, departure.getSelectedItemPosition());

        // On: the unmuted trip (not the muted one) by train, by line and for its track.
        byTrain.performClick();
        byLine.performClick();
        track.performClick();
        // Lowell is unmuted and Worcester is not, so each kind holds just Lowell's trip id, or its
        // route for by line.
        awaitSubscribed(CommuterStub.TRIPS, set(lowell.getTripId()));
        awaitSubscribed(CommuterStub.ROUTES, set("CR-Lowell"));
        awaitSubscribed(CommuterStub.TRACKS, set(lowell.getTripId()));
        // Off: deleted.
        byTrain.performClick();
        awaitSubscribed(CommuterStub.TRIPS, NONE);
        // Turning by train off removes only the trip subscriptions; the line subscription stays.
        assertEquals(set("CR-Lowell"), subscribed(CommuterStub.ROUTES));

        // Reminder spinner (as a tap on a choice, which Robolectric's one-argument setSelection
        // would report twice): every saved trip gets the reminder, then the old one is replaced.
        departure.setSelection(2, false);
        awaitSubscribed(CommuterStub.ITINERARY, set(lowell.getTripId() + " departure_time 10 North Station",
                worcester.getTripId() + " departure_time 10 South Station"));
        // Going from 10 to 5 leaves only the 5-minute entries, so the old reminder was replaced
        // rather than added to.
        departure.setSelection(1, false);
        awaitSubscribed(CommuterStub.ITINERARY, set(lowell.getTripId() + " departure_time 5 North Station",
                worcester.getTripId() + " departure_time 5 South Station"));

        // The states survive a restart (the splash loads the saved trips); showing them sends nothing.
        TestSupport.freshProcess();
        TripsCoordinator.getInstance().loadTripFiles();
        // Request count before the screen opens; after 500 ms of idling it must be unchanged, so
        // restoring the toggles and spinners fires no subscribe calls.
        int sent = CommuterStub.requests().size();
        screen = openMenuEntry(start(PageManagerActivity.TAB_MY_TRIPS), 11);
        idleFor(500);
        assertEquals(sent, CommuterStub.requests().size());
        assertFalse(((ToggleButton) screen.findViewById(R.id.alert_by_train_toggle_button)).isChecked());
        assertTrue(((ToggleButton) screen.findViewById(R.id.alert_by_line_toggle_button)).isChecked());
        assertTrue(((ToggleButton) screen.findViewById(R.id.track_assignment_toggle_button)).isChecked());
        // The spinner keeps the last choice (5 min), while the arrival spinner, never touched,
        // stays at 0.
        assertEquals(1, ((Spinner) screen.findViewById(R.id.departure_reminder_spinner)).getSelectedItemPosition());
        assertEquals(0, ((Spinner) screen.findViewById(R.id.arrival_reminder_spinner)).getSelectedItemPosition());
    }

    /**
     * A bell click has two effects. While every setting is off, it asks to open the settings.
     * Otherwise it flips the trip's mute state and adds or deletes its trip subscription.
     */
    @Test
    public void bellsOfferTheSettingsOrMuteAndUnmuteTheTrip() {
        Trip lowell = saveTrip("North Station", "Lowell");

        // Notifications off: the My Ride bell offers the settings, Yes opens them.
        PageManagerActivity activity = start(PageManagerActivity.TAB_MY_RIDE);
        View bell = rideBell(activity);
        assertFalse(bell.isActivated());
        bell.performClick();
        // The bell shows a dialog, and the positive button leads to the settings page.
        answerYes();
        assertTrue(page(activity) instanceof NotificationFragment);
        page(activity).getView().findViewById(R.id.alert_by_train_toggle_button).performClick();
        idleFor(300);
        // By train is now on, but the only saved trip is still muted, so nothing is sent.
        assertTrue(CommuterStub.requests().isEmpty()); // no unmuted trip yet

        // Notifications on: the bell unmutes (adds) the trip.
        activity.onBackPressed();
        bell = rideBell(activity);
        assertFalse(bell.isActivated());
        // With a setting on, the same click unmutes the trip instead of showing the dialog.
        bell.performClick();
        assertTrue(bell.isActivated());
        awaitSubscribed(CommuterStub.TRIPS, set(lowell.getTripId()));
        // Only by train is on, so unmuting adds a trip subscription and no route.
        assertEquals(NONE, subscribed(CommuterStub.ROUTES)); // by line is off

        // My Trips: the bell shows it and mutes (deletes) it.
        openMenuEntry(activity, 2);
        bell = tripBell(activity, 0);
        assertTrue(bell.isActivated());
        // Muting from My Trips deletes the subscription that the My Ride bell added.
        bell.performClick();
        assertFalse(bell.isActivated());
        awaitSubscribed(CommuterStub.TRIPS, NONE);

        // Saving a new trip subscribes it, and My Ride shows it unmuted.
        MbtaDayType day = DateUtils.getDayType(new MbtaCalendar());
        List<Trip> trips = TripsCoordinator.getAvailableTrips("South Station", "Worcester", day,
                DateUtils.getDayTypeInstanceCalendar(new MbtaCalendar(), day, 0), 0);
        Trip example = new Trip();
        example.setDepartsFrom(trips.get(0).getDepartsFrom());
        example.setArrivesAt(trips.get(0).getArrivesAt());
        example.setDay(day);
        activity.changeToPage(AddTripFragment.TAG, AddTripFragment.newInstance(example, trips, null, null, null, false, false));
        idleFor(500);
        ListView list = activity.findViewById(R.id.trips_list_view);
        // Picks the first listed trip, then saves it with the modify button.
        list.getChildAt(0).performClick();
        activity.findViewById(R.id.modify_trip_button).performClick();
        // By train is still on, so saving subscribes the new trip; Lowell stays muted and is not
        // in the set.
        awaitSubscribed(CommuterStub.TRIPS, set(trips.get(0).getTripId()));
        // After saving, the app moves to My Ride, where the new trip is shown unmuted.
        idleUntil("My Ride", () -> page(activity) instanceof MyRidePagerFragment);
        assertTrue(rideBell(activity).isActivated());

        // Notifications off again: the My Trips bell offers the settings.
        ((ToggleButton) openMenuEntry(activity, 11).findViewById(R.id.alert_by_train_toggle_button)).performClick();
        openMenuEntry(activity, 2);
        bell = tripBell(activity, 0);
        // With all settings off, the bell shows inactive and again offers the settings.
        assertFalse(bell.isActivated());
        bell.performClick();
        answerYes();
        assertTrue(page(activity) instanceof NotificationFragment);
    }

    /**
     * Checks the rules straight on the preferences, StringUtils and PushNotificationManager,
     * without the settings screen.
     */
    @Test
    public void rulesOfTheNotificationSettings() {
        // isNotificationEnabled: any toggle or any reminder other than "None".
        SharedPreferencesManager preferences = SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication());
        assertFalse(preferences.isNotificationEnabled());
        for (String key : new String[]{"notification_by_train_status", "notification_by_line_status",
                "track_assignment_status"}) {
            // Each key is set and then cleared, so each check sees exactly one setting on.
            defaults().edit().putBoolean(key, true).commit();
            assertTrue(key, preferences.isNotificationEnabled());
            defaults().edit().putBoolean(key, false).commit();
        }
        for (String key : new String[]{NotificationFragment.DEPARTURE_TYPE, NotificationFragment.ARRIVAL_TYPE}) {
            // Position 3 stands for any reminder other than position 0; resetting to 0 turns it
            // back off.
            defaults().edit().putInt(key, 3).commit();
            assertTrue(key, preferences.isNotificationEnabled());
            defaults().edit().putInt(key, 0).commit();
        }
        assertFalse(preferences.isNotificationEnabled());

        // extractNumberFromString: the minutes of a reminder label; "None" has none.
        assertEquals(5, StringUtils.extractNumberFromString("5 min"));
        assertEquals(60, StringUtils.extractNumberFromString("60 min"));
        // A label without digits throws NumberFormatException, so callers must handle position 0
        // before parsing.
        try {
            StringUtils.extractNumberFromString("None");
            fail();
        } catch (NumberFormatException expected) {
        }

        // The toggles cover the unmuted trips as they are at each call; with none, only the
        // setting changes.
        Trip lowell = saveTrip("North Station", "Lowell");
        Trip worcester = saveTrip("South Station", "Worcester");
        PushNotificationManager manager = PushNotificationManager.getInstance(RuntimeEnvironment.getApplication());
        // No trip is unmuted yet, so the call only stores the setting and sends no request.
        manager.pushNotificationByLine();
        assertTrue(preferences.getNotificationByLineStatus());
        idleFor(300);
        assertTrue(CommuterStub.requests().isEmpty());
        unmute(lowell);
        manager.pushNotificationByLine();
        // After Lowell is unmuted, the same call subscribes Lowell's route.
        awaitSubscribed(CommuterStub.ROUTES, set("CR-Lowell"));
        unmute(worcester);
        // Both trips are unmuted now, so both trip ids get track subscriptions.
        manager.pushTrackAssignment();
        awaitSubscribed(CommuterStub.TRACKS, set(lowell.getTripId(), worcester.getTripId()));
        // Removing Lowell's key mutes it. The delete then covers only Worcester, Lowell's track
        // subscription stays, and the setting turns off anyway.
        defaults().edit().remove(lowell.getTripId()).commit();
        manager.deleteTrackAssignment();
        awaitSubscribed(CommuterStub.TRACKS, set(lowell.getTripId()));
        assertFalse(preferences.getTrackAssignmentStatus());
    }

    /**
     * Checks that the receiver logs one line per Airship broadcast, in order.
     */
    @Test
    public void pushReceiverGetsTheAirshipBroadcasts() throws Exception {
        // Lets the broadcasts from app start finish first so they do not land in the log.
        idleFor(100); // the broadcasts of the app's start
        final List<String> log = new ArrayList<>();
        // Collects only the message text of every Timber log call.
        Timber.Tree tree = new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                log.add(message);
            }
        };
        Timber.plant(tree);
        try {
            // A new process: the first use takes off through the manifest's autopilot, whose
            // channel broadcast reaches the app's receiver.
            java.lang.reflect.Field shared = UAirship.class.getDeclaredField("sharedAirship");
            shared.setAccessible(true);
            shared.set(null, null);
            RuntimeEnvironment.getApplication().getSharedPreferences("com.urbanairship.preferences", 0)
                    .edit().clear().commit();
            String channelId = UAirship.shared().getPushManager().getChannelId();
            idleFor(100);
            // Take-off logs exactly one line, with the new channel id.
            assertEquals(Collections.singletonList("Channel created. Channel Id: " + channelId), log);

            Bundle push = new Bundle();
            push.putString(PushMessage.EXTRA_ALERT, "Train 301 is delayed");
            broadcast(new Intent(PushManager.ACTION_CHANNEL_UPDATED).putExtra(PushManager.EXTRA_CHANNEL_ID, channelId));
            // A channel update without a channel id is logged as a failed registration.
            broadcast(new Intent(PushManager.ACTION_CHANNEL_UPDATED));
            // A received push logs two lines: one for the message and one for the posted
            // notification.
            broadcast(new Intent(PushManager.ACTION_PUSH_RECEIVED).putExtra(PushManager.EXTRA_PUSH_MESSAGE, push)
                    .putExtra(PushManager.EXTRA_NOTIFICATION_ID, 7));
            broadcast(new Intent(PushManager.ACTION_NOTIFICATION_OPENED).putExtra(PushManager.EXTRA_PUSH_MESSAGE, push)
                    .putExtra(PushManager.EXTRA_NOTIFICATION_ID, 7));
            // Adding a button id turns an open into an action-button line instead of a plain open.
            broadcast(new Intent(PushManager.ACTION_NOTIFICATION_OPENED).putExtra(PushManager.EXTRA_PUSH_MESSAGE, push)
                    .putExtra(PushManager.EXTRA_NOTIFICATION_ID, 7).putExtra(PushManager.EXTRA_NOTIFICATION_BUTTON_ID, "view"));
            broadcast(new Intent(PushManager.ACTION_NOTIFICATION_DISMISSED).putExtra(PushManager.EXTRA_PUSH_MESSAGE, push)
                    .putExtra(PushManager.EXTRA_NOTIFICATION_ID, 7));
            assertEquals(Arrays.asList(
                    "Channel created. Channel Id: " + channelId,
                    "Channel updated. Channel Id: " + channelId,
                    "Channel registration failed.",
                    "Received push message. Alert: Train 301 is delayed. posted notification: true",
                    "Notification posted. Alert: Train 301 is delayed. NotificationId: 7",
                    "Notification opened. Alert: Train 301 is delayed. NotificationId: 7",
                    "Notification action button opened. Button ID: view. NotificationId: 7",
                    "Notification dismissed. Alert: Train 301 is delayed. Notification ID: 7"), log);
        } finally {
            // Uprooting in finally keeps the collecting tree out of later tests, even when an
            // assertion fails.
            Timber.uproot(tree);
        }
    }

    // ---- steps ----

    private static void broadcast(Intent intent) {
        // Sent to the whole application; the 50 ms idle lets the receiver run before the next
        // broadcast, keeping the log order fixed.
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idleFor(50);
    }

    /** Saves the first of today's trips between the stations, as the add-trip screen does. */
    private static Trip saveTrip(String from, String to) {
        // Uses today's day type and offset 0, so the trip depends on the stub's timetable for the
        // current day.
        MbtaDayType day = DateUtils.getDayType(new MbtaCalendar());
        Trip trip = TripsCoordinator.getAvailableTrips(from, to, day,
                DateUtils.getDayTypeInstanceCalendar(new MbtaCalendar(), day, 0), 0).get(0);
        // addTrip must return true, so saving the same trip twice in one test would fail here.
        assertTrue(TripsCoordinator.getInstance().addTrip(trip));
        return trip;
    }

    /**
     * The store that holds both the notification settings and each trip's bell state.
     */
    private static SharedPreferences defaults() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** A trip's bell state is kept under its trip id. */
    private static void unmute(Trip trip) {
        // Writing true marks the trip unmuted; removing the key mutes it again, as the rules test
        // does.
        defaults().edit().putBoolean(trip.getTripId(), true).commit();
    }

    private Set<String> subscribed(String kind) {
        // Subscriptions the stub holds for this kind under this run's channel.
        return CommuterStub.subscriptions(kind, channel);
    }

    private static Set<String> set(String... items) {
        return new HashSet<>(Arrays.asList(items));
    }

    private void awaitSubscribed(final String kind, final Set<String> expected) {
        // Polls until the stub's set for the kind equals the expected set exactly; the "kind =
        // expected" text labels the wait.
        idleUntil(kind + " = " + expected, () -> subscribed(kind).equals(expected));
    }

    private static PageManagerActivity start(int tab) {
        // The tab index picks the page the activity opens on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageManagerActivity.class)
                .putExtra(PageManagerActivity.EXTRA_TAB_INDEX, tab);
        // setup() runs the activity through its create, start and resume steps; the idle lets the
        // first page load.
        PageManagerActivity activity = Robolectric.buildActivity(PageManagerActivity.class, intent).setup().get();
        idleFor(300);
        return activity;
    }

    /** Opens the menu and taps the entry; returns the view of the page it shows. */
    private static View openMenuEntry(final PageManagerActivity activity, int position) {
        activity.findViewById(R.id.menu_button).performClick();
        idleFor(200);
        ListView menu = activity.findViewById(R.id.menu_list);
        // Clicks the row view built by the menu adapter at that position, with the position also
        // used as the row id.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        idleFor(300);
        return page(activity).getView();
    }

    private static View rideBell(final PageManagerActivity activity) {
        // Waits until the bell exists and is visible, because My Ride loads after the activity
        // starts.
        idleUntil("My Ride bell", () -> {
            View bell = activity.findViewById(R.id.notification_image_view);
            return bell != null && bell.getVisibility() == View.VISIBLE;
        });
        return activity.findViewById(R.id.notification_image_view);
    }

    private static View tripBell(final PageManagerActivity activity, final int row) {
        // Waits for the My Trips page and enough rows, because the rows are added after the page
        // is shown.
        idleUntil("My Trips rows", () -> {
            ViewGroup rows = activity.findViewById(R.id.layout_trips_container);
            return page(activity) instanceof MyTripsFragment && rows != null && rows.getChildCount() > row;
        });
        ViewGroup rows = activity.findViewById(R.id.layout_trips_container);
        return rows.getChildAt(row).findViewById(R.id.trip_status_image_view);
    }

    private static void answerYes() {
        idleFor(200);
        // Takes the most recent dialog, which must be a showing AlertDialog, and presses its
        // positive button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(300);
    }
}
