/*
 * Top screen of the found-something section, with three buttons that each open a FoundMapFragment
 * for one station. Each click handler passes a fixed drawable plus name, street, state and hours
 * strings to FoundMapFragment.newInstance, then hands the result to foundMapOpen. foundMapOpen
 * swaps it into the page container and adds the transaction to the back stack, so system back
 * returns to this screen. onCreateView inflates the layout, binds the views and sets the title
 * text; onStart reports a screen view to the analytics tracker.
 */
package com.teldarel.mbta.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.teldarel.mbta.app.R;
import com.teldarel.mbta.app.application.MBTAApplication;

/**
 * Main fragment for the Found Something section
 *
 */
public class FoundSomethingFragment extends MBTABaseFragment
{
    public static final String TAG = FoundSomethingFragment.class.getSimpleName();

    @BindView(R.id.button_go_to_north_station)
    Button northStation;
    @BindView(R.id.button_go_to_south_station)
    Button southStation;
    @BindView(R.id.button_go_to_backbay)
    Button backBay;
    @BindView(R.id.title_text_view)
    TextView titleTextView;

    /**
     * The five arguments map in order to image, station, street, state and hours, which
     * FoundMapFragment shows on its screen.
     */
    @OnClick(R.id.button_go_to_north_station)
    public void onNorthStationClick()
    {
        FoundMapFragment foundMapFragment = FoundMapFragment.newInstance(
                R.drawable.map_north_station,
                "North Station",
                "135 Causeway Street at Canal Street",
                "Boston, MA 02114",
                "7:00 AM - 6:00 PM");
        foundMapOpen(foundMapFragment);
    }

    @OnClick(R.id.button_go_to_south_station)
    public void onSouthStationClick()
    {
        FoundMapFragment foundMapFragment = FoundMapFragment.newInstance(
                R.drawable.map_south_station,
                "South Station",
                "700 Atlantic Ave",
                "Boston, MA 02110",
                "7:00 AM - 6:00 PM");
        foundMapOpen(foundMapFragment);
    }

    /**
     * Back Bay's hours close at 7:00 PM, an hour later than the other two stations.
     */
    @OnClick(R.id.button_go_to_backbay)
    public void onBackBayClick()
    {
        FoundMapFragment foundMapFragment = FoundMapFragment.newInstance(
                R.drawable.map_backbay,
                "Back Bay",
                "145 Dartmouth Street",
                "Boston, MA 02116",
                "7:00 AM - 7:00 PM");
        foundMapOpen(foundMapFragment);
    }

    @Override
    public int getRootLayoutResId()
    {
        return R.layout.fragment_found_something;
    }

    /**
     * Always returns the inflated view, despite the Nullable annotation.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(getRootLayoutResId(), container, false);
        ButterKnife.bind(this, view);
        titleTextView.setText(R.string.activity_contact_i_found_something_title);
        return view;
    }

    /**
     * replace removes this fragment's view from the page container; because the transaction is on
     * the back stack, popping it restores this fragment.
     */
    private void foundMapOpen(FoundMapFragment foundMapFragment)
    {
        getFragmentManager().beginTransaction()
                .replace(R.id.page_container, foundMapFragment)
                .addToBackStack("back stack root")
                .commit();
    }

    @Override
    public void onStart()
    {
        // Sends an app-view hit under the screen name below each time the fragment starts,
        // including on return from the map screen.
        super.onStart();
        Tracker t = ((MBTAApplication) getActivity().getApplication()).getTracker();
        t.setScreenName("Found Something screen");
        t.send(new HitBuilders.AppViewBuilder().build());
    }
}
