// Stand-in for the Google Maps API: converts between LatLng and screen pixels of the map view
// with Web Mercator (256 dp tiles) for the camera (target, zoom, bearing), the view's size and the
// map's padding (the camera target sits in the centre of the padded area). A snapshot: later
// camera moves do not change it.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    static final double TILE_SIZE = 256.0;

    private final double centerX;
    private final double centerY;
    private final double worldSize;
    private final double targetX;
    private final double targetY;
    private final double cos;
    private final double sin;
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    Projection(CameraPosition camera, int width, int height, int[] padding, float density) {
        left = padding[0];
        top = padding[1];
        right = width - padding[2];
        bottom = height - padding[3];
        centerX = (left + right) / 2.0;
        centerY = (top + bottom) / 2.0;
        worldSize = TILE_SIZE * density * Math.pow(2.0, camera.zoom);
        targetX = mercatorX(camera.target.longitude);
        targetY = mercatorY(camera.target.latitude);
        double b = Math.toRadians(camera.bearing);
        cos = Math.cos(b);
        sin = Math.sin(b);
    }

    /** Longitude to the world's x in [0, 1). */
    static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude to the world's y in [0, 1], 0 at the north edge (about 85.05 degrees). */
    static double mercatorY(double latitude) {
        double s = Math.sin(Math.toRadians(latitude));
        s = Math.max(-0.9999, Math.min(0.9999, s));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    static double latitudeOf(double y) {
        return 90.0 - 360.0 * Math.atan(Math.exp((y - 0.5) * 2 * Math.PI)) / Math.PI;
    }

    private double[] toWorld(double sx, double sy) {
        double dx = sx - centerX;
        double dy = sy - centerY;
        double wx = dx * cos - dy * sin;
        double wy = dx * sin + dy * cos;
        return new double[]{targetX + wx / worldSize, Math.max(0.0, Math.min(1.0, targetY + wy / worldSize))};
    }

    public LatLng fromScreenLocation(Point point) {
        double[] w = toWorld(point.x, point.y);
        return new LatLng(latitudeOf(w[1]), w[0] * 360.0 - 180.0);
    }

    /** The copy of the world nearest to the camera target is used. */
    public Point toScreenLocation(LatLng location) {
        double dxw = mercatorX(location.longitude) - targetX;
        dxw -= Math.floor(dxw + 0.5);
        double wx = dxw * worldSize;
        double wy = (mercatorY(location.latitude) - targetY) * worldSize;
        double dx = wx * cos + wy * sin;
        double dy = -wx * sin + wy * cos;
        return new Point((int) Math.round(centerX + dx), (int) Math.round(centerY + dy));
    }

    /** The corners of the padded area. */
    public VisibleRegion getVisibleRegion() {
        double[][] corners = {toWorld(left, bottom), toWorld(right, bottom), toWorld(left, top), toWorld(right, top)};
        LatLng[] ll = new LatLng[4];
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int i = 0; i < 4; i++) {
            ll[i] = new LatLng(latitudeOf(corners[i][1]), corners[i][0] * 360.0 - 180.0);
            minX = Math.min(minX, corners[i][0]);
            maxX = Math.max(maxX, corners[i][0]);
            minY = Math.min(minY, corners[i][1]);
            maxY = Math.max(maxY, corners[i][1]);
        }
        LatLng southwest;
        LatLng northeast;
        if (maxX - minX >= 1.0) {
            southwest = new LatLng(latitudeOf(maxY), -180.0);
            northeast = new LatLng(latitudeOf(minY), 180.0 - 1e-9);
        } else {
            southwest = new LatLng(latitudeOf(maxY), minX * 360.0 - 180.0);
            northeast = new LatLng(latitudeOf(minY), maxX * 360.0 - 180.0);
        }
        return new VisibleRegion(ll[0], ll[1], ll[2], ll[3], new LatLngBounds(southwest, northeast));
    }
}
