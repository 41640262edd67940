package com.teldarel.mbta.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Spinner;
import android.widget.TextView;

import com.teldarel.mbta.app.activities.AlertPopupActivity;
import com.teldarel.mbta.app.activities.PageManagerActivity;
import com.teldarel.mbta.app.activities.SplashScreenActivity;
import com.teldarel.mbta.app.application.TripsCoordinator;
import com.teldarel.mbta.app.fragment.options.AlarmFragment;
import com.teldarel.mbta.app.models.MbtaCalendar;
import com.teldarel.mbta.app.models.MbtaDayType;
import com.teldarel.mbta.app.models.Trip;
import com.teldarel.mbta.app.utils.DateUtils;
import com.teldarel.mbta.app.utils.MyRideBroadcastReceiver;
import com.teldarel.mbta.app.utils.WebUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/** J18: alarm settings page, alarms for the selected trip, the fired alarm's popup, boot. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    /** The device's tones, as MediaStore lists them (ids 1, 2, 3). */
    private static final String[] TONES = {"Beacon", "Chime", "Harp"};

    /** MediaStore's audio table as RingtoneManager and Ringtone query it. */
    public static class MediaStoreTones extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The first path segment is the volume name, so queries on the external volume return
            // an empty cursor and only internal tones are ever listed.
            boolean internal = uri.getPathSegments().get(0).equals("internal");
            MatrixCursor cursor = new MatrixCursor(projection);
            if (!internal) {
                return cursor;
            }
            // A Uri with an id has four segments: tone(2) gives internal/audio/media/2, so only is
            // 2 and only the "Chime" row (i = 1) is returned. The bare table Uri has three
            // segments, so only is 0 and all three tones are listed.
            long only = uri.getPathSegments().size() > 3 ? Long.parseLong(uri.getLastPathSegment()) : 0;
            for (int i = 0; i < TONES.length; i++) {
                if (only != 0 && only != i + 1) {
                    continue;
                }
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    String column = projection[c];
                    // The _ID column gets i + 1 as a long, so the ids run 1 to 3 as tone(id)
                    // expects. A quoted literal column is echoed without its quotes, and every
                    // other column (title, display name) reads the tone's name.
                    row[c] = column.equals(MediaStore.Audio.Media._ID) ? (Object) (long) (i + 1)
                            : column.startsWith("\"") ? column.replace("\"", "")
                            : TONES[i];
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "audio/ogg";
        }

        /**
         * Writes are never needed by the tests, so insert, delete and update change nothing.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Application app;

    @Before
    public void setUp() {
        // Each test starts from the same fresh process state that the boot test uses to stand for
        // a reboot, with the stub server running.
        TestSupport.freshProcess();
        TestSupport.stubServer();
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreTones.class, MediaStore.AUTHORITY);
        for (int i = 1; i <= TONES.length; i++) {
            // MediaInfo(2000, 0) gives each tone a 2000 ms duration and no preparation delay, so a
            // Ringtone's player can prepare and start at once when the popup plays it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone(i)),
                    new ShadowMediaPlayer.MediaInfo(2000, 0));
        }
    }

    private static Uri tone(int id) {
        return Uri.parse(MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "/" + id);
    }

    /**
     * A Lowell weekday trip saved and selected as the trip set-up does it, with the return train of
     * that index (none if negative).
     */
    private static Trip saveTrip(int back) {
        // The trip search runs on a weekday calendar, so the trips and times are the same on any
        // day the test runs.
        MbtaCalendar day = DateUtils.getDayTypeInstanceCalendar(new MbtaCalendar(), MbtaDayType.Weekday, 0);
        List<Trip> trips = TripsCoordinator.getAvailableTrips("Lowell", "North Station", MbtaDayType.Weekday, day, 0);
        Trip trip = trips.get(0);
        if (back >= 0) {
            // The return leg runs the opposite way, from North Station to Lowell; back picks its
            // index, and it is marked subordinate before being attached to the outbound trip.
            Trip leg = TripsCoordinator.getAvailableTrips("North Station", "Lowell", MbtaDayType.Weekday, day, 0).get(back);
            leg.setSubordinate(true);
            trip.setReturnTrip(leg);
        }
        // addTrip must accept the trip, because the alarm assertions that follow depend on it
        // being stored and selected.
        assertTrue(TripsCoordinator.getInstance().addTrip(trip));
        return trip;
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * Returns the first alarm whose PendingIntent carries a "STATE" extra equal to state, or null
     * when no alarm has it; an intent without the extra reads as -1.
     */
    private static ScheduledAlarm alarm(List<ScheduledAlarm> alarms, int state) {
        for (ScheduledAlarm alarm : alarms) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("STATE", -1) == state) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * Writes the four alarm keys that the app reads back into preferences.properties in the app's
     * private files (mode 0 is MODE_PRIVATE).
     */
    private static void storeSettings(Context context, String depart, Uri departTone, String arrive, Uri arriveTone)
            throws Exception {
        Properties properties = new Properties();
        properties.setProperty("depart_alarm_time", depart);
        properties.setProperty("depart_ringtone_uri", departTone.toString());
        properties.setProperty("arrive_alarm_time", arrive);
        properties.setProperty("arrive_ringtone_uri", arriveTone.toString());
        try (FileOutputStream out = context.openFileOutput("preferences.properties", 0)) {
            properties.store(out, null);
        }
    }

    @Test
    public void alarmSettingsAreSavedAndTheAlarmsFireThePopup() throws Exception {
        // Departure 10 minutes with tone 2, arrival "None" with tone 3, so the page should open
        // with exactly these choices selected.
        storeSettings(app, "10", tone(2), "None", tone(3));
        WebUtils.loadAlarmProperties(app);
        PageManagerActivity activity = Robolectric.buildActivity(PageManagerActivity.class).setup().get();
        Trip trip = saveTrip(-1);

        activity.changeToPage("AlarmFragment", new AlarmFragment());
        assertTrue(TestSupport.page(activity) instanceof AlarmFragment);
        Spinner departTime = activity.findViewById(R.id.spinner_alarm_departure_time);
        Spinner departTone = activity.findViewById(R.id.spinner_alarm_departure_sound);
        Spinner arriveTime = activity.findViewById(R.id.spinner_alarm_arrival_time);
        Spinner arriveTone = activity.findViewById(R.id.spinner_alarm_arrival_sound);
        // The tone spinners are filled only after the tones have been queried, so the assertions
        // wait until the departure tone spinner has an adapter.
        TestSupport.idleUntil("tones listed", () -> departTone.getAdapter() != null);
        assertEquals(8, departTime.getCount());
        assertEquals(TONES.length, departTone.getCount());
        assertEquals("10 min", departTime.getSelectedItem());
        assertEquals("None", arriveTime.getSelectedItem());
        assertEquals("Chime", departTone.getSelectedItem().toString());
        assertEquals("Harp", arriveTone.getSelectedItem().toString());

        // Index 3 of the lead times is read back as 15 minutes and index 1 as 5 minutes; tone
        // index 0 is tone 1, "Beacon".
        departTime.setSelection(3);
        arriveTime.setSelection(1);
        departTone.setSelection(0);
        // Leaving the page with back saves the choices and reschedules the trip's alarms; idleFor
        // gives that work time to run.
        activity.onBackPressed();
        TestSupport.idleFor(200);

        // Blanking the values in memory first means the reload can only get 15, 5 and the tones
        // from what the page wrote to the file.
        WebUtils.setAlarmProperties("none", "none", "", "");
        WebUtils.loadAlarmProperties(app);
        assertEquals(15, WebUtils.getDepartAlarmTime());
        assertEquals(5, WebUtils.getArriveAlarmTime());
        assertEquals(tone(1), WebUtils.getDepartRingtoneUri());
        assertEquals(tone(3), WebUtils.getArrivalRingtoneUri());

        List<ScheduledAlarm> alarms = alarms();
        assertEquals(2, alarms.size());
        ScheduledAlarm depart = alarm(alarms, MyRideBroadcastReceiver.DEPART);
        ScheduledAlarm arrive = alarm(alarms, MyRideBroadcastReceiver.ARRIVE);
        // Each trigger time is the scheduled time minus the lead time in milliseconds: 15 min is
        // 15 × 60000 = 900000 ms before departure, and 5 min is 300000 ms before arrival.
        assertEquals(trip.getScheduledDepartureTimeMillis() - 15 * 60000, depart.triggerAtTime);
        assertEquals(trip.getScheduledArrivalTimeMillis() - 5 * 60000, arrive.triggerAtTime);
        assertEquals(AlarmManager.INTERVAL_DAY, depart.interval);

        // The device's ringer is on.
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_RING, audio.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
        // Firing the departure alarm delivers its PendingIntent, and follow picks up the popup
        // activity that delivery starts.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(depart);
        AlertPopupActivity popup = TestSupport.follow(AlertPopupActivity.class);
        assertEquals("Departure reminder", ((TextView) popup.findViewById(R.id.alert_popup_title)).getText().toString());
        String message = ((TextView) popup.findViewById(R.id.alert_popup_message)).getText().toString();
        assertEquals("Your train departs in 15 minutes, at "
                + WebUtils.formatHoursMinutesTime(popup, trip.getScheduledDepartureTimeMillis()) + ".", message);
        // The popup keeps its Ringtone in a private field, so reflection reads it to check that
        // the departure tone, "Beacon", is the one playing.
        Field field = AlertPopupActivity.class.getDeclaredField("ringtone");
        field.setAccessible(true);
        Ringtone ringtone = (Ringtone) field.get(popup);
        assertTrue(ringtone.isPlaying());
        assertEquals("Beacon", ringtone.getTitle(popup));
        popup.findViewById(R.id.alert_popup_ok_button).performClick();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void bootAndSplashLoadTheSettingsAndBootSetsTheAlarmsAgain() throws Exception {
        // The settings reach the file only; the "none" values in memory make saveTrip schedule
        // nothing, as the empty alarm list confirms.
        storeSettings(app, "20", tone(1), "30", tone(2));
        WebUtils.setAlarmProperties("none", "none", "", "");
        Trip trip = saveTrip(-1);
        assertTrue(alarms().isEmpty());

        // After a reboot the app's process starts afresh: no trips loaded yet.
        TestSupport.freshProcess();
        // The boot broadcast alone must load the stored settings and set both alarms again:
        // departure 20 min and arrival 30 min before the trip's times.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestSupport.idleFor(100);
        assertEquals(20, WebUtils.getDepartAlarmTime());
        List<ScheduledAlarm> alarms = alarms();
        assertEquals(2, alarms.size());
        assertEquals(trip.getScheduledDepartureTimeMillis() - 20 * 60000,
                alarm(alarms, MyRideBroadcastReceiver.DEPART).triggerAtTime);
        assertEquals(trip.getScheduledArrivalTimeMillis() - 30 * 60000,
                alarm(alarms, MyRideBroadcastReceiver.ARRIVE).triggerAtTime);

        // Blanked again so that the values read after the splash screen can only come from the
        // file.
        WebUtils.setAlarmProperties("none", "none", "", "");
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // The splash screen's work is done once it starts its next activity.
        TestSupport.idleUntil("splash done", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(20, WebUtils.getDepartAlarmTime());
        assertEquals(30, WebUtils.getArriveAlarmTime());
        assertEquals(tone(2), WebUtils.getArrivalRingtoneUri());
    }

    @Test
    public void roundTripAlarmsAndLeadTimeNone() throws Exception {
        // "None" is stored as the spinner shows it; numbers are minutes.
        WebUtils.setAlarmProperties("None", "20", tone(3).toString(), tone(1).toString());
        assertEquals(0, WebUtils.getArriveAlarmTime());
        assertEquals(20, WebUtils.getDepartAlarmTime());
        assertEquals(tone(3), WebUtils.getArrivalRingtoneUri());
        assertEquals(tone(1), WebUtils.getDepartRingtoneUri());
        // With return leg 3 attached and only departure alarms on, there are two alarms, one for
        // each leg, both 20 minutes ahead.
        Trip trip = saveTrip(3);
        // a departure alarm for each leg
        Set<Long> times = new HashSet<>();
        for (ScheduledAlarm alarm : alarms()) times.add(alarm.triggerAtTime);
        assertEquals(new HashSet<>(Arrays.asList(trip.getScheduledDepartureTimeMillis() - 20 * 60000,
                trip.getReturnTrip().getScheduledDepartureTimeMillis() - 20 * 60000)), times);
        // With a 5 minute arrival lead as well, setAlarm sets a departure and an arrival alarm for
        // each leg: 2 × 2 = 4.
        WebUtils.setAlarmProperties("5", "20", tone(3).toString(), tone(1).toString());
        TripsCoordinator.getInstance().setAlarm(trip);
        assertEquals(4, alarms().size());
        // "20 min" -> "None": no departure alarm stays
        WebUtils.setAlarmProperties("5", "None", tone(3).toString(), tone(1).toString());
        TripsCoordinator.getInstance().setAlarm(trip);
        assertEquals(2, alarms().size());
        assertNull(alarm(alarms(), MyRideBroadcastReceiver.DEPART));

        // isBetween(low, high, value) includes both ends, so 1 and 5 pass while 0 and 6 fail; with
        // low above high nothing passes, as 3 shows.
        assertTrue(WebUtils.isBetween(1, 5, 1));
        assertTrue(WebUtils.isBetween(1, 5, 5));
        assertFalse(WebUtils.isBetween(1, 5, 0));
        assertFalse(WebUtils.isBetween(1, 5, 6));
        assertFalse(WebUtils.isBetween(5, 1, 3));
    }
}
