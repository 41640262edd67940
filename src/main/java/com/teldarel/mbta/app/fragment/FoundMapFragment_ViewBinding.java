/*
 * Binds FoundMapFragment's view fields and its back-label click to views found under a source
 * view, and clears them again on unbind. The constructor calls super first so the base class binds
 * its own fields, then looks up each required view by id; ButterKnife's Utils throws, naming the
 * field, when a view is missing or of the wrong type. The back view is kept so unbind can detach
 * its listener. unbind works once; a second call throws.
 */
package com.teldarel.mbta.app.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.teldarel.mbta.app.R;
import com.teldarel.mbta.app.ui.TouchImageView;

public class FoundMapFragment_ViewBinding
        extends MBTABaseFragment_ViewBinding
{
    private FoundMapFragment target;

    /**
     * Holds the back label only so unbind can remove the click listener set on it.
     */
    private View view2131296309;

    @UiThread
    public FoundMapFragment_ViewBinding(final FoundMapFragment target, View source)
    {
        super(target, source);

        this.target = target;

        View view;
        target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title_text_view, "field 'titleTextView'", TextView.class);
        target.imageView = Utils.findRequiredViewAsType(source, R.id.image_map, "field 'imageView'", TouchImageView.class);
        target.stationName = Utils.findRequiredViewAsType(source, R.id.textview_station_name, "field 'stationName'", TextView.class);
        target.stationStreet = Utils.findRequiredViewAsType(source, R.id.textview_station_street, "field 'stationStreet'", TextView.class);
        target.stationState = Utils.findRequiredViewAsType(source, R.id.textview_station_state, "field 'stationState'", TextView.class);
        target.stationHours = Utils.findRequiredViewAsType(source, R.id.textview_station_hours, "field 'stationHours'", TextView.class);
        view = Utils.findRequiredView(source, R.id.back_text_view, "method 'onBackButtonClick'");
        view2131296309 = view;
        // ButterKnife's debouncing listener filters rapid repeated clicks, so a quick double tap
        // calls onBackButtonClick only once.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View view)
            {
                target.onBackButtonClick();
            }
        });
    }

    @Override
    public void unbind()
    {
        FoundMapFragment target = this.target;

        if(target == null)
            throw new IllegalStateException("Bindings already cleared.");

        // Clearing target first makes any later unbind call hit the IllegalStateException above.
        this.target = null;

        target.titleTextView = null;
        target.imageView = null;
        target.stationName = null;
        target.stationStreet = null;
        target.stationState = null;
        target.stationHours = null;

        view2131296309.setOnClickListener(null);
        view2131296309 = null;

        // The base class is unbound last, after this class has released its own fields and
        // listener.
        super.unbind();
    }
}
