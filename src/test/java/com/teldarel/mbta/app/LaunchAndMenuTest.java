/*
 * Three Robolectric tests follow the app from its splash screen. A first run goes through the
 * safety screen to the ride set-up page. A later run with one saved trip opens My Trips with that
 * trip. All thirteen menu entries are then opened in turn from the page manager. Screens are
 * compared through page(pages), and activities started outside the app are collected from the
 * application's shadow once the loop ends.
 */
package com.teldarel.mbta.app;

import static com.teldarel.mbta.app.TestSupport.click;
import static com.teldarel.mbta.app.TestSupport.follow;
import static com.teldarel.mbta.app.TestSupport.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.teldarel.mbta.app.activities.PageManagerActivity;
import com.teldarel.mbta.app.activities.SafetyScreenActivity;
import com.teldarel.mbta.app.activities.SplashScreenActivity;
import com.teldarel.mbta.app.application.MBTAApplication;
import com.teldarel.mbta.app.application.TripsCoordinator;
import com.teldarel.mbta.app.fragment.EditTripsFragment;
import com.teldarel.mbta.app.fragment.FeedbackFragment;
import com.teldarel.mbta.app.fragment.FoundSomethingFragment;
import com.teldarel.mbta.app.fragment.LostSomethingFragment;
import com.teldarel.mbta.app.fragment.MenuFragment;
import com.teldarel.mbta.app.fragment.MyRidePagerFragment;
import com.teldarel.mbta.app.fragment.MyRideSetupFragment;
import com.teldarel.mbta.app.fragment.MyTripsFragment;
import com.teldarel.mbta.app.fragment.NotificationFragment;
import com.teldarel.mbta.app.fragment.options.AboutUsFragment;
import com.teldarel.mbta.app.fragment.options.AlertsFragment;
import com.teldarel.mbta.app.fragment.options.PoliceFragment;
import com.teldarel.mbta.app.fragment.options.TermsFragment;
import com.teldarel.mbta.app.models.MbtaDayType;
import com.teldarel.mbta.app.models.Trip;
import com.teldarel.mbta.app.utils.WebUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.GregorianCalendar;
import java.util.List;

/** J1 (launch) and J3 (menu). */
@RunWith(RobolectricTestRunner.class)
public class LaunchAndMenuTest {

    @Before
    public void setUp() {
        TestSupport.freshProcess();
        TestSupport.stubServer();
    }

    @Test
    public void firstRunShowsSafetyScreenThenSetUp() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        SafetyScreenActivity safety = follow(SafetyScreenActivity.class);
        // The default here is true, so this passes only if the launch wrote false for the
        // first-time flag.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences(MBTAApplication.PREFS_NAME, 0)
                .getBoolean(MBTAApplication.FIRST_TIME_PREF, true));
        // the splash loaded the lines and stops of the bundled schedule
        assertEquals(3, WebUtils.getMbta().getCommuterRailLines().size());

        TestSupport.tap(safety.findViewById(R.id.activity_layout));
        PageManagerActivity pages = follow(PageManagerActivity.class);
        assertTrue(page(pages) instanceof MyRideSetupFragment);
        // one tap opens one page manager
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void laterRunWithSavedTripOpensMyTrips() throws Exception {
        // a first run saved a trip; the app is started again
        RuntimeEnvironment.getApplication().getSharedPreferences(MBTAApplication.PREFS_NAME, 0).edit()
                .putBoolean(MBTAApplication.FIRST_TIME_PREF, false).commit();
        // The list must not be empty before get(0); the first weekday North Station to Lowell trip
        // is saved, then updateTrip is called on it.
        List<Trip> trips = TripsCoordinator.getAvailableTrips("North Station", "Lowell", MbtaDayType.Weekday,
                new GregorianCalendar(), TripsCoordinator.USE_CALENDAR);
        assertFalse(trips.isEmpty());
        TripsCoordinator.getInstance().addTrip(trips.get(0));
        TripsCoordinator.getInstance().updateTrip(trips.get(0));
        // After the reset, onCreate rebuilds the application state, so a single trip in My Trips
        // shows it survived the simulated restart.
        TestSupport.freshProcess();
        ((MBTAApplication) RuntimeEnvironment.getApplication()).onCreate();

        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        PageManagerActivity pages = follow(PageManagerActivity.class);
        assertTrue(page(pages) instanceof MyTripsFragment);
        assertEquals(1, TripsCoordinator.getInstance().getTrips().size());
    }

    @Test
    public void menuEntriesOpenTheirScreens() throws Exception {
        // what the splash loads
        WebUtils.populateMbta(MBTAApplication.getDatabaseHandler());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageManagerActivity.class);
        PageManagerActivity pages = Robolectric.buildActivity(PageManagerActivity.class, intent).setup().get();
        assertTrue(page(pages) instanceof MyRideSetupFragment);
        // The set-up page's tap area leads to the trip editor.
        click(pages.findViewById(R.id.tap_container));
        assertTrue(page(pages) instanceof EditTripsFragment);

        click(pages.findViewById(R.id.menu_button));
        assertTrue(page(pages) instanceof MenuFragment);
        click(pages.findViewById(R.id.close_button));
        assertTrue(page(pages) instanceof EditTripsFragment);

        // Indexed by the loop counter, so slot 0 is never read. Slots 5 and 8 are null because
        // those entries start another app and leave the menu showing. Slot 13 is read when
        // position 13 % 13 = 0 is clicked, and it expects the set-up page.
        Class<?>[] screens = {null, EditTripsFragment.class, MyTripsFragment.class, AlertsFragment.class,
                FeedbackFragment.class, null, LostSomethingFragment.class, FoundSomethingFragment.class, null,
                AboutUsFragment.class, PoliceFragment.class, NotificationFragment.class, TermsFragment.class,
                MyRideSetupFragment.class};
        // Positions 1 to 12 are clicked first, and the 13th round wraps to position 0.
        for (int i = 1; i <= 13; i++) {
            // call and rate start another app and leave the menu open
            if (!(page(pages) instanceof MenuFragment)) {
                // The menu is reopened through the menu button inside the fragment now shown.
                click(page(pages).getView().findViewById(R.id.menu_button));
            }
            Fragment shown = page(pages);
            assertTrue(shown instanceof MenuFragment);
            ListView menu = shown.getView().findViewById(R.id.menu_list);
            // Thirteen entries, matching the number of rounds.
            assertEquals(13, menu.getAdapter().getCount());
            // the last round is My Ride (entry 0): the set-up while no trip is saved
            menu.performItemClick(null, i % 13, i % 13);
            // Idling the main looper lets the fragment change finish before page(pages) is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (screens[i] != null) {
                assertSame("entry " + i, screens[i], page(pages).getClass());
                // A non-null view shows the new fragment was inflated, not only added.
                assertNotNull(page(pages).getView());
            }
        }
        Intent first = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent second = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The two outside activities are told apart by action rather than by the order they were
        // started.
        Intent call = Intent.ACTION_CALL.equals(first.getAction()) ? first : second;
        Intent rate = call == first ? second : first;
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel", call.getData().getScheme());
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate intent has to point at this app's own package.
        assertTrue(rate.getDataString().contains(pages.getPackageName()));
    }
}
