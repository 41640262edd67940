package com.teldarel.mbta.app.activities;

import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teldarel.mbta.app.R;
import com.teldarel.mbta.app.utils.MyRideBroadcastReceiver;
import com.teldarel.mbta.app.utils.WebUtils;

import timber.log.Timber;

/**
 * Departure or arrival reminder started by MyRideBroadcastReceiver when an alarm fires. It plays
 * the tone chosen in the alarm settings until OK is pressed.
 */
public class AlertPopupActivity extends BaseMBTAActivity {

    private static final String EXTRA_STATE = "state";
    private static final String EXTRA_TIME = "time";
    private static final String EXTRA_TIME_LEFT = "time_left";

    private Ringtone ringtone;

    /**
     * @param state MyRideBroadcastReceiver.DEPART or MyRideBroadcastReceiver.ARRIVE
     * @param time scheduled departure or arrival time in milliseconds
     * @param timeLeft minutes between the alarm and that time
     */
    public static Intent newIntent(Context context, Integer state, long time, int timeLeft) {
        Intent intent = new Intent(context, AlertPopupActivity.class);
        // Started from a broadcast receiver, outside any task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_STATE, state == null ? MyRideBroadcastReceiver.DEPART : state.intValue());
        intent.putExtra(EXTRA_TIME, time);
        intent.putExtra(EXTRA_TIME_LEFT, timeLeft);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_popup);

        boolean arriving = getIntent().getIntExtra(EXTRA_STATE, MyRideBroadcastReceiver.DEPART)
                == MyRideBroadcastReceiver.ARRIVE;
        long time = getIntent().getLongExtra(EXTRA_TIME, 0);
        int timeLeft = getIntent().getIntExtra(EXTRA_TIME_LEFT, 0);
        String formattedTime = WebUtils.formatHoursMinutesTime(this, time);

        TextView titleTextView = findViewById(R.id.alert_popup_title);
        TextView messageTextView = findViewById(R.id.alert_popup_message);
        titleTextView.setText(arriving ? R.string.pages_alarm_arrival_title : R.string.pages_alarm_departure_title);
        messageTextView.setText(getResources().getQuantityString(
                arriving ? R.plurals.pages_alarm_arrival_message : R.plurals.pages_alarm_departure_message,
                timeLeft, timeLeft, formattedTime));

        findViewById(R.id.alert_popup_ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (WebUtils.getArrivalRingtoneUri() == null && WebUtils.getDepartRingtoneUri() == null) {
            // The alarm may fire in a fresh process, before the splash screen loaded the settings.
            try {
                WebUtils.loadAlarmProperties(this);
            } catch (Exception e) {
                Timber.e(e, "No alarm settings");
            }
        }
        playTone(arriving ? WebUtils.getArrivalRingtoneUri() : WebUtils.getDepartRingtoneUri());
    }

    private void playTone(Uri toneUri) {
        if (toneUri == null) {
            return;
        }
        ringtone = RingtoneManager.getRingtone(this, toneUri);
        if (ringtone != null) {
            ringtone.play();
        }
    }

    @Override
    protected void onDestroy() {
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }
        super.onDestroy();
    }
}
