package com.teldarel.mbta.app.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.teldarel.mbta.app.activities.AlertPopupActivity;
import com.teldarel.mbta.app.application.TripsCoordinator;
import com.teldarel.mbta.app.models.Trip;

import java.util.Date;

/**
 * This is a mechanism to set up an alarm using the Android Alarm Services.
 * Alarms can survive multiple instantiations of the app and the device.
 * This is necessary for the alarms to go off if the phone is put into a state where the
 * app is closed.
 */
public class MyRideBroadcastReceiver extends BroadcastReceiver {
    public final static int DEPART = 0;
    public final static int ARRIVE = 1;
    /**
     * Added to a return trip's request codes, so a round trip keeps the alarms of both legs.
     */
    private static final int RETURN_LEG = 2;
    private static final String STATE = "STATE";
    private static final String TIME = "TIME";
    private static final String TIME_LEFT = "TIME_LEFT";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            try {
                // Set the alarm here.
                WebUtils.loadAlarmProperties(context);
                TripsCoordinator.getInstance().loadTripFiles();
                Trip selectedTrip = TripsCoordinator.getInstance().getSelectedTrip();
                setAlarm(context, selectedTrip);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.d("MBTA_APP", "Alarm starting activity.");
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "YOUR_TAG");
            //Acquire the lock
            wl.acquire();

            Bundle bundle = intent.getExtras();
            Integer state = (Integer) bundle.get(STATE);
            long time = (Long) bundle.get(TIME);
            int timeLeft = (Integer) bundle.get(TIME_LEFT);

            context.startActivity(AlertPopupActivity.newIntent(context, state, time, timeLeft));
            //Release the lock
            wl.release();
        }
    }

    /**
     * Sets up the repeating daily departure and arrival alarms for the selected trip.
     */
    public void setAlarm(Context context, Trip selectedTrip) {
        if (selectedTrip != null) {
            final int leg = selectedTrip.isSubordinate() ? RETURN_LEG : 0;
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            int departAlarmTimeOffsetInMinutes = WebUtils.getDepartAlarmTime();
            //if departAlarmTimeOffsetInMinutes is 0, then we do not set the departure alarm
            if (departAlarmTimeOffsetInMinutes > 0) {
                long departTime = selectedTrip.getScheduledDepartureTimeMillis();
                Log.d("ALARM", "Depart Alarm will fire " + WebUtils.timeDateFormat.format(new Date(departTime - departAlarmTimeOffsetInMinutes * 60 * 1000)));
                Intent intent = new Intent(context, MyRideBroadcastReceiver.class);
                intent.putExtra(STATE, DEPART);
                intent.putExtra(TIME, departTime);
                intent.putExtra(TIME_LEFT, departAlarmTimeOffsetInMinutes);

                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, leg + DEPART, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                am.setRepeating(AlarmManager.RTC_WAKEUP,
                        departTime - departAlarmTimeOffsetInMinutes * 60 * 1000,
                        AlarmManager.INTERVAL_DAY,
                        pendingIntent);
            }
            int arriveAlarmTimeOffsetInMinutes = WebUtils.getArriveAlarmTime();
            //if arriveAlarmTimeOffsetInMinutes is 0, then we do not set the arrival alarm
            if (arriveAlarmTimeOffsetInMinutes > 0) {
                long arriveTime = selectedTrip.getScheduledArrivalTimeMillis();
                Log.d("ALARM", "Arrival Alarm will fire " + WebUtils.timeDateFormat.format(new Date(arriveTime - arriveAlarmTimeOffsetInMinutes * 60 * 1000)));
                Intent intent = new Intent(context, MyRideBroadcastReceiver.class);
                intent.putExtra(STATE, ARRIVE);
                intent.putExtra(TIME, arriveTime);
                intent.putExtra(TIME_LEFT, arriveAlarmTimeOffsetInMinutes);

                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, leg + ARRIVE, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                am.setRepeating(AlarmManager.RTC_WAKEUP,
                        arriveTime - arriveAlarmTimeOffsetInMinutes * 60 * 1000,
                        AlarmManager.INTERVAL_DAY,
                        pendingIntent);
            }
        }
    }


    /**
     * Cancels the alarms originally set, those of a return trip included.
     */
    public void cancelAlarm(Context context) {
        Intent intent = new Intent(context, MyRideBroadcastReceiver.class);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, DEPART, intent, 0);
        alarmMgr.cancel(alarmIntent);
        alarmIntent = PendingIntent.getBroadcast(context, ARRIVE, intent, 0);
        alarmMgr.cancel(alarmIntent);
        alarmIntent = PendingIntent.getBroadcast(context, RETURN_LEG + DEPART, intent, 0);
        alarmMgr.cancel(alarmIntent);
        alarmIntent = PendingIntent.getBroadcast(context, RETURN_LEG + ARRIVE, intent, 0);
        alarmMgr.cancel(alarmIntent);
    }
}
