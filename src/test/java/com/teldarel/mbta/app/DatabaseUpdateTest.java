/*
 * Starts the splash screen twice under Robolectric against the schedule database stub, checking
 * the download-and-install path and then the not-modified path. The first start must show a
 * progress dialog, get a 200, store the stub's etag and a new database name, and expose the stub's
 * extra station both through raw SQL and through the loaded commuter rail lines. The second start
 * must get a 304, show no new dialog and keep the same name. Last, the saved file is deleted and
 * the handler rebuilt, and the trips table must still hold rows.
 */
package com.teldarel.mbta.app;

import static com.teldarel.mbta.app.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.teldarel.mbta.app.activities.SplashScreenActivity;
import com.teldarel.mbta.app.application.MBTAApplication;
import com.teldarel.mbta.app.models.CRLine;
import com.teldarel.mbta.app.models.Stop;
import com.teldarel.mbta.app.utils.WebUtils;
import com.teldarel.mbta.stub.ScheduleDbStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** J2: the splash checks the schedule database server, installs a newer database, keeps it on 304. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpdateTest {

    @Test
    public void splashInstallsNewerDatabaseAndKeepsItWhenNotModified() throws Exception {
        TestSupport.stubServer();
        TestSupport.freshProcess();
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Stub answers recorded before this test stay below this index, so get(answers) is the
        // first answer this test causes.
        int answers = ScheduleDbStub.answers().size();

        // First start: no etag yet, the stub sends its database (one more Lowell-line station).
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // The dialog is captured only once it is showing, so the later isShowing check applies to
        // the dialog this start opened.
        idleUntil("update dialog", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        idleUntil("next screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        // A queued next activity marks the end of the update, and by then the dialog must be
        // dismissed.
        assertFalse(dialog.isShowing());
        assertEquals(Integer.valueOf(200), ScheduleDbStub.answers().get(answers));
        assertEquals(ScheduleDbStub.etag(), prefs.getString("etag", null));
        String dbName = prefs.getString("dbName", "");
        assertTrue(dbName, dbName.startsWith("mbta_android_"));
        // No file has the default name; the installed copy lives under dbName.
        assertFalse(app.getDatabasePath("mbta.db").exists());
        // The app now reads the new database: the station and its stop times, and the lines.
        try (Cursor c = MBTAApplication.getDatabaseHandler().getReadableDatabase().rawQuery(
                "SELECT COUNT(*) FROM stop_times WHERE stop_id = ?", new String[]{ScheduleDbStub.NEW_STATION})) {
            assertTrue(c.moveToFirst() && c.getInt(0) > 0);
        }
        // This goes through the model WebUtils.getMbta built rather than SQL, so the loaded lines
        // must also include the new station.
        assertTrue(lowellStops().contains(new Stop(ScheduleDbStub.NEW_STATION)));
        splash.pause().stop().destroy();
        // Clearing queued intents makes the second start's wait depend on a new intent rather than
        // the first start's leftover one.
        shadowOf(app).clearNextStartedActivities();

        // Next start: the stored etag goes out, the stub answers 304, nothing is downloaded.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        idleUntil("next screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        // Exactly two answers since the baseline, the 200 and then the 304, so the second start
        // made a single request.
        assertEquals(answers + 2, ScheduleDbStub.answers().size());
        assertEquals(Integer.valueOf(304), ScheduleDbStub.answers().get(answers + 1));
        // The latest dialog is still the first start's object, so the 304 start opened none.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(dbName, prefs.getString("dbName", ""));
        assertTrue(lowellStops().contains(new Stop(ScheduleDbStub.NEW_STATION)));

        // The saved database file is lost: the bundled one is copied under the saved name.
        app.deleteDatabase(dbName);
        // The handler is recreated after the file is removed, so the query below runs on what it
        // opens under the saved name.
        MBTAApplication.updateDatabaseHandler();
        try (Cursor c = MBTAApplication.getDatabaseHandler().getReadableDatabase().rawQuery(
                "SELECT COUNT(*) FROM trips", null)) {
            assertTrue(c.moveToFirst() && c.getInt(0) > 0);
        }
    }

    private static List<Stop> lowellStops() {
        for (CRLine line : WebUtils.getMbta().getCommuterRailLines()) {
            if (line.getRouteId().equals("CR-Lowell")) {
                return line.getStops(CRLine.Direction.INBOUND);
            }
        }
        // A missing route fails with its own message instead of an empty list that would only fail
        // contains.
        throw new AssertionError("no Lowell line");
    }
}
