// Part of the Google Maps API stand-in (not in the real API): the link from a map object
// (marker, ground overlay, polygon) back to the GoogleMap that holds it, so that its setters and
// remove() change the map's state.
package com.google.android.gms.maps.model;

public interface StandInMapHost {
    void removeObject(Object mapObject);

    void showInfoWindow(Marker marker);

    void hideInfoWindow(Marker marker);

    boolean isInfoWindowShown(Marker marker);
}
