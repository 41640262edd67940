/*
 * Binds EditTripsFragment's annotated fields to views in the given root and routes clicks on the
 * schedule button to showSchedule. The constructor looks up every view and fails fast when one is
 * missing or has the wrong type. unbind reverses this by clearing the fields and the listener, and
 * it may run only once per binding.
 */
package com.teldarel.mbta.app.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.teldarel.mbta.app.R;

public class EditTripsFragment_ViewBinding extends MBTABaseFragment_ViewBinding {
  private EditTripsFragment target;

  /**
   * Kept so unbind can remove the click listener after the fragment's field is cleared.
   */
  private View showScheduleButtonView;

  @UiThread
  public EditTripsFragment_ViewBinding(final EditTripsFragment target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws when the id is absent or the view has another type; the quoted text names
    // the field in that error.
    target.days = Utils.findRequiredViewAsType(source, R.id.days, "field 'days'", AutoCompleteTextView.class);
    target.departsTextView = Utils.findRequiredViewAsType(source, R.id.departs_text_view, "field 'departsTextView'", AutoCompleteTextView.class);
    target.arrivalTextView = Utils.findRequiredViewAsType(source, R.id.arrival_text_view, "field 'arrivalTextView'", AutoCompleteTextView.class);
    target.buttonDepartFromList = Utils.findRequiredViewAsType(source, R.id.button_departs_from_list, "field 'buttonDepartFromList'", ImageButton.class);
    target.buttonArrivesAtList = Utils.findRequiredViewAsType(source, R.id.button_arrives_at_list, "field 'buttonArrivesAtList'", ImageButton.class);
    target.buttonDays = Utils.findRequiredViewAsType(source, R.id.button_days, "field 'buttonDays'", ImageButton.class);
    target.arrivesAtContainer = Utils.findRequiredViewAsType(source, R.id.arrives_at_container, "field 'arrivesAtContainer'", ViewGroup.class);
    target.daysContainer = Utils.findRequiredViewAsType(source, R.id.days_container, "field 'daysContainer'", ViewGroup.class);
    View view;
    view = Utils.findRequiredView(source, R.id.see_schedule_button, "field 'showScheduleButton' and method 'showSchedule'");
    target.showScheduleButton = Utils.castView(view, R.id.see_schedule_button, "field 'showScheduleButton'", Button.class);
    showScheduleButtonView = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap starts one trip load.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showSchedule();
      }
    });
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title_text_view, "field 'titleTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    EditTripsFragment target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.days = null;
    target.departsTextView = null;
    target.arrivalTextView = null;
    target.buttonDepartFromList = null;
    target.buttonArrivesAtList = null;
    target.buttonDays = null;
    target.arrivesAtContainer = null;
    target.daysContainer = null;
    target.showScheduleButton = null;
    target.titleTextView = null;

    // Detaching the listener stops clicks on the kept view from reaching the fragment.
    showScheduleButtonView.setOnClickListener(null);
    showScheduleButtonView = null;

    // The superclass unbinds last, after this class's own fields are cleared.
    super.unbind();
  }
}
