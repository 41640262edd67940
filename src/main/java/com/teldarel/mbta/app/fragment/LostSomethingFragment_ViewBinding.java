/*
 * Wires LostSomethingFragment's fields and its two button handlers to views found by id in source,
 * after the superclass binding has done the inherited ones. Construction looks up each view, and a
 * missing view makes it fail. unbind clears the fields and click listeners and can run only once;
 * a second call throws IllegalStateException.
 */
package com.teldarel.mbta.app.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.teldarel.mbta.app.R;

public class LostSomethingFragment_ViewBinding extends ContactFormFragment_ViewBinding {
  private LostSomethingFragment target;

  private View view2131296287;

  private View view2131296561;

  @UiThread
  public LostSomethingFragment_ViewBinding(final LostSomethingFragment target, View source) {
    // The superclass binding runs first and handles the inherited contact form views.
    super(target, source);

    this.target = target;

    View view;
    // Each lookup throws if the view is absent or is of another type. The quoted string names the
    // member in that error.
    target.telephone = Utils.findRequiredViewAsType(source, R.id.textfield_lost_something_telephone, "field 'telephone'", TextView.class);
    target.size = Utils.findRequiredViewAsType(source, R.id.text_lost_size, "field 'size'", TextView.class);
    target.materials = Utils.findRequiredViewAsType(source, R.id.text_lost_materials, "field 'materials'", TextView.class);
    target.colors = Utils.findRequiredViewAsType(source, R.id.text_lost_colors, "field 'colors'", TextView.class);
    target.brand = Utils.findRequiredViewAsType(source, R.id.text_lost_brand, "field 'brand'", TextView.class);
    target.comments = Utils.findRequiredViewAsType(source, R.id.text_lost_comments, "field 'comments'", TextView.class);
    target.category = Utils.findRequiredViewAsType(source, R.id.spinner_category, "field 'category'", Spinner.class);
    target.item = Utils.findRequiredViewAsType(source, R.id.spinner_item, "field 'item'", Spinner.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title_text_view, "field 'titleTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.add_another_item_button, "method 'onAddAnotherContainerClick'");
    // The view is kept so that unbind can detach its listener later.
    view2131296287 = view;
    // DebouncingOnClickListener drops a click that follows another too closely, so a quick double
    // tap calls onAddAnotherContainerClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddAnotherContainerClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.submit_button, "method 'onSubmitContainerClick'");
    view2131296561 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitContainerClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Reading target into a local and nulling the field first makes any later unbind call hit the
    // check and throw, instead of clearing twice.
    LostSomethingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.telephone = null;
    target.size = null;
    target.materials = null;
    target.colors = null;
    target.brand = null;
    target.comments = null;
    target.category = null;
    target.item = null;
    target.titleTextView = null;

    view2131296287.setOnClickListener(null);
    view2131296287 = null;
    view2131296561.setOnClickListener(null);
    view2131296561 = null;

    // The superclass is unbound last, after this class's own fields and listeners.
    super.unbind();
  }
}
