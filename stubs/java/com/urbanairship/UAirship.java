/* Stand-in for the Urban Airship SDK (not served by any registry): only the members this app calls. */
package com.urbanairship;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.urbanairship.push.PushManager;

import java.util.UUID;

/**
 * The SDK takes off from its own content provider when the app starts; this stand-in does the
 * same automatic take-off on the first {@link #shared()}. The channel id is a random UUID made at
 * the first take-off and kept in shared preferences. After take-off the channel broadcast
 * {@link PushManager#ACTION_CHANNEL_UPDATED} is sent to the app.
 */
public class UAirship {

    static final String PREFERENCES_NAME = "com.urbanairship.preferences";
    static final String CHANNEL_ID_KEY = "com.urbanairship.push.CHANNEL_ID";

    private static final String TAG = "UAirship";

    private static volatile UAirship sharedAirship;

    private final PushManager pushManager;

    private UAirship(PushManager pushManager) {
        this.pushManager = pushManager;
    }

    public static UAirship shared() {
        if (sharedAirship == null) {
            Application application = currentApplication();
            if (application != null) {
                Autopilot.automaticTakeOff(application);
            }
        }
        UAirship airship = sharedAirship;
        if (airship == null) {
            throw new IllegalStateException("Take off must be called before shared()");
        }
        return airship;
    }

    public static boolean isFlying() {
        return sharedAirship != null;
    }

    public static synchronized UAirship takeOff(Application application, AirshipConfigOptions options) {
        if (sharedAirship != null) {
            Log.e(TAG, "You can only call takeOff() once.");
            return sharedAirship;
        }
        SharedPreferences preferences = application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String channelId = preferences.getString(CHANNEL_ID_KEY, null);
        boolean created = channelId == null;
        if (created) {
            channelId = UUID.randomUUID().toString();
            preferences.edit().putString(CHANNEL_ID_KEY, channelId).commit();
        }
        sharedAirship = new UAirship(new PushManager(channelId));
        Log.i(TAG, "Took off (inProduction=" + options.inProduction + "), channel " + channelId);

        String packageName = application.getPackageName();
        Intent intent = new Intent(PushManager.ACTION_CHANNEL_UPDATED)
                .setPackage(packageName)
                .addCategory(packageName)
                .putExtra(PushManager.EXTRA_CHANNEL_ID, channelId)
                .putExtra(PushManager.EXTRA_CHANNEL_CREATE_REQUEST, created);
        application.sendBroadcast(intent);
        return sharedAirship;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    /** The running application, from the framework's hidden ActivityThread.currentApplication(). */
    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "Unable to find the application for automatic take-off", e);
            return null;
        }
    }
}
