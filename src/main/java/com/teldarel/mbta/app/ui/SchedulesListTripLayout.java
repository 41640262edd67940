/*
 * Renders one row of the trip list: trip number, departure and arrival times, a rider-level icon,
 * an alternating background, and an activated state when its trip matches the listener's selected
 * trip. init inflates the row's children into this layout and installs a click handler.
 * configureViews binds a Trip and must run before clicks are handled, because trip is set only
 * there. Selection lives in the TripSelectedListener, not in the row: a click asks the listener to
 * select this trip or, if it is already selected, to clear the selection with null.
 */
package com.teldarel.mbta.app.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldarel.mbta.app.R;
import com.teldarel.mbta.app.fragment.TripSelectedListener;
import com.teldarel.mbta.app.models.Trip;
import com.teldarel.mbta.app.utils.WebUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * An inner layout for trips list.
 * The layout is made from add_trip_list_item.xml and supports item activation.
 */
public class SchedulesListTripLayout extends LinearLayout {

    private TextView tripId;

    private TextView departureTime;

    private TextView arrivalTime;

    private ImageView riders;

    private TripSelectedListener tripSelectedListener;

    private Trip trip;

    /**
     * Rider icons are keyed 1 to 5; getImageResourceId clamps to that range so the lookup always
     * finds an entry.
     */
    private static final Map<Integer, Integer> RIDER_ICON_ID_LIST_UNSELECTED = new HashMap<Integer, Integer>() {{
        put(1, R.drawable.icon_riders_1);
        put(2, R.drawable.icon_riders_2);
        put(3, R.drawable.icon_riders_3);
        put(4, R.drawable.icon_riders_4);
        put(5, R.drawable.icon_riders_5);

    }};

    private static final Map<Integer, Integer> RIDER_ICON_ID_LIST_SELECTED = new HashMap<Integer, Integer>() {{
        put(1, R.drawable.icon_riders_1_white);
        put(2, R.drawable.icon_riders_2_white);
        put(3, R.drawable.icon_riders_3_white);
        put(4, R.drawable.icon_riders_4_white);
        put(5, R.drawable.icon_riders_5_white);

    }};

    public SchedulesListTripLayout(Context context) {
        super(context);
        init();
    }

    public SchedulesListTripLayout(Context context,
            AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SchedulesListTripLayout(Context context,
            AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SchedulesListTripLayout(Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                                                     getResources().getDimensionPixelSize(
                                                             R.dimen.add_trips_list_item_height)));
        setClickable(true);

        // A no-op default lets clicks and isTripSelected work before setTripSelectedListener is
        // called; it reports no selected trip.
        tripSelectedListener = new TripSelectedListener() {
            @Override public void tripSelected(Trip trip) {}

            @Override public Trip getSelectedTrip() {
                return null;
            }
        };

        // attachToRoot true adds the inflated views as children of this layout, so the
        // findViewById calls below search them.
        LayoutInflater.from(getContext())
                .inflate(R.layout.add_trip_list_item, this, true);
        tripId = (TextView) findViewById(R.id.trip_id);
        departureTime = (TextView) findViewById(R.id.departure_time);
        arrivalTime = (TextView) findViewById(R.id.arrival_time);
        riders = (ImageView) findViewById(R.id.riders);

        setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                tripSelectedListener.tripSelected(isTripSelected() ? null : trip);
            }
        });
    }

    public void configureViews(Trip trip, int positionInList) {
        this.trip = trip;

        // Even positions get the light background and odd positions the dark one, which stripes
        // the rows.
        int background = positionInList % 2 == 0 ? R.drawable.schedules_list_item_light_bg : R.drawable.schedules_list_item_dark_bg;
        setBackgroundResource(background);

        // Activation is recomputed from the listener on each bind, since the same row may be bound
        // to another trip.
        boolean itemActivated = isTripSelected();
        setActivated(itemActivated);
        tripId.setSelected(itemActivated);
        departureTime.setSelected(itemActivated);
        arrivalTime.setSelected(itemActivated);

        // Train ids are zero-padded to three digits, so "7" becomes "007"; a non-numeric id makes
        // parseInt throw NumberFormatException.
        tripId.setText(String.format(Locale.US, "%03d", Integer.parseInt(trip.getTrainId())));

        String departureTimeText = WebUtils.formatHoursMinutesTime(getContext(), trip.getScheduledDepartureTimeMillis());
        departureTime.setText(departureTimeText);

        String arrivalTimeText = WebUtils.formatHoursMinutesTime(getContext(), trip.getScheduledArrivalTimeMillis());
        arrivalTime.setText(arrivalTimeText);

        String selectText = getContext().getString(itemActivated
                ? R.string.selected_trip_button
                : R.string.select_trip_button);

        // Rider levels are shifted up by one before the lookup, so 0 selects icon 1; any negative
        // level shows no icon.
        int riderCount = trip.getRider();
        if (riderCount >= 0){
            riders.setImageResource(getImageResourceId(itemActivated, riderCount+1));
        } else {
            riders.setImageResource(android.R.color.transparent);
        }

        setContentDescription(getContext().getString(R.string.content_desc_schedules_list_trip,
                                                     selectText,
                                                     departureTimeText,
                                                     arrivalTimeText));
    }

    /**
     * Clamps to 1..5, so 0 becomes 1 and 8 becomes 5; activated rows use the white icon set.
     */
    private int getImageResourceId(boolean itemActivated, int riderCount){
        riderCount = Math.max(1, riderCount);
        riderCount = Math.min(riderCount, 5);
        return itemActivated?
                RIDER_ICON_ID_LIST_SELECTED.get(riderCount):
                RIDER_ICON_ID_LIST_UNSELECTED.get(riderCount);

    }

    /**
     * Compares with preciseEquals, passing false for all three flags; returns false when the
     * listener has no selection.
     */
    private boolean isTripSelected() {
        Trip selectedTrip = tripSelectedListener.getSelectedTrip();
        return selectedTrip != null && trip.preciseEquals(selectedTrip, false, false, false);
    }

    /**
     * Does not rebind the row; the new listener's selection appears on the next configureViews
     * call.
     */
    public void setTripSelectedListener(TripSelectedListener tripSelectedListener) {
        this.tripSelectedListener = tripSelectedListener;
    }
}
