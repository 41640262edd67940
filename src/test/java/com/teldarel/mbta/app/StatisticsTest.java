/*
 * Checks the Stats tab of My Ride and the rider icons of the trip list against data in the
 * Firebase database, which the tests both read and write. openStatsTab resets the app, saves the
 * first North Station to Lowell trip of today and clears earlier ratings. It then walks the splash
 * and safety screens to the Stats tab and sets the trip field that storedRating needs. Tests that
 * change seeded nodes read them first and write them back in finally blocks, so later tests see
 * the seed even after a failure. read turns Firebase's callback into a blocking call by running
 * the looper until the value arrives.
 */
package com.teldarel.mbta.app;

import static com.teldarel.mbta.app.TestSupport.follow;
import static com.teldarel.mbta.app.TestSupport.idleFor;
import static com.teldarel.mbta.app.TestSupport.idleUntil;
import static com.teldarel.mbta.app.TestSupport.page;
import static com.teldarel.mbta.app.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.teldarel.mbta.app.activities.PageManagerActivity;
import com.teldarel.mbta.app.activities.SafetyScreenActivity;
import com.teldarel.mbta.app.activities.SplashScreenActivity;
import com.teldarel.mbta.app.application.TripsCoordinator;
import com.teldarel.mbta.app.fragment.MyRidePagerFragment;
import com.teldarel.mbta.app.models.MbtaCalendar;
import com.teldarel.mbta.app.models.MbtaDayType;
import com.teldarel.mbta.app.models.Trip;
import com.teldarel.mbta.app.ui.OnTimePerformanceView;
import com.teldarel.mbta.app.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** J10 (Stats tab of My Ride) and the rider icons of J5, against the Firebase stand-in's data. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    /**
     * Star ids in order, so index i stands for the rating i + 1.
     */
    private static final int[] STARS = {R.id.rating_1, R.id.rating_2, R.id.rating_3, R.id.rating_4, R.id.rating_5};

    /**
     * Set by openStatsTab; storedRating uses its trip id, so openStatsTab must run first.
     */
    private Trip trip;

    /** J10: line figures shown; a low rating sent with a message, stored, and shown again. */
    @Test
    public void statsTabShowsLineFiguresAndKeepsTheDaysRating() throws Exception {
        // The line's seeded figures stay in place; the check below expects them rounded, 92.4 to
        // 92 and 97.8 to 98 rather than truncated to 97.
        Activity activity = openStatsTab();
        // Seed: CR-Lowell UnderFive 92.4, UnderTen 97.8.
        assertEquals(activity.getString(R.string.on_time_performance_description, 92, 98), description(activity));

        activity.findViewById(R.id.info_button).performClick();
        idleFor(200);
        // The info button opens a dialog whose message is the on-time explanation. It is dismissed
        // so that the next latest dialog is the rating one.
        assertEquals(activity.getString(R.string.on_time_performance_info), message(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().dismiss();

        // Before any rating, every star takes clicks.
        for (int star : STARS) {
            assertTrue(activity.findViewById(star).isClickable());
        }
        // A low rating (2) opens the sorry dialog with a message field; the typed text is stored
        // as Details.
        activity.findViewById(R.id.rating_2).performClick();
        idleFor(200);
        AlertDialog sorry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.rating_sorry_message), message(sorry));
        ((EditText) sorry.findViewById(R.id.rating_message)).setText("Standing room only");
        sorry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(200);

        // Firebase returns whole numbers as Long, hence 2L.
        Map<?, ?> stored = storedRating(activity);
        assertEquals(2L, stored.get("Rating"));
        assertEquals("Standing room only", stored.get("Details"));
        // After rating, only star 2 is marked and no star can be clicked again.
        assertStars(activity, 2);

        // Another tab, then Stats again (a new page view): the day's rating is read back.
        View ratedStar = activity.findViewById(R.id.rating_2);
        // Leaving for tab 0 and coming back to tab 3 builds a new Stats view, which must read the
        // day's rating back from the database.
        selectTab(activity, 0);
        selectTab(activity, 3);
        idleUntil("rating shown again", () -> activity.findViewById(R.id.rating_2).isSelected());
        // A different view object proves the stars were rebuilt rather than kept.
        assertTrue(ratedStar != activity.findViewById(R.id.rating_2));
        assertStars(activity, 2);
    }

    /**
     * 100/100 until the line's figures arrive, then the figures as they change; a high rating
     * opens the thank-you dialog and stores the button's value without a message.
     */
    @Test
    public void highRatingAndFiguresArrivingLater() throws Exception {
        // The line's figures node; clearing it makes the tab fall back to its default.
        DatabaseReference line = FirebaseDatabase.getInstance().getReference()
                .child("commuterAppData/lineStatistics/results/CR-Lowell");
        // read blocks until the value arrives; the seed is kept so it can be put back.
        Map<?, ?> seed = read(line);
        line.setValue(null);
        try {
            Activity activity = openStatsTab();
            idleFor(300);
            // With no figures, the description shows 100 and 100.
            assertEquals(activity.getString(R.string.on_time_performance_description, 100, 100), description(activity));
            // Writing the seed back while the tab is open must update the description live.
            line.setValue(seed);
            idleFor(300);
            assertEquals(activity.getString(R.string.on_time_performance_description, 92, 98), description(activity));

            // A rating of 4 opens the thank-you dialog, which has no message field.
            activity.findViewById(R.id.rating_4).performClick();
            idleFor(200);
            AlertDialog thanks = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.rating_thank_you_message), message(thanks));
            thanks.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idleFor(200);
            Map<?, ?> stored = storedRating(activity);
            assertEquals(4L, stored.get("Rating"));
            // With no message, Details holds NA.
            assertEquals("NA", stored.get("Details"));
            assertStars(activity, 4);
        } finally {
            // Restores the figures even when an assertion failed, so later tests see the seed.
            line.setValue(seed);
        }
    }

    /** J5: each trip of the list shows the rider icon of its train's figures, none without data. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void tripListShowsRiderIcons() throws Exception {
        TestSupport.freshProcess();
        TestSupport.stubServer();
        MbtaCalendar today = new MbtaCalendar();
        MbtaDayType day = DateUtils.getDayType(today);
        // The same query the trip list runs for today's day type; the test expects the list to
        // show these trips in this order.
        List<Trip> trips = TripsCoordinator.getAvailableTrips("North Station", "Lowell", day,
                DateUtils.getDayTypeInstanceCalendar(new MbtaCalendar(), day, 0), TripsCoordinator.USE_CALENDAR);
        DatabaseReference results = FirebaseDatabase.getInstance().getReference()
                .child("nodejs_api_ridership_data_3015/results");
        // The first three rows get chosen figures: capacity 0, capacity 9, and no node at all.
        String[] trains = {trips.get(0).getTrainId(), trips.get(1).getTrainId(), trips.get(2).getTrainId()};
        Map<?, ?>[] seed = new Map<?, ?>[3];
        for (int i = 0; i < 3; i++) {
            seed[i] = read(results.child(trains[i]));
        }
        try {
            // Capacity 0 maps to the first rider icon.
            results.child(trains[0]).child("CapacityUtilization").setValue(0);
            // 9 is above the five icons and gives the last one, as min(9, 4) = 4 in the loop
            // below.
            results.child(trains[1]).child("CapacityUtilization").setValue(9);
            // No data means no icon: a transparent color.
            results.child(trains[2]).setValue(null);

            // Starts the app as a user would: splash, a tap on the safety screen, then the home
            // page's tap area opens the schedule search.
            Robolectric.buildActivity(SplashScreenActivity.class).setup();
            tap(follow(SafetyScreenActivity.class).findViewById(R.id.activity_layout));
            PageManagerActivity activity = follow(PageManagerActivity.class);
            activity.findViewById(R.id.tap_container).performClick();
            idleUntil("schedule search", () -> activity.findViewById(R.id.departs_text_view) != null);
            // Gives the stop fields time before the suggestions are used.
            idleFor(300);
            choose(activity.findViewById(R.id.departs_text_view), "North Station");
            choose(activity.findViewById(R.id.arrival_text_view), "Lowell");
            choose(activity.findViewById(R.id.days), day.getUiName(activity));
            activity.findViewById(R.id.see_schedule_button).performClick();
            idleUntil("trip list", () -> activity.findViewById(R.id.trips_list_view) != null);
            idleFor(500);

            ListView list = activity.findViewById(R.id.trips_list_view);
            assertEquals(trips.size(), list.getCount());
            assertEquals(R.drawable.icon_riders_1, riders(list, 0));
            assertEquals(R.drawable.icon_riders_5, riders(list, 1));
            assertEquals(android.R.color.transparent, riders(list, 2));
            // Rows after the first three use the seed. Only rows laid out as children are checked,
            // and they are indexed from the top of the list.
            for (int i = 3; i < list.getChildCount(); i++) {
                long capacity = (Long) read(results.child(trips.get(i).getTrainId())).get("CapacityUtilization");
                assertEquals(RIDERS[(int) Math.min(capacity, 4)], riders(list, i));
            }
            // Selecting a row turns its icon into the white variant.
            list.getChildAt(1).performClick();
            idleFor(200);
            assertEquals(R.drawable.icon_riders_5_white, riders(list, 1));
        } finally {
            // Puts back each train's seeded node, including the one that was removed.
            for (int i = 0; i < 3; i++) {
                results.child(trains[i]).setValue(seed[i]);
            }
        }
    }

    /** The needle stays between the gauge's ends (50 % left, 100 % right); the label keeps the value. */
    @Test
    public void gaugeNeedleIsClampedToItsScale() {
        // Inflated into a plain activity, outside the app's flow; measure and layout give the
        // gauge an 800 × 400 area to draw in.
        View page = LayoutInflater.from(Robolectric.setupActivity(Activity.class))
                .inflate(R.layout.fragment_my_ride_statistics, null);
        OnTimePerformanceView gauge = page.findViewById(R.id.on_time_performance_view_by_line);
        gauge.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        gauge.layout(0, 0, 800, 400);

        // 30 is below the scale's 50 % end: the label still reads 30%, but the needle points left
        // just as it would for 50.
        RecordingCanvas canvas = draw(gauge, 30);
        assertTrue(canvas.texts.toString(), canvas.texts.contains("30%"));
        assertFalse(canvas.texts.contains("50%"));
        assertEquals(canvas.needle[1], canvas.needle[3], 0.5f);   // horizontal,
        assertTrue(canvas.needle[2] < canvas.needle[0]);           // pointing left
        // 75 is midway, so the needle is vertical; y grows downward, so an end y above the start y
        // means it points up.
        canvas = draw(gauge, 75);
        assertTrue(canvas.texts.contains("75%") && canvas.texts.contains("50%"));
        assertEquals(canvas.needle[0], canvas.needle[2], 0.5f);   // straight up
        assertTrue(canvas.needle[3] < canvas.needle[1]);
        canvas = draw(gauge, 100);
        assertEquals(canvas.needle[1], canvas.needle[3], 0.5f);   // pointing right
        assertTrue(canvas.needle[2] > canvas.needle[0]);
    }

    // ---- steps ----

    private static final int[] RIDERS = {R.drawable.icon_riders_1, R.drawable.icon_riders_2,
            R.drawable.icon_riders_3, R.drawable.icon_riders_4, R.drawable.icon_riders_5};

    /** Opens the field's suggestions, as a tap does, and taps the entry shown as text (a stop's name). */
    private static void choose(AutoCompleteTextView field, String text) {
        // Waits until the field's adapter has suggestions; the click then opens the popup list.
        idleUntil("suggestions for " + text, () -> field.getAdapter() != null && field.getAdapter().getCount() > 0);
        field.performClick();
        idleFor(200);
        // Robolectric's latest list popup holds the suggestion rows, which are searched by each
        // item's text.
        ListView rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        ListAdapter adapter = rows.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (text.equals(adapter.getItem(i).toString())) {
                // Clicks with the adapter's own item id, as a real tap would report it.
                rows.performItemClick(adapter.getView(i, null, rows), i, adapter.getItemId(i));
                idleFor(300);
                return;
            }
        }
        // Fails the test when the text is not among the suggestions.
        throw new AssertionError(text + " not offered");
    }

    /** The resource the row's rider icon was made from. */
    private static int riders(ListView list, int row) {
        ImageView riders = list.getChildAt(row).findViewById(R.id.riders);
        // Robolectric records the resource a drawable was created from, so even
        // android.R.color.transparent can be compared.
        return shadowOf(riders.getDrawable()).getCreatedFromResId();
    }

    private static RecordingCanvas draw(OnTimePerformanceView gauge, int percentage) {
        // Sets the value and draws straight onto the recording canvas, with no window.
        gauge.setOnTimePerformancePercentage(percentage);
        RecordingCanvas canvas = new RecordingCanvas();
        gauge.draw(canvas);
        return canvas;
    }

    /** Keeps the texts and the last line (the needle) drawn on it. */
    private static class RecordingCanvas extends Canvas {
        final List<String> texts = new ArrayList<>();
        float[] needle;

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            needle = new float[]{startX, startY, stopX, stopY};
        }
    }

    /** Saves a Lowell trip of today's day type as the app does, starts the app and opens Stats. */
    private Activity openStatsTab() {
        TestSupport.freshProcess();
        TestSupport.stubServer();
        Context app = RuntimeEnvironment.getApplication();
        // A device has an id; Robolectric's settings have none.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        MbtaCalendar today = new MbtaCalendar();
        List<Trip> trips = TripsCoordinator.getAvailableTrips("North Station", "Lowell",
                DateUtils.getDayType(today), today, TripsCoordinator.USE_CALENDAR);
        trip = trips.get(0);
        // addTrip must accept the trip for My Ride to show it.
        assertTrue(TripsCoordinator.getInstance().addTrip(trip));
        // Nothing this device stored before (an earlier test) counts.
        FirebaseDatabase.getInstance().getReference().child("commuterAppData/customerSatisfaction").setValue(null);

        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        SafetyScreenActivity safety = follow(SafetyScreenActivity.class);
        tap(safety.findViewById(R.id.activity_layout));
        PageManagerActivity activity = follow(PageManagerActivity.class);
        // My Ride must be shown with its data loaded before the tabs can be used.
        idleUntil("My Ride with the trip", () -> page(activity) instanceof MyRidePagerFragment
                && ((MyRidePagerFragment) page(activity)).getData() != null);
        selectTab(activity, 3);
        idleUntil("Stats tab", () -> activity.findViewById(R.id.on_time_performance_by_line_description) != null);
        idleFor(300);
        return activity;
    }

    /**
     * TabLayout's first child is the strip of tab views; clicking the view at the index selects
     * that tab, and the half second lets the page load.
     */
    private static void selectTab(Activity activity, int index) {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(index).performClick();
        idleFor(500);
    }

    private static String description(Activity activity) {
        return ((TextView) activity.findViewById(R.id.on_time_performance_by_line_description)).getText().toString();
    }

    /**
     * Checks that the dialog exists and is showing before reading its standard message view.
     */
    private static String message(Dialog dialog) {
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The chosen star is marked, no other, and none can be clicked. */
    private static void assertStars(Activity activity, int rating) {
        // Only the chosen star may be selected, and no star may remain clickable.
        for (int i = 0; i < STARS.length; i++) {
            View star = activity.findViewById(STARS[i]);
            assertEquals("star " + (i + 1), i + 1 == rating, star.isSelected());
            assertFalse("star " + (i + 1), star.isClickable());
        }
    }

    /** commuterAppData/customerSatisfaction/<yyyyMMdd>/<trip id>/<android id> */
    private Map<?, ?> storedRating(Activity activity) {
        // The path below uses today's date in RATING_DATE_FORMAT, the trip id and this id.
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        return read(FirebaseDatabase.getInstance().getReference().child("commuterAppData/customerSatisfaction")
                .child(DateUtils.RATING_DATE_FORMAT.format(new Date())).child(trip.getTripId()).child(androidId));
    }

    private static Map<?, ?> read(DatabaseReference reference) {
        // The anonymous listener cannot assign locals, so an array holds the value and a done
        // flag. The flag is needed because a missing node reads as null.
        final Object[] value = {null, false};
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue(Map.class);
                value[1] = true;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // Runs the looper until the callback has fired; onCancelled sets nothing, so a cancelled
        // read ends in idleUntil's timeout.
        idleUntil("read " + reference, () -> (Boolean) value[1]);
        return (Map<?, ?>) value[0];
    }
}
