package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps (the map renderer needs Google Play services, which no machine here has).
 */
public final class BitmapDescriptorFactory {

    public static final float HUE_RED = 0f;
    public static final float HUE_GREEN = 120f;

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
