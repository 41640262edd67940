/*
 * Shows the ride setup prompt and passes a tap on it to a page-change callback, which switches to
 * the trip editing screen. showSetupRideUi is the entry point: it puts a new instance, carrying
 * the callback, into the page container.
 */
package com.teldarel.mbta.app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teldarel.mbta.app.R;
import com.teldarel.mbta.app.callbacks.PageChangeCallback;

@SuppressLint("ValidFragment")
public class MyRideSetupFragment extends Fragment{

    public static final String TAG = "com.teldarel.mbta.MyRideSetupFragment";

    /**
     * Set only through the constructor; onContainerClick calls it without a check, so it must be
     * non-null.
     */
    private PageChangeCallback pageChangeCallback;

    public static void showSetupRideUi(FragmentManager fragmentManager, PageChangeCallback pageChangeCallback) {

        // replace removes whatever fragment the page container held, and TAG lets this one be
        // found later.
        fragmentManager.beginTransaction().replace(
                R.id.page_container,
                new MyRideSetupFragment(pageChangeCallback),
                MyRideSetupFragment.TAG)
                .commit();
    }

    public MyRideSetupFragment(PageChangeCallback pageChangeCallback) {
        this.pageChangeCallback = pageChangeCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_my_ride_setup, container, false);
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @OnClick(R.id.tap_container)
    public void onContainerClick() {
        // Each tap creates a fresh EditTripsFragment.
        pageChangeCallback.changeToPage(EditTripsFragment.TAG, new EditTripsFragment());
    }

}
