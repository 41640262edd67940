/* Stand-in for the Crashlytics SDK (not served by any registry): only the members this app calls. */
package com.crashlytics.android.core;

import android.util.Log;

/**
 * Logs reported exceptions through android.util.Log instead of sending them anywhere; a disabled
 * core drops them.
 */
public class CrashlyticsCore {

    private static final String TAG = "CrashlyticsCore";

    private final boolean disabled;

    private CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public void logException(Throwable throwable) {
        if (!disabled) {
            Log.e(TAG, "Non-fatal exception logged", throwable);
        }
    }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean isDisabled) {
            this.disabled = isDisabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
