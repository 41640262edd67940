package com.teldarel.mbta.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.teldarel.mbta.app.Events.ContactFormSubmittedEvent;
import com.teldarel.mbta.app.Events.TripCreatedEvent;
import com.teldarel.mbta.app.R;
import com.teldarel.mbta.app.application.TripsCoordinator;
import com.teldarel.mbta.app.callbacks.PageChangeCallback;
import com.teldarel.mbta.app.fragment.ContactFragments;
import com.teldarel.mbta.app.fragment.MyRidePagerFragment;
import com.teldarel.mbta.app.fragment.MyRideSetupFragment;
import com.teldarel.mbta.app.fragment.MyTripsFragment;
import com.squareup.otto.Subscribe;

/**
 * Main screen: shows one page at a time in page_container. My Ride, My Ride set-up and My Trips
 * are root pages (they clear the back stack); every other page, the menu included, goes on the
 * back stack so Back (or the menu's close button) returns to the page below.
 */
public class PageManagerActivity extends BaseMBTAActivity implements PageChangeCallback {

    /**
     * Intent extra holding the tab index to open: TAB_MY_RIDE or TAB_MY_TRIPS.
     */
    public static final String EXTRA_TAB_INDEX = Intent.EXTRA_UID;
    public static final int TAB_MY_RIDE = 0;
    public static final int TAB_MY_TRIPS = 2;

    private static final String BACK_STACK_NAME = "back stack root";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages take their callback through constructors, so the fragment manager cannot
        // re-create them; a re-created activity starts again from its tab instead.
        super.onCreate(null);
        setContentView(R.layout.activity_page_manager);
        showTab(getIntent().getIntExtra(EXTRA_TAB_INDEX, TAB_MY_RIDE));
    }

    /**
     * Without a saved trip both tabs start at the My Ride set-up.
     */
    private void showTab(int tabIndex) {
        if (tabIndex == TAB_MY_TRIPS && !TripsCoordinator.getInstance().getTrips().isEmpty()) {
            changeToPage(MyTripsFragment.TAG, new MyTripsFragment(this));
        } else {
            showMyRide();
        }
    }

    /**
     * My Ride: the set-up page while no trip is saved, otherwise the ride pager.
     */
    private void showMyRide() {
        if (TripsCoordinator.getInstance().getTrips().isEmpty()) {
            clearBackStack();
            MyRideSetupFragment.showSetupRideUi(getSupportFragmentManager(), this);
        } else {
            changeToPage(MyRidePagerFragment.TAG, new MyRidePagerFragment(this));
        }
    }

    @Override
    public void changeToPage(String titleExtension, Fragment destinationFragment) {
        boolean rootPage = isRootPage(titleExtension);
        if (rootPage) {
            clearBackStack();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in, 0, 0, R.anim.fade_out)
                .replace(R.id.page_container, destinationFragment, titleExtension);
        if (!rootPage) {
            transaction.addToBackStack(BACK_STACK_NAME);
        }
        // Pages change from background task results too, which may arrive after the state is saved.
        transaction.commitAllowingStateLoss();
    }

    private static boolean isRootPage(String tag) {
        return MyRidePagerFragment.TAG.equals(tag) || MyTripsFragment.TAG.equals(tag)
                || MyRideSetupFragment.TAG.equals(tag);
    }

    private void clearBackStack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (!fragmentManager.isStateSaved() && fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Subscribe
    public void onTripCreated(TripCreatedEvent event) {
        showMyRide();
    }

    @Subscribe
    public void onContactFormSubmitted(ContactFormSubmittedEvent event) {
        if (!event.isSubmitted()) {
            return;
        }
        // The sent form is left for My Ride, so Back from the thank-you screen does not show it.
        showMyRide();
        Intent intent = new Intent(this, ThankYouActivity.class);
        intent.putExtra(ThankYouActivity.EXTRA_MESSAGE, getThankYouMessage(event.getContactFragment()));
        startActivity(intent);
    }

    private String getThankYouMessage(ContactFragments form) {
        if (form == ContactFragments.LOST) {
            return getString(R.string.pages_thank_you_lost);
        } else if (form == ContactFragments.FEEDBACK) {
            return getString(R.string.pages_thank_you_feedback);
        }
        return getString(R.string.pages_thank_you_generic);
    }
}
