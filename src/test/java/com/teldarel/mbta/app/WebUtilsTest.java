/*
 * Runs WebUtils under Robolectric against the stub server. One test checks platform numbers
 * against the departures stub's rows and fetches alerts JSON. The other builds the commuter-rail
 * lines from the database handler and checks the Lowell line's stop order. The first test starts
 * the stub server and sets the real-time stub online before any WebUtils call.
 */
package com.teldarel.mbta.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.teldarel.mbta.app.application.MBTAApplication;
import com.teldarel.mbta.app.models.CRLine;
import com.teldarel.mbta.app.models.Stop;
import com.teldarel.mbta.app.net.MbtaServiceManager;
import com.teldarel.mbta.app.utils.WebUtils;
import com.teldarel.mbta.stub.DeparturesStub;
import com.teldarel.mbta.stub.RealTimeStub;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** J22: the public helpers of WebUtils against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class WebUtilsTest {

    @Test
    public void platformFromDeparturesFeedAndJsonFromUrl() throws Exception {
        TestSupport.stubServer();
        RealTimeStub.setOnline(true);
        // An id of "999" is expected to have no platform. The departures stub's rows are read only
        // after this call.
        assertNull(WebUtils.getPlaftormNumber("999"));
        List<String[]> rows = DeparturesStub.lastRows();
        assertFalse("no departures today", rows.isEmpty());
        String[] withTrack = null;
        // Takes the first row whose column 6 is non-empty. Column 2 of that row is then looked up,
        // and the platform must equal column 6.
        for (String[] row : rows) {
            if (!row[6].isEmpty()) {
                withTrack = row;
                break;
            }
        }
        assertNotNull(withTrack);
        assertEquals(withTrack[6], WebUtils.getPlaftormNumber(withTrack[2]));

        JSONObject json = WebUtils.getJson(MbtaServiceManager.MBTA_REAL_TIME_ENDPOINT + "/alerts?include=routes&route=CR-Lowell", 15000);
        assertNotNull(json.getJSONArray("data"));
    }

    /**
     * Only the stop id is set. The line lookups below are given stops built from id strings alone.
     */
    private static Stop stop(String id) {
        Stop stop = new Stop();
        stop.setStopId(id);
        return stop;
    }

    /** populateMbta keeps each line's stops in the schedule's order. */
    @Test
    public void linesKeepTheirStopOrder() throws Exception {
        // Expects direction 0 from North Station to Lowell. Expects six stops between Lowell and
        // Winchester Center in direction 1, a count that depends on the stored stop order.
        CRLine lowell = WebUtils.populateMbta(MBTAApplication.getDatabaseHandler()).getCrLineFromId("CR-Lowell");
        assertEquals(0, lowell.getDirection(stop("North Station"), stop("Lowell")));
        assertEquals(6, lowell.getStopsBetween(stop("Lowell"), stop("Winchester Center"), 1).size());
    }
}
