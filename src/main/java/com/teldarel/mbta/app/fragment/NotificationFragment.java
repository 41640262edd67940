/*
 * Lets the user choose how far ahead departure and arrival reminders fire, and switch three
 * push-notification categories on or off. onCreateView inflates the layout, binds the views,
 * fetches the push-notification and preferences singletons, and then builds the controls, so both
 * managers must be set before initViews runs. Each control is first set from its stored preference
 * and only then given a listener. Every listener passes the user's change on to
 * PushNotificationManager. onStart reports a screen view to the analytics tracker.
 */
package com.teldarel.mbta.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.teldarel.mbta.app.R;
import com.teldarel.mbta.app.application.MBTAApplication;
import com.teldarel.mbta.app.net.PushNotificationManager;
import com.teldarel.mbta.app.settings.SharedPreferencesManager;

import java.util.Arrays;
import java.util.List;

public class NotificationFragment extends MBTABaseFragment {

    public static final String TAG = NotificationFragment.class.getSimpleName();
    /**
     * Keys that tell which reminder a spinner belongs to; the same key is used to read the saved
     * position and to report a new selection.
     */
    public static final String DEPARTURE_TYPE = "departure_time";
    public static final String ARRIVAL_TYPE = "arrival_time";
    /**
     * The binding class fills these fields during ButterKnife.bind and nulls them on unbind, so
     * they are null before onCreateView and after unbinding.
     */
    @BindView(R.id.departure_reminder_spinner) Spinner departureSpinner;
    @BindView(R.id.arrival_reminder_spinner) Spinner arrivalSpinner;
    @BindView(R.id.title_text_view) TextView titleTextView;
    @BindView(R.id.alert_by_train_toggle_button) ToggleButton alertByTrainToggleButton;
    @BindView(R.id.alert_by_line_toggle_button) ToggleButton alertByLineToggleButton;
    @BindView(R.id.track_assignment_toggle_button) ToggleButton trackAssignmentToggleButton;
    private PushNotificationManager pushNotificationManager;
    private SharedPreferencesManager preferencesManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(getRootLayoutResId(), container, false);
        ButterKnife.bind(this, v);
        // getContext() is non-null here because onCreateView only runs while the fragment is
        // attached.
        pushNotificationManager = PushNotificationManager.getInstance(getContext());
        preferencesManager = SharedPreferencesManager.getInstance(getContext());


        // Must follow the manager assignments above, because every init method reads
        // preferencesManager and every listener calls pushNotificationManager.
        initViews();

        return v;
    }

    @Override
    public int getRootLayoutResId() {
        return R.layout.fragment_notification;
    }


    private void initViews() {
        titleTextView.setText(R.string.notification_toolbar_title);

        initReminderSpinners();
        initNotificationByTrainToggleButton();
        initNotificationByLineToggleButton();
        initTrackAssignmentToggleButton();
    }

    /**
     * Set up the notification spinners for departure and arrival
     */
    private void initReminderSpinners() {
        // Built from the same string-array resource as the adapter, so a spinner position indexes
        // the same entry in both. For example, position 2 is the third increment shown, and it is
        // passed together with this list.
        final List<String> times = Arrays.asList(getResources().getStringArray(R.array.time_increments));
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.time_increments, R.layout.notification_spinner_item_layout);
        adapter.setDropDownViewResource(R.layout.notification_spinner_dropdown_item_layout);
        // One adapter backs both spinners, so they offer the same list of increments.
        departureSpinner.setAdapter(adapter);
        // The stored position is applied before the listener is attached.
        departureSpinner.setSelection(preferencesManager.getItineraryNotificationSpinnerPosition(DEPARTURE_TYPE));

        departureSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                pushNotificationManager.updateItineraryNotification(times, position, DEPARTURE_TYPE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Same adapter and time list as the departure spinner; only the type key differs.
        arrivalSpinner.setAdapter(adapter);
        arrivalSpinner.setSelection(preferencesManager.getItineraryNotificationSpinnerPosition(ARRIVAL_TYPE));
        arrivalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                pushNotificationManager.updateItineraryNotification(times, position, ARRIVAL_TYPE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * Set up the notification by train toggle button and add the listener
     */
    private void initNotificationByTrainToggleButton() {
        // The saved state is applied before the listener exists, so restoring it never triggers a
        // push or delete call.
        alertByTrainToggleButton.setChecked(preferencesManager.getNotificationByTrainStatus());
        alertByTrainToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each user toggle makes exactly one call: it subscribes when checked and deletes
                // the subscription when unchecked.
                if(isChecked) {
                    pushNotificationManager.pushNotificationByTrain();
                } else {
                    pushNotificationManager.deleteNotificationByTrain();
                }
            }
        });
    }

    /**
     * Set up the notification by line toggle button and add the listener
     */
    private void initNotificationByLineToggleButton() {
        // Same pattern as the train toggle: restore first, then listen, then one push or delete
        // call per change.
        alertByLineToggleButton.setChecked(preferencesManager.getNotificationByLineStatus());
        alertByLineToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    pushNotificationManager.pushNotificationByLine();
                } else {
                    pushNotificationManager.deleteNotificationByLine();
                }
            }
        });
    }

    /**
     * Set up the track assignment toggle button and set the listener
     */
    private void initTrackAssignmentToggleButton() {
        // Same restore-then-listen order as the other two toggles, using the track-assignment
        // status.
        trackAssignmentToggleButton.setChecked(preferencesManager.getTrackAssignmentStatus());
        trackAssignmentToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    pushNotificationManager.pushTrackAssignment();
                } else {
                    pushNotificationManager.deleteTrackAssignment();
                }

            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();

        // Assumes the hosting application is an MBTAApplication. One screen-view hit is sent on
        // every start, so coming back to this screen is counted again.
        Tracker t = ((MBTAApplication) getActivity().getApplication()).getTracker();
        t.setScreenName("Notification Screen");
        t.send(new HitBuilders.AppViewBuilder().build());
    }
}
