/* Stand-in for the Google Maps SDK (not served by any registry): only the members this app calls. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

/** A camera move that fits bounds with a padding in pixels. */
public final class CameraUpdate {

    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }

    /** Stand-in only. */
    public LatLngBounds getBounds() {
        return bounds;
    }

    /** Stand-in only. */
    public int getPadding() {
        return padding;
    }
}
