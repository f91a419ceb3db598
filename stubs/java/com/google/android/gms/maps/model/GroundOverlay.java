// Stand-in for the Google Maps API: an image over a lat/lng rectangle on a GoogleMap (only the
// rectangle is kept, nothing is drawn); remove() takes it off its map.
package com.google.android.gms.maps.model;

public final class GroundOverlay {
    private final StandInMapHost host;
    private final LatLngBounds bounds;

    public GroundOverlay(StandInMapHost host, GroundOverlayOptions options) {
        if (options.image == null)
            throw new IllegalArgumentException("Options doesn't specify an image");
        if (options.bounds == null)
            throw new IllegalArgumentException("Options doesn't specify a position");
        this.host = host;
        bounds = options.bounds;
    }

    public void setImage(BitmapDescriptor image) {
        if (image == null)
            throw new NullPointerException("imageDescriptor must not be null");
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public void remove() {
        host.removeObject(this);
    }
}
