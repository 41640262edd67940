/*
 * Shows route alerts for the selected trip one at a time, with previous and next arrows, a
 * counter, and a link to either alert details or a replacement trip. onCreateView binds the views
 * and starts getAlerts. getAlerts runs an AsyncTask that loads trip files, fetches route alerts
 * and prepends any active service exception. On the main thread it then sorts and stores the
 * alerts, shows the first one and updates the badge through AlertCountCallback. The arrow handlers
 * and showAlert share the alerts list and currentIndex, and currentIndex is kept inside the list's
 * bounds whenever showAlert runs. A progress dialog covers the fetch and is dismissed when the
 * fetch completes or the fragment pauses.
 */
package com.teldarel.mbta.app.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.teldarel.mbta.app.Events.TripCreatedEvent;
import com.teldarel.mbta.app.R;
import com.teldarel.mbta.app.application.MBTAApplication;
import com.teldarel.mbta.app.application.TripsCoordinator;
import com.teldarel.mbta.app.fragment.options.AlertDetailsFragment;
import com.teldarel.mbta.app.models.Alert;
import com.teldarel.mbta.app.models.RouteAlerts;
import com.teldarel.mbta.app.models.ServiceException;
import com.teldarel.mbta.app.models.Trip;
import com.teldarel.mbta.app.net.MbtaServiceManager;
import com.teldarel.mbta.app.utils.DateUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.RetrofitError;

import timber.log.Timber;

@SuppressLint("ValidFragment")
public class AlertListFragment extends MyRideFragment {

    @BindView(R.id.activity_alerts_listed_button_next_alert)
    ImageView nextAlertButton;
    @BindView(R.id.activity_alerts_listed_button_previous_alert)
    ImageView previousAlertButton;
    @BindView(R.id.activity_alerts_listed_button_read_more)
    TextView readMore;
    @BindView(R.id.activity_alerts_listed_alert_detail_text)
    TextView detailText;
    @BindView(R.id.activity_alerts_listed_count)
    TextView count;
    @BindView(R.id.date_updated_text)
    TextView dateUpdatedText;

    /**
     * Shown during the fetch; onPostExecute and onPause both dismiss it only if it is still
     * showing.
     */
    private ProgressDialog dialog;
    /**
     * Alerts currently paged through; refilled on each fetch and read by the arrow handlers and
     * showAlert.
     */
    private List<Alert> alerts;
    /**
     * Position in alerts of the alert on screen; the arrow handlers move it by one within the
     * list's bounds.
     */
    private int currentIndex = 0;
    /**
     * One listener instance, shared by every service exception alert shown, that opens the
     * substitute trip screen.
     */
    private View.OnClickListener createTripListener;
    /**
     * Read once in onCreateView; both the fetch and createSubstituteTrip use this same trip.
     */
    private Trip selectedTrip;
    private AlertCountCallback alertCountCallback;

    /**
     * The callback receives the badge count after each fetch that returns a list, whether empty or
     * not.
     */
    public AlertListFragment(AlertCountCallback alertCountCallback) {
        this.alertCountCallback = alertCountCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alert_list, container, false);
        ButterKnife.bind(this, view);

        createTripListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createSubstituteTrip();
            }
        };

        // Must exist before the fetch finishes, since onPostExecute clears and refills this list.
        alerts = new ArrayList<>();

        selectedTrip = TripsCoordinator.getInstance().getSelectedTrip();

        dialog = new ProgressDialog(getContext());

        // Started last, so the views and the list are ready by the time onPostExecute runs.
        getAlerts(selectedTrip);

        return view;
    }

    /**
     * Called only with a non-null list: three alerts give showAlertCount(3), and an empty list
     * hides the badge.
     */
    private void setupAlertCountBadge(@NonNull List<Alert> filteredAlerts) {
        // 0 alerts
        if (filteredAlerts.isEmpty()) {
            alertCountCallback.hideAlertCount();
        }
        else {
            alertCountCallback.showAlertCount(filteredAlerts.size());
        }
    }

    @OnClick(R.id.activity_alerts_listed_button_previous_alert)
    public void onPreviousButtonClicked() {
        // At the first alert the click does nothing, so currentIndex never goes below 0.
        if(currentIndex > 0) {
            currentIndex --;
            showAlert();
        }
    }

    @OnClick(R.id.activity_alerts_listed_button_next_alert)
    public void onNextAlertButtonClicked() {
        // For three alerts at index 2 the test 2 < 2 fails and nothing happens; with an empty list
        // size - 1 is -1, so the arrow also does nothing.
        if(currentIndex < alerts.size() - 1) {
            currentIndex ++;
            showAlert();
        }
    }

    private void getAlerts(final Trip trip) {
        new AsyncTask<Void, Void, List<Alert>>() {

            // Runs on the main thread before doInBackground; the dialog is shown only if the
            // fragment is attached to an activity.
            protected void onPreExecute() {
                dialog.setCancelable(false);
                dialog.setMessage("Retrieving alerts.");

                if ((getActivity() != null) && isAdded()) {
                    dialog.show();
                }
            }

            @Override
            protected List<Alert> doInBackground(Void... params) {
                // Trip files are loaded on the background thread before the trip's data is read.
                TripsCoordinator.getInstance().loadTripFiles();

                RouteAlerts routeAlerts;
                // Stays null when there is no trip and no service exception, or when the request
                // fails or returns no routeAlerts; onPostExecute then only clears the old alerts.
                List<Alert> alertList = null;

                if (trip != null) {
                    try {
                        String routeId = trip.getLine().getRouteId();
                        routeAlerts = MbtaServiceManager.getMbtaRealTimeServiceInstance().getRouteAlerts("YOUR_MBTA_API_KEY", routeId);
                        if (routeAlerts != null) {
                            alertList =  routeAlerts.getAlerts(routeId);
                        }
                    } catch (RetrofitError error) {
                        // The error is logged and not rethrown, so an active service exception can
                        // still be shown even when the request fails.
                        Timber.e(error, "Error: failed to get route alerts");
                    }

                    // Put an active service exception of the trip in front of the alerts
                    ServiceException exception = trip.getActiveServiceException();
                    if (exception != null) {
                        if (alertList == null) {
                            alertList = new ArrayList<>();
                        }
                        // Inserted at index 0 before onPostExecute sorts the list, so where it
                        // ends up depends on how Alert compares.
                        alertList.add(0, exception.getServiceExceptionAlert(getContext()));
                    }
                }

                return alertList;
            }

            protected void onPostExecute(List<Alert> alertList) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                // Cleared before refilling so a repeated fetch does not append to old alerts, and
                // the arrows start again from the first alert.
                alerts.clear();
                currentIndex = 0;

                if (alertList != null) {

                    // An empty result hides both arrows and shows the no-alerts text instead of
                    // calling showAlert, which would fail on get(0).
                    if (alertList.isEmpty()) {
                        setAlertUI(View.INVISIBLE);
                        detailText.setText(R.string.no_alerts);
                    } else {

                        setAlertUI(View.VISIBLE);

                        // Sort alerts in reverse natural order
                        Collections.sort(alertList, Collections.<Alert>reverseOrder());

                        alerts.addAll(alertList);
                        currentIndex = alertList.isEmpty() ? -1 : 0;
                        if (currentIndex >= 0) {
                            showAlert();
                        }
                    }
                    // The badge is updated for empty and non-empty results, but not when alertList
                    // is null.
                    setupAlertCountBadge(alertList);
                }
            }

        }.execute();
    }

    /**
     * Only the arrows change; the detail text and counter are left as they are.
     */
    private void setAlertUI(int visibility) {
        previousAlertButton.setVisibility(visibility);
        nextAlertButton.setVisibility(visibility);
    }

    private void showAlert() {
        // Needs alerts to be non-empty and currentIndex within it; the callers check both before
        // calling this.
        final Alert alert = alerts.get(currentIndex);

        String headerText = alert.getHeaderText();
        // A 300-character header keeps its first 215 characters plus "...", 218 in all; shorter
        // headers are shown whole.
        if (headerText.length() > 215) {
            headerText = headerText.substring(0, 215).concat("...");
        }
        detailText.setText(headerText);
        // The counter is 1-based, so index 0 of four alerts shows "1 of 4".
        count.setText((currentIndex + 1) + " of " + alerts.size());

        if (alert.isServiceException()) {
            // service exception alert
            detailText.setOnClickListener(createTripListener);
            readMore.setOnClickListener(createTripListener);
            readMore.setText(R.string.replace_action);
            dateUpdatedText.setText("");
        } else {
            // normal alert
            View.OnClickListener showAlertDetailsListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAlertDetails(alert);
                }
            };
            detailText.setOnClickListener(showAlertDetailsListener);
            readMore.setOnClickListener(showAlertDetailsListener);
            readMore.setText(R.string.alerts_read_more);
            dateUpdatedText.setText(DateUtils.formatSecondsScaledTimestamp(alert.getLastUpdated(),
                    DateUtils.ALERT_BADGE_DATE_FORMAT));
        }
    }

    private void showAlertDetails(Alert alert) {
        if (alert != null) {
            // The details fragment is added on top in page_container, not swapped in, so this list
            // stays underneath and Back returns to it.
            Fragment fragment = AlertDetailsFragment.newInstance(alert);
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.page_container, fragment)
                    .addToBackStack("back stack root")
                    .commit();
        }
    }

    private void createSubstituteTrip() {

        // When the trip offers no substitute selection, the tap does nothing.
        List<Trip> substituteTripSelection = selectedTrip.getSubstituteTripSelection();

        if (substituteTripSelection != null) {
            // This replaces the page with AddTripFragment, passing the trip, its substitute
            // choices and its active service exception, and puts the change on the back stack.
            AddTripFragment addTripFragment =
                    AddTripFragment.newInstance(selectedTrip, substituteTripSelection, null, null,
                            selectedTrip.getActiveServiceException(), false, false);
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.page_container, addTripFragment)
                    .addToBackStack("back stack root")
                    .commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Google Analytics
        Tracker t = ((MBTAApplication) getActivity().getApplication()).getTracker();
        t.setScreenName("Alerts Listed Screen");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Subscribe
    public void onTripEdited(TripCreatedEvent tripCreatedEvent) {
        // Pops every back stack entry down to and including the one named AddTripFragment.TAG.
        getFragmentManager().popBackStack(AddTripFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onPause() {
        super.onPause();

        // dismiss the dialog if it is still showing
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Implemented by the owner of the badge; one of its two methods is called after each fetch
     * that returns a list.
     */
    public interface AlertCountCallback {
        void showAlertCount(int size);
        void hideAlertCount();
    }
}
