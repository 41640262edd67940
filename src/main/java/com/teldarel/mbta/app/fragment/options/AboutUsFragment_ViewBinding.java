/*
 * Fills AboutUsFragment's title view and later clears it, after the base binding has handled the
 * inherited fields.
 */
package com.teldarel.mbta.app.fragment.options;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.teldarel.mbta.app.R;
import com.teldarel.mbta.app.fragment.MBTABaseFragment_ViewBinding;

public class AboutUsFragment_ViewBinding extends MBTABaseFragment_ViewBinding {
    private AboutUsFragment target;

    @UiThread
    public AboutUsFragment_ViewBinding(AboutUsFragment target, View source) {
        super(target, source);
        this.target = target;

        target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title_text_view, "field 'titleTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        AboutUsFragment target = this.target;
        // A second unbind call fails here, because the first call set the target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleTextView = null;

        // This class clears its own field before the base class clears the inherited ones.
        super.unbind();
    }
}
