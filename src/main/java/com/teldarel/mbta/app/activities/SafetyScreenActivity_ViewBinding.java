/*
 * Connects the safety screen's root layout to its touch handler and later detaches it. The
 * constructor looks up the view, which must exist, and forwards every touch on it to the activity.
 * unbind may run only once: it clears the target and the listener, and a second call finds the
 * target null and throws.
 */
package com.teldarel.mbta.app.activities;

import android.annotation.SuppressLint;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldarel.mbta.app.R;

public class SafetyScreenActivity_ViewBinding implements Unbinder {
  private SafetyScreenActivity target;

  private View activityLayoutView;

  @UiThread
  public SafetyScreenActivity_ViewBinding(SafetyScreenActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public SafetyScreenActivity_ViewBinding(final SafetyScreenActivity target, View source) {
    this.target = target;

    View view;
    // The lookup fails with an error naming the handler method if the layout has no view with this
    // id.
    view = Utils.findRequiredView(source, R.id.activity_layout, "method 'onActivityLayoutTouched'");
    activityLayoutView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        // Every path of onActivityLayoutTouched returns true, so Android treats each touch on the
        // layout as consumed.
        return target.onActivityLayoutTouched(p1);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    activityLayoutView.setOnTouchListener(null);
    activityLayoutView = null;
  }
}
