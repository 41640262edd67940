/*
 * Shows the full timetable for a set of trips. newInstance packs the trips and a day label into
 * the arguments bundle, and onCreate unpacks them and sorts the trips with the departure-time
 * comparator. onCreateView keeps the inflater and calls drawSchedules. For each trip,
 * drawSchedules adds a header row, then one row per stop ordered by stop order, with each row
 * showing a connector icon, departure time, name and an accessibility icon.
 */
package com.teldarel.mbta.app.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.teldarel.mbta.app.R;
import com.teldarel.mbta.app.application.MBTAApplication;
import com.teldarel.mbta.app.models.Stop;
import com.teldarel.mbta.app.models.Trip;
import com.teldarel.mbta.app.utils.JsonUtils;
import com.teldarel.mbta.app.utils.WebUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ScheduleViewFragment extends Fragment {

    public static final String ARG_DAY_TYPE = "day_type";
    public static final String SCHEDULE_TAG = "schedule";
    /**
     * Private because only newInstance writes it and only onCreate reads it.
     */
    private static final String ARG_TRIPS = "trips";
    @BindView(R.id.stops_header) TextView tripStopsHeader;
    @BindView(R.id.day_header) TextView dayTypeHeader;
    @BindView(R.id.schedule_body) LinearLayout scheduleBody;
    private LayoutInflater inflater;
    private List<Trip> trips;
    private String dayType;

    public ScheduleViewFragment() {
        // Required empty constructor
    }

    /**
     * Creates a new instance of a Fragment
     * @return instance of ScheduleViewFragment
     */
    public static ScheduleViewFragment newInstance(List<Trip> trips, String dayType) {
        ScheduleViewFragment fragment = new ScheduleViewFragment();
        Bundle args = new Bundle();
        // A Bundle cannot hold the trip list directly, so the trips are converted to a String
        // array here and rebuilt with JsonUtils.fromSerializable in onCreate.
        args.putStringArray(ARG_TRIPS, JsonUtils.toSerializable(trips));
        args.putString(ARG_DAY_TYPE, dayType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            trips = JsonUtils.fromSerializable(args.getStringArray(ARG_TRIPS), Trip.class);
            dayType = args.getString(ARG_DAY_TYPE);
        }
        // The sort runs outside the null check, so it expects the arguments from newInstance to be
        // present.
        Collections.sort(trips, new Trip.DepartureStopTimeComparator(true));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_schedule_view, container, false);
        // Kept so drawSchedules can inflate rows after onCreateView has handed it over.
        this.inflater = inflater;
        ButterKnife.bind(this, v);
        drawSchedules();
        return v;
    }

    /**
     * Draw selected trips
     */
    private void drawSchedules() {
        // Needs at least one trip. The header, and the bold marking below, use the first trip's
        // departure and arrival stops for every trip.
        Trip representative = trips.get(0);
        Stop departsFrom = representative.getDepartsFrom();
        Stop arrivesAt = representative.getArrivesAt();
        tripStopsHeader.setText(getResources().getString(R.string.stop_to_stop, departsFrom.getStopName(), arrivesAt.getStopName()));
        dayTypeHeader.setText(dayType);

        for (Trip trip : trips) {
            // Inflated with attachToRoot false so the layout params come from scheduleBody, and
            // then added explicitly.
            View schedule = inflater.inflate(R.layout.schedule_item, scheduleBody, false);
            TextView trainName = ButterKnife.findById(schedule, R.id.train_name);
            trainName.setText(getResources().getString(R.string.schedule_train_name, trip.getTrainId(), trip.getLine().getRouteId(true)));
            scheduleBody.addView(schedule);

            List<Stop> stops = trip.getAllStops();
            // Ascending by stop order: orders 3, 1, 2 become 1, 2, 3.
            Collections.sort(stops, new Comparator<Stop>() {
                @Override
                public int compare(Stop stop1, Stop stop2) {
                    return Integer.valueOf(stop1.getStopOrder()).compareTo(stop2.getStopOrder());
                }
            });
            final int stopCount = stops.size();
            int stopIteration = 0;
            for (Stop stop : stops) {
                final View stopLineItem = inflater.inflate(R.layout.schedule_line_item, scheduleBody, false);
                ImageView stopLineIcon = ButterKnife.findById(stopLineItem, R.id.stop_line_icon);
                // The first row gets the top connector, the last gets the bottom one, and the rest
                // get the middle one. With 3 stops this gives top, middle, bottom. With a single
                // stop the first check wins, so it gets top.
                if (stopIteration == 0) {
                    stopLineIcon.setImageResource(R.drawable.schedule_circle_top);
                } else if (stopIteration == (stopCount - 1)) {
                    stopLineIcon.setImageResource(R.drawable.schedule_circle_bottom);
                } else {
                    stopLineIcon.setImageResource(R.drawable.schedule_circle_middle);
                }
                TextView stopLineTime = ButterKnife.findById(stopLineItem, R.id.stop_line_time);
                final long stopDepartureMillis = trip.getScheduledDepartureTimeMillis(stop);
                stopLineTime.setText(WebUtils.formatHoursMinutesTime(getActivity(), stopDepartureMillis));
                TextView stopLineName = ButterKnife.findById(stopLineItem, R.id.stop_line_name);
                final String stopName = stop.getStopName();
                stopLineName.setText(stopName);
                // Both the times and the names of the chosen departure and arrival stops are shown
                // in bold.
                if (stop.equals(departsFrom) || stop.equals(arrivesAt)) {
                    stopLineName.setTypeface(null, Typeface.BOLD);
                    stopLineTime.setTypeface(null, Typeface.BOLD);
                }
                ImageView handicapIcon = ButterKnife.findById(stopLineItem, R.id.handicap_icon);
                // Matched by stop name against the set from WebUtils.getMbta(). When the name is
                // not in the set, the icon keeps the visibility from the layout.
                if(WebUtils.getMbta().getHandicapStopSet().contains(stop.getStopName())) {
                    handicapIcon.setVisibility(View.VISIBLE);
                }
                scheduleBody.addView(stopLineItem);

                // The spoken description uses WebUtils.timeFormat instead of the formatter used
                // for the visible time.
                stopLineItem.setContentDescription(WebUtils.timeFormat.format(stopDepartureMillis) + ", " + stopName);

                // Only the last stop row of each trip gets a bottom margin, which separates it
                // from the next trip's header.
                if (stopIteration == stopCount - 1) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) stopLineItem.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, getActivity().getResources().getDimensionPixelSize(R.dimen.default_padding));
                }

                stopIteration++;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Tracker t = ((MBTAApplication) getActivity().getApplication()).getTracker();
        // Sends one screen-view hit each time the fragment starts.
        t.setScreenName("View Full Schedule Screen");
        t.send(new HitBuilders.AppViewBuilder().build());
    }
}
