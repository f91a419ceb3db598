// Stand-in for the Google Maps API: a marker on a GoogleMap. Its state is real (icon and anchor
// draw nothing on the placeholder map, so they are not kept); remove() takes it
// off its map and showInfoWindow()/hideInfoWindow() open and close its info window there.
package com.google.android.gms.maps.model;

public final class Marker {
    private final StandInMapHost host;
    private LatLng position;
    private String title;
    private String snippet;
    private boolean draggable;
    private boolean visible;
    private Object tag;

    public Marker(StandInMapHost host, MarkerOptions options) {
        if (options.position == null)
            throw new IllegalArgumentException("no position");
        this.host = host;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        draggable = options.draggable;
        visible = options.visible;
    }

    public void remove() {
        host.removeObject(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null)
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
    }

    public void setAnchor(float u, float v) {
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible)
            host.hideInfoWindow(this);
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void showInfoWindow() {
        host.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        host.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return host.isInfoWindowShown(this);
    }
}
