/*
 * Accepts any broadcast it is registered for and does nothing with it.
 */
package com.teldarel.mbta.app.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetBootAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
