/*
 * Shows the user's saved trips as rows, one per trip, and lets the user select a trip, add or edit
 * one, delete one, or switch notifications for one. onResume loads the trip files in the
 * background, prunes outdated trips, reads the list from TripsCoordinator and then draws it. Each
 * row is tagged with its trip's precise id, and the click handlers read that tag to find the trip
 * in TripsCoordinator and, when deleting, the row to remove. An edit flag shows the per-row delete
 * and edit icons and detaches the row-selection click while it is on. Page changes go through the
 * PageChangeCallback given to the constructor, and onPause drops the list and edit state so the
 * next resume starts fresh.
 */
package com.teldarel.mbta.app.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.teldarel.mbta.app.R;
import com.teldarel.mbta.app.application.MBTAApplication;
import com.teldarel.mbta.app.application.TripsCoordinator;
import com.teldarel.mbta.app.callbacks.PageChangeCallback;
import com.teldarel.mbta.app.models.MbtaDayType;
import com.teldarel.mbta.app.models.Trip;
import com.teldarel.mbta.app.net.PushNotificationManager;
import com.teldarel.mbta.app.settings.SharedPreferencesManager;
import com.teldarel.mbta.app.ui.ConfirmationFragment;
import com.teldarel.mbta.app.utils.WebUtils;

import java.util.List;

import rx.functions.Action1;

/**
 * The lint check is suppressed because the only constructor takes the page-change callback.
 */
@SuppressLint("ValidFragment")
public class MyTripsFragment extends MBTABaseFragment {

    public static final String TAG = MyTripsFragment.class.getSimpleName();

    @BindView(R.id.layout_trips_container)
    ViewGroup tripsContainer;

    /**
     * Set when loading ends in onResume and cleared in onPause; drawUI and deleteTrip(String) read
     * it.
     */
    private List<Trip> myTrips;

    @BindView(R.id.edit_text_view)
    TextView editTextView;
    /**
     * True while the delete and edit icons are shown. It is turned off in onPause, and when
     * myTrips is empty after a delete.
     */
    boolean editing;

    private SharedPreferencesManager preferencesManager;
    private PushNotificationManager pushNotificationManager;
    private PageChangeCallback pageChangeCallback;
    /**
     * The dialog of the latest load, kept so onDestroyView can dismiss it if the view goes away
     * while trips are still loading.
     */
    private ProgressDialog loadingDialog;

    public MyTripsFragment(PageChangeCallback pageChangeCallback) {
        this.pageChangeCallback = pageChangeCallback;
    }

    @Override
    public int getRootLayoutResId() {
        return R.layout.fragment_my_trips;
    }

    /**
     * Clears the container and adds one row per trip in the order of myTrips. A trip with a return
     * leg uses the two-leg layout. It needs myTrips loaded and the views bound, so it runs from
     * onPostExecute.
     */
    public void drawUI() {

        tripsContainer.removeAllViews();
        drawEditButton();

        for (final Trip trip : myTrips) {

            // wires interface elements of each trip
            View rowView;
            if (trip.getReturnTrip() != null) {
                rowView = inflater.inflate(R.layout.fragment_trip_details_with_return, tripsContainer, false);
            } else {
                rowView = inflater.inflate(R.layout.fragment_trip_details, tripsContainer, false);
            }

            // adds the delete trip listener
            ImageView deleteButton = ButterKnife.findById(rowView, R.id.delete_trip_button);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The id goes on the clicked button because deleteTrip and editTrip only
                    // receive the view and read the trip id from its tag.
                    v.setTag(trip.getPreciseId());
                    deleteTrip(v);
                }
            });

            // adds the edit trip listener
            ImageView editButton = ButterKnife.findById(rowView, R.id.edit_trip_button);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    v.setTag(trip.getPreciseId());
                    editTrip(v);
                }
            });

            // adds the info about the trip
            rowView.setTag(trip.getPreciseId());
            // The tag is set before the row is filled and added, because invalidateTripView and
            // deleteTrip find rows by this tag.
            rowView = drawRow(rowView, trip);

            // adds the row to the layout container
            tripsContainer.addView(rowView);

            // makes the whole row selectable
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    setSelectedTrip(v);
                }
            });
        }
    }

    /**
     * Handles clicks on the add new trip button
     */
    @OnClick(R.id.activity_trips_listed_add_trip)
    public void onAddTripClick() {
        // Opens EditTripsFragment without first choosing a trip for editing, unlike editTrip.
        pageChangeCallback.changeToPage(EditTripsFragment.TAG, new EditTripsFragment());
    }

    /**
     * Handles clicks on the edit text, toggling the edit mode
     */
    @OnClick(R.id.edit_text_view)
    public void onEditButtonClick() {
        // Flips edit mode and updates every row. In edit mode each row shows its icons and loses
        // its click listener, so only the icons react to a tap. Leaving edit mode hides the icons
        // and gives each row back its listener for selecting the trip.
        editing = !editing;
        for (int i = 0; i < tripsContainer.getChildCount(); i++) {

            View v = tripsContainer.getChildAt(i);

            final ImageView deleteImageView = ButterKnife.findById(v, R.id.delete_trip_button);
            final ImageView editImageView = ButterKnife.findById(v, R.id.edit_trip_button);

            if (editing) {
                deleteImageView.setVisibility(View.VISIBLE);
                editImageView.setVisibility(View.VISIBLE);

                v.setOnClickListener(null);

                drawEditButton();

            } else {
                deleteImageView.setVisibility(View.GONE);
                editImageView.setVisibility(View.GONE);

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        setSelectedTrip(v);
                    }
                });

                drawEditButton();
            }
        }
        // With no rows the loop above does not run.
        drawEditButton();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Fetched once per fragment instance; drawRow, toggleNotificationSettings and deleteTrip
        // use them.
        preferencesManager = SharedPreferencesManager.getInstance(getContext());
        pushNotificationManager = PushNotificationManager.getInstance(getContext());
    }

    @Override
    public void onResume() {

        super.onResume();

        // Trip files are read off the main thread. A non-cancelable dialog covers the screen
        // meanwhile, and onPostExecute, back on the main thread, finishes the work and draws.
        new AsyncTask<Void, Void, Void>() {

            // A new dialog is made on each resume and also stored in loadingDialog, so
            // onDestroyView can reach the one that is current.
            private ProgressDialog dialog = loadingDialog = new ProgressDialog(getActivity());

            @Override
            protected void onPreExecute() {
                dialog.setCancelable(false);
                dialog.setMessage("Loading trips...");
                dialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                TripsCoordinator.getInstance().loadTripFiles();
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Outdated trips are deleted before getTrips is read, so the drawn list never
                // includes them.
                TripsCoordinator.getInstance().deleteOutdatedTrips();
                myTrips = TripsCoordinator.getInstance().getTrips();
                // The page may have been replaced while loading (a root page pops the back stack
                // down to this one and replaces it at once); a detached page draws nothing.
                if (isAdded()) {
                    drawUI();
                }
            }
        }.execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Trips still loading: their dialog goes with the screen.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void drawEditButton() {

        // The label shows the cancel text while editing and the edit text otherwise.
        editTextView.setText(editing ? R.string.edit_mode_cancel : R.string.edit_mode_edit);
    }

    /**
     * Fills a row of either layout with the trip's data and returns the same view. The return-leg
     * views are written only when the trip has a return trip, which matches the two-leg layout
     * chosen in drawUI. Transient trips are labelled with their holiday name, and other trips with
     * their day type; a day type that is none of the three gets a fixed label.
     */
    private View drawRow(View rowView, final Trip trip) {

        TextView tripDay = ButterKnife.findById(rowView, R.id.trip_day);
        TextView tripStartLocation = ButterKnife.findById(rowView, R.id.forward_trip_start_location);
        TextView tripStartTime = ButterKnife.findById(rowView, R.id.trip_start_time);
        TextView tripStartVerbage = ButterKnife.findById(rowView, R.id.forward_trip_start_verbage);
        TextView tripReturnLocation = ButterKnife.findById(rowView, R.id.return_trip_start_location);
        TextView tripReturnStartTime = ButterKnife.findById(rowView, R.id.trip_return_start_time);
        TextView tripReturnVerbage = ButterKnife.findById(rowView, R.id.return_trip_start_verbage);
        final ImageView tripStatusImageView = ButterKnife.findById(rowView, R.id.trip_status_image_view);
        View tripRowView = ButterKnife.findById(rowView, R.id.my_trip_background_layout);

        tripRowView.setSelected(trip.isSelected());

        String dayTypeText;
        if (trip.isTransient()) {
            dayTypeText = trip.getTransienceException().getHolidayName();
        } else if (trip.getDay() == MbtaDayType.Weekday) {
            dayTypeText = getString(R.string.schedules_list_weekdays);
        } else if (trip.getDay() == MbtaDayType.Saturday) {
            dayTypeText = getString(R.string.schedules_list_saturdays);
        } else if (trip.getDay() == MbtaDayType.Sunday) {
            dayTypeText = getString(R.string.schedules_list_sundays);
        } else {
            dayTypeText = "Special Event";
        }

        // sets the information of the first trip
        tripDay.setText(dayTypeText);
        // The underline flag is OR-ed into the current paint flags so the other flags stay as they
        // are.
        tripDay.setPaintFlags(tripDay.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        tripStartLocation.setText(trip.getDepartsFrom().getStopName());
        tripStartTime.setText(WebUtils.formatHoursMinutesTime(getActivity(), trip.getScheduledDepartureTimeMillis()));

        // The forward text reads as: the train label, the train id, the upper-cased arrives-at
        // label, then a new line, the upper-cased arrival stop, the at label and the formatted
        // arrival time.
        StringBuilder verbage = new StringBuilder(getString(R.string.activity_my_ride_train))
                .append(" ")
                .append(trip.getTrainId())
                .append(" ")
                .append(getString(R.string.activity_my_ride_arrives_at)
                        .toUpperCase())
                .append("\n")
                .append(trip.getArrivesAt().getStopName().toUpperCase())
                .append(" ")
                .append(getString(R.string.activity_trips_at_space))
                .append(" ");

        verbage.append(WebUtils.formatHoursMinutesTime(getActivity(), trip.getScheduledArrivalTimeMillis()));

        tripStartVerbage.setText(verbage);

        // draws the return trip
        if (trip.getReturnTrip() != null) {
            Trip returnTrip = trip.getReturnTrip();
            tripReturnLocation.setText(returnTrip.getDepartsFrom().getStopName());
            tripReturnStartTime.setText(WebUtils.formatHoursMinutesTime(getActivity(), returnTrip.getScheduledDepartureTimeMillis()));

            // The return text follows the same shape, but its arrives-at label is not upper-cased
            // and " AT " is written literally.
            verbage = new StringBuilder(getString(R.string.activity_my_ride_train))
                    .append(" ")
                    .append(returnTrip.getTrainId())
                    .append(" ")
                    .append(getString(R.string.activity_my_ride_arrives_at))
                    .append("\n")
                    .append(returnTrip.getArrivesAt().getStopName().toUpperCase())
                    .append(" AT ");

            verbage.append(WebUtils.formatHoursMinutesTime(getActivity(), returnTrip.getScheduledArrivalTimeMillis()));

            tripReturnVerbage.setText(verbage);
        }

        // With notifications off in the settings, the icon shows inactive and a tap offers to open
        // the notification settings. With them on, the icon shows the stored status for this trip
        // id and a tap toggles it.
        if (!preferencesManager.isNotificationEnabled()) {

            tripStatusImageView.setActivated(false);
            tripStatusImageView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    enableNotificationSettings();
                }
            });
        } else {
            tripStatusImageView.setActivated(preferencesManager.getTripStatus(trip.getTripId()));
            tripStatusImageView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    toggleNotificationSettings(tripStatusImageView, trip);
                }
            });
        }
        return rowView;
    }

    void enableNotificationSettings() {
        // Asks with a yes/no dialog whether to turn on notifications.
        final ConfirmationFragment fragment = ConfirmationFragment.newInstance(
                0,
                getString(R.string.notification_setting_confirmation_dialog_title),
                getString(R.string.notification_setting_confirmation_dialog_message),
                R.string.yes,
                R.string.no
        );

        // The dialog is dismissed for any answer, and only a positive answer opens the notifications menu.
        fragment.observeAnswer().subscribe(new Action1<Integer>() {
            @Override public void call(Integer answer) {
                fragment.dismiss();

                if (answer == ConfirmationFragment.POSITIVE_ANSWER) {
                    MenuFragment.launchMenu(getFragmentManager(), MenuFragment.MENU_NOTIFICATIONS_ID);
                }
            }
        });

        fragment.show(getFragmentManager(), ConfirmationFragment.DEFAULT_TAG);
    }

    void toggleNotificationSettings(final ImageView tripStatusImageView, final Trip forwardTrip) {
        // The new state is the opposite of the stored status for this trip id, not of the icon's
        // own state. The notification manager is then told to push or delete the trip's
        // notification to match the icon.
        tripStatusImageView.setActivated(!preferencesManager.getTripStatus(forwardTrip.getTripId()));

        if (tripStatusImageView.isActivated()) {
            pushNotificationManager.pushTripNotification(forwardTrip);
        } else {
            pushNotificationManager.deleteTripNotification(forwardTrip);
        }
    }

    private void setSelectedTrip(final View view) {

        // The tag holds the precise id that drawUI put on the row.
        final String selectedTripId = view.getTag().toString();

        // Read before the background change so that, once the new trip is stored, the previously
        // selected row can be redrawn.
        Trip selected = TripsCoordinator.getInstance().getSelectedTrip();

        // Choosing a different trip stores the new selection in the background, then redraws the
        // previously selected row and the tapped row before switching to the ride pager. Tapping
        // the trip that is already selected only switches pages.
        if (selected == null || !selected.getPreciseId().equals(selectedTripId)) {

            // sets selected trip view
            new AsyncTask<Void, Void, Trip>() {

                @Override
                protected Trip doInBackground(Void... voids) {
                    return TripsCoordinator.getInstance().setSelectedTrip(selectedTripId);
                }

                @Override
                protected void onPostExecute(Trip selectedTrip) {
                    super.onPostExecute(selectedTrip);
                    // With no earlier selection, selected is null and invalidateTripView redraws
                    // no row.
                    invalidateTripView(selected);
                    // The tapped row is redrawn with the trip returned by the coordinator, so its
                    // selected background shows.
                    drawRow(view, selectedTrip);

                    pageChangeCallback.changeToPage(MyRidePagerFragment.TAG, new MyRidePagerFragment(pageChangeCallback));
                }
            }.execute();
        } else {

            pageChangeCallback.changeToPage(MyRidePagerFragment.TAG, new MyRidePagerFragment(pageChangeCallback));
        }
    }

    /**
     * Redraws the first row whose tag equals the trip's precise id and stops there. Any exception
     * during the lookup or the drawing is printed and swallowed. A null trip or an untagged row
     * therefore leaves the rows as they were.
     */
    private void invalidateTripView(Trip trip) {

        try {
            int childCount = tripsContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View v = tripsContainer.getChildAt(i);
                String tripId = (String) v.getTag();

                if (tripId.equals(trip.getPreciseId())) {
                    drawRow(v, trip);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void editTrip(View v) {

        String tripId = v.getTag().toString();
        // The id is recorded as the trip under edit before EditTripsFragment opens.
        TripsCoordinator.getInstance().setUndergoingEditTrip(tripId);
        pageChangeCallback.changeToPage(EditTripsFragment.TAG, new EditTripsFragment());
    }

    public void deleteTrip(View v) {

        String tripId = v.getTag().toString();

        // Stops at the first matching row, so the index shift caused by removeView never skips a
        // row. The trip is fetched for deleteTripNotification before deleteTrip(String) removes it
        // from the coordinator.
        for(int i = 0; i < tripsContainer.getChildCount(); i++) {
            View tripView = tripsContainer.getChildAt(i);
            if(tripView.getTag().toString().equals(tripId)) {
                tripsContainer.removeView(tripView);
                pushNotificationManager.deleteTripNotification(TripsCoordinator.getInstance().getTrip(tripId));
                deleteTrip(tripId);
                break;
            }
        }
    }

    public void deleteTrip(String tripId) {

        TripsCoordinator.getInstance().deleteTrip(tripId);
        // This checks myTrips, the list read in onResume, to end edit mode once no trips remain.
        if(myTrips.size() == 0) {
            editing = false;
            drawEditButton();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The next onResume reloads trips and redraws with edit mode off.
        editing = false;
        myTrips = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each start reports a screen view to the application's analytics tracker.
        Tracker t = ((MBTAApplication) getActivity().getApplication()).getTracker();
        t.setScreenName("My Trips Listed screen");
        t.send(new HitBuilders.AppViewBuilder().build());
    }
}
