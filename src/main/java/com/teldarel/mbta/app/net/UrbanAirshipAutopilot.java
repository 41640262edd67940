/*
 * Builds the Airship configuration from the context's default properties, then sets the production
 * flag, which is applied after the defaults.
 */
package com.teldarel.mbta.app.net;

import android.content.Context;
import android.support.annotation.NonNull;

import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.Autopilot;

public class UrbanAirshipAutopilot extends Autopilot {

    @Override
    public AirshipConfigOptions createAirshipConfigOptions(@NonNull Context context) {
        return new AirshipConfigOptions.Builder()
                .applyDefaultProperties(context)
                .setInProduction(true)
                .build();
    }
}
