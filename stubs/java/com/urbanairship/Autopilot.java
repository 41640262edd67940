/* Stand-in for the Urban Airship SDK (not served by any registry): only the members this app calls. */
package com.urbanairship;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Takes off with the class named by the application meta-data {@value #AUTOPILOT_MANIFEST_KEY}.
 * Subclasses override {@link #createAirshipConfigOptions} and {@link #onAirshipReady}.
 */
public class Autopilot {

    public static final String AUTOPILOT_MANIFEST_KEY = "com.urbanairship.autopilot";

    private static final String TAG = "Autopilot";

    public static synchronized void automaticTakeOff(Context context) {
        if (UAirship.isFlying()) {
            return;
        }
        Application application = (Application) context.getApplicationContext();
        String className;
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            className = info.metaData == null ? null : info.metaData.getString(AUTOPILOT_MANIFEST_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            className = null;
        }
        if (className == null) {
            Log.e(TAG, "Unable to take off automatically: no " + AUTOPILOT_MANIFEST_KEY + " meta-data");
            return;
        }
        Autopilot autopilot;
        try {
            autopilot = (Autopilot) Class.forName(className).newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            Log.e(TAG, "Unable to create autopilot " + className, e);
            return;
        }
        AirshipConfigOptions options = autopilot.createAirshipConfigOptions(application);
        if (options == null) {
            options = new AirshipConfigOptions.Builder().applyDefaultProperties(application).build();
        }
        autopilot.onAirshipReady(UAirship.takeOff(application, options));
    }

    /** Null means the options in assets/airshipconfig.properties. */
    public AirshipConfigOptions createAirshipConfigOptions(Context context) {
        return null;
    }

    public void onAirshipReady(UAirship airship) {
    }
}
