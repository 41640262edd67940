/*
 * Binds the position page's container and toggle button, and forwards each checked-state change of
 * the toggle to positionViewToggled. unbind clears the fields and the listener, and it throws if
 * called twice.
 */
package com.teldarel.mbta.app.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldarel.mbta.app.R;

/**
 * Implements Unbinder directly and has no parent binding to chain to.
 */
public class MyRidePositionFragment_ViewBinding implements Unbinder {
  private MyRidePositionFragment target;

  /**
   * Holds the toggle so unbind can remove its listener.
   */
  private View view2131296472;

  @UiThread
  public MyRidePositionFragment_ViewBinding(final MyRidePositionFragment target, View source) {
    this.target = target;

    View view;
    target.container = Utils.findRequiredViewAsType(source, R.id.position_view_container, "field 'container'", FrameLayout.class);
    // The toggle is both a field and an event source, so it is looked up once and then cast.
    view = Utils.findRequiredView(source, R.id.position_view_toggle_button, "field 'positionViewToggleButton' and method 'positionViewToggled'");
    target.positionViewToggleButton = Utils.castView(view, R.id.position_view_toggle_button, "field 'positionViewToggleButton'", ToggleButton.class);
    view2131296472 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // The new checked state is passed on as isMapToggled.
        target.positionViewToggled(p1);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyRidePositionFragment target = this.target;
    // Nulling target lets a repeated call be detected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.positionViewToggleButton = null;

    ((CompoundButton) view2131296472).setOnCheckedChangeListener(null);
    view2131296472 = null;
  }
}
