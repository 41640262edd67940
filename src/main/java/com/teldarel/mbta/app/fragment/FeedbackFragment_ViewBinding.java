package com.teldarel.mbta.app.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.teldarel.mbta.app.R;

/**
 * Binds the feedback form's extra fields and its submit button on top of what
 * ContactFormFragment_ViewBinding binds. Both the constructor and unbind chain to the parent
 * binding.
 */
public class FeedbackFragment_ViewBinding extends ContactFormFragment_ViewBinding {
  private FeedbackFragment target;

  private View viewButtonSubmitFeedback;

  @UiThread
  public FeedbackFragment_ViewBinding(final FeedbackFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType throws if a view is missing or of another type, so the layout must
    // contain every id bound here.
    target.telephone = Utils.findRequiredViewAsType(source, R.id.textfield_feedback_telephone, "field 'telephone'", TextView.class);
    target.feedbackComments = Utils.findRequiredViewAsType(source, R.id.text_feedback_comments, "field 'feedbackComments'", TextView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title_text_view, "field 'titleTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_submit_feedback, "method 'onSubmitClick'");
    viewButtonSubmitFeedback = view;
    // The debouncing listener drops a quick second tap, so one tap submits once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitClick();
      }
    });
  }

  /**
   * Clears fields and listeners. A second call throws. The parent binding is cleared last.
   */
  @Override
  public void unbind() {
    FeedbackFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.telephone = null;
    target.feedbackComments = null;
    target.titleTextView = null;

    viewButtonSubmitFeedback.setOnClickListener(null);
    viewButtonSubmitFeedback = null;

    super.unbind();
  }
}
