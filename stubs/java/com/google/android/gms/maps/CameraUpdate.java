/* Stand-in for the Google Maps SDK (not served by any registry): only the members this app calls. */
package com.google.android.gms.maps;

/** A camera move that fits bounds with a padding in pixels. */
public final class CameraUpdate {

    CameraUpdate() {
    }
}
