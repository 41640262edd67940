/*
 * Connects the pager fragment's layout views to its fields and wires the banner and
 * schedule-button clicks to their handlers using debounced listeners. unbind reverses this, nulls
 * the fields and detaches the listeners, and it can run only once.
 */
package com.teldarel.mbta.app.fragment;

import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.teldarel.mbta.app.R;

public class MyRidePagerFragment_ViewBinding extends MBTABaseFragment_ViewBinding {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private MyRidePagerFragment target;

  /**
   * Holds the banner view so unbind can remove its click listener.
   */
  private View view2131296310;

  /**
   * Holds the schedule button so unbind can remove its click listener.
   */
  private View view2131296496;

  @UiThread
  public MyRidePagerFragment_ViewBinding(final MyRidePagerFragment target, View source) {
    // The base binding handles the parent class's views before this class binds its own.
    super(target, source);

    this.target = target;

    View view;
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
    target.alertCountBadge = Utils.findRequiredViewAsType(source, R.id.alert_count, "field 'alertCountBadge'", TextView.class);
    // The banner view is both a bound field and a click target, so it is looked up once and then
    // cast.
    view = Utils.findRequiredView(source, R.id.banner_image_view, "field 'bannerImageView' and method 'onBannerClicked'");
    target.bannerImageView = Utils.castView(view, R.id.banner_image_view, "field 'bannerImageView'", ImageView.class);
    view2131296310 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBannerClicked();
      }
    });
    target.liveDataIcon = Utils.findRequiredViewAsType(source, R.id.live_data_icon, "field 'liveDataIcon'", ImageView.class);
    // The schedule button has only a click handler and no field.
    view = Utils.findRequiredView(source, R.id.schedule_button, "method 'onScheduleButtonClicked'");
    view2131296496 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScheduleButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    MyRidePagerFragment target = this.target;
    // A second unbind throws instead of doing nothing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.tabLayout = null;
    target.alertCountBadge = null;
    target.bannerImageView = null;
    target.liveDataIcon = null;

    view2131296310.setOnClickListener(null);
    view2131296310 = null;
    view2131296496.setOnClickListener(null);
    view2131296496 = null;

    // The parent's bindings are released after this class's own.
    super.unbind();
  }
}
