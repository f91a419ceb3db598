// Stand-in for the Google Maps API: the description of a line (points, width, colour). The app
// only builds these and adds none to the map, so nothing of them is kept.
package com.google.android.gms.maps.model;

public final class PolylineOptions {

    public PolylineOptions add(LatLng... points) {
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }
}
