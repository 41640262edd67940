/*
 * Looks up AlarmFragment's four spinners in the inflated view, assigns them to its fields, and
 * later clears them again.
 */
package com.teldarel.mbta.app.fragment.options;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldarel.mbta.app.R;

public class AlarmFragment_ViewBinding implements Unbinder {
    private AlarmFragment target;

    @UiThread
    public AlarmFragment_ViewBinding(AlarmFragment target, View source) {
        this.target = target;

        // Each lookup fails if the layout lacks the id or the view is not a Spinner; the quoted
        // field name appears in that failure's message.
        target.arrivalTime = Utils.findRequiredViewAsType(source, R.id.spinner_alarm_arrival_time, "field 'arrivalTime'", Spinner.class);
        target.departureTime = Utils.findRequiredViewAsType(source, R.id.spinner_alarm_departure_time, "field 'departureTime'", Spinner.class);
        target.arrivalSound = Utils.findRequiredViewAsType(source, R.id.spinner_alarm_arrival_sound, "field 'arrivalSound'", Spinner.class);
        target.departureSound = Utils.findRequiredViewAsType(source, R.id.spinner_alarm_departure_sound, "field 'departureSound'", Spinner.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AlarmFragment target = this.target;
        // Only one unbind is allowed per binding; a repeat call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields drops the fragment's references to the old view hierarchy.
        target.arrivalTime = null;
        target.departureTime = null;
        target.arrivalSound = null;
        target.departureSound = null;
    }
}
