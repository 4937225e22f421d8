package com.google.android.gms.maps;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for Google Maps (the map renderer needs Google Play services, which no machine here has):
 * the androidx fragment form, which hands a new GoogleMap to getMapAsync's callback.
 */
public class SupportMapFragment extends Fragment {

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(new GoogleMap());
    }
}
