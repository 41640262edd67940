/*
 * Connects ScheduleViewFragment's three view fields to views in its inflated layout, and clears
 * them on unbind.
 */
package com.teldarel.mbta.app.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldarel.mbta.app.R;

public class ScheduleViewFragment_ViewBinding implements Unbinder {
  private ScheduleViewFragment target;

  @UiThread
  public ScheduleViewFragment_ViewBinding(ScheduleViewFragment target, View source) {
    this.target = target;

    // Throws with the field name if the id is missing or the view is not of the given class.
    target.tripStopsHeader = Utils.findRequiredViewAsType(source, R.id.stops_header, "field 'tripStopsHeader'", TextView.class);
    target.dayTypeHeader = Utils.findRequiredViewAsType(source, R.id.day_header, "field 'dayTypeHeader'", TextView.class);
    target.scheduleBody = Utils.findRequiredViewAsType(source, R.id.schedule_body, "field 'scheduleBody'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScheduleViewFragment target = this.target;
    // Clearing target first makes a second unbind throw, so release happens only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tripStopsHeader = null;
    target.dayTypeHeader = null;
    target.scheduleBody = null;
  }
}
