/*
 * Butter Knife binding: the constructor finds the R.id.map view and stores it in mapContainer,
 * failing if it is missing or not a ViewGroup, and unbind clears that field.
 */
package com.teldarel.mbta.app.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldarel.mbta.app.R;

public class MyRideMapFragment_ViewBinding implements Unbinder {
  private MyRideMapFragment target;

  @UiThread
  public MyRideMapFragment_ViewBinding(MyRideMapFragment target, View source) {
    this.target = target;

    target.mapContainer = Utils.findRequiredViewAsType(source, R.id.map, "field 'mapContainer'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyRideMapFragment target = this.target;
    // A second unbind throws, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mapContainer = null;
  }
}
