/*
 * Wires MyRideSetupFragment's tap container to onContainerClick and removes that listener on
 * unbind.
 */
package com.teldarel.mbta.app.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.teldarel.mbta.app.R;

public class MyRideSetupFragment_ViewBinding implements Unbinder {
  private MyRideSetupFragment target;

  private View tapContainerView;

  @UiThread
  public MyRideSetupFragment_ViewBinding(final MyRideSetupFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tap_container, "method 'onContainerClick'");
    tapContainerView = view;
    // The debouncing listener drops rapid repeat taps, so a quick double tap calls
    // onContainerClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContainerClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is nulled before the listener is cleared, and a repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    tapContainerView.setOnClickListener(null);
    tapContainerView = null;
  }
}
