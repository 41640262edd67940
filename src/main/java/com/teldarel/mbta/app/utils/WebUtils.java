/*
 * Groups the app's static helpers: HTTP calls that GET a JSON object or POST a JSON body with
 * basic authentication and read back a "records" array, loading the line-and-stop model from a
 * SQLite database, and reading alarm settings from a properties file. It also holds process-wide
 * mutable state that every caller shares: the last built model, a bridge model filled from bundled
 * CSV assets, the saved-trip list, and the alarm lead times and ringtones. The deprecated date
 * helpers move a trip's scheduled times onto the next date it runs: setLastKnownTripDate calls
 * doDateCalcs, which falls back to syncDates. populateMbta must run before getMbta returns
 * anything but null, and the alarm getters return 0 or null until setAlarmProperties or
 * loadAlarmProperties has run.
 */
package com.teldarel.mbta.app.utils;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.teldarel.mbta.app.BuildConfig;
import com.teldarel.mbta.app.application.MBTAApplication;
import com.teldarel.mbta.app.db.DatabaseHandler;
import com.teldarel.mbta.app.models.CRLine;
import com.teldarel.mbta.app.models.CRRoute;
import com.teldarel.mbta.app.models.CRTrip;
import com.teldarel.mbta.app.models.MBTA;
import com.teldarel.mbta.app.models.MBTA2;
import com.teldarel.mbta.app.models.Stop;
import com.teldarel.mbta.app.models.Trip;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static, so callers use the class without creating an instance.
 */
public class WebUtils {

    /**
     * These formatters are single shared instances. timeFormat uses a 12-hour clock with an AM/PM
     * marker, so 14:05 prints as "02:05 PM", while timeFormat24Hours prints the same time as
     * "14:05". formatHoursMinutesTime chooses between the two.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.US);
    public static final SimpleDateFormat timeFormat24Hours = new SimpleDateFormat("HH:mm", Locale.US);
    public static final SimpleDateFormat sqlTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
    /**
     * setLastKnownTripDate uses this weekday, month, day, 12-hour time and year pattern when it
     * logs trip times.
     */
    public static final SimpleDateFormat timeDateFormat = new SimpleDateFormat("E MMM d hh:mm a yyyy", Locale.US);
    public static final SimpleDateFormat servicesFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * The greedy ".+" followed by a hyphen means that, with a full match, the group captures the
     * digits after the last hyphen. For example, "ABC-X-77" yields "77".
     */
    public static final Pattern trainNumberPattern = Pattern.compile(".+-([0-9]+)");

    /**
     * Shares the service-desk base address with feedbackUrl and lostAndFoundUrl. sendImageRequest
     * posts to it.
     */
    public static final String sendImageUrl = BuildConfig.SERVICE_DESK_URL + "/ecc_queue.do?JSONv2=&sysparm_action=insert";

    /**
     * HashSet lookups are case-sensitive, so a scheme has to be lower case to match "http" or
     * "https".
     */
    public static final Set<String> URL_SCHEMES = new HashSet<>(Arrays.asList("http", "https"));

    /* Keys for firebase db */
    public static final String LINE_STATISTICS_KEY = "lineStatistics";
    public static final String RESULTS_KEY = "results";
    public static final String TRAIN_STATISTICS_KEY = "nodejs_api_ridership_data_3015";

    public static final String DATABASE_ROOT_KEY = "commuterAppData";

    public static final String FIREBASE_USER_EMAIL = BuildConfig.FIREBASE_USER_EMAIL;
    public static final String FIREBASE_USER_PASSWORD = BuildConfig.FIREBASE_USER_PASSWORD;

    /**
     * Both endpoints share the service-desk base and request an insert action through a query
     * parameter.
     */
    public static final String feedbackUrl = BuildConfig.SERVICE_DESK_URL + "/u_imp_complaint.do?JSONv2=&sysparm_action=insert";
    public static final String lostAndFoundUrl = BuildConfig.SERVICE_DESK_URL + "/u_imp_alm_lostandfound_request.do?JSONv2=&sysparm_action=insert";

    public static final String CUSTOMER_SERVICE_PHONE_NUMBER = "tel:5550100000";

    /**
     * getPlaftormNumber downloads this CSV on every call and searches column 2 for the train and
     * column 6 for the platform.
     */
    private static final String platformUrl = BuildConfig.DEPARTURES_SERVER_URL + "/lib/gtrtfs/Departures.csv";

    /**
     * Maps route ids to per-line realtime JSON addresses. The field is package-private, and the
     * static block below fills it once when the class loads.
     */
    final static Map<String, String> realtimeTrainMap = new HashMap<>();
    /**
     * loadFile opens its assets through this field, so it must be non-null before loadFile is
     * called.
     */
    private static Resources resources;
    /**
     * The default Authenticator installed by sendHttpPostRequest answers with these two values.
     */
    private static final String user = BuildConfig.API_USER;
    private static final String password = BuildConfig.API_PASSWORD;

    /**
     * populateMbta replaces this value on each call. It stays null until the first call, and
     * because it is assigned before any query runs, a failed load leaves an empty model here.
     */
    public static MBTA mbta = null;
    /**
     * loadFile fills this bridge with its parsed routes and the full stop list.
     */
    private static MBTA2 mbtaBridge = new MBTA2();
    /**
     * loadTripFiles and setMyTrips replace this list as a whole. addTrip and deleteTrip change it
     * in place.
     */
    private static List<Trip> myTrips = new ArrayList<Trip>();

    /**
     * Every comma splits a field. Quotes are stripped from each field afterwards instead of being
     * parsed, so a quoted value that contains a comma lands in two fields.
     */
    private static String csvSplitBy = ",";

    // What time the alarm should be set to for subsequent stops.
    private static int arrivalAlarmTime;
    // Which ringtone the alarm should be set to for subsequent stops.
    private static Uri arrivalRingtoneUri;
    // What time the alarm should be set to for departure.
    private static int departAlarmTime;
    // Ringtone URI for departure time
    private static Uri departRingtoneUri;

    /**
     * isFlagStop compares a stop time's pickup_type column with this value.
     */
    private static final int FLAG_STOP_VALUE = 3;

    static {
        // The static initializer runs once, when the class is first loaded, before any caller can
        // read the map.
        realtimeTrainMap.put("CR-Fairmount", "http://developer.mbta.com/lib/RTCR/RailLine_4.json");
        realtimeTrainMap.put("CR-Fitchburg", "http://developer.mbta.com/lib/RTCR/RailLine_9.json");
        realtimeTrainMap.put("CR-Worcester", "http://developer.mbta.com/lib/RTCR/RailLine_8.json");
        realtimeTrainMap.put("CR-Franklin", "http://developer.mbta.com/lib/RTCR/RailLine_6.json");
        realtimeTrainMap.put("CR-Greenbush", "http://developer.mbta.com/lib/RTCR/RailLine_1.json");
        realtimeTrainMap.put("CR-Haverhill", "http://developer.mbta.com/lib/RTCR/RailLine_11.json");
        realtimeTrainMap.put("CR-Kingston", "http://developer.mbta.com/lib/RTCR/RailLine_2.json");
        realtimeTrainMap.put("CR-Lowell", "http://developer.mbta.com/lib/RTCR/RailLine_10.json");
        realtimeTrainMap.put("CR-Middleborough", "http://developer.mbta.com/lib/RTCR/RailLine_3.json");
        realtimeTrainMap.put("CR-Needham", "http://developer.mbta.com/lib/RTCR/RailLine_7.json");
        realtimeTrainMap.put("CR-Newburyport", "http://developer.mbta.com/lib/RTCR/RailLine_12.json");
        realtimeTrainMap.put("CR-Providence", "http://developer.mbta.com/lib/RTCR/RailLine_5.json");
    }

    public static MBTA2 getMbtaBridge() {
        return mbtaBridge;
    }


    /**
     * Returns the parsed object only for status 200 or 201. Any other status returns null instead
     * of throwing, while connection failures, timeouts and malformed JSON all throw. timeOut is in
     * milliseconds and applies separately to connecting and to reading.
     */
    public static JSONObject getJson(String url, int timeOut) throws Exception {

        // Only spaces are encoded, so "a b" becomes "a%20b" and every other character is passed
        // through unchanged.
        String urlEndPoint = url.replace(" ", "%20");

        URL http_connection = new URL(urlEndPoint);
        HttpURLConnection conn = (HttpURLConnection) http_connection.openConnection();

        conn.setRequestMethod("GET");
        conn.setRequestProperty("Content-length", "0");
        conn.setUseCaches(false);
        conn.setAllowUserInteraction(false);
        conn.setConnectTimeout(timeOut);
        conn.setReadTimeout(timeOut);
        conn.connect();
        int status = conn.getResponseCode();
        JSONObject jsonObject = null;
        // Status 200 falls through into the 201 case, so both success codes read the body.
        switch (status) {
            case 200:
            case 201:
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    // readLine strips line endings, so a newline is added back. The JSON parser
                    // treats it as whitespace.
                    sb.append(line).append("\n");
                }
                br.close();
                jsonObject = new JSONObject(sb.toString());
        }

        return jsonObject;

    }

    /**
     * Posts args as a JSON object with a 15-second timeout and reads the first returned record.
     * The list holds "__status", then "sys_target_sys_id", then "sys_id", but each is added only
     * if present. A record with only "__status" and "sys_id" gives two entries, so index 1 is not
     * always the target id. If the array is empty, the list comes back empty. Network and HTTP
     * errors are thrown from sendHttpPostRequest before the try block.
     */
    public static List<String> sendCustomerRequest(Map<String, String> args, String url) throws Exception {
        JSONArray ja = sendHttpPostRequest(url, 15000, args);

        List<String> results = new ArrayList<String>();
        try {
            // getJSONObject(0) throws on an empty array. The outer catch absorbs that, and an
            // empty list is returned.
            JSONObject jo = ja.getJSONObject(0);
            results.add(jo.getString("__status"));

            try {
                results.add(jo.getString("sys_target_sys_id"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                results.add(jo.getString("sys_id"));
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return results;
    }

    /**
     * Returns a one-element list holding the first record's "__status", or an empty list if that
     * value cannot be read. Failures inside sendHttpPostRequest propagate because that call sits
     * outside the try block.
     */
    public static List<String> sendImageRequest(Map<String, String> args) throws Exception {
        JSONArray ja = sendHttpPostRequest(sendImageUrl, 15000, args);
        List<String> results = new ArrayList<String>();
        try {
            Log.d("MBTA_APP", "JSON: " + ja.toString());
            results.add(ja.getJSONObject(0).getString("__status"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return results;
    }

    /**
     * Each call installs a process-wide default Authenticator, which affects every later
     * HttpURLConnection in the process that is asked for credentials. The map is sent as a UTF-8
     * JSON object. For an error status, getInputStream throws an IOException. A response without a
     * top-level "records" array makes getJSONArray throw a JSONException.
     */
    private static JSONArray sendHttpPostRequest(String url, int timeOut, Map<String, String> args) throws Exception {

        Authenticator.setDefault(new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(user, password.toCharArray());
            }
        });

        URL http_connection = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) http_connection.openConnection();

        conn.setRequestMethod("POST");

        conn.setDoOutput(true);

        conn.setRequestProperty("Accept", "application/json");
        conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");

        // Each map entry becomes a string member of the object, so all values are sent as JSON
        // strings.
        JSONObject jo = new JSONObject(args);
        conn.setDoOutput(true);
        DataOutputStream os = new DataOutputStream(conn.getOutputStream());
        os.write(jo.toString().getBytes("UTF-8"));
        os.flush();
        os.close();

        BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        String inputLine;
        StringBuffer response = new StringBuffer();

        // Lines are joined without separators. That is harmless for JSON because line breaks
        // outside strings are only whitespace.
        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }
        in.close();

        JSONObject jo1 = new JSONObject(response.toString());

        Log.d("MBTA_APP", "Response: " + jo1.toString());
        return jo1.getJSONArray("records");
    }

    /**
     * Works in two phases. First it reads every route into CRLine objects and closes that cursor.
     * Then, for each line, it runs a second query joining route_stops with stops, so only one
     * cursor is ever open. The database is closed before the model is stored in the static field
     * and returned.
     */
    public static MBTA populateMbta(DatabaseHandler dbHandler) throws Exception {
        mbta = new MBTA();
        SQLiteDatabase db = dbHandler.getReadableDatabase();

        Cursor cursor = db.rawQuery("select route_id, route_name from routes", null);

        CRLine line;

        List<CRLine> allLines = new ArrayList<CRLine>();
        while (cursor.moveToNext()) {
            line = new CRLine();
            line.setRouteId(cursor.getString(0));
            line.setRouteName(cursor.getString(1));
            allLines.add(line);
        }

        cursor.close();

        for (CRLine l : allLines) {
            // LinkedHashSet keeps rows in first-seen order and drops any row equal to an earlier
            // one under Stop's equals and hashCode.
            Set<Stop> stops = new LinkedHashSet<Stop>();

            // The query has no ORDER BY, so stop order is whatever order SQLite returns the joined
            // rows in.
            cursor = db.rawQuery("select route_stops.stop_id, stops.stop_name, stops.stop_long, stops.stop_lat from route_stops, " +
                    "stops where route_stops.route_id=? and stops.stop_id=route_stops.stop_id;", new String[]{l.getRouteId()});

            while (cursor.moveToNext()) {
                Stop s = new Stop();
                s.setStopId(cursor.getString(0));
                s.setStopName(cursor.getString(1));
                s.setLongitude(cursor.getDouble(2));
                s.setLatitude(cursor.getDouble(3));
                // The order is the zero-based cursor position, assigned before deduplication. If
                // row 1 duplicates row 0, the kept stops carry orders 0 and 2, leaving a gap.
                s.setStopOrder(cursor.getPosition());
                stops.add(s);
            }
            cursor.close();

            // The inbound list is the query order and the outbound list is its reverse. Both hold
            // the same Stop objects, and stopOrder is not renumbered. Inbound A(0), B(1), C(2)
            // therefore gives outbound C(2), B(1), A(0).
            l.setStops(new ArrayList<Stop>(stops), CRLine.Direction.INBOUND);
            List<Stop> reversed = new ArrayList<Stop>(stops);
            Collections.reverse(reversed);
            l.setStops(reversed, CRLine.Direction.OUTBOUND);

        }

        db.close();

        mbta.setCommuterRailLines(allLines);

        return mbta;
    }

    public static MBTA getMbta() {
        return mbta;
    }

    /**
     * A null trip is ignored. For a trip that is not subordinate, existing alarms are cancelled,
     * this trip's alarm is set, and the method recurses once on the return trip. The recursion
     * ends when the return trip is null or subordinate, because a subordinate trip skips both the
     * cancel and the recursion.
     */
    public static void setAlarm(Context context, Trip trip) {
        if (trip != null) {
            MyRideBroadcastReceiver alarm = new MyRideBroadcastReceiver();
            // The former alarms go first, so a lead time of "None" leaves none of that kind.
            if (!trip.isSubordinate())
                alarm.cancelAlarm(context);
            // This call comes after the cancel so the new alarm is not removed along with the old
            // ones.
            alarm.setAlarm(context, trip);

            // If the trip passed in is not a subordinate trip, then also set an alarm on the return trip
            if (!trip.isSubordinate())
                setAlarm(context, trip.getReturnTrip());
        }
    }

    /**
     * Take the necessary alarm properties and store them statically. Alarm properties are reset upon changes in the preferences activity.
     *
     * @param arriveAlarmTime   - How many minutes before the arrival
     * @param departAlarmTime   - How many minutes before the departure of the next stop
     * @param ringtoneUri       - what ringtone to play for subsequent stops
     * @param departRingtoneUri - what ringtone to play for the departure time
     * @throws Exception
     */
    public static void setAlarmProperties(String arriveAlarmTime, String departAlarmTime, String ringtoneUri, String departRingtoneUri) throws Exception {

        // "none" in any letter case maps to 0, and anything else goes through Integer.valueOf.
        // "15" becomes 15 and "NONE" becomes 0. A null argument throws at equalsIgnoreCase, and
        // non-numeric text throws NumberFormatException.
        if (arriveAlarmTime.equalsIgnoreCase("none")) {
            WebUtils.arrivalAlarmTime = 0;
        } else {
            WebUtils.arrivalAlarmTime = Integer.valueOf(arriveAlarmTime);
        }

        if (departAlarmTime.equalsIgnoreCase("none")) {
            WebUtils.departAlarmTime = 0;
        } else {
            WebUtils.departAlarmTime = Integer.valueOf(departAlarmTime);
        }


        // The ringtones are parsed only after both times succeed. If the arrival time is bad,
        // nothing changes. If the departure time is bad, the arrival time is already updated but
        // neither ringtone is.
        WebUtils.departRingtoneUri = Uri.parse(departRingtoneUri);
        WebUtils.arrivalRingtoneUri = Uri.parse(ringtoneUri);
    }

    public static int getArriveAlarmTime() {
        return arrivalAlarmTime;
    }

    public static Uri getDepartRingtoneUri() {
        return departRingtoneUri;
    }

    public static int getDepartAlarmTime() {
        return departAlarmTime;
    }

    public static Uri getArrivalRingtoneUri() {
        return WebUtils.arrivalRingtoneUri;
    }

    /**
     * Both bounds are inclusive: isBetween(1, 5, 5) is true and isBetween(1, 5, 6) is false. When
     * lower is greater than upper, the result is always false.
     */
    public static boolean isBetween(int lower, int upper, int x) {
        return x >= lower && x <= upper;
    }

    /**
     * Streams the CSV, strips every double quote, splits each line on commas and compares column 2
     * exactly with trainNumber. It returns column 6 of the first matching row, or null after
     * scanning every row. The header row is compared like any other row. A row a,b,512,c,d,e,7
     * makes getPlaftormNumber("512") return "7".
     */
    public static String getPlaftormNumber(String trainNumber) throws Exception {
        URL http_connection = new URL(platformUrl);
        HttpURLConnection conn = (HttpURLConnection) http_connection.openConnection();

        conn.setRequestMethod("GET");
        conn.setRequestProperty("Content-length", "0");
        conn.setUseCaches(false);
        conn.setAllowUserInteraction(false);
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        conn.connect();

        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        String line;
        while ((line = br.readLine()) != null) {
            // String.split drops trailing empty fields. A row with fewer than seven remaining
            // fields therefore makes the index on the next lines throw
            // ArrayIndexOutOfBoundsException, which ends the whole search.
            String[] rowData = line.replaceAll("\"", "").split(",");
            String trainId = rowData[2];
            String platform = rowData[6];
            Log.d("MBTA_APP", "Train id " + trainId);
            Log.d("MBTA_APP", "Platform " + platform);
            if (trainId.equals(trainNumber)) {
                br.close();
                conn.disconnect();
                return platform;
            }
        }

        br.close();
        conn.disconnect();
        return null;
    }

    /**
     * Loads every file in the app's files directory whose name contains "preferences.properties"
     * into one Properties object, so keys in a later file overwrite earlier ones. listFiles gives
     * no guaranteed order. If no file supplies the time keys, null values reach setAlarmProperties
     * and it throws.
     */
    public static void loadAlarmProperties(Context context) throws Exception {

        Properties prop = new Properties();

        FileInputStream fis;

        File f = new File(context.getFilesDir().toString());
        File[] fa = f.listFiles();

        for (File file : fa) {
            Log.d("MBTA_APP", file.getPath());
            if (file.getName().contains("preferences.properties")) {
                fis = context.openFileInput(file.getName());
                prop.load(fis);
                fis.close();
            }
        }

        String dat = prop.getProperty("depart_alarm_time");
        String drt = prop.getProperty("depart_ringtone_uri");
        String aat = prop.getProperty("arrive_alarm_time");
        String art = prop.getProperty("arrive_ringtone_uri");

        // The argument order follows setAlarmProperties' parameters (arrive time, depart time,
        // arrive ringtone, depart ringtone), not the order the properties were read in.
        setAlarmProperties(aat, dat, art, drt);
    }

    /**
     * Reads pickup_type for this stop on this trip and uses only the first row. When no row
     * matches, moveToFirst leaves the cursor without a current row and getInt throws.
     */
    public static boolean isFlagStop(String stopId, String tripId) {
        DatabaseHandler dbHandler = MBTAApplication.getDatabaseHandler();
        int flagStopValue;
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        String[] selectionArgs = new String[]{
                stopId, tripId
        };

        Cursor cursor = db.rawQuery("SELECT pickup_type FROM stop_times WHERE stop_id =? AND trip_id=?",
                selectionArgs);
        cursor.moveToFirst();
        flagStopValue = cursor.getInt(0);
        cursor.close();

        return flagStopValue == FLAG_STOP_VALUE;
    }

    /**
     * Picks the next dates on which the trip's scheduled departure and arrival fall, relative to
     * now. It returns three calendars: index 0 is now, 1 is the departure and 2 is the arrival.
     * Time of day is encoded as hour plus minute/100, so 8:45 becomes 8.45 and 9:05 becomes 9.05.
     * Because minutes stay below 60, these values sort in clock order.
     */
    @Deprecated
    public static List<Calendar> syncDates(Trip trip) {

        List<Calendar> returnCals = new ArrayList<>();

        Calendar todayCal = new GregorianCalendar();

        int todayNum = todayCal.get(Calendar.DAY_OF_WEEK);
        Float todayHour = Float.valueOf((float) todayCal.get(Calendar.HOUR_OF_DAY));
        Float todayMin = Float.valueOf((float) todayCal.get(Calendar.MINUTE)) / 100;
        float todayMinSec = todayHour + todayMin;

        // outbound trip day
        Calendar tempCal = new GregorianCalendar();
        tempCal.setTime(new Date(trip.getDepartsFrom().getScheduledDepartureDate()));
        int tripDayNum = tempCal.get(Calendar.DAY_OF_WEEK);
        Float departHour = Float.valueOf((float) tempCal.get(Calendar.HOUR_OF_DAY));
        Float departMinute = Float.valueOf((float) tempCal.get(Calendar.MINUTE)) / 100;

        Calendar tempCal1 = new GregorianCalendar();
        tempCal1.setTime(new Date(trip.getArrivesAt().getScheduledArrivalDate()));
        // trip arrival time
        Float arrivalHour = Float.valueOf((float) tempCal1.get(Calendar.HOUR_OF_DAY));
        Float arrivalMinute = Float.valueOf((float) tempCal1.get(Calendar.MINUTE)) / 100;
        float arrivalMinSec = arrivalHour + arrivalMinute;

        Calendar departCal = new GregorianCalendar();
        Calendar arrivalCal = new GregorianCalendar();

        // Branches on the trip's stored weekday. Calendar numbers Sunday as 1 through Saturday as
        // 7, and the day offsets below are computed from those numbers.
        switch (tripDayNum) {
            case Calendar.SUNDAY:

                // On the same Sunday, the trip moves a week ahead only once its arrival time has
                // passed. On any other day it moves forward 8 - todayNum days, so a Wednesday (4)
                // adds 4 and lands on Sunday.
                if (todayNum == tripDayNum) {

                    // it's basically never going to be a same day sunday run.

                    if (arrivalMinSec < todayMinSec) {
                        // Calendar.add on DAY_OF_WEEK adds whole days and rolls over month and
                        // year boundaries.
                        departCal.add(Calendar.DAY_OF_WEEK, 7);
                        arrivalCal.add(Calendar.DAY_OF_WEEK, 7);
                    }

                } else {
                    departCal.add(Calendar.DAY_OF_WEEK, 8 - todayNum);
                    arrivalCal.add(Calendar.DAY_OF_WEEK, 8 - todayNum);
                }

                break;
            case Calendar.FRIDAY:

                // On a Friday after arrival, 3 days are added, landing on Monday. Before Friday, 6
                // - todayNum days are added, so Tuesday (3) adds 3. On Saturday, 2 days are added,
                // landing on Monday.
                if (todayNum == tripDayNum) {

                    if (arrivalMinSec < todayMinSec) {
                        departCal.add(Calendar.DAY_OF_WEEK, 3);
                        arrivalCal.add(Calendar.DAY_OF_WEEK, 3);
                    }

                } else if (todayNum < tripDayNum) {
                    departCal.add(Calendar.DAY_OF_WEEK, 6 - todayNum);
                    arrivalCal.add(Calendar.DAY_OF_WEEK, 6 - todayNum);
                } else if (todayNum > tripDayNum) {
                    departCal.add(Calendar.DAY_OF_WEEK, 2);
                    arrivalCal.add(Calendar.DAY_OF_WEEK, 2);
                }

                break;
            case Calendar.SATURDAY:
                // On a Saturday after arrival, a week is added. Otherwise 7 - todayNum days are
                // added, so Thursday (5) adds 2.
                if (todayNum == tripDayNum) {

                    if (arrivalMinSec < todayMinSec) {
                        departCal.add(Calendar.DAY_OF_WEEK, 7);
                        arrivalCal.add(Calendar.DAY_OF_WEEK, 7);
                    }
                } else {
                    departCal.add(Calendar.DAY_OF_WEEK, tripDayNum - todayNum);
                    arrivalCal.add(Calendar.DAY_OF_WEEK, tripDayNum - todayNum);
                }

                break;
            default:

                // Covers trips stored on Monday to Thursday. Sunday adds 1 day, Friday adds 3 once
                // arrival has passed, and Saturday adds 2, each reaching Monday. On Monday to
                // Thursday, 1 day is added once arrival has passed.
                if (todayNum == Calendar.SUNDAY) {
                    departCal.add(Calendar.DAY_OF_WEEK, 1);
                    arrivalCal.add(Calendar.DAY_OF_WEEK, 1);
                } else if (todayNum == Calendar.FRIDAY) {
                    if (todayMinSec > arrivalMinSec) {
                        departCal.add(Calendar.DAY_OF_WEEK, 3);
                        arrivalCal.add(Calendar.DAY_OF_WEEK, 3);
                    }
                } else if (todayNum == Calendar.SATURDAY) {
                    departCal.add(Calendar.DAY_OF_WEEK, 2);
                    arrivalCal.add(Calendar.DAY_OF_WEEK, 2);
                } else if (arrivalMinSec < todayMinSec) {
                    departCal.add(Calendar.DAY_OF_WEEK, 1);
                    arrivalCal.add(Calendar.DAY_OF_WEEK, 1);
                }
        }

        // Only hour and minute are copied, and the minute is recovered by multiplying back by 100.
        // Seconds and milliseconds keep the values from the moment the calendars were created.
        departCal.set(Calendar.HOUR_OF_DAY, departHour.intValue());
        departCal.set(Calendar.MINUTE, (int) Math.floor(departMinute * 100));
        arrivalCal.set(Calendar.HOUR_OF_DAY, arrivalHour.intValue());
        arrivalCal.set(Calendar.MINUTE, (int) Math.floor(arrivalMinute * 100));

        // doDateCalcs and setLastKnownTripDate read index 1 as the departure and index 2 as the
        // arrival.
        returnCals.add(todayCal);
        returnCals.add(departCal);
        returnCals.add(arrivalCal);

        return returnCals;
    }

    /**
     * Goes through the outbound trip and changes the departure / arrival times to reflect the current date
     *
     * @param t
     */
    @Deprecated
    public static void doDateCalcs(Trip t) {

        // Moves the trip's scheduled departure and arrival onto today's date, keeping their hour
        // and minute, when the stored weekday fits today. That means the same weekday on Saturday
        // or Sunday, or any stored day from Monday to Friday when today is a weekday. Otherwise it
        // takes the dates from syncDates. For example, on a Tuesday a trip stored for Thursday at
        // 7:10 becomes today at 7:10.
        Calendar todayCal = new GregorianCalendar();

        int todayInt = todayCal.get(Calendar.DAY_OF_WEEK);
        int todayHour = todayCal.get(Calendar.HOUR_OF_DAY);

        int todayMinute = todayCal.get(Calendar.MINUTE);

        Calendar departCal = new GregorianCalendar();
        departCal.setTimeInMillis(t.getDepartsFrom().getScheduledDepartureDate());

        int departInt = departCal.get(Calendar.DAY_OF_WEEK);
        int departHour = departCal.get(Calendar.HOUR_OF_DAY);
        int departMin = departCal.get(Calendar.MINUTE);

        Calendar arrivalCal = new GregorianCalendar();
        arrivalCal.setTimeInMillis(t.getArrivesAt().getScheduledArrivalDate());

        int arrivesInt = arrivalCal.get(Calendar.DAY_OF_WEEK);
        int arrivesHour = arrivalCal.get(Calendar.HOUR_OF_DAY);
        int arrivesMin = arrivalCal.get(Calendar.MINUTE);

        switch (todayInt) {
            case Calendar.SUNDAY:
                if (todayInt == departInt) {
                    Calendar departCal1 = new GregorianCalendar();
                    departCal1.set(Calendar.HOUR_OF_DAY, departHour);
                    departCal1.set(Calendar.MINUTE, departMin);

                    Calendar arrivalCal1 = new GregorianCalendar();
                    arrivalCal1.set(Calendar.HOUR_OF_DAY, arrivesHour);
                    arrivalCal1.set(Calendar.MINUTE, arrivesMin);

                    t.getDepartsFrom().setScheduledDepartureDate(departCal1.getTimeInMillis());
                    t.getArrivesAt().setScheduledArrivalDate(arrivalCal1.getTimeInMillis());

                } else {
                    List<Calendar> calList = syncDates(t);

                    t.getDepartsFrom().setScheduledDepartureDate(calList.get(1).getTimeInMillis());
                    t.getArrivesAt().setScheduledArrivalDate(calList.get(2).getTimeInMillis());
                }
                break;
            case Calendar.SATURDAY:
                if (todayInt == departInt) {
                    Calendar departCal1 = new GregorianCalendar();
                    departCal1.set(Calendar.HOUR_OF_DAY, departHour);
                    departCal1.set(Calendar.MINUTE, departMin);

                    Calendar arrivalCal1 = new GregorianCalendar();
                    arrivalCal1.set(Calendar.HOUR_OF_DAY, arrivesHour);
                    arrivalCal1.set(Calendar.MINUTE, arrivesMin);

                    t.getDepartsFrom().setScheduledDepartureDate(departCal1.getTimeInMillis());
                    t.getArrivesAt().setScheduledArrivalDate(arrivalCal1.getTimeInMillis());

                } else {
                    List<Calendar> calList = syncDates(t);

                    t.getDepartsFrom().setScheduledDepartureDate(calList.get(1).getTimeInMillis());
                    t.getArrivesAt().setScheduledArrivalDate(calList.get(2).getTimeInMillis());
                }
                break;
            default:
                // The weekday branch accepts a departure on any day from Monday to Friday, so
                // weekday trips all share today's date.
                if (departInt >= Calendar.MONDAY && departInt <= Calendar.FRIDAY) {
                    Calendar departCal1 = new GregorianCalendar();
                    departCal1.set(Calendar.HOUR_OF_DAY, departHour);
                    departCal1.set(Calendar.MINUTE, departMin);

                    Calendar arrivalCal1 = new GregorianCalendar();
                    arrivalCal1.set(Calendar.HOUR_OF_DAY, arrivesHour);
                    arrivalCal1.set(Calendar.MINUTE, arrivesMin);

                    t.getDepartsFrom().setScheduledDepartureDate(departCal1.getTimeInMillis());
                    t.getArrivesAt().setScheduledArrivalDate(arrivalCal1.getTimeInMillis());

                } else {
                    List<Calendar> calList = syncDates(t);

                    t.getDepartsFrom().setScheduledDepartureDate(calList.get(1).getTimeInMillis());
                    t.getArrivesAt().setScheduledArrivalDate(calList.get(2).getTimeInMillis());
                }
                break;
        }
    }

    /**
     * Moves the trip and its return trip to their next dates and returns the trip that is coming up next.
     */
    @Deprecated
    public static Trip setLastKnownTripDate(Trip t, int lateness) {

        // Both trips are normalized first, so the comparisons below use current dates. lateness is
        // in milliseconds, is added only to this trip's times and is never stored.
        doDateCalcs(t);

        if (t.getReturnTrip() != null) {
            doDateCalcs(t.getReturnTrip());
        }

        Log.d("MBTA_APP", "Last trip data...");
        Log.d("MBTA_APP", "Departed : " + WebUtils.timeDateFormat.format(new Date(t.getDepartsFrom().getScheduledDepartureDate() + lateness)));
        Log.d("MBTA_APP", "Arrived : " + WebUtils.timeDateFormat.format(new Date(t.getArrivesAt().getScheduledArrivalDate() + lateness)));
        Log.d("MBTA_APP", "----------------------------------");

        if (t.getReturnTrip() != null) {
            Log.d("MBTA_APP", "Last return trip data...");
            Log.d("MBTA_APP", "Departed : " + WebUtils.timeDateFormat.format(new Date(t.getReturnTrip().getDepartsFrom().getScheduledDepartureDate())));
            Log.d("MBTA_APP", "Arrived : " + WebUtils.timeDateFormat.format(new Date(t.getReturnTrip().getArrivesAt().getScheduledArrivalDate())));
            Log.d("MBTA_APP", "----------------------------------");
        }

        long currentTime = System.currentTimeMillis();
        long tripDepartTime = t.getDepartsFrom().getScheduledDepartureDate() + lateness;
        long tripArrivalTime = t.getArrivesAt().getScheduledArrivalDate() + lateness;

        // The -1 values are only read when a return trip exists, and in that case they are
        // overwritten first.
        long retTripDepartTime = -1;
        long retTripArrivalTime = -1;
        if (t.getReturnTrip() != null) {
            retTripDepartTime = t.getReturnTrip().getDepartsFrom().getScheduledDepartureDate();
            retTripArrivalTime = t.getReturnTrip().getArrivesAt().getScheduledArrivalDate();
        }

        // If the trip, including lateness, has not yet arrived, it is returned unchanged. For a
        // trip at 7:00 to 7:45 with a return at 17:00 to 17:45, a time of 12:00 is past 7:45 but
        // before 17:45, so the return trip is returned.
        if (currentTime > tripArrivalTime) {
            if (t.getReturnTrip() != null) {
                // When both legs are over and the return leg departs earlier in the day than the
                // trip, the return trip is advanced through syncDates and becomes the result.
                if ((currentTime > retTripArrivalTime) && (retTripDepartTime < tripDepartTime)) {

                    List<Calendar> cals = syncDates(t.getReturnTrip());

                    t.getReturnTrip().getDepartsFrom().setScheduledDepartureDate(cals.get(1).getTimeInMillis());
                    t.getReturnTrip().getArrivesAt().setScheduledArrivalDate(cals.get(2).getTimeInMillis());
                    t = t.getReturnTrip();

                } else if (currentTime < retTripArrivalTime) {
                    // The return trip is still to arrive, so it is the next one coming up.
                    t = t.getReturnTrip();

                } else {
                    // Both legs are over but the return leg does not depart earlier, so the trip
                    // itself is advanced to its next date and returned.
                    List<Calendar> cals = syncDates(t);

                    t.getDepartsFrom().setScheduledDepartureDate(cals.get(1).getTimeInMillis());
                    t.getArrivesAt().setScheduledArrivalDate(cals.get(2).getTimeInMillis());
                }
            } else {
                List<Calendar> cals = syncDates(t);

                t.getDepartsFrom().setScheduledDepartureDate(cals.get(1).getTimeInMillis());
                t.getArrivesAt().setScheduledArrivalDate(cals.get(2).getTimeInMillis());
            }
        }

        return t;
    }


    /**
     * Parses four CSV assets in a fixed order, skipping each header line: routes from fName, then
     * trips.txt, stops.txt and stop_times.txt. Each file depends on the earlier ones, since trips
     * attach to routes and stop times need both trips and stops. The results go into mbtaBridge as
     * its routes and its full stop list.
     */
    @Deprecated
    public static void loadFile(String fName) throws Exception {

        InputStream is = resources.getAssets().open(fName);

        BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));

        String line = "";

        int lineCount = 0;
        List<CRRoute> allRoutes = new ArrayList<CRRoute>();
        // first we are going to load all the routes
        while ((line = br.readLine()) != null) {

            if (lineCount == 0) {
                lineCount++;
                continue;
            }

            String[] fields = line.split(csvSplitBy);

            CRRoute r = new CRRoute();

            // Route columns are id at 0, short name at 2 and long name at 3.
            r.setRouteId(fields[0].replaceAll("\"", ""));
            r.setRouteShortName(fields[2].replaceAll("\"", ""));
            r.setRouteLongName(fields[3].replaceAll("\"", ""));

            allRoutes.add(r);
            lineCount++;
        }

        is.close();
        br.close();

        // now let's go through and load all the trips
        is = resources.getAssets().open("trips.txt");
        br = new BufferedReader(new InputStreamReader(is, "UTF-8"));

        lineCount = 0;

        while ((line = br.readLine()) != null) {
            if (lineCount == 0) {
                lineCount++;
                continue;
            }

            String[] fields = line.split(csvSplitBy);
            // Finds the route with indexOf on a CRRoute built from the id, so the match depends on
            // CRRoute's equals. An id missing from the routes file gives -1, and get then throws.
            CRRoute route = allRoutes.get(allRoutes.indexOf(new CRRoute(fields[0].replaceAll("\"", ""))));

            List<CRTrip> trips = null;
            // Direction 0 goes to the outbound list and any other value goes to the inbound list.
            // A non-numeric value throws NumberFormatException.
            int direction = Integer.valueOf(fields[5]);
            if (direction == 0) {
                trips = route.getOutboundTrips();
            } else {
                trips = route.getInboundTrips();
            }

            CRTrip crTrip = new CRTrip();

            // Trip columns are route id at 0, service id at 1, trip id at 2 and train number at 4.
            crTrip.setRouteId(fields[0].replaceAll("\"", ""));
            crTrip.setServiceId(fields[1].replaceAll("\"", ""));
            crTrip.setTripId(fields[2].replaceAll("\"", ""));
            crTrip.setTrainNumber(fields[4].replaceAll("\"", ""));
            crTrip.setDirection(direction);

            trips.add(crTrip);

            lineCount++;
        }

        is.close();
        br.close();

        // now we load all stops file

        Map<String, Stop> tempStopList = new HashMap<String, Stop>();

        is = resources.getAssets().open("stops.txt");
        br = new BufferedReader(new InputStreamReader(is, "UTF-8"));

        lineCount = 0;

        while ((line = br.readLine()) != null) {

            // Stop columns are id at 0, name at 2, longitude at 4 and latitude at 5. The header is
            // split too, but it is skipped by the lineCount check.
            String[] fields = line.split(csvSplitBy);
            if (lineCount != 0) {
                Stop s = new Stop(fields[0].replaceAll("\"", ""));
                s.setStopName(fields[2].replace("\"", ""));
                s.setLongitude(Double.valueOf(fields[4].replaceAll("\"", "")));
                s.setLatitude(Double.valueOf(fields[5].replaceAll("\"", "")));

                // The map is keyed by stop id, so a later row with the same id replaces the
                // earlier one.
                tempStopList.put(s.getStopId(), s);
            }
            lineCount++;
        }

        is.close();
        br.close();

        is = resources.getAssets().open("stop_times.txt");
        br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        // break the routes up by the trip ids and find where to append the stops...
        lineCount = 0;
        int totalstops = 0;
        while ((line = br.readLine()) != null) {
            String[] fields = line.split(csvSplitBy);
            if (lineCount != 0) {
                // Stop-time columns are trip id at 0, time at 1 and stop id at 3. Each row
                // searches every route's trips in turn, and rows whose trip is not found are
                // skipped.
                String tripId = fields[0].replaceAll("\"", "");

                CRTrip trip = null;
                for (CRRoute r : allRoutes) {
                    trip = r.getTrip(tripId);
                    if (trip != null)
                        break;
                }

                if (trip != null) {
                    Stop s = new Stop(fields[3].replace("\"", ""));

                    // Only hour and minute are used, on today's date. Calendar is lenient by
                    // default, so an hour of 24 or more rolls into the next day: "25:10:00"
                    // becomes 01:10 tomorrow.
                    String[] times = fields[1].replaceAll("\"", "").split(":");
                    Calendar cal = new GregorianCalendar();
                    cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(times[0]));
                    cal.set(Calendar.MINUTE, Integer.valueOf(times[1]));
                    s.setScheduledArrivalDate(cal.getTimeInMillis());
                    s.setScheduledDepartureDate(cal.getTimeInMillis());

                    // A stop id that is missing from stops.txt gives null here, and the next line
                    // throws NullPointerException.
                    Stop tempStop = tempStopList.get(s.getStopId());
                    s.setLatitude(tempStop.getLatitude());
                    s.setLongitude(tempStop.getLongitude());
                    s.setStopName(tempStop.getStopName());

                    // Stops are appended in file order without sorting, so each trip's stop order
                    // follows stop_times.txt.
                    trip.getStops().add(s);
                    totalstops++;
                }
            }
            lineCount++;
        }

        br.close();

        Log.d("CSV", "DONE!");
        Log.d("CSV", "There are a total of " + totalstops + "stops");

        mbtaBridge.routes = allRoutes;

        // The stop list follows HashMap iteration order, which does not match file order.
        ArrayList<Stop> l = new ArrayList<Stop>();
        Iterator<String> i = tempStopList.keySet().iterator();
        while (i.hasNext())
            l.add(tempStopList.get(i.next()));

        getMbtaBridge().setAllStops(l);
    }

    /**
     * Rebuilds the saved-trip list from every file in the files directory whose name starts with
     * "TRIP_". A file that is empty, fails to read or deserializes to null is skipped, and the
     * error is logged. The old list is replaced, not merged. Being static synchronized, it shares
     * the class lock with the other synchronized trip methods.
     */
    @Deprecated
    public static synchronized void loadTripFiles(Context context) {
        File f = new File(context.getFilesDir().toString());
        File[] fa = f.listFiles();

        List<Trip> tripFiles = new ArrayList<Trip>();
        for (File file : fa) {
            if (file.getName().startsWith("TRIP_")) {
                try {
                    String serializedTrip = IOUtils.getStringFromFile(file, context);
                    if (!TextUtils.isEmpty(serializedTrip)) {
                        Trip trip = JsonUtils.fromSerializable(serializedTrip, Trip.class);
                        if (trip != null)
                            tripFiles.add(trip);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        myTrips = tripFiles;
    }

    @Deprecated
    public static synchronized void writeTripToFile(Trip trip, Context c) throws Exception {
        Log.d("MBTA_APP", "Trip is " + trip.toString());
        // The "TRIP_" prefix matches what loadTripFiles scans for. openFileOutput is called
        // without MODE_APPEND, so an existing file for the same name is overwritten.
        FileOutputStream fos = c.openFileOutput("TRIP_" + trip.getFileName(), Context.MODE_MULTI_PROCESS);
        PrintStream os = new PrintStream(fos);

        os.print(JsonUtils.toSerializable(trip));
        os.close();
    }

    @Deprecated
    public static synchronized void deleteTripFromFile(Trip trip, Context c) throws Exception {
        // Only the file is removed. The trip stays in the in-memory list until deleteTrip is
        // called.
        c.deleteFile("TRIP_" + trip.getFileName());
    }

    @Deprecated
    public static synchronized void addTrip(Trip t) {
        // A new trip is appended. If an equal trip is already listed, the first equal entry is
        // removed and the given trip is marked selected and appended at the end. Other trips keep
        // their selected flags, and getSelectedTrip returns the first selected trip in list order.
        if (myTrips.indexOf(t) < 0) {
            myTrips.add(t);
        } else {
            myTrips.remove(t);
            t.setSelected(true);
            myTrips.add(t);
        }
    }

    @Deprecated
    public static synchronized void deleteTrip(Trip t) {
        myTrips.remove(t);
    }

    @Deprecated
    public static Trip getTrip(String tripId) {
        // Compares trip ids as strings and does not stop at the first match, so the last matching
        // trip is returned. With no match it returns null.
        Trip t = null;
        for (Trip trip : myTrips)
            if (trip.getTripId().equals(tripId))
                t = trip;

        return t;
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller show up in every later
     * call.
     */
    @Deprecated
    public static List<Trip> getMyTrips() {
        return myTrips;
    }

    @Deprecated
    public static void setMyTrips(List<Trip> trips) {
        myTrips = trips;
    }

    @Deprecated
    public static synchronized Trip getSelectedTrip() {
        for (Trip t : getMyTrips())
            if (t.isSelected())
                return t;

        return null;
    }

    @Deprecated
    public static void setSelectedTrip(Trip trip) {
        // Clears the flag on every trip, then sets it on each trip equal to the argument. As a
        // result, at most the equal trips end up selected.
        for (Trip t : getMyTrips()) {
            t.setSelected(false);
            if (t.equals(trip))
                t.setSelected(true);
        }

    }

    @Deprecated
    public static void doDateCalcsForStop(Stop s) {
        // Moves the stop's time onto today's date when today is Saturday or Sunday and the stop
        // falls on the same weekday, or when today is a weekday and the stop falls on Monday to
        // Thursday. In all other cases the stop is left as it was. Both arrival and departure take
        // the departure's hour and minute.
        Calendar todayCal = new GregorianCalendar();
        int todayInt = todayCal.get(Calendar.DAY_OF_WEEK);

        Calendar stopCal = new GregorianCalendar();
        stopCal.setTimeInMillis(s.getScheduledDepartureDate());
        int stopInt = stopCal.get(Calendar.DAY_OF_WEEK);
        int stopHour = stopCal.get(Calendar.HOUR_OF_DAY);
        int stopMin = stopCal.get(Calendar.MINUTE);

        switch (todayInt) {
            case Calendar.SUNDAY:
                if (todayInt == stopInt) {
                    Calendar stopCal1 = new GregorianCalendar();
                    stopCal1.set(Calendar.HOUR_OF_DAY, stopHour);
                    stopCal1.set(Calendar.MINUTE, stopMin);

                    s.setScheduledDepartureDate(stopCal1.getTimeInMillis());
                    s.setScheduledArrivalDate(stopCal1.getTimeInMillis());
                }
                break;
            case Calendar.SATURDAY:
                if (todayInt == stopInt) {
                    Calendar stopCal1 = new GregorianCalendar();
                    stopCal1.set(Calendar.HOUR_OF_DAY, stopHour);
                    stopCal1.set(Calendar.MINUTE, stopMin);

                    s.setScheduledDepartureDate(stopCal1.getTimeInMillis());
                    s.setScheduledArrivalDate(stopCal1.getTimeInMillis());
                }
                break;
            default:
                if (stopInt >= Calendar.MONDAY && stopInt <= Calendar.THURSDAY) {
                    Calendar stopCal1 = new GregorianCalendar();
                    stopCal1.set(Calendar.HOUR_OF_DAY, stopHour);
                    stopCal1.set(Calendar.MINUTE, stopMin);

                    s.setScheduledDepartureDate(stopCal1.getTimeInMillis());
                    s.setScheduledArrivalDate(stopCal1.getTimeInMillis());
                }
                break;
        }
    }

    /**
     * Follows the device's 12/24-hour setting, so 14:05 prints as "14:05" or "02:05 PM". The long
     * is boxed, and DateFormat.format(Object) treats a Number as epoch milliseconds, shown in the
     * formatter's time zone.
     */
    public static String formatHoursMinutesTime(@NonNull Context context, long timeInMillisUTC) {
        boolean is24HoursFormat = DateFormat.is24HourFormat(context);
        SimpleDateFormat currentTimeFormat = is24HoursFormat ? timeFormat24Hours : timeFormat;
        return currentTimeFormat.format(timeInMillisUTC);
    }

}
