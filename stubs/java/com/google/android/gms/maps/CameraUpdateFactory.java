// Stand-in for the Google Maps API: makes CameraUpdates (move to a point, to a point and zoom,
// to a camera position, or to fit lat/lng bounds in the view with Web Mercator).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate(new CameraUpdate.Target() {
            @Override
            public CameraPosition from(GoogleMap map) {
                CameraPosition cp = map.getCameraPosition();
                return new CameraPosition(latLng, cp.zoom, cp.tilt, cp.bearing);
            }
        });
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Target() {
            @Override
            public CameraPosition from(GoogleMap map) {
                CameraPosition cp = map.getCameraPosition();
                return new CameraPosition(latLng, zoom, cp.tilt, cp.bearing);
            }
        });
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate(new CameraUpdate.Target() {
            @Override
            public CameraPosition from(GoogleMap map) {
                return cameraPosition;
            }
        });
    }

    /** Fits the bounds into the map's padded area less padding pixels on each side; bearing and tilt become 0. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Target() {
            @Override
            public CameraPosition from(GoogleMap map) {
                double west = Projection.mercatorX(bounds.southwest.longitude);
                double spanX = Projection.mercatorX(bounds.northeast.longitude) - west;
                if (spanX < 0)
                    spanX += 1.0;
                double north = Projection.mercatorY(bounds.northeast.latitude);
                double south = Projection.mercatorY(bounds.southwest.latitude);
                double spanY = south - north;
                LatLng center = new LatLng(Projection.latitudeOf((north + south) / 2), (west + spanX / 2) * 360.0 - 180.0);

                int[] pad = map.getPaddingArray();
                // When the view has no size yet, this goes on with the screen's size, whereas the
                // Maps SDK throws IllegalStateException for this update until the map view has
                // been laid out.
                double width = Math.max(1, map.viewWidth() - pad[0] - pad[2] - 2 * padding);
                double height = Math.max(1, map.viewHeight() - pad[1] - pad[3] - 2 * padding);
                double tile = Projection.TILE_SIZE * map.density();
                double zoom = Double.MAX_VALUE;
                if (spanX > 0)
                    zoom = Math.log(width / (spanX * tile)) / Math.log(2);
                if (spanY > 0)
                    zoom = Math.min(zoom, Math.log(height / (spanY * tile)) / Math.log(2));
                return new CameraPosition(center, (float) zoom, 0f, 0f);
            }
        });
    }
}
