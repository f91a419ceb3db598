// Stand-in for the Google Maps API: the map of a SupportMapFragment / MapFragment. It keeps its
// camera, markers, ground overlays, polygons, scroll setting and listeners as real state; nothing is
// drawn but a plain placeholder view (and a marker's info window, built by the app's
// InfoWindowAdapter, placed above the marker); style, traffic and my-location layers change nothing.
//
// Camera: moveCamera changes the camera at once and fires move-started (developer animation)
// and move; animateCamera fires move-started and reaches its target on the next turn of the main
// looper (move, CancelableCallback.onFinish); a new move, stopAnimation or a gesture cancels a
// running animation (move-canceled, onCancel). Camera-idle follows on the main looper when the
// camera has settled. Zoom is kept within [2, max zoom preference].
//
// Touches on the map view act as a user's: a tap on a marker fires the marker click listener
// (unless it consumes the tap: info window and camera to the marker), a tap elsewhere closes the
// info window and fires the map click listener, a tap on the info window fires the info window
// click listener, a drag pans the camera (move-started with REASON_GESTURE) when scroll gestures
// are on, and a drag that starts on a draggable marker drags it (marker drag listener).
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.StandInMapHost;

import java.util.ArrayList;
import java.util.List;

/**
 * No method here checks the calling thread, while the Maps SDK throws when a GoogleMap is read or
 * changed off the UI thread.
 */
public class GoogleMap implements StandInMapHost {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraMoveCanceledListener {
        void onCameraMoveCanceled();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private static final float MIN_ZOOM = 2.0f;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private StandInMapView view;

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private final int[] padding = new int[4];
    private float maxZoom = 21.0f;

    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<GroundOverlay> groundOverlays = new ArrayList<GroundOverlay>();
    private final List<Polygon> polygons = new ArrayList<Polygon>();
    private Marker infoWindowMarker;

    private InfoWindowAdapter infoWindowAdapter;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMarkerDragListener markerDragListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnCameraMoveListener cameraMoveListener;
    private OnCameraMoveCanceledListener cameraMoveCanceledListener;
    private OnCameraIdleListener cameraIdleListener;

    private OnMapLoadedCallback mapLoadedCallback;
    private Animation animation;
    private boolean gestureRunning;
    private boolean idlePosted;

    private final class Animation implements Runnable {
        final CameraPosition target;
        final CancelableCallback callback;

        Animation(CameraPosition target, CancelableCallback callback) {
            this.target = target;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (animation != this)
                return;
            animation = null;
            camera = target;
            cameraChanged();
            if (callback != null)
                callback.onFinish();
            postIdle();
        }
    }

    private final Runnable idleRunnable = new Runnable() {
        @Override
        public void run() {
            idlePosted = false;
            if (animation == null && !gestureRunning && cameraIdleListener != null)
                cameraIdleListener.onCameraIdle();
        }
    };

    GoogleMap() {
    }

    void attachView(StandInMapView view) {
        this.view = view;
        if (view != null)
            view.setMap(this);
    }

    private final Runnable mapLoadedRunnable = new Runnable() {
        @Override
        public void run() {
            if (mapLoadedCallback == null || view == null || view.getWidth() == 0)
                return;
            OnMapLoadedCallback callback = mapLoadedCallback;
            mapLoadedCallback = null;
            callback.onMapLoaded();
        }
    };

    /** The view got its size: a waiting map-loaded callback can run. */
    void viewLaidOut() {
        if (mapLoadedCallback != null) {
            mainHandler.removeCallbacks(mapLoadedRunnable);
            mainHandler.post(mapLoadedRunnable);
        }
    }

    // ---- size of the view ----

    private DisplayMetrics metrics() {
        if (view != null)
            return view.getResources().getDisplayMetrics();
        return Resources.getSystem().getDisplayMetrics();
    }

    float density() {
        return metrics().density;
    }

    /** The view's width, or the screen's while the view has not been laid out. */
    int viewWidth() {
        if (view != null && view.getWidth() > 0)
            return view.getWidth();
        return metrics().widthPixels;
    }

    int viewHeight() {
        if (view != null && view.getHeight() > 0)
            return view.getHeight();
        return metrics().heightPixels;
    }

    int[] getPaddingArray() {
        return padding.clone();
    }

    // ---- settings ----

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public boolean setMapStyle(MapStyleOptions style) {
        // Always true, whereas the Maps SDK returns false when it finds problems in the style it
        // is given.
        return true;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
        if (view != null)
            view.placeInfoWindow();
    }

    public void setMaxZoomPreference(float maxZoomPreference) {
        maxZoom = Math.max(MIN_ZOOM, maxZoomPreference);
        if (camera.zoom > maxZoom)
            camera = clamp(camera);
    }

    /**
     * No permission is checked here; the Maps SDK throws SecurityException when this is enabled
     * without a location permission granted.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setTrafficEnabled(boolean enabled) {
    }

    // ---- listeners ----

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener listener) {
        cameraMoveCanceledListener = listener;
    }

    /** Called once, on the main looper, when the map view has been laid out (all there is to load here). */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        viewLaidOut();
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    // ---- camera ----

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, viewWidth(), viewHeight(), padding, density());
    }

    private CameraPosition clamp(CameraPosition cp) {
        float zoom = Math.max(MIN_ZOOM, Math.min(maxZoom, cp.zoom));
        if (zoom == cp.zoom)
            return cp;
        return new CameraPosition(cp.target, zoom, cp.tilt, cp.bearing);
    }

    private void moveStarted(int reason) {
        if (cameraMoveStartedListener != null)
            cameraMoveStartedListener.onCameraMoveStarted(reason);
    }

    private void cameraChanged() {
        if (cameraMoveListener != null)
            cameraMoveListener.onCameraMove();
        if (view != null)
            view.placeInfoWindow();
    }

    private void postIdle() {
        if (!idlePosted) {
            idlePosted = true;
            mainHandler.post(idleRunnable);
        }
    }

    private void cancelAnimation() {
        Animation running = animation;
        if (running == null)
            return;
        animation = null;
        mainHandler.removeCallbacks(running);
        if (cameraMoveCanceledListener != null)
            cameraMoveCanceledListener.onCameraMoveCanceled();
        if (running.callback != null)
            running.callback.onCancel();
        postIdle();
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition target = clamp(update.target.from(this));
        cancelAnimation();
        moveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        camera = target;
        cameraChanged();
        postIdle();
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        CameraPosition target = clamp(update.target.from(this));
        cancelAnimation();
        moveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        animation = new Animation(target, callback);
        mainHandler.post(animation);
    }

    public void stopAnimation() {
        cancelAnimation();
    }

    // ---- map objects ----

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay(this, options);
        groundOverlays.add(overlay);
        return overlay;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(this, options);
        polygons.add(polygon);
        return polygon;
    }

    @Override
    public void removeObject(Object mapObject) {
        if (mapObject == infoWindowMarker)
            hideInfoWindow(infoWindowMarker);
        markers.remove(mapObject);
        groundOverlays.remove(mapObject);
        polygons.remove(mapObject);
    }

    // ---- info window ----

    @Override
    public void showInfoWindow(Marker marker) {
        if (!markers.contains(marker) || !marker.isVisible())
            return;
        View window = null;
        boolean framed = false;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
                framed = true;
            }
        }
        if (window == null && marker.getTitle() == null && marker.getSnippet() == null) {
            hideInfoWindow(infoWindowMarker);
            return;
        }
        infoWindowMarker = marker;
        if (view != null)
            view.showInfoWindow(window, framed, marker);
    }

    @Override
    public void hideInfoWindow(Marker marker) {
        if (marker == null || marker != infoWindowMarker)
            return;
        infoWindowMarker = null;
        if (view != null)
            view.hideInfoWindow();
    }

    @Override
    public boolean isInfoWindowShown(Marker marker) {
        return marker != null && marker == infoWindowMarker;
    }

    // ---- what the placeholder view's touches do ----

    Marker markerAt(float x, float y, float iconSize) {
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker m = markers.get(i);
            if (!m.isVisible())
                continue;
            // The Maps SDK anchors a default marker icon at its bottom centre (anchor 0.5, 1), so
            // there the tappable area lies above the position rather than around it.
            Point p = projection.toScreenLocation(m.getPosition());
            // the icon is taken as an iconSize square centred on the position
            if (Math.abs(x - p.x) <= iconSize / 2 && Math.abs(y - p.y) <= iconSize / 2)
                return m;
        }
        return null;
    }

    void tap(float x, float y, float iconSize) {
        Marker m = markerAt(x, y, iconSize);
        if (m != null) {
            boolean consumed = markerClickListener != null && markerClickListener.onMarkerClick(m);
            if (!consumed) {
                showInfoWindow(m);
                // This move reports REASON_DEVELOPER_ANIMATION, as every animateCamera here does;
                // the Maps SDK reports REASON_API_ANIMATION (2) for the camera move after a marker
                // click, a constant this stub does not define.
                animateCamera(CameraUpdateFactory.newLatLng(m.getPosition()));
            }
            return;
        }
        hideInfoWindow(infoWindowMarker);
        if (mapClickListener != null)
            mapClickListener.onMapClick(getProjection().fromScreenLocation(new Point(Math.round(x), Math.round(y))));
    }

    void infoWindowTapped() {
        if (infoWindowMarker != null && infoWindowClickListener != null)
            infoWindowClickListener.onInfoWindowClick(infoWindowMarker);
    }

    boolean startPan() {
        if (!uiSettings.isScrollGesturesEnabled())
            return false;
        cancelAnimation();
        gestureRunning = true;
        moveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
        return true;
    }

    /** The finger moved by (dx, dy) pixels: the map under it follows. */
    void panBy(float dx, float dy) {
        Projection projection = getProjection();
        Point center = projection.toScreenLocation(camera.target);
        LatLng target = projection.fromScreenLocation(new Point(Math.round(center.x - dx), Math.round(center.y - dy)));
        camera = new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing);
        cameraChanged();
    }

    void endPan() {
        gestureRunning = false;
        postIdle();
    }

    void dragMarker(Marker marker, int phase, float x, float y) {
        if (phase != 0)
            marker.setPosition(getProjection().fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        if (view != null)
            view.placeInfoWindow();
        if (markerDragListener == null)
            return;
        if (phase == 0)
            markerDragListener.onMarkerDragStart(marker);
        else if (phase == 1)
            markerDragListener.onMarkerDrag(marker);
        else
            markerDragListener.onMarkerDragEnd(marker);
    }

    Point infoWindowAnchor(float iconSize) {
        if (infoWindowMarker == null)
            return null;
        Point p = getProjection().toScreenLocation(infoWindowMarker.getPosition());
        return new Point(p.x, Math.round(p.y - iconSize / 2));
    }
}
