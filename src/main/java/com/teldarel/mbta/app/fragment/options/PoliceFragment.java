/*
 * Shows the static Transit Police page. The base class inflates fragment_police and binds it,
 * onCreateView puts the page title into the shared title view, and each onStart reports a screen
 * view to the application's analytics tracker.
 */
package com.teldarel.mbta.app.fragment.options;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.teldarel.mbta.app.R;
import com.teldarel.mbta.app.application.MBTAApplication;
import com.teldarel.mbta.app.fragment.MBTABaseFragment;

/**
 * Static "Transit Police" screen; the text is in the layout.
 */
public class PoliceFragment extends MBTABaseFragment {

    public static final String TAG = PoliceFragment.class.getSimpleName();

    @Override
    public int getRootLayoutResId() {
        return R.layout.fragment_police;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base inflation has to come first, since title_text_view lives in the inflated
        // layout.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ((TextView) view.findViewById(R.id.title_text_view)).setText(R.string.pages_police_title);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the page becomes visible, so a hit is sent on every return, not
        // only once.
        Tracker t = ((MBTAApplication) getActivity().getApplication()).getTracker();
        t.setScreenName("Transit Police Screen");
        t.send(new HitBuilders.AppViewBuilder().build());
    }
}
