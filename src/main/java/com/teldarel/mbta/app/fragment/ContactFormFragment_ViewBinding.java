/*
 * Connects ContactFormFragment's fields to the views of its layout and routes clicks on the date
 * field, time field and add-picture button to onDateTimeClick, onTimeClick and onAddPictureClick.
 * The constructor lets the base class bind its own fields first and then finds each view in
 * source. unbind reverses the constructor in its own order: it clears the fragment's fields,
 * detaches the three listeners and then hands over to the base class. A second unbind throws.
 */
package com.teldarel.mbta.app.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.teldarel.mbta.app.R;

public class ContactFormFragment_ViewBinding extends MBTABaseFragment_ViewBinding {
  /**
   * Held until unbind; null marks the bindings as cleared.
   */
  private ContactFormFragment target;

  /**
   * Keeps the date view so unbind can remove its listener; view2131820778 and view2131820775 do
   * the same for the time view and the button.
   */
  private View view2131820773;

  private View view2131820778;

  private View view2131820775;

  @UiThread
  public ContactFormFragment_ViewBinding(final ContactFormFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType throws if the view is missing or has the wrong type; the description
    // string names the field in that error.
    target.firstName = Utils.findRequiredViewAsType(source, R.id.textfield_first_name, "field 'firstName'", TextView.class);
    target.lastName = Utils.findRequiredViewAsType(source, R.id.textfield_last_name, "field 'lastName'", TextView.class);
    target.emailAddress = Utils.findRequiredViewAsType(source, R.id.textfield_email, "field 'emailAddress'", TextView.class);
    // The date view is both a field and a click target, so it is found once, cast for the field
    // and then given a listener.
    view = Utils.findRequiredView(source, R.id.textfield_date, "field 'datePickerTextView' and method 'onDateTimeClick'");
    target.datePickerTextView = Utils.castView(view, R.id.textfield_date, "field 'datePickerTextView'", TextView.class);
    view2131820773 = view;
    // DebouncingOnClickListener drops clicks that follow too quickly, so a fast double tap opens
    // the picker once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDateTimeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.textfield_time, "field 'timePickerTextView' and method 'onTimeClick'");
    target.timePickerTextView = Utils.castView(view, R.id.textfield_time, "field 'timePickerTextView'", TextView.class);
    view2131820778 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimeClick();
      }
    });
    target.thumbView = Utils.findRequiredViewAsType(source, R.id.thumb_view, "field 'thumbView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.add_picture_button, "field 'addPictureButton' and method 'onAddPictureClick'");
    target.addPictureButton = Utils.castView(view, R.id.add_picture_button, "field 'addPictureButton'", Button.class);
    view2131820775 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddPictureClick();
      }
    });
    target.line = Utils.findRequiredViewAsType(source, R.id.spinner_line, "field 'line'", Spinner.class);
    target.station = Utils.findRequiredViewAsType(source, R.id.spinner_station, "field 'station'", Spinner.class);
  }

  @Override
  public void unbind() {
    ContactFormFragment target = this.target;
    // target is null only after an earlier unbind, so a repeated call fails here before touching
    // any view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.firstName = null;
    target.lastName = null;
    target.emailAddress = null;
    target.datePickerTextView = null;
    target.timePickerTextView = null;
    target.thumbView = null;
    target.addPictureButton = null;
    target.line = null;
    target.station = null;

    // Each listener captures target, so detaching them stops the views from keeping the fragment
    // reachable.
    view2131820773.setOnClickListener(null);
    view2131820773 = null;
    view2131820778.setOnClickListener(null);
    view2131820778 = null;
    view2131820775.setOnClickListener(null);
    view2131820775 = null;

    // The base class is unbound last, after this class's fields and listeners are cleared.
    super.unbind();
  }
}
