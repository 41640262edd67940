/* Stand-in for the Google Maps SDK (not served by any registry): only the members this app calls. */
package com.google.android.gms.maps.model;

/** A marker on the stand-in map: the position it was added with plus its rotation. */
public final class Marker {

    private final LatLng position;
    private float rotation;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getRotation() {
        return rotation;
    }

    public LatLng getPosition() {
        return position;
    }
}
