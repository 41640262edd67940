/*
 * Shows one station's map image with its name, street, state line and hours, all taken from an
 * argument Bundle that newInstance fills under the EXTRA_ keys. onCreateView inflates the layout,
 * binds the views, reads those arguments back into the text views and builds accessibility
 * descriptions from them. The back label replaces the page container with a new
 * FoundSomethingFragment. Each time the fragment starts, onStart reports a screen view to the
 * application's analytics tracker.
 */
package com.teldarel.mbta.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.teldarel.mbta.app.R;
import com.teldarel.mbta.app.application.MBTAApplication;
import com.teldarel.mbta.app.ui.TouchImageView;

public class FoundMapFragment extends MBTABaseFragment
{
    /**
     * These keys are written in newInstance and read in onCreateView, so a key changed in one
     * place must change in the other.
     */
    private static final String EXTRA_IMAGE   = "image";
    private static final String EXTRA_STATION = "station";
    private static final String EXTRA_STREET  = "street";
    private static final String EXTRA_STATE   = "state";
    private static final String EXTRA_HOURS   = "hours";

    @BindView(R.id.image_map)
    TouchImageView imageView;
    @BindView(R.id.textview_station_name)
    TextView stationName;
    @BindView(R.id.textview_station_street)
    TextView stationStreet;
    @BindView(R.id.textview_station_state)
    TextView stationState;
    @BindView(R.id.textview_station_hours)
    TextView stationHours;
    @BindView(R.id.title_text_view)
    TextView titleTextView;

    /**
     * Use this factory rather than the bare constructor: without setArguments, getArguments() in
     * onCreateView returns null and the first bundle read throws. Android keeps the arguments
     * Bundle when it recreates the fragment, so the values survive that.
     */
    public static FoundMapFragment newInstance(int drawableId, String station, String street, String state, String hours)
    {
        FoundMapFragment foundMapFragment = new FoundMapFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_IMAGE, drawableId);
        args.putString(EXTRA_STATION, station);
        args.putString(EXTRA_STREET, street);
        args.putString(EXTRA_STATE, state);
        args.putString(EXTRA_HOURS, hours);
        foundMapFragment.setArguments(args);
        return foundMapFragment;
    }

    @OnClick(R.id.back_text_view)
    public void onBackButtonClick()
    {
        // Pushes a new FoundSomethingFragment instead of popping the back stack, so each tap adds
        // another back-stack entry on top.
        FoundSomethingFragment fragment = new FoundSomethingFragment();
        getFragmentManager().beginTransaction()
                .replace(R.id.page_container, fragment)
                .addToBackStack("back stack root")
                .commit();
    }

    @Override
    public int getRootLayoutResId()
    {
        return R.layout.fragment_found_map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getRootLayoutResId(), container, false);
        ButterKnife.bind(this, view);

        Bundle bundle = getArguments();

        // The image comes in as a drawable resource id; getInt returns 0 when the key is absent.
        imageView.setImageResource(bundle.getInt(EXTRA_IMAGE));
        String stationNameText = bundle.getString(EXTRA_STATION);
        titleTextView.setText(stationNameText);
        stationName.setText(stationNameText);
        String stationStreetText = bundle.getString(EXTRA_STREET);
        stationStreet.setText(stationStreetText);
        String stationStateText = bundle.getString(EXTRA_STATE);
        stationState .setText(stationStateText);
        String hoursText = bundle.getString(EXTRA_HOURS);
        stationHours.setText(hoursText);

        View addressLayout = view.findViewById(R.id.address_text_layout);
        // Screen readers read the address block as one phrase, e.g. name "A", street "B" and state
        // "C" give "A, B, C".
        addressLayout.setContentDescription(stationNameText + ", " + stationStreetText + ", " + stationStateText);
        View hoursLayout = view.findViewById(R.id.hours_text_layout);
        // The hours label string comes first, then a space and the hours text.
        hoursLayout.setContentDescription(getString(R.string.activity_contact_found_hours) + " " + hoursText);

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Tracker t = ((MBTAApplication) getActivity().getApplication()).getTracker();
        // Uses the same screen name that FoundSomethingFragment sends, so analytics records both
        // screens under one name.
        t.setScreenName("Found Something screen");
        t.send(new HitBuilders.AppViewBuilder().build());
    }
}
