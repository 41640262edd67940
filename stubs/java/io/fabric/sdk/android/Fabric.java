/* Stand-in for the Fabric SDK (not served by any registry): only the members this app calls. */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the kits handed to {@link #with} so that {@link Crashlytics#getInstance()} can return its
 * kit.
 */
public class Fabric {

    private static final Map<Class<?>, Object> kits = new ConcurrentHashMap<>();

    private Fabric() {
    }

    public static void with(Context context, Crashlytics... kitsToStart) {
        for (Crashlytics kit : kitsToStart) {
            kits.put(kit.getClass(), kit);
        }
        Log.d("Fabric", "Initialized with " + kitsToStart.length + " kit(s)");
    }

    /** Throws like the SDK when Fabric was not set up. */
    public static <T> T getKit(Class<T> kitClass) {
        if (kits.isEmpty()) {
            throw new IllegalStateException("Must Initialize Fabric before using singleton()");
        }
        return kitClass.cast(kits.get(kitClass));
    }
}
