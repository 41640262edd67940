/*
 * Drives the menu page of PageManagerActivity by clicking its list entries by position, and checks
 * what each entry does. Three entries open a static page that shows its title and text, and its
 * menu button leads back to the menu. One entry starts a call intent. Another opens the store,
 * falling back to the web page when no activity handles the store link. setUp opens the menu
 * directly, and choose relies on it being the page shown.
 */
package com.teldarel.mbta.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.teldarel.mbta.app.activities.PageManagerActivity;
import com.teldarel.mbta.app.fragment.MenuFragment;
import com.teldarel.mbta.app.fragment.options.AboutUsFragment;
import com.teldarel.mbta.app.fragment.options.PoliceFragment;
import com.teldarel.mbta.app.fragment.options.TermsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J19: About us, Transit police and Terms pages; call customer service; rate the app. */
@RunWith(RobolectricTestRunner.class)
public class StaticScreensTest {

    private Application app;
    private PageManagerActivity activity;

    @Before
    public void setUp() {
        // Resets singletons left by earlier tests before the activity is built.
        TestSupport.freshProcess();
        TestSupport.stubServer();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(PageManagerActivity.class).setup().get();
        // The set-up page has no menu button: open the menu as a page's menu button does.
        activity.changeToPage(MenuFragment.TAG, new MenuFragment(activity));
    }

    /**
     * Clicks the menu entry at a position, passing the position as the id too, and returns the
     * page shown afterwards. The menu must be the current page, since menu_list is looked up
     * there.
     */
    private Fragment choose(int entry) {
        ListView list = TestSupport.page(activity).getView().findViewById(R.id.menu_list);
        list.performItemClick(list.getAdapter().getView(entry, null, list), entry, entry);
        return TestSupport.page(activity);
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given string
     * exactly.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void pagesShowTheirTitleAndTextAndOpenTheMenu() {
        // Each row holds the menu position, the expected page class, the title string and the body
        // text string.
        Object[][] pages = {
                {9, AboutUsFragment.class, R.string.activity_options_about_us, R.string.about_us_text},
                {10, PoliceFragment.class, R.string.pages_police_title, R.string.pages_police_text},
                {12, TermsFragment.class, R.string.pages_terms_title, R.string.pages_terms_text}};
        for (Object[] page : pages) {
            Fragment fragment = choose((Integer) page[0]);
            assertEquals(page[1], fragment.getClass());
            View view = fragment.getView();
            assertEquals(app.getString((Integer) page[2]),
                    ((TextView) view.findViewById(R.id.title_text_view)).getText().toString());
            assertTrue(shows(view, app.getString((Integer) page[3])));
            // Going back to the menu is what lets the next row's choose find the menu list again.
            view.findViewById(R.id.menu_button).performClick();
            // ButterKnife's click listeners take no further click until the main looper runs.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(TestSupport.page(activity) instanceof MenuFragment);
        }
    }

    @Test
    public void callDialsCustomerServiceAndRateOpensTheStoreOrItsWebPage() {
        // Entry 5 only starts an activity, so the menu stays shown and entry 8 can be chosen next.
        choose(5);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel", call.getData().getScheme());

        choose(8);
        Intent rate = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // By default Robolectric records started intents without checking that any activity can
        // take them, so the store link is recorded as is.
        assertEquals("market://details?id=" + app.getPackageName(), rate.getDataString());

        // No store app on the device, only a browser.
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        // The browser declares only http, so the store link still finds no activity.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        choose(8);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=" + app.getPackageName(), page.getDataString());
        // Exactly one intent was recorded in this round: the web page.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
