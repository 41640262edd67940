/*
 * Supplies rows for a menu list, pairing each text with an icon chosen by row position. Whenever
 * TripsCoordinator reports a selected trip, the first row's text is replaced by a formatted string
 * carrying that trip's train id.
 */
package com.teldarel.mbta.app.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldarel.mbta.app.R;
import com.teldarel.mbta.app.application.TripsCoordinator;
import com.teldarel.mbta.app.models.Trip;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuAdapter extends ArrayAdapter<String> {

    /**
     * Keys are list positions, so the icons follow the order of the menu text list. Only positions
     * 0 through 12 have an entry here.
     */
    private static final Map<Integer, Integer> MENU_ICONS = new HashMap<Integer, Integer>() {{
        put(0, R.drawable.icon_menu_home);
        put(1, R.drawable.icon_menu_schedules);
        put(2, R.drawable.icon_menu_manage_trips);
        put(3, R.drawable.icon_menu_alerts);
        put(4, R.drawable.icon_menu_feedback);
        put(5, R.drawable.icon_menu_call);
        put(6, R.drawable.icon_menu_lost);
        put(7, R.drawable.icon_menu_found);
        put(8, R.drawable.icon_menu_rate);
        put(9, R.drawable.icon_menu_about);
        put(10, R.drawable.icon_menu_police);
        put(11, R.drawable.icon_menu_notifications);
        put(12, R.drawable.icon_menu_terms_and_conditions_vector);
    }};

    public MenuAdapter(@NonNull Context context, @NonNull List<String> objects) {
        // Resource id 0 is passed because getView inflates menu_item itself and never uses
        // ArrayAdapter's default row.
        super(context, 0, objects);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final String menuItemText = getItem(position);
        // Recycled rows are reused as they are. Every row then sets both its icon and its text, so
        // nothing from a previous position carries over.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_item, parent, false);
        }
        final TextView menuItem = (TextView) convertView.findViewById(R.id.menu_item_text);
        final ImageView menuIcon = (ImageView) convertView.findViewById(R.id.menu_icon_image_view);
        menuIcon.setImageResource(MENU_ICONS.get(position));
        final Trip selectedTrip = TripsCoordinator.getInstance().getSelectedTrip();
        // Example: with a selected trip whose train id is 415, row 0 shows my_ride_menu_item
        // formatted with 415. With no selected trip, row 0 shows its own list text.
        if (position == 0 && selectedTrip != null) {
            menuItem.setText(getContext().getResources().getString(R.string.my_ride_menu_item, selectedTrip.getTrainId()));
        } else {
            menuItem.setText(menuItemText);
        }
        return convertView;
    }
}
