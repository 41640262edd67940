/*
 * Base for ride screens that read the current Trip from a host. onAttach finds the fragment
 * registered under MyRidePagerFragment.TAG and casts it to MbtaDataHost, and every onResume
 * reloads trip from it through refreshRealTimeTripUi. That fragment must be registered when this
 * one attaches, or tripHost is null.
 */
package com.teldarel.mbta.app.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.teldarel.mbta.app.models.MbtaDataHost;
import com.teldarel.mbta.app.models.Trip;

public abstract class MyRideFragment extends Fragment {
    protected Trip trip;
    protected MbtaDataHost<Trip> tripHost;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        tripHost = (MbtaDataHost<Trip>)
                getActivity().getSupportFragmentManager().findFragmentByTag(MyRidePagerFragment.TAG);
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshRealTimeTripUi();
    }

    public void refreshRealTimeTripUi() {
        trip = tripHost.getData();
    }
}
