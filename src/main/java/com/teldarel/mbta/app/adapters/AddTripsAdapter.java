package com.teldarel.mbta.app.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.teldarel.mbta.app.fragment.TripSelectedListener;
import com.teldarel.mbta.app.models.Trip;
import com.teldarel.mbta.app.ui.SchedulesListTripLayout;

import java.util.List;

/**
 * Rows of the available trips list. The adapter shows the caller's list itself, so changes made to
 * that list appear after notifyDataSetChanged.
 */
public class AddTripsAdapter extends ArrayAdapter<Trip> {

    private final TripSelectedListener tripSelectedListener;

    public AddTripsAdapter(@NonNull Context context, @NonNull List<Trip> trips,
                           TripSelectedListener tripSelectedListener) {
        // Resource id 0 is passed because getView below builds the rows itself.
        super(context, 0, trips);
        this.tripSelectedListener = tripSelectedListener;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        SchedulesListTripLayout row;
        if (convertView instanceof SchedulesListTripLayout) {
            row = (SchedulesListTripLayout) convertView;
        } else {
            row = new SchedulesListTripLayout(getContext());
        }
        // The listener is set before configureViews, which reads the selection from it.
        row.setTripSelectedListener(tripSelectedListener);
        row.configureViews(getItem(position), position);
        return row;
    }
}
