/*
 * Displays a message passed in the launching intent and closes when its container is tapped,
 * sending a screen view to the analytics tracker on each start.
 */
package com.teldarel.mbta.app.activities;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.teldarel.mbta.app.R;
import com.teldarel.mbta.app.application.MBTAApplication;

public class ThankYouActivity extends BaseMBTAActivity {
    /**
     * Extra key that carries the message text.
     */
    public static final String EXTRA_MESSAGE = "text";
    @BindView(R.id.thank_you_message)
    TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thank_you);
        // Binding must follow setContentView so the message view exists; until this call the
        // message field is null.
        ButterKnife.bind(this);
        // A caller that omits EXTRA_MESSAGE gets null here, and that null is what setText
        // receives.
        String text = getIntent().getStringExtra(EXTRA_MESSAGE);
        message.setText(text);
    }

    @OnClick(R.id.thank_you_container)
    public void onContainerClicked() {
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Get tracker.
        Tracker t = ((MBTAApplication) getApplication()).getTracker();

        // Set screen name.
        t.setScreenName("Thank You L&F / Contact screen");

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
    }
}
