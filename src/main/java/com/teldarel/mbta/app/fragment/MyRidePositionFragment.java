/*
 * Serves as one ride page whose content is a child fragment that a toggle switches between a
 * progress view and a map view. The presenter chooses which view to show, and this fragment runs
 * the child transactions. Real-time refreshes are passed on to whichever child is current. Each
 * start sends a screen-view hit to the application's analytics tracker.
 */
package com.teldarel.mbta.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.teldarel.mbta.app.R;
import com.teldarel.mbta.app.application.MBTAApplication;

public class MyRidePositionFragment extends MyRideFragment implements MyRidePositionFragmentPresenter.Screen {
    public static final String TAG = MyRidePositionFragment.class.getSimpleName();

    @BindView(R.id.position_view_container)
    FrameLayout container;

    @BindView(R.id.position_view_toggle_button)
    ToggleButton positionViewToggleButton;

    /**
     * The child most recently passed to createView. It is set as soon as the transaction is
     * committed, before the fragment is attached.
     */
    private MyRideFragment currentFragment;
    private MyRidePositionFragmentPresenter presenter;

    public MyRidePositionFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_ride_position, container, false);
        ButterKnife.bind(this, view);
        // The presenter is created after binding because its constructor immediately sets the
        // toggle and adds the progress view.
        presenter = new MyRidePositionFragmentPresenter(this);

        return view;
    }

    @Override
    public void refreshRealTimeTripUi() {
        // Passes the refresh on to the child that is showing now.
        currentFragment.refreshRealTimeTripUi();
    }

    public void createMapView() {
        createView(new MyRideMapFragment());
    }

    public void createProgressView() {
        createView(new MyRideProgressFragment());
    }

    @Override
    public void checkToggleButton(boolean checked) {
        positionViewToggleButton.setChecked(checked);
    }

    @OnCheckedChanged(R.id.position_view_toggle_button)
    public void positionViewToggled(boolean isMapToggled) {
        // When the presenter sets the toggle to the state it already has, CompoundButton fires no
        // new change event, so this does not loop.
        presenter.positionViewToggled(isMapToggled);
    }

    public void createView(Fragment fragment) {

        // The child is tagged with its class's simple name. The two callers here pass
        // MyRideFragment subclasses, which the cast below needs.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.position_view_container, fragment, fragment.getClass().getSimpleName())
                .commit();

        currentFragment = (MyRideFragment) fragment;
    }

    @Override
    public void removeCurrentView() {
        // The presenter calls this just before it creates the next child.
        getChildFragmentManager().beginTransaction()
                .remove(currentFragment)
                .commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        Tracker t = ((MBTAApplication) getActivity().getApplication()).getTracker();
        t.setScreenName("My Ride Position Screen");
        t.send(new HitBuilders.AppViewBuilder().build());
    }
}
