// Stand-in for the Google Maps API: called on the main looper once a map fragment's GoogleMap
// is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
