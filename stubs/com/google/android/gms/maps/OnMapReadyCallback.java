package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps (the map renderer needs Google Play services, which no machine here has).
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
