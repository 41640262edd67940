/*
 * Shows ringtones in a spinner, using each ringtone's title as the label. The closed spinner and
 * its drop-down rows each use their own layout.
 */
package com.teldarel.mbta.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.media.Ringtone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teldarel.mbta.app.R;

import java.util.ArrayList;

/**
 * Adapter for ringtone spinner
 */

public class RingtoneAdapter extends ArrayAdapter<Ringtone> {

    private Context context;
    int layoutResourceId;

    /**
     * The context must be an Activity, since both view methods cast it to get a layout inflater.
     */
    public RingtoneAdapter(Context context, int layoutResourceId, ArrayList<Ringtone> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Ringtone tone = getItem(position);
        if (convertView == null) {
            // Passing the parent with attachToRoot false applies the parent's layout params
            // without adding the row, which the spinner does itself.
            convertView = ((Activity) context).getLayoutInflater().inflate( R.layout.spinner_layout, parent, false );
        }
        TextView ringtoneLabel = (TextView) convertView.findViewById(R.id.spinnerTarget);
        // The title is read from the ringtone with the stored context, and on a recycled row only
        // the text is replaced.
        ringtoneLabel.setText(tone.getTitle(context));

        return convertView;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        Ringtone tone = getItem(position);
        if (convertView == null) {
            convertView = ((Activity) context)
                    .getLayoutInflater().inflate( R.layout.spinner_dropdown_layout, parent, false );
        }
        TextView ringtoneLabel = (TextView) convertView.findViewById(R.id.text1);
        ringtoneLabel.setText(tone.getTitle(context));

        return convertView;
    }
}
