/* Stand-in for the Google Analytics SDK (not served by any registry): only the members this app calls. */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    private HitBuilders() {
    }

    /** A screen-view hit: "&t" is "screenview". */
    public static class AppViewBuilder {
        private final Map<String, String> map = new HashMap<>();

        public AppViewBuilder() {
            map.put("&t", "screenview");
        }

        public Map<String, String> build() {
            return new HashMap<>(map);
        }
    }
}
