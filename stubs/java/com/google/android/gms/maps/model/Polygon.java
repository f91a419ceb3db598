// Stand-in for the Google Maps API: a polygon on a GoogleMap (its points kept, not drawn);
// remove() takes it off its map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final StandInMapHost host;
    private final List<LatLng> points;

    public Polygon(StandInMapHost host, PolygonOptions options) {
        this.host = host;
        points = new ArrayList<LatLng>(options.points);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(points);
    }

    public void remove() {
        host.removeObject(this);
    }
}
