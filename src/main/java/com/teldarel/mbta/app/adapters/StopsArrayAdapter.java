package com.teldarel.mbta.app.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.teldarel.mbta.app.R;
import com.teldarel.mbta.app.models.Stop;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stop suggestions for an AutoCompleteTextView. Rows show the stop name, with the accessible icon
 * for accessible stops. Typed text keeps the stops whose name contains it, ignoring case, in the
 * order given. Choosing a stop puts its id into the field, which the screen reads as the stop id.
 */
public class StopsArrayAdapter extends ArrayAdapter<Stop> {

    /**
     * Size of the accessible icon in dp, the same size the schedule screen uses for its fields.
     */
    private static final int ICON_SIZE_DP = 20;
    private static final int ICON_PADDING_PX = 10;

    private final int layoutResourceId;
    /**
     * Every stop, in the given order; the filter picks from this copy, so the caller's list is
     * never changed.
     */
    private final List<Stop> allStops;
    private final Filter stopsFilter = new StopsFilter();

    /**
     * layoutResourceId must be a layout whose root is a TextView.
     */
    public StopsArrayAdapter(@NonNull Context context, int layoutResourceId, @NonNull List<Stop> stops) {
        super(context, layoutResourceId, new ArrayList<>(stops));
        this.layoutResourceId = layoutResourceId;
        this.allStops = new ArrayList<>(stops);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        }
        TextView stopTextView = (TextView) convertView;
        Stop stop = getItem(position);
        stopTextView.setText(stop.getStopName());
        // Recycled rows are reset, so only accessible stops show the icon.
        if (stop.getIsHandicapAcc()) {
            Drawable icon = ContextCompat.getDrawable(getContext(), R.drawable.handicap_icon_white);
            int size = (int) (ICON_SIZE_DP * getContext().getResources().getDisplayMetrics().density + 0.5f);
            icon.setBounds(0, 0, size, size);
            stopTextView.setCompoundDrawables(null, null, icon, null);
            stopTextView.setCompoundDrawablePadding(ICON_PADDING_PX);
        } else {
            stopTextView.setCompoundDrawables(null, null, null, null);
        }
        return convertView;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return stopsFilter;
    }

    private class StopsFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Stop> matches;
            if (constraint == null || constraint.length() == 0) {
                matches = new ArrayList<>(allStops);
            } else {
                String typed = constraint.toString().toLowerCase(Locale.US);
                matches = new ArrayList<>();
                for (Stop stop : allStops) {
                    if (stop.getStopName().toLowerCase(Locale.US).contains(typed)) {
                        matches.add(stop);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = matches;
            results.count = matches.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            setNotifyOnChange(false);
            clear();
            addAll((List<Stop>) results.values);
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

        /**
         * The field receives the stop id rather than the name shown in the row.
         */
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return ((Stop) resultValue).getStopId();
        }
    }
}
