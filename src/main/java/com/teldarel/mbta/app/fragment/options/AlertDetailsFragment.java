/*
 * Shows one service alert in detail. newInstance turns the alert into a string held in the
 * fragment's arguments, and onCreate turns it back into an Alert. onCreateView binds the text
 * views and fills them with the route name, the effect period, a body built from the header text,
 * the description and an optional clickable link, and a last-updated line. Each start reports a
 * screen view to the analytics tracker.
 */
package com.teldarel.mbta.app.fragment.options;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.teldarel.mbta.app.R;
import com.teldarel.mbta.app.application.MBTAApplication;
import com.teldarel.mbta.app.models.Alert;
import com.teldarel.mbta.app.utils.DateUtils;
import com.teldarel.mbta.app.utils.JsonUtils;

public class AlertDetailsFragment extends Fragment {

    private static final String ARG_ALERT = "alert";

    private Alert alert;

    @BindView(R.id.heading)
    TextView headingTextView;

    @BindView(R.id.route_name)
    TextView routeNameTextView;

    @BindView(R.id.effect_period)
    TextView effectPeriodTextView;

    @BindView(R.id.alert_body)
    TextView bodyTextView;

    @BindView(R.id.last_updated)
    TextView lastUpdatedTextView;

    public static AlertDetailsFragment newInstance(Alert alert) {
        AlertDetailsFragment fragment = new AlertDetailsFragment();

        // Keeping the alert in the arguments lets it come back when the fragment is recreated.
        Bundle args = new Bundle();
        args.putString(ARG_ALERT, JsonUtils.toSerializable(alert));
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Without arguments, alert stays null, and configureViews needs it.
            alert = JsonUtils.fromSerializable(getArguments().getString(ARG_ALERT), Alert.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_alert_details, container, false);
        ButterKnife.bind(this, rootView);
        configureViews();

        return rootView;
    }

    private void configureViews() {

        // OR-ing in the underline flag keeps the flags already set.
        headingTextView.setPaintFlags(headingTextView.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG );

        routeNameTextView.setText(alert.getRouteName());

        effectPeriodTextView.setText(alert.getEffectPeriodText(getActivity()));

        setBodyText();

        /*Create a timestamp and set last update text.*/
        lastUpdatedTextView.setText(getLastUpdatedText(alert.getLastUpdated()));
    }

    private void setBodyText() {
        final StringBuilder body = new StringBuilder(alert.getHeaderText());
        final String description = alert.getDescriptiveText();
        // A blank line goes between header and description only when both have text.
        if (!TextUtils.isEmpty(description)) {
            if (body.length() > 0) {
                body.append("\n\n");
            }
            body.append(description);
        }

        final String url = alert.getUrl();
        if (TextUtils.isEmpty(url)) {
            bodyTextView.setText(body);

        } else {
            /*Start Url Span*/
            int urlStart = body.length();
            if (body.length() > 0) {
                body.append("\n\n").append(url);
                /*Add two characters to account for the newlines appended before url*/
                urlStart += 2;

            } else {
                body.append(url);
            }

            SpannableString spannableString = new SpannableString(body.toString());
            // Opens the URL with whatever app handles ACTION_VIEW for it.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
            };

            int urlEnd = urlStart + url.length();
            // Exclusive flags keep text inserted at either end out of the link.
            spannableString.setSpan(clickableSpan, urlStart, urlEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            bodyTextView.setText(spannableString);
            // Without LinkMovementMethod, the text view would not pass taps to the span.
            bodyTextView.setMovementMethod(LinkMovementMethod.getInstance());
            /*End Url Span*/
        }
    }

    /**
     * Formats the timestamp with the alert date format and puts the result into the last-updated
     * string resource.
     */
    private String getLastUpdatedText(String timestamp) {
        final String date = DateUtils.formatSecondsScaledTimestamp(timestamp, DateUtils.ALERT_DATE_FORMAT);

        return getString(R.string.alert_last_updated, date);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sent on every start, including returns to this screen.
        Tracker t = ((MBTAApplication) getActivity().getApplication()).getTracker();
        t.setScreenName("Alerts Detail Screen");
        t.send(new HitBuilders.AppViewBuilder().build());
    }
}
