/*
 * Looks up the five text views of the alert details layout, assigns them to AlertDetailsFragment's
 * fields, and clears them on unbind.
 */
package com.teldarel.mbta.app.fragment.options;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldarel.mbta.app.R;

public class AlertDetailsFragment_ViewBinding implements Unbinder {
    private AlertDetailsFragment target;

    @UiThread
    public AlertDetailsFragment_ViewBinding(AlertDetailsFragment target, View source) {
        this.target = target;

        // A missing id, or a view that is not a TextView, makes the lookup fail with the quoted
        // field name in the message. Fields are filled in order, so a failure leaves the later
        // ones unset.
        target.headingTextView = Utils.findRequiredViewAsType(source, R.id.heading, "field 'headingTextView'", TextView.class);
        target.routeNameTextView = Utils.findRequiredViewAsType(source, R.id.route_name, "field 'routeNameTextView'", TextView.class);
        target.effectPeriodTextView = Utils.findRequiredViewAsType(source, R.id.effect_period, "field 'effectPeriodTextView'", TextView.class);
        target.bodyTextView = Utils.findRequiredViewAsType(source, R.id.alert_body, "field 'bodyTextView'", TextView.class);
        target.lastUpdatedTextView = Utils.findRequiredViewAsType(source, R.id.last_updated, "field 'lastUpdatedTextView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AlertDetailsFragment target = this.target;
        // A binding can be cleared only once; a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields lets the old views be collected while the fragment lives on.
        target.headingTextView = null;
        target.routeNameTextView = null;
        target.effectPeriodTextView = null;
        target.bodyTextView = null;
        target.lastUpdatedTextView = null;
    }
}
