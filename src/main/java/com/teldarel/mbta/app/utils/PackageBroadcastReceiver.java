/*
 * On any broadcast it is registered for, copies the database through the application's handler and
 * then refreshes that handler.
 */
package com.teldarel.mbta.app.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teldarel.mbta.app.application.MBTAApplication;

public class PackageBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MBTAApplication.getDatabaseHandler().copyDataBase();
        MBTAApplication.updateDatabaseHandler();
    }
}
