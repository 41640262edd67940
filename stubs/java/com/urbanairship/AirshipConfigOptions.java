/* Stand-in for the Urban Airship SDK (not served by any registry): only the members this app calls. */
package com.urbanairship;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** Only the production flag is kept; no app key is needed by the stand-in. */
public class AirshipConfigOptions {

    private static final String DEFAULT_PROPERTIES_FILENAME = "airshipconfig.properties";

    public final boolean inProduction;

    private AirshipConfigOptions(Builder builder) {
        this.inProduction = builder.inProduction;
    }

    public static class Builder {
        private boolean inProduction;

        /** Reads "inProduction" from assets/airshipconfig.properties when the file exists. */
        public Builder applyDefaultProperties(Context context) {
            Properties properties = new Properties();
            try (InputStream in = context.getResources().getAssets().open(DEFAULT_PROPERTIES_FILENAME)) {
                properties.load(in);
            } catch (IOException e) {
                Log.d("AirshipConfigOptions", "No " + DEFAULT_PROPERTIES_FILENAME + " in the assets; using defaults");
                return this;
            }
            String value = properties.getProperty("inProduction");
            if (value != null) {
                inProduction = Boolean.parseBoolean(value.trim());
            }
            return this;
        }

        public Builder setInProduction(boolean inProduction) {
            this.inProduction = inProduction;
            return this;
        }

        public AirshipConfigOptions build() {
            return new AirshipConfigOptions(this);
        }
    }
}
