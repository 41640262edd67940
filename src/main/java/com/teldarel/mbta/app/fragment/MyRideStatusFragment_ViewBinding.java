/*
 * Binds the views of a MyRideStatusFragment layout into that fragment's fields, and routes taps on
 * the left and right chevron images to onEarlierTrainClick and onLaterTrainClick. The constructor
 * looks up each view by id in the source view. ButterKnife's required lookups throw if a view is
 * absent or has the wrong type, so a layout change shows up at bind time rather than later. The
 * two chevron views are also kept in this object so that unbind can detach their listeners after
 * clearing the fragment's fields. unbind works once per binding, and a second call throws.
 */
package com.teldarel.mbta.app.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.teldarel.mbta.app.R;
import com.teldarel.mbta.app.ui.AutoSizeTextView;

public class MyRideStatusFragment_ViewBinding implements Unbinder {
  /**
   * Held from construction until unbind; null afterwards marks the binding as cleared.
   */
  private MyRideStatusFragment target;

  /**
   * Kept apart from target.chevronLeftImageView because unbind nulls the fragment's fields before
   * it detaches this view's listener.
   */
  private View leftChevronView;

  private View rightChevronView;

  @UiThread
  public MyRideStatusFragment_ViewBinding(final MyRideStatusFragment target, View source) {
    this.target = target;

    View view;
    target.trainIdTextView = Utils.findRequiredViewAsType(source, R.id.status_train_id_text_view, "field 'trainIdTextView'", TextView.class);
    target.departStationTextView = Utils.findRequiredViewAsType(source, R.id.status_depart_station_text_view, "field 'departStationTextView'", TextView.class);
    target.departTimeTextView = Utils.findRequiredViewAsType(source, R.id.status_depart_time_text_view, "field 'departTimeTextView'", TextView.class);
    target.destinationTextView = Utils.findRequiredViewAsType(source, R.id.status_destination_text_view, "field 'destinationTextView'", TextView.class);
    target.arrivalTimeTextView = Utils.findRequiredViewAsType(source, R.id.status_arrival_time_text_view, "field 'arrivalTimeTextView'", TextView.class);
    target.statusUntilArrivalTextView = Utils.findRequiredViewAsType(source, R.id.status_until_arrival_text_view, "field 'statusUntilArrivalTextView'", TextView.class);
    target.countDownContainer = Utils.findRequiredViewAsType(source, R.id.countdown_container, "field 'countDownContainer'", ViewGroup.class);
    target.countdownTextView = Utils.findRequiredViewAsType(source, R.id.countdown_text_view, "field 'countdownTextView'", AutoSizeTextView.class);
    target.nextStopLayout = Utils.findRequiredView(source, R.id.next_stop_layout, "field 'nextStopLayout'");
    target.nextStopName = Utils.findRequiredViewAsType(source, R.id.next_stop_name, "field 'nextStopName'", TextView.class);
    target.handicapWrapper = Utils.findRequiredViewAsType(source, R.id.handicap_wrapper, "field 'handicapWrapper'", ViewGroup.class);
    target.handicapWrapperLower = Utils.findRequiredViewAsType(source, R.id.handicap_wrapper_lower, "field 'handicapWrapperLower'", ViewGroup.class);
    // One lookup serves both the field and the click handler, so the error text names both in case
    // the view is missing.
    view = Utils.findRequiredView(source, R.id.chevron_left_image_view, "field 'chevronLeftImageView' and method 'onEarlierTrainClick'");
    target.chevronLeftImageView = Utils.castView(view, R.id.chevron_left_image_view, "field 'chevronLeftImageView'", ImageView.class);
    leftChevronView = view;
    // The debouncing listener lets a rapid double tap through as one click, so one tap steps one
    // train earlier.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEarlierTrainClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.chevron_right_image_view, "field 'chevronRightImageView' and method 'onLaterTrainClick'");
    target.chevronRightImageView = Utils.castView(view, R.id.chevron_right_image_view, "field 'chevronRightImageView'", ImageView.class);
    rightChevronView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLaterTrainClick();
      }
    });
    target.notificationImageView = Utils.findRequiredViewAsType(source, R.id.notification_image_view, "field 'notificationImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The field is copied to a local and nulled before any clearing, so a repeated unbind fails at
    // the check instead of clearing twice.
    MyRideStatusFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.trainIdTextView = null;
    target.departStationTextView = null;
    target.departTimeTextView = null;
    target.destinationTextView = null;
    target.arrivalTimeTextView = null;
    target.statusUntilArrivalTextView = null;
    target.countDownContainer = null;
    target.countdownTextView = null;
    target.nextStopLayout = null;
    target.nextStopName = null;
    target.handicapWrapper = null;
    target.handicapWrapperLower = null;
    target.chevronLeftImageView = null;
    target.chevronRightImageView = null;
    target.notificationImageView = null;

    // Listeners are detached so the chevron views stop holding the anonymous listeners, which
    // reference the fragment.
    leftChevronView.setOnClickListener(null);
    leftChevronView = null;
    rightChevronView.setOnClickListener(null);
    rightChevronView = null;
  }
}
