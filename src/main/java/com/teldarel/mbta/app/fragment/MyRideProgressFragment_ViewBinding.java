/*
 * Connects MyRideProgressFragment's container field to its layout view, and clears it on unbind.
 */
package com.teldarel.mbta.app.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldarel.mbta.app.R;

public class MyRideProgressFragment_ViewBinding implements Unbinder {
  private MyRideProgressFragment target;

  @UiThread
  public MyRideProgressFragment_ViewBinding(MyRideProgressFragment target, View source) {
    this.target = target;

    // This is a required lookup, so a layout lacking this id fails here instead of leaving the
    // field null.
    target.container = Utils.findRequiredViewAsType(source, R.id.fragment_my_ride_progress_container, "field 'container'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyRideProgressFragment target = this.target;
    // A second unbind throws, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
  }
}
