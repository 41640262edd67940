/* Stand-in for the Google Maps SDK (not served by any registry): only the members this app calls. */
package com.google.android.gms.maps.model;

/** An icon for a marker; the stand-in map draws no markers, so it keeps no bitmap. */
public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
