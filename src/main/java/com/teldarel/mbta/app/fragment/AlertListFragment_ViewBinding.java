/*
 * Binds AlertListFragment's six view fields to views under source. It also forwards clicks on the
 * previous and next arrows to the fragment's handlers through debounced listeners. The two arrow
 * views are kept here so that unbind can remove their listeners. unbind then nulls the fragment's
 * fields and may run only once.
 */
package com.teldarel.mbta.app.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.teldarel.mbta.app.R;

public class AlertListFragment_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind, which treats a null value as bindings already cleared.
   */
  private AlertListFragment target;

  /**
   * The arrow views are kept only so unbind can remove the listeners set on them.
   */
  private View view2131296280;

  private View view2131296279;

  @UiThread
  public AlertListFragment_ViewBinding(final AlertListFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing under source or the view is not a TextView.
    target.count = Utils.findRequiredViewAsType(source, R.id.activity_alerts_listed_count, "field 'count'", TextView.class);
    target.detailText = Utils.findRequiredViewAsType(source, R.id.activity_alerts_listed_alert_detail_text, "field 'detailText'", TextView.class);
    target.readMore = Utils.findRequiredViewAsType(source, R.id.activity_alerts_listed_button_read_more, "field 'readMore'", TextView.class);
    target.dateUpdatedText = Utils.findRequiredViewAsType(source, R.id.date_updated_text, "field 'dateUpdatedText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.activity_alerts_listed_button_previous_alert, "field 'previousAlertButton' and method 'onPreviousButtonClicked'");
    target.previousAlertButton = Utils.castView(view, R.id.activity_alerts_listed_button_previous_alert, "field 'previousAlertButton'", ImageView.class);
    view2131296280 = view;
    // Clicks pass straight through; onPreviousButtonClicked does its own bounds check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPreviousButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_alerts_listed_button_next_alert, "field 'nextAlertButton' and method 'onNextAlertButtonClicked'");
    target.nextAlertButton = Utils.castView(view, R.id.activity_alerts_listed_button_next_alert, "field 'nextAlertButton'", ImageView.class);
    view2131296279 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextAlertButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AlertListFragment target = this.target;
    // A second call throws because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.count = null;
    target.detailText = null;
    target.readMore = null;
    target.dateUpdatedText = null;
    target.previousAlertButton = null;
    target.nextAlertButton = null;

    // Removing the listeners drops each view's reference to a listener that captures the fragment.
    view2131296280.setOnClickListener(null);
    view2131296280 = null;
    view2131296279.setOnClickListener(null);
    view2131296279 = null;
  }
}
