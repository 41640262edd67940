/*
 * Connects NotificationFragment's view fields to the views in its inflated layout, and nulls them
 * again on unbind.
 */
package com.teldarel.mbta.app.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.internal.Utils;

import com.teldarel.mbta.app.R;

public class NotificationFragment_ViewBinding extends MBTABaseFragment_ViewBinding {
  private NotificationFragment target;

  @UiThread
  public NotificationFragment_ViewBinding(NotificationFragment target, View source) {
    // The base binding is set up first, so inherited view fields are filled before this class's
    // fields.
    super(target, source);

    this.target = target;

    // Throws, naming the field, if the id is missing from the layout or the view is not of the
    // requested class.
    target.departureSpinner = Utils.findRequiredViewAsType(source, R.id.departure_reminder_spinner, "field 'departureSpinner'", Spinner.class);
    target.arrivalSpinner = Utils.findRequiredViewAsType(source, R.id.arrival_reminder_spinner, "field 'arrivalSpinner'", Spinner.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title_text_view, "field 'titleTextView'", TextView.class);
    target.alertByTrainToggleButton = Utils.findRequiredViewAsType(source, R.id.alert_by_train_toggle_button, "field 'alertByTrainToggleButton'", ToggleButton.class);
    target.alertByLineToggleButton = Utils.findRequiredViewAsType(source, R.id.alert_by_line_toggle_button, "field 'alertByLineToggleButton'", ToggleButton.class);
    target.trackAssignmentToggleButton = Utils.findRequiredViewAsType(source, R.id.track_assignment_toggle_button, "field 'trackAssignmentToggleButton'", ToggleButton.class);
  }

  @Override
  public void unbind() {
    NotificationFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.departureSpinner = null;
    target.arrivalSpinner = null;
    target.titleTextView = null;
    target.alertByTrainToggleButton = null;
    target.alertByLineToggleButton = null;
    target.trackAssignmentToggleButton = null;

    // Base-class fields are cleared last, the reverse of the order used in the constructor.
    super.unbind();
  }
}
