/* Stand-in for the Urban Airship SDK (not served by any registry): only the members this app calls. */
package com.urbanairship.push;

import android.os.Bundle;

/** A push payload: the bundle delivered with the push. */
public class PushMessage {

    /** Bundle key of the alert text. */
    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";

    private final Bundle pushBundle;

    public PushMessage(Bundle pushBundle) {
        this.pushBundle = pushBundle;
    }

    public String getAlert() {
        return pushBundle.getString(EXTRA_ALERT);
    }
}
