/*
 * Shows the About Us screen: it inflates the layout that getRootLayoutResId names, binds the title
 * text view and sets the about-us title on it. Each time the fragment starts, it reports a screen
 * view to the application's analytics tracker.
 */
package com.teldarel.mbta.app.fragment.options;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.teldarel.mbta.app.R;
import com.teldarel.mbta.app.application.MBTAApplication;
import com.teldarel.mbta.app.fragment.MBTABaseFragment;

public class AboutUsFragment extends MBTABaseFragment {

    public static final String TAG =  AboutUsFragment.class.getSimpleName();

    @BindView(R.id.title_text_view)
    TextView titleTextView;

    /**
     * onCreateView below also uses this, so changing the layout here changes what gets inflated.
     */
    @Override
    public int getRootLayoutResId() {
        return R.layout.fragment_about_us;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getRootLayoutResId(), container, false);
        // Binding has to happen before the title is set, because binding is what fills
        // titleTextView.
        ButterKnife.bind(this, view);

        titleTextView.setText(R.string.activity_options_about_us);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen sends another hit.
        Tracker t = ((MBTAApplication) getActivity().getApplication()).getTracker();
        t.setScreenName("About Us Screen");
        t.send(new HitBuilders.AppViewBuilder().build());
    }
}
