/*
 * Connects an AddTripFragment to the views in its inflated layout. The constructor looks up each
 * required view under source and stores it in one of the fragment's fields. Five of those views
 * also get debounced click listeners that call fragment methods. Each clickable view is kept in a
 * field of this object so that unbind can later remove its listener. The constructor must run
 * before unbind, and unbind may run only once per instance.
 */
package com.teldarel.mbta.app.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.teldarel.mbta.app.R;

public class AddTripFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; unbind reads a null value here as bindings
   * already released.
   */
  private AddTripFragment target;

  /**
   * The clickable views are kept only so unbind can remove the listeners set on them; each is
   * assigned right after its view is found and cast.
   */
  private View view2131296486;

  private View view2131296483;

  private View view2131296626;

  private View view2131296444;

  private View view2131296627;

  @UiThread
  public AddTripFragment_ViewBinding(final AddTripFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if no view with this id exists under source, with the message naming
    // both the field and the click method that depend on it; castView then checks that the view is
    // an ImageView.
    view = Utils.findRequiredView(source, R.id.reverse_trip_icon, "field 'reverseTripIcon' and method 'reverseTrip'");
    target.reverseTripIcon = Utils.castView(view, R.id.reverse_trip_icon, "field 'reverseTripIcon'", ImageView.class);
    view2131296486 = view;
    // A debounced listener drops repeated taps that arrive while a click is still being
    // dispatched, then forwards the click straight to the fragment's reverseTrip.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reverseTrip();
      }
    });
    // Views without a click handler need only a lookup and a cast, done in one call, and are not
    // kept in this object because unbind has no listener to remove from them.
    target.tripStopsHeader = Utils.findRequiredViewAsType(source, R.id.stops_header, "field 'tripStopsHeader'", TextView.class);
    target.dayTypeHeader = Utils.findRequiredViewAsType(source, R.id.day_header, "field 'dayTypeHeader'", TextView.class);
    target.rideFareText = Utils.findRequiredViewAsType(source, R.id.ride_fare, "field 'rideFareText'", TextView.class);
    target.monthlyFareText = Utils.findRequiredViewAsType(source, R.id.monthly_fare, "field 'monthlyFareText'", TextView.class);
    target.tripsListView = Utils.findRequiredViewAsType(source, R.id.trips_list_view, "field 'tripsListView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.return_trip_button, "field 'setReturnTripButton' and method 'findReturnTrip'");
    target.setReturnTripButton = Utils.castView(view, R.id.return_trip_button, "field 'setReturnTripButton'", Button.class);
    view2131296483 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.findReturnTrip();
      }
    });
    // The margin fields are plain Views, so no cast is needed.
    target.buttonMargin = Utils.findRequiredView(source, R.id.button_margin, "field 'buttonMargin'");
    target.button2Margin = Utils.findRequiredView(source, R.id.button2_margin, "field 'button2Margin'");
    view = Utils.findRequiredView(source, R.id.view_schedule_button, "field 'viewScheduleButton' and method 'viewFullSchedule'");
    target.viewScheduleButton = Utils.castView(view, R.id.view_schedule_button, "field 'viewScheduleButton'", Button.class);
    view2131296626 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewFullSchedule();
      }
    });
    view = Utils.findRequiredView(source, R.id.modify_trip_button, "field 'modifyTripButton' and method 'addTrip'");
    target.modifyTripButton = Utils.castView(view, R.id.modify_trip_button, "field 'modifyTripButton'", Button.class);
    view2131296444 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addTrip();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_trip_button, "field 'viewTripButton' and method 'onViewTripButtonClicked'");
    target.viewTripButton = Utils.castView(view, R.id.view_trip_button, "field 'viewTripButton'", Button.class);
    view2131296627 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewTripButtonClicked();
      }
    });
  }

  /**
   * Releases what the constructor set up, so the fragment stops holding views from a layout that
   * is going away.
   */
  @Override
  @CallSuper
  public void unbind() {
    AddTripFragment target = this.target;
    // A second call finds target already null and throws instead of running the clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so any later call fails at the check above.
    this.target = null;

    // Nulls every fragment field the constructor filled; code in the fragment that touches these
    // fields after unbind gets null.
    target.reverseTripIcon = null;
    target.tripStopsHeader = null;
    target.dayTypeHeader = null;
    target.rideFareText = null;
    target.monthlyFareText = null;
    target.tripsListView = null;
    target.setReturnTripButton = null;
    target.buttonMargin = null;
    target.button2Margin = null;
    target.viewScheduleButton = null;
    target.modifyTripButton = null;
    target.viewTripButton = null;

    // Removing each listener drops the reference from the view to the anonymous listener, which
    // captures target.
    view2131296486.setOnClickListener(null);
    view2131296486 = null;
    view2131296483.setOnClickListener(null);
    view2131296483 = null;
    view2131296626.setOnClickListener(null);
    view2131296626 = null;
    view2131296444.setOnClickListener(null);
    view2131296444 = null;
    view2131296627.setOnClickListener(null);
    view2131296627 = null;
  }
}
