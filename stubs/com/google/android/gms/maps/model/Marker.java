package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * Stand-in for Google Maps (the map renderer needs Google Play services, which no machine here has): a marker kept by its map until removed.
 */
public final class Marker {

    private final GoogleMap map;
    public final LatLng position;
    public final String title;
    public final String snippet;

    public Marker(GoogleMap map, LatLng position, String title, String snippet) {
        this.map = map;
        this.position = position;
        this.title = title;
        this.snippet = snippet;
    }

    public void remove() {
        map.markers.remove(this);
    }
}
