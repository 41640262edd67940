/*
 * Backs a four-page pager for the current ride, with pages titled general, alerts, map and stats
 * in that order. FragmentPagerAdapter calls getItem only when no fragment exists yet for a
 * position. instantiateItem then records each page's fragment tag so getFragmentPage can look the
 * page up later through a FragmentManager. Fragments that are already resumed get their real-time
 * UI refreshed as they are attached.
 */
package com.teldarel.mbta.app.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.teldarel.mbta.app.R;
import com.teldarel.mbta.app.callbacks.LiveDataCallback;
import com.teldarel.mbta.app.fragment.AlertListFragment;
import com.teldarel.mbta.app.fragment.MyRideFragment;
import com.teldarel.mbta.app.fragment.MyRidePositionFragment;
import com.teldarel.mbta.app.fragment.MyRideStatisticsFragment;
import com.teldarel.mbta.app.fragment.MyRideStatusFragment;

public class RidePageAdapter extends FragmentPagerAdapter {

    /**
     * getItem and getPageTitle return null outside positions 0 to 3, and the tag array has exactly
     * one slot per page.
     */
    public static final int NUM_PAGES = 4;
    private Context context;
    private LiveDataCallback liveDataCallback;
    /**
     * instantiateItem fills these slots, and a slot stays null until its page has been
     * instantiated.
     */
    private String[] fragmentPageTags;
    private AlertListFragment.AlertCountCallback alertCountCallback;

    public RidePageAdapter(FragmentManager fm, Context context, AlertListFragment.AlertCountCallback alertCountCallback, LiveDataCallback liveDataCallback) {
        super(fm);
        this.alertCountCallback = alertCountCallback;
        this.context = context;
        this.liveDataCallback = liveDataCallback;
        fragmentPageTags = new String[NUM_PAGES];
    }

    @Override
    public int getCount() {
        return NUM_PAGES;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new MyRideStatusFragment(liveDataCallback);
                break;
            case 1:
                fragment = new
                        AlertListFragment(this.alertCountCallback);
                break;
            case 2:
                fragment = new MyRidePositionFragment();
                break;
            case 3:
                fragment = new MyRideStatisticsFragment();
                break;
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = null;
        switch (position) {
            case 0:
                title = context.getString(R.string.general);
                break;
            case 1:
                title = context.getString(R.string.alerts);
                break;
            case 2:
                title = context.getString(R.string.map);
                break;
            case 3:
                title = context.getString(R.string.stats);
                break;
        }
        return title;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The cast requires every page fragment to extend MyRideFragment. When
        // super.instantiateItem returns a fragment that is already resumed, it is refreshed at
        // once; a newly created fragment is not resumed yet.
        MyRideFragment fragment = (MyRideFragment) super.instantiateItem(container, position);
        if (fragment.isResumed()) {
            fragment.refreshRealTimeTripUi();
        }

        this.fragmentPageTags[position] = fragment.getTag(); // Pages position for refreshRealTimeTripUi fragments

        return fragment;
    }

    public Fragment getFragmentPage(FragmentManager fm, int index) {
        // This finds a page only after instantiateItem has recorded its tag, and index must lie
        // between 0 and 3.
        return fm.findFragmentByTag(this.fragmentPageTags[index]);
    }
}
