package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps (the map renderer needs Google Play services, which no machine here has): a marker icon, the default pin in a hue.
 */
public final class BitmapDescriptor {

    public final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
