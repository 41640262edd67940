/*
 * Part of the stub server (see StubServer): stands in for the departures feed (WebUtils.platformUrl): today's departures as CSV.
 *
 * GET /departures/lib/gtrtfs/Departures.csv answers one row per train of today's service in the
 * bundled schedule (src/main/assets/mbta.db) leaving North Station or South Station, after a header:
 * TimeStamp,Origin,Trip,Destination,ScheduledTime,Lateness,Track,Status (times in epoch seconds).
 * The track is derived from the train number (number % 10 + 1); trains whose number is a multiple
 * of 3 have no track yet.
 */
package com.teldarel.mbta.stub;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public final class DeparturesStub {

    private static final String HEADER = "TimeStamp,Origin,Trip,Destination,ScheduledTime,Lateness,Track,Status";

    private static List<String[]> lastRows = new ArrayList<>();

    private DeparturesStub() {
    }

    static void install(StubServer server) {
        server.route("/departures/lib/gtrtfs/Departures.csv", exchange -> {
            StringBuilder csv = new StringBuilder(HEADER).append('\n');
            for (String[] row : todaysRows()) {
                csv.append(String.join(",", row)).append('\n');
            }
            StubServer.send(exchange, 200, "text/csv", csv.toString().getBytes(StandardCharsets.UTF_8));
        });
    }

    /** The rows of the last answer (without the header), in the CSV's column order. */
    public static synchronized List<String[]> lastRows() {
        return new ArrayList<>(lastRows);
    }

    private static synchronized List<String[]> todaysRows() {
        Calendar now = Calendar.getInstance();
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now.getTime());
        int weekday = now.get(Calendar.DAY_OF_WEEK);
        String dayType = weekday == Calendar.SUNDAY ? "Sunday" : weekday == Calendar.SATURDAY ? "Saturday" : "Weekday";
        Calendar midnight = (Calendar) now.clone();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long nowSeconds = now.getTimeInMillis() / 1000;

        List<String[]> rows = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                new File(System.getProperty("user.dir"), "src/main/assets/mbta.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        // Today's services: the day type's services in their calendar range, less those removed
        // today, plus those added today (calendar_dates). trips.trip_id holds the service id and
        // trips.service_id the trip id (see the header of src/main/db/mbta.sql).
        try (Cursor c = db.rawQuery(
                "SELECT st.stop_id, t.train_number, st.departure_time,"
                        + " (SELECT last.stop_id FROM stop_times last WHERE last.trip_id = st.trip_id"
                        + "  ORDER BY last.stop_sequence DESC LIMIT 1)"
                        + " FROM trips t JOIN stop_times st ON st.trip_id = t.service_id"
                        + " WHERE st.stop_id IN ('North Station', 'South Station') AND t.direction_id = 0"
                        + " AND t.trip_id IN ("
                        + "  SELECT service_id FROM calendar WHERE start_date <= ? AND end_date >= ? AND service_id LIKE ?"
                        + "  AND service_id NOT IN (SELECT service_id FROM calendar_dates WHERE date = ? AND excpetion_type = 2)"
                        + "  UNION SELECT service_id FROM calendar_dates WHERE date = ? AND excpetion_type = 1)"
                        + " ORDER BY st.departure_time, t.train_number",
                new String[]{today, today, "%-" + dayType, today, today})) {
            while (c.moveToNext()) {
                int train = c.getInt(1);
                String[] hms = c.getString(2).split(":");
                long scheduled = midnight.getTimeInMillis() / 1000
                        + Integer.parseInt(hms[0]) * 3600L + Integer.parseInt(hms[1]) * 60L + Integer.parseInt(hms[2]);
                rows.add(new String[]{
                        String.valueOf(nowSeconds),
                        c.getString(0),
                        String.valueOf(train),
                        c.getString(3),
                        String.valueOf(scheduled),
                        "0",
                        train % 3 == 0 ? "" : String.valueOf(train % 10 + 1),
                        scheduled < nowSeconds ? "Departed" : "On Time"});
            }
        } finally {
            db.close();
        }
        lastRows = rows;
        return rows;
    }
}
