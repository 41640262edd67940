package com.teldarel.mbta.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.teldarel.mbta.app.callbacks.PageChangeCallback;

/**
 * Base of the pages shown in the page manager. Each page layout has a menu button, bound by
 * MBTABaseFragment_ViewBinding to menuButtonClicked.
 */
public abstract class MBTABaseFragment extends Fragment {

    /**
     * The inflater handed to the default onCreateView; subclasses use it to inflate rows.
     */
    protected LayoutInflater inflater;

    public abstract int getRootLayoutResId();

    /**
     * Inflates getRootLayoutResId and binds the views. Subclasses that override this and inflate
     * on their own bind their views themselves.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(getRootLayoutResId(), container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Opens the menu through the hosting activity.
     */
    public void menuButtonClicked() {
        if (getActivity() instanceof PageChangeCallback) {
            PageChangeCallback pageChangeCallback = (PageChangeCallback) getActivity();
            pageChangeCallback.changeToPage(MenuFragment.TAG, new MenuFragment(pageChangeCallback));
        }
    }
}
