/*
 * Extends the base fragment's binding for MyTripsFragment: it binds the edit label and the trips
 * container, and routes clicks on the edit label and the add-trip button to their handlers. unbind
 * clears these fields, detaches both listeners and then calls super.unbind to clear the base
 * bindings.
 */
package com.teldarel.mbta.app.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.teldarel.mbta.app.R;

public class MyTripsFragment_ViewBinding extends MBTABaseFragment_ViewBinding {
  private MyTripsFragment target;

  private View editTextView;

  private View addTripView;

  @UiThread
  public MyTripsFragment_ViewBinding(final MyTripsFragment target, View source) {
    // The base binding runs first and binds the views that MBTABaseFragment declares.
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.edit_text_view, "field 'editTextView' and method 'onEditButtonClick'");
    target.editTextView = Utils.castView(view, R.id.edit_text_view, "field 'editTextView'", TextView.class);
    editTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditButtonClick();
      }
    });
    target.tripsContainer = Utils.findRequiredViewAsType(source, R.id.layout_trips_container, "field 'tripsContainer'", ViewGroup.class);
    // The add-trip view has no field; it is bound only for its click.
    view = Utils.findRequiredView(source, R.id.activity_trips_listed_add_trip, "method 'onAddTripClick'");
    addTripView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddTripClick();
      }
    });
  }

  @Override
  public void unbind() {
    MyTripsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is nulled first, so a second unbind throws.
    this.target = null;

    target.editTextView = null;
    target.tripsContainer = null;

    editTextView.setOnClickListener(null);
    editTextView = null;
    addTripView.setOnClickListener(null);
    addTripView = null;

    // The base bindings are cleared last, after this class's own views.
    super.unbind();
  }
}
