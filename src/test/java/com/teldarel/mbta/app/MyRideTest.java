package com.teldarel.mbta.app;

import static com.teldarel.mbta.app.TestSupport.click;
import static com.teldarel.mbta.app.TestSupport.follow;
import static com.teldarel.mbta.app.TestSupport.idleFor;
import static com.teldarel.mbta.app.TestSupport.idleUntil;
import static com.teldarel.mbta.app.TestSupport.page;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.*;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.google.android.gms.maps.*;
import com.google.android.gms.maps.model.Marker;
import com.teldarel.mbta.app.activities.*;
import com.teldarel.mbta.app.application.*;
import com.teldarel.mbta.app.fragment.*;
import com.teldarel.mbta.app.models.*;
import com.teldarel.mbta.app.utils.*;
import com.teldarel.mbta.stub.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;

import java.io.File;
import java.util.*;
import java.util.concurrent.TimeUnit;

/** J7, J8, J9, J13, J20 through the app's screens, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class MyRideTest {

    /** The Lowell line outbound and each stop's minutes from North Station (as in mbta.sql). */
    private static final String[] LOWELL = {"North Station", "West Medford", "Wedgemere", "Winchester Center",
            "Mishawum", "Anderson/Woburn", "Wilmington", "North Billerica", "Lowell"};
    private static final int[] MINUTES = {0, 12, 17, 19, 25, 28, 33, 41, 48};

    @Before
    public void setUp() {
        TestSupport.freshProcess();
        TestSupport.stubServer();
    }

    @After
    public void tearDown() {
        RealTimeStub.useSchedule(null);
        RealTimeStub.setOnline(true);
        RealTimeStub.resetAlerts();
        BannerStub.setOnline(true);
    }

    /** Today's service day (it turns at 03:00) at midnight. */
    private static GregorianCalendar serviceDay() {
        GregorianCalendar day = new GregorianCalendar();
        day.add(Calendar.HOUR_OF_DAY, -3);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    /**
     * Adds an outbound Lowell train leaving North Station that many minutes from now to the app's
     * copy of the schedule (today's day type, today without dated changes); the stub reads it.
     */
    static void addTrain(int train, int departsInMinutes) {
        GregorianCalendar day = serviceDay();
        MbtaDayType dayType = DateUtils.getDayType(day);
        String path = MBTAApplication.getDatabaseHandler().getReadableDatabase().getPath();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        String tripId = "CR-" + dayType + "-Lowell-" + train;
        int start = (int) ((System.currentTimeMillis() - day.getTimeInMillis()) / 60_000) + departsInMinutes;
        db.execSQL("DELETE FROM calendar_dates WHERE date = ?", new Object[]{String.format(Locale.US, "%1$tY%1$tm%1$td", day)});
        db.execSQL("INSERT INTO trips VALUES (?, ?, ?, ?, 0, ?)",
                new Object[]{"CR-Lowell", tripId, "CR-Lowell-" + dayType, train, "CR-Lowell-Outbound"});
        for (int i = 0; i < LOWELL.length; i++) {
            int minute = start + MINUTES[i];
            String time = String.format(Locale.US, "%02d:%02d:00", minute / 60, minute % 60);
            db.execSQL("INSERT INTO stop_times VALUES (?, ?, ?, ?, ?, ?, ?, 0, ?)", new Object[]{"CR-Lowell", tripId,
                    LOWELL[i], time, time, i + 1, dayType.toString(), i == 4 ? 3 : 0});
        }
        db.close();
        RealTimeStub.useSchedule(new File(path));
    }

    /** The trip of that train from North Station to Lowell, as the schedule search finds it. */
    static Trip availableTrip(int train) {
        for (Trip trip : TripsCoordinator.getAvailableTrips("North Station", "Lowell", DateUtils.getDayType(serviceDay()),
                serviceDay(), TripsCoordinator.USE_CALENDAR_DATES)) {
            if (trip.getTrainId().equals(String.valueOf(train))) {
                return trip;
            }
        }
        throw new AssertionError("train " + train + " not found");
    }

    /**
     * A later run of the app (schedule up to date: the database server answers 304) with train 341
     * 12 minutes gone and 347 leaving in 15, the given one saved as the trip list's "add" does;
     * then the README's start up to the page manager (My Trips) and the menu's entry.
     */
    private static PageManagerActivity start(int savedTrain, int menuEntry) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences(MBTAApplication.PREFS_NAME, 0).edit()
                .putBoolean(MBTAApplication.FIRST_TIME_PREF, false).commit();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("etag", ScheduleDbStub.etag()).commit();
        ((MBTAApplication) RuntimeEnvironment.getApplication()).onCreate();
        addTrain(341, -12);
        addTrain(347, 15);
        assertTrue(TripsCoordinator.getInstance().addTrip(availableTrip(savedTrain)));
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        PageManagerActivity pages = follow(PageManagerActivity.class);
        openMenu(pages, menuEntry);
        return pages;
    }

    private static void openMenu(PageManagerActivity pages, int entry) {
        idleFor(300);
        click(pages.findViewById(R.id.menu_button));
        ListView menu = pages.findViewById(R.id.menu_list);
        menu.performItemClick(menu.getChildAt(entry), entry, entry);
        idleFor(300);
    }

    private static String text(PageManagerActivity pages, int id) {
        TextView view = pages.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    private static Fragment child(Fragment parent, Class<?> cls) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Taps the chevron until the train shows (a train of the schedule may run between). */
    private static void moveTo(PageManagerActivity pages, int chevron, String train) {
        for (int i = 0; i < 4 && !text(pages, R.id.status_train_id_text_view).equalsIgnoreCase(train); i++) {
            String before = text(pages, R.id.status_train_id_text_view);
            click(pages.findViewById(chevron));
            idleUntil(train, () -> !text(pages, R.id.status_train_id_text_view).equals(before));
        }
        assertEquals(train.toLowerCase(), text(pages, R.id.status_train_id_text_view).toLowerCase());
        idleFor(1500);
    }

    private static void idleLooper(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** J7: countdown to departure with the track, live data, chevrons, en route, no live data. */
    @Test
    public void generalTab() throws Exception {
        PageManagerActivity pages = start(347, 0);
        idleUntil("track", () -> text(pages, R.id.status_depart_time_text_view).contains("Track"));
        assertEquals("Train 347 departs from", text(pages, R.id.status_train_id_text_view));
        assertEquals("North Station", text(pages, R.id.status_depart_station_text_view));
        assertTrue(text(pages, R.id.status_depart_time_text_view).endsWith("Track " + RealTimeStub.track(347)));
        // Waiting at North Station, 4 minutes late (347 % 7).
        assertTrue(text(pages, R.id.countdown_text_view).matches("0:1[5-9]:\\d\\d"));
        assertEquals("until departure", text(pages, R.id.status_until_arrival_text_view));
        long arrival = ((MyRidePagerFragment) page(pages)).getData().getScheduledArrivalTimeMillis() + 4 * 60_000;
        assertEquals(WebUtils.formatHoursMinutesTime(pages, arrival), text(pages, R.id.status_arrival_time_text_view));
        assertTrue(pages.findViewById(R.id.live_data_icon).isActivated());
        assertEquals(1f, pages.findViewById(R.id.chevron_left_image_view).getAlpha(), 0f);

        // The earlier train is en route (5 late, West Medford's time passed): arrival, lateness, next stop.
        moveTo(pages, R.id.chevron_left_image_view, "TRAIN 341");
        assertEquals("En route", text(pages, R.id.status_depart_station_text_view));
        assertEquals("Running 5 min late.", text(pages, R.id.status_until_arrival_text_view));
        assertEquals("West Medford", text(pages, R.id.next_stop_name));
        assertTrue(text(pages, R.id.countdown_text_view).matches("0:[34]\\d:\\d\\d"));
        assertTrue(pages.findViewById(R.id.live_data_icon).isActivated());
        moveTo(pages, R.id.chevron_right_image_view, "Train 347 departs from");
        assertEquals(View.VISIBLE, pages.findViewById(R.id.status_depart_time_text_view).getVisibility());
        // Down to the first train of the sequence: the left chevron is dimmed.
        View left = pages.findViewById(R.id.chevron_left_image_view);
        for (int i = 0; i < 5 && left.getAlpha() == 1f; i++) {
            String before = text(pages, R.id.status_train_id_text_view);
            click(left);
            idleUntil("earlier train", () -> !text(pages, R.id.status_train_id_text_view).equals(before) || left.getAlpha() < 1f);
            idleFor(1500);
        }
        assertEquals(0.5f, left.getAlpha(), 0f);

        // The real-time server does not answer: the no-live-data state at the next refresh.
        RealTimeStub.setOnline(false);
        idleLooper(MyRidePagerFragment.UPDATE_INTERVAL_DURATION);
        idleUntil("no live data", () -> text(pages, R.id.status_until_arrival_text_view)
                .equals(pages.getString(R.string.activity_my_ride_live_data)));
        assertFalse(pages.findViewById(R.id.live_data_icon).isActivated());
        assertTrue(text(pages, R.id.countdown_text_view).endsWith("*"));
    }

    /** J7: the alerts tab reloads the trip files while My Ride looks for the selected trip. */
    @Test
    public void selectedTripIsFoundWhileTripFilesReload() throws Exception {
        assertTrue(TripsCoordinator.getInstance().addTrip(TripsCoordinator.getAvailableTrips("North Station", "Lowell",
                MbtaDayType.Weekday, new GregorianCalendar(), TripsCoordinator.USE_CALENDAR).get(0)));
        Thread reload = new Thread(() -> {
            for (int i = 0; i < 200; i++) {
                TripsCoordinator.getInstance().loadTripFiles();
            }
        });
        reload.start();
        while (reload.isAlive()) {
            assertNotNull(TripsCoordinator.getInstance().getSelectedTrip());
        }
    }

    /** J8: the route's alerts newest first, badge, previous/next, details; none: the no-alerts text. */
    @Test
    public void alertsTab() throws Exception {
        PageManagerActivity pages = start(341, 0);
        ((TabLayout) pages.findViewById(R.id.tabs)).getTabAt(1).select();
        idleUntil("alerts", () -> text(pages, R.id.activity_alerts_listed_count).equals("1 of 2"));
        assertEquals(View.VISIBLE, pages.findViewById(R.id.alert_count).getVisibility());
        assertEquals("2", text(pages, R.id.alert_count));
        assertEquals(RealTimeStub.alerts().get(0).header, text(pages, R.id.activity_alerts_listed_alert_detail_text));
        click(pages.findViewById(R.id.activity_alerts_listed_button_next_alert));
        click(pages.findViewById(R.id.activity_alerts_listed_button_next_alert));
        assertEquals("2 of 2", text(pages, R.id.activity_alerts_listed_count));
        assertEquals(RealTimeStub.alerts().get(1).header, text(pages, R.id.activity_alerts_listed_alert_detail_text));
        click(pages.findViewById(R.id.activity_alerts_listed_button_previous_alert));
        assertEquals("1 of 2", text(pages, R.id.activity_alerts_listed_count));

        click(pages.findViewById(R.id.activity_alerts_listed_button_read_more));
        idleFor(300);
        long day = 86_400_000L;
        assertEquals("Lowell Line", text(pages, R.id.route_name));
        assertEquals(DateUtils.ALERT_CONCISE_DATE_FORMAT.format(new Date(System.currentTimeMillis() - 2 * day)) + " - "
                + DateUtils.ALERT_CONCISE_DATE_FORMAT.format(new Date(System.currentTimeMillis() + 3 * day)),
                text(pages, R.id.effect_period));
        assertTrue(text(pages, R.id.alert_body).endsWith("\n\n" + RealTimeStub.alerts().get(0).url));
        assertTrue(text(pages, R.id.last_updated).startsWith("Last updated "));

        // Back at the second alert, then the Alerts screen and My Ride again from the menu while the
        // fetch fails: the rebuilt tab has no alerts, and its arrows do nothing.
        pages.onBackPressed();
        click(pages.findViewById(R.id.activity_alerts_listed_button_next_alert));
        RealTimeStub.setOnline(false);
        openMenu(pages, 3);
        pages.onBackPressed();
        idleFor(300);
        ListView menu = pages.findViewById(R.id.menu_list);
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        idleFor(300);
        ((TabLayout) pages.findViewById(R.id.tabs)).getTabAt(1).select();
        idleFor(1000);
        assertEquals("", text(pages, R.id.activity_alerts_listed_count));
        click(pages.findViewById(R.id.activity_alerts_listed_button_previous_alert));
        click(pages.findViewById(R.id.activity_alerts_listed_button_next_alert));
        RealTimeStub.setOnline(true);

        // No alerts on the line: My Ride shown again from the menu says so, without a badge.
        RealTimeStub.alerts().clear();
        openMenu(pages, 0);
        idleUntil("no alerts", () -> text(pages, R.id.activity_alerts_listed_alert_detail_text)
                .equals(pages.getString(R.string.no_alerts)));
        assertEquals(View.GONE, pages.findViewById(R.id.alert_count).getVisibility());
    }

    private static Bitmap render(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 48, 48);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** J9: the progress list of the trip's stops, then the map with path, stops, flags and trains. */
    @Test
    public void mapTab() throws Exception {
        PageManagerActivity pages = start(341, 0);
        ((TabLayout) pages.findViewById(R.id.tabs)).getTabAt(2).select();
        ViewGroup rows = pages.findViewById(R.id.fragment_my_ride_progress_container);
        idleUntil("progress", () -> rows.getChildCount() == LOWELL.length);
        // Left North Station, heading for West Medford: filled, partial, then empty circles.
        int[] circles = {R.drawable.white_circle_filled, R.drawable.white_circle_partial_filled, R.drawable.white_circle};
        for (int i = 0; i < LOWELL.length; i++) {
            View row = rows.getChildAt(i);
            Drawable circle = ((ImageView) row.findViewById(R.id.schedule_circle)).getDrawable();
            assertTrue(LOWELL[i], render(pages.getDrawable(circles[Math.min(i, 2)])).sameAs(render(circle)));
            assertEquals(LOWELL[i], i == 0 || i == 5 || i == 8 ? View.VISIBLE : View.GONE,
                    row.findViewById(R.id.handicap_image_view).getVisibility());
            assertEquals(LOWELL[i], i == 4 ? View.VISIBLE : View.GONE, row.findViewById(R.id.flag_stop_image_view).getVisibility());
        }

        ((ToggleButton) pages.findViewById(R.id.position_view_toggle_button)).setChecked(true);
        idleFor(500);
        MyRidePagerFragment pager = (MyRidePagerFragment) page(pages);
        Fragment mapPage = child(child(pager, MyRidePositionFragment.class), MyRideMapFragment.class);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) child(mapPage, SupportMapFragment.class)).getMapAsync(googleMap -> map[0] = googleMap);
        Trip trip = pager.getData();
        int trains = trip.getAllOtherRealTimeTrainData().size() + 1;
        // Depart and arrive flags, a dot per stop, an icon and a number per train.
        idleUntil("map drawn", () -> map[0] != null && map[0].getMarkers().size() == 2 + LOWELL.length + 2 * trains);
        assertTrue(trains >= 2);
        assertEquals(LOWELL.length, map[0].getPolylines().get(0).getPoints().size());
        assertNotNull(map[0].getLastCameraUpdate());
        List<Marker> markers = map[0].getMarkers();
        assertEquals(trip.getDepartsFrom().getLatitude(), markers.get(0).getPosition().latitude, 1e-6);
        assertEquals(trip.getArrivesAt().getLatitude(), markers.get(1).getPosition().latitude, 1e-6);
        // The tracked train comes last, between North Station and West Medford.
        Marker tracked = markers.get(markers.size() - 2);
        assertTrue(tracked.getPosition().latitude > 42.3664 && tracked.getPosition().latitude < 42.4218);
        assertEquals(trip.getCurrentRealTimeTrainData().getHeading() - 90, tracked.getRotation(), 0f);
    }

    private static int centrePixel(ImageView view) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return -1;
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xFFFFFF;
    }

    /** J13: the default banner without network; then the stub's banners every 10 s; taps. */
    @Test
    public void banner() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        BannerStub.setOnline(false);
        PageManagerActivity pages = start(341, 0);
        Bitmap defaultBanner = BitmapFactory.decodeResource(pages.getResources(), R.drawable.default_banner);
        int defaultColour = defaultBanner.getPixel(defaultBanner.getWidth() / 2, defaultBanner.getHeight() / 2) & 0xFFFFFF;
        ImageView banner = pages.findViewById(R.id.banner_image_view);
        idleUntil("default banner", () -> centrePixel(banner) == defaultColour);
        idleLooper(MyRidePagerFragment.UPDATE_BANNER_INTERVAL);
        idleFor(500);
        assertEquals(defaultColour, centrePixel(banner));

        // Network back, My Ride shown again: the stub's banners from the second on, turning every 10 s.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        BannerStub.setOnline(true);
        openMenu(pages, 0);
        ImageView shown = pages.findViewById(R.id.banner_image_view);
        int[] colours = {0x00843D, 0xED8B00, 0x80276C};
        for (int i = 0; i < colours.length; i++) {
            int colour = colours[i];
            idleUntil("banner " + i, () -> centrePixel(shown) == colour);
            click(shown);
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            String link = BannerStub.link((i + 1) % colours.length + 1);
            if (link.startsWith("http")) {
                assertEquals(Intent.ACTION_VIEW, opened.getAction());
                assertEquals(link, opened.getDataString());
            } else {
                assertNull(link, opened);
            }
            idleLooper(MyRidePagerFragment.UPDATE_BANNER_INTERVAL);
        }
    }

    /** J20: the Alerts screen from the menu: every line's alerts newest first, details; none. */
    @Test
    public void alertsScreen() throws Exception {
        PageManagerActivity pages = start(341, 3);
        ListView list = pages.findViewById(R.id.alerts_list_view);
        idleUntil("alerts", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        String[] newestFirst = {"lowell-1", "worcester-1", "lowell-2"};
        for (int i = 0; i < newestFirst.length; i++) {
            assertEquals(newestFirst[i], ((Alert) list.getAdapter().getItem(i)).getAlertId());
        }
        assertEquals(View.GONE, pages.findViewById(R.id.alerts_empty_text_view).getVisibility());
        idleFor(300);
        list.performItemClick(list.getChildAt(1), 1, 1);
        idleFor(300);
        assertEquals("Framingham/Worcester Line", text(pages, R.id.route_name));
        assertTrue(text(pages, R.id.alert_body).startsWith(RealTimeStub.alerts().get(2).header + "\n\n"));

        // No alerts: opened anew from the menu (two steps back), the screen says so.
        pages.onBackPressed();
        pages.onBackPressed();
        idleFor(300);
        RealTimeStub.alerts().clear();
        ListView menu = pages.findViewById(R.id.menu_list);
        menu.performItemClick(menu.getChildAt(3), 3, 3);
        idleUntil("no alerts", () -> pages.findViewById(R.id.alerts_empty_text_view) != null
                && pages.findViewById(R.id.alerts_empty_text_view).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) pages.findViewById(R.id.alerts_list_view)).getAdapter().getCount());
    }
}
