/*
 * Shows the side menu as a list built from R.array.menu_list and turns a click on a row into
 * navigation. Rows 0, 2, 5 and 8 are handled in onItemClick because they need the
 * PageChangeCallback or the activity: ride setup or the ride pager, trips, a phone call, and the
 * store page. All other rows go to the static launchMenu, which is public and can also be called
 * elsewhere with a menu id. Fragment switches other than ride setup go through showNewFragment,
 * which reuses a fragment already registered under the tag, replaces the page container and adds a
 * back stack entry.
 */
package com.teldarel.mbta.app.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teldarel.mbta.app.R;
import com.teldarel.mbta.app.adapters.MenuAdapter;
import com.teldarel.mbta.app.application.TripsCoordinator;
import com.teldarel.mbta.app.callbacks.PageChangeCallback;
import com.teldarel.mbta.app.fragment.options.AboutUsFragment;
import com.teldarel.mbta.app.fragment.options.AlertsFragment;
import com.teldarel.mbta.app.fragment.options.PoliceFragment;
import com.teldarel.mbta.app.fragment.options.TermsFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Suppresses the lint check for fragments without a no-argument constructor, since this one takes
 * the callback.
 */
@SuppressLint("ValidFragment")
public class MenuFragment extends Fragment {

    public static final String TAG = MenuFragment.class.getSimpleName();
    /**
     * Menu id for the notifications screen, used as a case label in launchMenu so callers can open
     * that screen by name.
     */
    public static final int MENU_NOTIFICATIONS_ID = 11;
    private PageChangeCallback pageChangeCallback;


    @BindView(R.id.menu_container)
    LinearLayout menuContainer;

    @BindView(R.id.menu_list)
    ListView menuList;

    /**
     * The callback is handed on to the ride and trips fragments opened from this menu.
     */
    public MenuFragment(PageChangeCallback pageChangeCallback) {
        this.pageChangeCallback = pageChangeCallback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        ButterKnife.bind(this, view);

        // The click positions below follow this array's order, so reordering R.array.menu_list
        // changes which screen each row opens.
        List<String> menuItems = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.menu_list)));

        menuList.setAdapter(new MenuAdapter(getContext(), menuItems));

        menuList.setDivider(null);

        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                switch (i) {
                    case 0:
                        // Opens ride setup when no trips are stored, otherwise the ride pager.
                        if (TripsCoordinator.getInstance().getTrips().isEmpty()) {
                            MyRideSetupFragment.showSetupRideUi(getFragmentManager(), pageChangeCallback);
                        } else {
                            showNewFragment(getFragmentManager(), MyRidePagerFragment.TAG, new MyRidePagerFragment(pageChangeCallback));
                        }
                        break;

                    case 2:
                        showNewFragment(getFragmentManager(),
                                MyTripsFragment.TAG, new MyTripsFragment(pageChangeCallback));
                        break;

                    case 5:
                        callCustomerService();
                        break;

                    case 8:
                        rateApp();
                        break;

                    default:
                        // Positions not matched above, namely 1, 3, 4, 6, 7 and 9 to 12, are
                        // passed on as menu ids. A position with no case in launchMenu does
                        // nothing.
                        launchMenu(getFragmentManager(), i);
                }
            }
        });

        return view;
    }

    /**
     * Menu ids are the list positions. Ids 0, 2, 5 and 8 have no case here and do nothing, because
     * onItemClick handles those rows itself.
     */
    public static void launchMenu(FragmentManager fragmentManager, int menuId) {
        switch (menuId) {
            case 1:
                showNewFragment(fragmentManager, EditTripsFragment.TAG, new EditTripsFragment());
                break;

            case 3:
                showNewFragment(fragmentManager, AlertsFragment.TAG, new AlertsFragment());
                break;

            case 4:
                showNewFragment(fragmentManager, FeedbackFragment.TAG, new FeedbackFragment());
                break;

            case 6:
                showNewFragment(fragmentManager, LostSomethingFragment.TAG, new LostSomethingFragment());
                break;

            case 7:
                showNewFragment(fragmentManager, FoundSomethingFragment.TAG, new FoundSomethingFragment());
                break;

            case 9:
                showNewFragment(fragmentManager, AboutUsFragment.TAG, new AboutUsFragment());
                break;

            case 10:
                showNewFragment(fragmentManager, PoliceFragment.TAG, new PoliceFragment());
                break;
            case MENU_NOTIFICATIONS_ID:
                showNewFragment(fragmentManager, NotificationFragment.TAG, new NotificationFragment());
                break;
            case 12:
                showNewFragment(fragmentManager, TermsFragment.TAG, new TermsFragment());
                break;
        }
    }

    private void rateApp() {
        // Tries the store app through a market: URI first. If no activity can handle it, the call
        // falls back to the web page in a browser.
        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + getActivity().getApplicationContext().getPackageName())));
        }
    }

    private void callCustomerService() {
        // ACTION_CALL starts the call right away rather than only showing the number in the
        // dialer.
        Intent i = new Intent(Intent.ACTION_CALL);
        i.setData(Uri.parse("tel:5555550100"));
        startActivity(i);
    }

    @OnClick(R.id.close_button)
    public void closeButtonClicked() {
        // Pops the most recent back stack entry of the activity's fragment manager.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    private static void showNewFragment(FragmentManager fragmentManager, final String fragmentTag,
            Fragment f) {

        // A fragment the manager already holds under this tag is reused, and f is discarded. For
        // example, opening Alerts twice puts back the first AlertsFragment.
        Fragment cachedFrag = fragmentManager.findFragmentByTag(fragmentTag);

        // Sets fade in for entering and fade out for popping off the stack; 0 means no animation
        // for the exit and pop-enter slots.
        FragmentTransaction transaction = fragmentManager.beginTransaction().setCustomAnimations(
                R.anim.fade_in, 0, 0, R.anim.fade_out);

        if (cachedFrag == null) {
            cachedFrag = f;
        }

        // Every switch adds a back stack entry under the same name, so back undoes one switch at a
        // time.
        transaction.replace(R.id.page_container, cachedFrag, fragmentTag)
                .addToBackStack("back stack root").commit();
    }


}
