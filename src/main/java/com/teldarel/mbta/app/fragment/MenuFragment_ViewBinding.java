/*
 * Binds MenuFragment's container and list fields and its close button. The constructor does
 * required lookups, and unbind can run only once, nulling the fields and detaching the listener.
 */
package com.teldarel.mbta.app.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.teldarel.mbta.app.R;

/** @noinspection ALL */
public class MenuFragment_ViewBinding implements Unbinder {
  private MenuFragment target;

  private View view2131296340;

  @UiThread
  public MenuFragment_ViewBinding(final MenuFragment target, View source) {
    this.target = target;

    View view;
    target.menuContainer = Utils.findRequiredViewAsType(source, R.id.menu_container, "field 'menuContainer'", LinearLayout.class);
    target.menuList = Utils.findRequiredViewAsType(source, R.id.menu_list, "field 'menuList'", ListView.class);
    // Close button clicks go through a debouncing listener to closeButtonClicked.
    view = Utils.findRequiredView(source, R.id.close_button, "method 'closeButtonClicked'");
    view2131296340 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeButtonClicked();
      }
    });
  }

  /**
   * Subclass bindings overriding this must call it so the close button listener is removed.
   */
  @CallSuper
  @Override
  public void unbind() {
    MenuFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.menuContainer = null;
    target.menuList = null;

    view2131296340.setOnClickListener(null);
    view2131296340 = null;
  }
}
