// Stand-in for the Google Maps API: an image over a lat/lng rectangle on a GoogleMap (kept as
// state, not drawn); remove() takes it off its map.
package com.google.android.gms.maps.model;

public final class GroundOverlay {
    private final StandInMapHost host;
    private BitmapDescriptor image;
    private final LatLngBounds bounds;
    private final float zIndex;

    public GroundOverlay(StandInMapHost host, GroundOverlayOptions options) {
        if (options.image == null)
            throw new IllegalArgumentException("Options doesn't specify an image");
        if (options.bounds == null)
            throw new IllegalArgumentException("Options doesn't specify a position");
        this.host = host;
        image = options.image;
        bounds = options.bounds;
        zIndex = options.zIndex;
    }

    public void setImage(BitmapDescriptor image) {
        if (image == null)
            throw new NullPointerException("imageDescriptor must not be null");
        this.image = image;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public void remove() {
        host.removeObject(this);
    }
}
