/*
 * Shows a line's on-time performance and lets the rider rate the ride from one to five. It
 * implements the presenter's Screen interface: onResume and onPause forward the trip and device id
 * to the presenter, which pushes back statistics, a saved rating and whether rating is allowed.
 * The rating buttons start unclickable on each resume until enableRatingUI is called. Ratings 1
 * and 2 open a dialog asking for feedback text, while 3 to 5 only thank the rider; on confirm,
 * either path selects the button and submits through the presenter.
 */
package com.teldarel.mbta.app.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.teldarel.mbta.app.R;
import com.teldarel.mbta.app.application.MBTAApplication;
import com.teldarel.mbta.app.models.LineStatistics;
import com.teldarel.mbta.app.net.MyRideStatisticsFragmentPresenter;
import com.teldarel.mbta.app.ui.ConfirmationFragment;
import com.teldarel.mbta.app.ui.OnTimePerformanceView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyRideStatisticsFragment extends MyRideFragment implements MyRideStatisticsFragmentPresenter.Screen {

    //maps each rating button id to its rating value
    private static final Map<Integer, Integer> RATING_MAP = new HashMap<Integer, Integer>() {{
        put(R.id.rating_1, 1);
        put(R.id.rating_2, 2);
        put(R.id.rating_3, 3);
        put(R.id.rating_4, 4);
        put(R.id.rating_5, 5);
    }};
    /**
     * Sent as the message for high ratings, whose dialog has no text field.
     */
    private static final String NOT_AVAILABLE = "NA";
    @BindView(R.id.fragment_my_ride_progress_container)
    ViewGroup container;
    @BindView(R.id.on_time_performance_view_by_line)
    OnTimePerformanceView onTimePerformanceViewByLine;
    @BindView(R.id.on_time_performance_by_line_description)
    TextView onTimePerformanceByLineDescription;
    /**
     * Order matters: showRating indexes this list by rating minus one, so rating_1 must come
     * first.
     */
    @BindViews({
            R.id.rating_1,
            R.id.rating_2,
            R.id.rating_3,
            R.id.rating_4,
            R.id.rating_5,
    })
    List<ImageView> ratingButtons;
    private MyRideStatisticsFragmentPresenter presenter;
    /**
     * Device id from Settings.Secure, passed to the presenter on each resume.
     */
    private String android_id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_my_ride_statistics, container, false);
        ButterKnife.bind(this, view);

        android_id = Settings.Secure.getString(getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        presenter = new MyRideStatisticsFragmentPresenter(this);

        setUpDefaultOnTimePerformance();

        return view;
    }

    private void setUpDefaultOnTimePerformance() {
        // Shows 100 and 100 in the description until setLineStatistics supplies real figures.
        onTimePerformanceByLineDescription.setText(getResources().getString(R.string.on_time_performance_description, 100, 100));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Disabled before the presenter resumes, so no rating can be sent until the Screen
        // callback enables the buttons.
        disableRatingUI();

        // With no trip, the presenter is neither resumed nor paused.
        if (trip != null)
            presenter.onResume(trip, android_id);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (trip != null)
            presenter.onPause();
    }

    @Override
    public void setLineStatistics(LineStatistics lineStatistics) {
        // Percentages are rounded to whole numbers, so 87.5 shows as 88. Only the under-five value
        // drives the chart view.
        final int percentageUnderFive = (int) Math.round(lineStatistics.getUnderFive());
        final int percentageUnderTen = (int) Math.round(lineStatistics.getUnderTen());

        onTimePerformanceViewByLine.setOnTimePerformancePercentage(percentageUnderFive);
        onTimePerformanceByLineDescription.setText(getResources().getString(R.string.on_time_performance_description, percentageUnderFive, percentageUnderTen));
    }

    @OnClick(R.id.info_button)
    public void showInfo() {
        ConfirmationFragment fragment = ConfirmationFragment.newInstance(
                0,
                getString(R.string.on_time_performance),
                getString(R.string.on_time_performance_info),
                R.string.ok
        );
        fragment.setOutsideTouchDismissesDialog();
        // The child fragment manager ties the dialog to this fragment's lifetime.
        fragment.show(getChildFragmentManager(), "_conf_dialog_tag_");
    }

    @OnClick({
            R.id.rating_1,
            R.id.rating_2,
    })
    public void onLowRatingClicked(final View ratingButton) {
        showLowRatingDialog(ratingButton);
    }

    private void showLowRatingDialog(final View ratingButton) {
        new AlertDialog.Builder(getContext())
                .setView(getActivity().getLayoutInflater().inflate(R.layout.dialog_rating, null))
                .setMessage(R.string.rating_sorry_message)
                .setNegativeButton(
                        R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Do nothing
                            }
                        }
                ).setPositiveButton(
                R.string.send_feedback,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The button is selected only on confirm. Cancel leaves the selection as
                        // it was and submits nothing.
                        ratingButton.setSelected(true);
                        EditText editText = (EditText) ((AlertDialog)dialog).findViewById(R.id.rating_message);
                        presenter.submitRating(getRatingFromButton(ratingButton), editText.getText().toString());
                    }
                }
        ).show();
    }

    @OnClick({
            R.id.rating_3,
            R.id.rating_4,
            R.id.rating_5,
    })
    public void onHighRatingClicked(final View ratingButton) {
        showHighRatingDialog(ratingButton);
    }

    private void showHighRatingDialog(final View ratingButton) {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.rating_thank_you_message)
                .setPositiveButton(
                        R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Selection and submission happen only when OK is pressed;
                                // dismissing the dialog otherwise does nothing.
                                ratingButton.setSelected(true);
                                presenter.submitRating(getRatingFromButton(ratingButton), NOT_AVAILABLE);
                            }
                        }
                ).show();
    }

    @Override
    public void disableRatingUI() {
        for (ImageView view : ratingButtons) {
            view.setClickable(false);
        }
    }

    @Override
    public void enableRatingUI() {
        for (ImageView view : ratingButtons) {
            view.setClickable(true);
        }
    }

    @Override
    public void showRating(int rating) {
        // rating must be 1 to 5; for example, 3 selects index 2, the rating_3 button. This adds a
        // selection and does not clear an earlier one.
        ratingButtons.get(rating - 1).setSelected(true);
    }

    private int getRatingFromButton(View ratingButton) {
        // Maps the clicked view's id back to its rating, for example rating_4 to 4.
        return RATING_MAP.get(ratingButton.getId());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs a screen view with the analytics tracker on every start.
        Tracker t = ((MBTAApplication) getActivity().getApplication()).getTracker();
        t.setScreenName("My Ride Statistics Screen");
        t.send(new HitBuilders.AppViewBuilder().build());
    }
}
