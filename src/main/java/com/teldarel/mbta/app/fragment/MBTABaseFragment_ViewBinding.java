/*
 * Binds MBTABaseFragment's menu button to menuButtonClicked through a debounced click listener and
 * undoes that in unbind. After the first unbind, a second call throws IllegalStateException.
 */
package com.teldarel.mbta.app.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.teldarel.mbta.app.R;

/** @noinspection ALL */
public class MBTABaseFragment_ViewBinding implements Unbinder {
  private MBTABaseFragment target;

  private View view2131296435;

  @UiThread
  public MBTABaseFragment_ViewBinding(final MBTABaseFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.menu_button, "method 'menuButtonClicked'");
    view2131296435 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.menuButtonClicked();
      }
    });
  }

  /**
   * Subclass bindings overriding this must call it, as CallSuper requires, so the menu button
   * listener is removed too.
   */
  @CallSuper
  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296435.setOnClickListener(null);
    view2131296435 = null;
  }
}
