/* Stand-in for the Google Maps SDK (not served by any registry): only the members this app calls. */
package com.google.android.gms.maps.model;

/** A marker on the stand-in map: the options it was added with plus its rotation. */
public final class Marker {

    private final LatLng position;
    private final BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;
    private float rotation;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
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

    /** Stand-in only: the icon the marker was added with. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    /** Stand-in only. */
    public float getAnchorU() {
        return anchorU;
    }

    /** Stand-in only. */
    public float getAnchorV() {
        return anchorV;
    }
}
