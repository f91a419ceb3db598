// Part of the Google Maps API stand-in: what both map fragments share. It makes the placeholder
// view and the fragment's GoogleMap, and calls the OnMapReadyCallbacks on the main looper once the
// view exists.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

final class MapHolder {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<OnMapReadyCallback>();
    private GoogleMap map;
    private StandInMapView view;

    private final Runnable dispatch = new Runnable() {
        @Override
        public void run() {
            if (view == null)
                return;
            List<OnMapReadyCallback> callbacks = new ArrayList<OnMapReadyCallback>(waiting);
            waiting.clear();
            for (OnMapReadyCallback callback : callbacks)
                callback.onMapReady(map);
        }
    };

    View createView(Context context) {
        view = new StandInMapView(context);
        if (map == null)
            map = new GoogleMap();
        map.attachView(view);
        dispatchLater();
        return view;
    }

    void destroyView() {
        if (map != null)
            map.attachView(null);
        view = null;
    }

    void getMapAsync(OnMapReadyCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper())
            throw new IllegalStateException("getMapAsync() must be called on the main thread");
        if (callback == null)
            throw new NullPointerException("callback must not be null.");
        waiting.add(callback);
        dispatchLater();
    }

    private void dispatchLater() {
        if (view == null || waiting.isEmpty())
            return;
        mainHandler.removeCallbacks(dispatch);
        mainHandler.post(dispatch);
    }
}
