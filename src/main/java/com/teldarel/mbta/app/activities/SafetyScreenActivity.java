package com.teldarel.mbta.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import butterknife.ButterKnife;
import butterknife.OnTouch;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.teldarel.mbta.app.R;
import com.teldarel.mbta.app.application.MBTAApplication;
import com.teldarel.mbta.app.application.TripsCoordinator;
import com.teldarel.mbta.app.models.Trip;

import java.util.List;

/**
 * Layout file {@code activity_safety_screen}
 */
public class SafetyScreenActivity extends Activity {

    /**
     * Tab index sent to PageManagerActivity when at least one trip is saved.
     */
    public static final int DEFAULT_TAB_POSITION_HAS_TRIP = PageManagerActivity.TAB_MY_RIDE;
    /**
     * Tab index sent to PageManagerActivity when no trip is saved.
     */
    public static final int DEFAULT_TAB_POSITION_NO_TRIP = PageManagerActivity.TAB_MY_TRIPS;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // ButterKnife.bind must follow setContentView, because the touch handler is attached to a
        // view in this layout.
        setContentView(R.layout.activity_safety_screen);
        ButterKnife.bind(this);
    }

    /**
     * A tap on the root layout leaves this screen once, when the finger is lifted. Returning true
     * consumes the event, so no other handler receives it.
     */
    @OnTouch(R.id.activity_layout)
    public boolean onActivityLayoutTouched(final MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        final List<Trip> trips = TripsCoordinator.getInstance().getTrips();
        final Intent intent = new Intent(this, PageManagerActivity.class);
        // The tab is chosen from the trips loaded at touch time, so an empty list opens
        // DEFAULT_TAB_POSITION_NO_TRIP.
        intent.putExtra(PageManagerActivity.EXTRA_TAB_INDEX,
                trips.isEmpty() ? DEFAULT_TAB_POSITION_NO_TRIP : DEFAULT_TAB_POSITION_HAS_TRIP);
        startActivity(intent);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.safety_screen, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        final int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onStart() {
        // This runs each time the screen becomes visible, so returning here from another activity
        // records another screen view.
        super.onStart();
        // Get tracker.
        Tracker t = ((MBTAApplication) getApplication()).getTracker();

        // Set screen name.
        t.setScreenName("Safety screen");

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
    }
}
