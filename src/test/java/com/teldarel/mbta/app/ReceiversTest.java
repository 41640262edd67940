/*
 * Checks the package-replaced broadcast. The test empties the trips table of the on-disk schedule
 * database and sends ACTION_MY_PACKAGE_REPLACED. It then expects a new DatabaseHandler whose trips
 * table again has the bundled row count.
 */
package com.teldarel.mbta.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.teldarel.mbta.app.application.MBTAApplication;
import com.teldarel.mbta.app.db.DatabaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J21: after an app update the bundled schedule database is copied again and reopened. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    /**
     * Row count of the trips table in whichever database it is given.
     */
    private static long trips(SQLiteDatabase db) {
        return DatabaseUtils.queryNumEntries(db, DatabaseHandler.TRIPS_TABLE);
    }

    @Test
    public void packageReplacedCopiesTheBundledDatabaseAgain() {
        Application app = RuntimeEnvironment.getApplication();
        DatabaseHandler before = MBTAApplication.getDatabaseHandler();
        String path = before.getDbFileDir() + DatabaseHandler.DB_NAME;
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        long bundled = trips(copy);
        assertTrue(bundled > 0);
        // Emptying the table makes the recopy visible: only a fresh copy of the bundled file can
        // bring the count back.
        copy.delete(DatabaseHandler.TRIPS_TABLE, null, null);
        assertEquals(0, trips(copy));
        copy.close();

        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        // sendBroadcast returns before the receiver's work is done; running the looper lets that
        // work finish.
        TestSupport.idleFor(100);

        DatabaseHandler after = MBTAApplication.getDatabaseHandler();
        // A different handler instance shows that the database was reopened, not just kept.
        assertNotSame(before, after);
        assertEquals(bundled, trips(after.getReadableDatabase()));
    }
}
