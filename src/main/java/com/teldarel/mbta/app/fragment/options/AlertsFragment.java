/*
 * Lists the alerts of the commuter rail lines, newest first, and opens an alert's details on tap.
 * onCreateView binds the list, empty text and progress views, then either starts fetchAlerts or
 * reuses the alerts already held. fetchAlerts runs getAlertsOfAllLines off the main thread and
 * delivers the result, or an empty list on failure, back on the main thread to showAlerts.
 * onDestroyView cancels a fetch still in flight.
 */
package com.teldarel.mbta.app.fragment.options;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.teldarel.mbta.app.R;
import com.teldarel.mbta.app.application.MBTAApplication;
import com.teldarel.mbta.app.fragment.MBTABaseFragment;
import com.teldarel.mbta.app.models.Alert;
import com.teldarel.mbta.app.models.CRLine;
import com.teldarel.mbta.app.models.MBTA;
import com.teldarel.mbta.app.models.RouteAlerts;
import com.teldarel.mbta.app.net.MbtaServiceManager;
import com.teldarel.mbta.app.utils.DateUtils;
import com.teldarel.mbta.app.utils.WebUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit.RetrofitError;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * The current alerts of every line, newest first. A tap opens the alert's details.
 */
public class AlertsFragment extends MBTABaseFragment {

    public static final String TAG = AlertsFragment.class.getSimpleName();

    private ListView alertsListView;
    private TextView emptyTextView;
    private View progressView;

    /**
     * Kept with the fragment, so coming back from the details does not fetch again.
     */
    private List<Alert> alerts;
    /**
     * Held so that onDestroyView can stop a pending result from reaching views that no longer
     * exist.
     */
    private Subscription alertsSub;

    @Override
    public int getRootLayoutResId() {
        return R.layout.fragment_alerts;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class inflates fragment_alerts and binds it; these views are then looked up by
        // hand.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ((TextView) view.findViewById(R.id.title_text_view)).setText(R.string.alerts);
        alertsListView = (ListView) view.findViewById(R.id.alerts_list_view);
        emptyTextView = (TextView) view.findViewById(R.id.alerts_empty_text_view);
        progressView = view.findViewById(R.id.alerts_progress);

        alertsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                showAlertDetails((Alert) adapterView.getItemAtPosition(position));
            }
        });

        // The alerts outlive the view while this page sits on the back stack, so coming back from
        // the details skips the network. The field is null only until the first fetch ends.
        if (alerts == null) {
            fetchAlerts();
        } else {
            showAlerts();
        }
        return view;
    }

    private void fetchAlerts() {
        progressView.setVisibility(View.VISIBLE);
        emptyTextView.setVisibility(View.GONE);
        // fromCallable defers the blocking requests until subscription. They run on an io thread,
        // and the result is observed on the main thread, where views may be changed.
        alertsSub = Observable.fromCallable(new Callable<List<Alert>>() {
            @Override
            public List<Alert> call() throws Exception {
                return getAlertsOfAllLines();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Alert>>() {
                    @Override
                    public void call(List<Alert> alertList) {
                        alerts = alertList;
                        showAlerts();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Timber.e(throwable, "Failed to get alerts");
                        // On any error the list becomes empty rather than staying null, so
                        // showAlerts shows the empty text and a later onCreateView does not fetch
                        // again.
                        alerts = new ArrayList<>();
                        showAlerts();
                    }
                });
    }

    /**
     * One request per line; a line whose request fails is left out.
     */
    private static List<Alert> getAlertsOfAllLines() {
        List<Alert> alertList = new ArrayList<>();
        MBTA mbta = WebUtils.getMbta();
        // Without the line data there are no route ids to ask for, so the result is an empty list.
        if (mbta == null || mbta.getCommuterRailLines() == null) {
            return alertList;
        }
        for (CRLine line : mbta.getCommuterRailLines()) {
            String routeId = line.getRouteId();
            try {
                // The requests run one after another on the calling thread. A RetrofitError only
                // skips that route. Any other exception leaves the callable and reaches the
                // subscriber's error action.
                RouteAlerts routeAlerts = MbtaServiceManager.getMbtaRealTimeServiceInstance()
                        .getRouteAlerts("YOUR_MBTA_API_KEY", routeId);
                if (routeAlerts != null) {
                    alertList.addAll(routeAlerts.getAlerts(routeId));
                }
            } catch (RetrofitError error) {
                Timber.e(error, "Error: failed to get route alerts of " + routeId);
            }
        }
        // Newest first
        Collections.sort(alertList, Collections.<Alert>reverseOrder());
        return alertList;
    }

    private void showAlerts() {
        progressView.setVisibility(View.GONE);
        // A new adapter is built on each call. Both fetch paths set alerts before this runs, so it
        // is never null here.
        alertsListView.setAdapter(new AlertsAdapter(getActivity(), alerts));
        emptyTextView.setVisibility(alerts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showAlertDetails(Alert alert) {
        // The details page replaces this one in page_container. The back stack entry lets Back
        // return here, and onCreateView then finds the alerts already loaded.
        getFragmentManager().beginTransaction()
                .replace(R.id.page_container, AlertDetailsFragment.newInstance(alert))
                .addToBackStack("back stack root")
                .commit();
    }

    @Override
    public void onDestroyView() {
        // After onDestroyView the views are gone, so a result delivered later must not reach
        // showAlerts.
        if (alertsSub != null && !alertsSub.isUnsubscribed()) {
            alertsSub.unsubscribe();
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart also runs on the return from the details, so a screen view is sent each time
        // this page becomes visible.
        Tracker t = ((MBTAApplication) getActivity().getApplication()).getTracker();
        t.setScreenName("Alerts Screen");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Two-line rows: the alert's header, then its line and last update date.
     */
    private static class AlertsAdapter extends ArrayAdapter<Alert> {

        AlertsAdapter(Context context, List<Alert> alerts) {
            // Giving text1 lets ArrayAdapter inflate and recycle simple_list_item_2 rows. The text
            // it puts there is replaced in getView.
            super(context, android.R.layout.simple_list_item_2, android.R.id.text1, alerts);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            Alert alert = getItem(position);
            ((TextView) view.findViewById(android.R.id.text1)).setText(alert.getHeaderText());
            // The update time is formatted with the badge format, then joined with the route name
            // through the pages_alert_row_details string.
            String updated = DateUtils.formatSecondsScaledTimestamp(alert.getLastUpdated(),
                    DateUtils.ALERT_BADGE_DATE_FORMAT);
            ((TextView) view.findViewById(android.R.id.text2)).setText(
                    getContext().getString(R.string.pages_alert_row_details, alert.getRouteName(), updated));
            return view;
        }
    }
}
