/*
 * Binds MyRideStatisticsFragment's three single views and its list of five rating buttons, and
 * attaches click handlers to the info button and each rating button. rating_1 and rating_2 call
 * onLowRatingClicked, while rating_3 to rating_5 call onHighRatingClicked, each passed the tapped
 * view. Every clicked view is kept in its own field so unbind can remove its listener; unbind then
 * nulls every fragment field.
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
import com.teldarel.mbta.app.ui.OnTimePerformanceView;

public class MyRideStatisticsFragment_ViewBinding implements Unbinder {
  private MyRideStatisticsFragment target;

  private View infoButtonView;

  private View rating1View;

  private View rating2View;

  private View rating3View;

  private View rating4View;

  private View rating5View;

  @UiThread
  public MyRideStatisticsFragment_ViewBinding(final MyRideStatisticsFragment target, View source) {
    this.target = target;

    View view;
    // Required lookups fail at bind time when the layout lacks the id or the view has another
    // type.
    target.onTimePerformanceViewByLine = Utils.findRequiredViewAsType(source, R.id.on_time_performance_view_by_line, "field 'onTimePerformanceViewByLine'", OnTimePerformanceView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.fragment_my_ride_progress_container, "field 'container'", ViewGroup.class);
    target.onTimePerformanceByLineDescription = Utils.findRequiredViewAsType(source, R.id.on_time_performance_by_line_description, "field 'onTimePerformanceByLineDescription'", TextView.class);
    view = Utils.findRequiredView(source, R.id.info_button, "method 'showInfo'");
    infoButtonView = view;
    // Debounced listeners ignore a rapid second tap, so a double tap opens one dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showInfo();
      }
    });
    // The tapped view is forwarded so the fragment can map its id to a rating and select it.
    view = Utils.findRequiredView(source, R.id.rating_1, "method 'onLowRatingClicked'");
    rating1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLowRatingClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rating_2, "method 'onLowRatingClicked'");
    rating2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLowRatingClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rating_3, "method 'onHighRatingClicked'");
    rating3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHighRatingClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rating_4, "method 'onHighRatingClicked'");
    rating4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHighRatingClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rating_5, "method 'onHighRatingClicked'");
    rating5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHighRatingClicked(p0);
      }
    });
    // Built in id order from rating_1 to rating_5, which showRating relies on when it indexes by
    // rating minus one.
    target.ratingButtons = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.rating_1, "field 'ratingButtons'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.rating_2, "field 'ratingButtons'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.rating_3, "field 'ratingButtons'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.rating_4, "field 'ratingButtons'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.rating_5, "field 'ratingButtons'", ImageView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    MyRideStatisticsFragment target = this.target;
    // A second unbind throws, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.onTimePerformanceViewByLine = null;
    target.container = null;
    target.onTimePerformanceByLineDescription = null;
    target.ratingButtons = null;

    // Listeners are cleared as well as fields, so the views stop calling into the fragment after
    // unbind.
    infoButtonView.setOnClickListener(null);
    infoButtonView = null;
    rating1View.setOnClickListener(null);
    rating1View = null;
    rating2View.setOnClickListener(null);
    rating2View = null;
    rating3View.setOnClickListener(null);
    rating3View = null;
    rating4View.setOnClickListener(null);
    rating4View = null;
    rating5View.setOnClickListener(null);
    rating5View = null;
  }
}
