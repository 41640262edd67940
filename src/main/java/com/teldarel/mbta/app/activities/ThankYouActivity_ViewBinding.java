/*
 * Binds a ThankYouActivity to its views. It assigns the message text view to the activity's field
 * and routes clicks on the container to onContainerClicked. unbind may run only once: it clears
 * the target, the field and the listener, and a second call throws.
 */
package com.teldarel.mbta.app.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.teldarel.mbta.app.R;

public class ThankYouActivity_ViewBinding implements Unbinder {
  private ThankYouActivity target;

  private View containerView;

  @UiThread
  public ThankYouActivity_ViewBinding(ThankYouActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ThankYouActivity_ViewBinding(final ThankYouActivity target, View source) {
    this.target = target;

    View view;
    target.message = Utils.findRequiredViewAsType(source, R.id.thank_you_message, "field 'message'", TextView.class);
    view = Utils.findRequiredView(source, R.id.thank_you_container, "method 'onContainerClicked'");
    containerView = view;
    // DebouncingOnClickListener ignores clicks that arrive right after one it has passed on, so a
    // quick double tap does not call onContainerClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContainerClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ThankYouActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.message = null;

    containerView.setOnClickListener(null);
    containerView = null;
  }
}
