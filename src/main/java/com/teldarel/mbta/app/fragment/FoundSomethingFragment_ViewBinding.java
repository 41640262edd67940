package com.teldarel.mbta.app.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.teldarel.mbta.app.R;

/**
 * Binds FoundSomethingFragment's title and its three station buttons with their click handlers on
 * top of the menu button bound by MBTABaseFragment_ViewBinding; unbind() releases them.
 */
public class FoundSomethingFragment_ViewBinding extends MBTABaseFragment_ViewBinding {
  private FoundSomethingFragment target;

  /**
   * Kept so unbind() can remove the click listeners from these views.
   */
  private View viewNorthStation;

  private View viewSouthStation;

  private View viewBackBay;

  @UiThread
  public FoundSomethingFragment_ViewBinding(final FoundSomethingFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Throws if a view is missing or of the wrong type; the quoted text names the field in that
    // error.
    view = Utils.findRequiredView(source, R.id.button_go_to_north_station, "field 'northStation' and method 'onNorthStationClick'");
    target.northStation = Utils.castView(view, R.id.button_go_to_north_station, "field 'northStation'", Button.class);
    viewNorthStation = view;
    // The debouncing listener drops rapid repeated clicks, so one tap opens only one map.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNorthStationClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_go_to_south_station, "field 'southStation' and method 'onSouthStationClick'");
    target.southStation = Utils.castView(view, R.id.button_go_to_south_station, "field 'southStation'", Button.class);
    viewSouthStation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSouthStationClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_go_to_backbay, "field 'backBay' and method 'onBackBayClick'");
    target.backBay = Utils.castView(view, R.id.button_go_to_backbay, "field 'backBay'", Button.class);
    viewBackBay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackBayClick();
      }
    });
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title_text_view, "field 'titleTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    FoundSomethingFragment target = this.target;
    // A second unbind() throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.northStation = null;
    target.southStation = null;
    target.backBay = null;
    target.titleTextView = null;

    viewNorthStation.setOnClickListener(null);
    viewNorthStation = null;
    viewSouthStation.setOnClickListener(null);
    viewSouthStation = null;
    viewBackBay.setOnClickListener(null);
    viewBackBay = null;

    // The superclass bindings are released after this class's own.
    super.unbind();
  }
}
