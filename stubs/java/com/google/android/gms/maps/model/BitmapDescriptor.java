/* Stand-in for the Google Maps SDK (not served by any registry): only the members this app calls. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The bitmap this descriptor was made from (stand-in only). */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
