// Part of the Google Maps API stand-in: the plain placeholder view of a map fragment. It draws
// only a flat background and the info window of the map's selected marker, and turns touches
// into what a user's taps and drags do on the GoogleMap.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

final class StandInMapView extends FrameLayout {
    private GoogleMap map;
    private final float iconSize;
    private final int touchSlop;
    private FrameLayout infoWindowFrame;

    private boolean tracking;
    private boolean moved;
    private boolean panning;
    private Marker dragged;
    private boolean dragging;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;

    StandInMapView(Context context) {
        super(context);
        setBackgroundColor(0xFFDDE8D0);
        iconSize = 48 * getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    /** Like a real map's drawing surface, it takes all the room it is given, also under wrap_content. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    void setMap(GoogleMap map) {
        this.map = map;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (map != null && w > 0)
            map.viewLaidOut();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map == null)
            return super.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = true;
                moved = false;
                panning = false;
                dragging = false;
                downX = lastX = x;
                downY = lastY = y;
                Marker m = map.markerAt(x, y, iconSize);
                dragged = (m != null && m.isDraggable()) ? m : null;
                ViewParent parent = getParent();
                if (parent != null)
                    parent.requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!tracking)
                    return true;
                // The real map starts a marker drag only after a long press on the marker. Here a
                // draggable marker starts dragging as soon as the finger moves past the touch
                // slop, and a long press without movement ends as a plain tap.
                if (!moved && Math.hypot(x - downX, y - downY) > touchSlop) {
                    moved = true;
                    if (dragged != null) {
                        dragging = true;
                        map.dragMarker(dragged, 0, x, y);
                    } else {
                        panning = map.startPan();
                    }
                }
                if (dragging)
                    map.dragMarker(dragged, 1, x, y);
                else if (panning)
                    map.panBy(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!tracking)
                    return true;
                tracking = false;
                if (dragging)
                    map.dragMarker(dragged, 2, x, y);
                else if (panning)
                    map.endPan();
                else if (!moved && event.getActionMasked() == MotionEvent.ACTION_UP)
                    map.tap(x, y, iconSize);
                dragging = false;
                panning = false;
                dragged = null;
                return true;
            // Extra pointers land here and are ignored, and ACTION_MOVE reads only the first
            // pointer's coordinates. So unlike the real map there is no pinch zoom, and no
            // double-tap zoom either: two quick taps are just two tap calls.
            default:
                return true;
        }
    }

    /** window null: the default window with the marker's title and snippet. */
    void showInfoWindow(View window, boolean framed, Marker marker) {
        hideInfoWindow();
        Context context = getContext();
        if (window == null) {
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            if (marker.getTitle() != null) {
                TextView title = new TextView(context);
                title.setText(marker.getTitle());
                title.setTextColor(Color.BLACK);
                title.setTypeface(Typeface.DEFAULT_BOLD);
                box.addView(title);
            }
            if (marker.getSnippet() != null) {
                TextView snippet = new TextView(context);
                snippet.setText(marker.getSnippet());
                snippet.setTextColor(Color.DKGRAY);
                box.addView(snippet);
            }
            window = box;
            framed = true;
        } else if (window.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        FrameLayout frame = new FrameLayout(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                // the window is one tappable picture, as on the real map
                return true;
            }
        };
        if (framed) {
            frame.setBackgroundColor(Color.WHITE);
            int pad = Math.round(8 * getResources().getDisplayMetrics().density);
            frame.setPadding(pad, pad, pad, pad);
        }
        // The real map draws the info window once as a still image, which only a new
        // showInfoWindow call refreshes. This stub adds the view itself, so later changes to it
        // show at once.
        frame.addView(window, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (map != null)
                    map.infoWindowTapped();
            }
        });
        infoWindowFrame = frame;
        addView(frame, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        placeInfoWindow();
    }

    void hideInfoWindow() {
        if (infoWindowFrame == null)
            return;
        infoWindowFrame.removeAllViews();
        removeView(infoWindowFrame);
        infoWindowFrame = null;
    }

    /** Puts the info window just above its marker. */
    void placeInfoWindow() {
        if (infoWindowFrame == null || map == null)
            return;
        Point anchor = map.infoWindowAnchor(iconSize);
        if (anchor == null)
            return;
        int widthSpec = getWidth() > 0 ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        infoWindowFrame.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) infoWindowFrame.getLayoutParams();
        lp.leftMargin = anchor.x - infoWindowFrame.getMeasuredWidth() / 2;
        lp.topMargin = anchor.y - infoWindowFrame.getMeasuredHeight();
        infoWindowFrame.setLayoutParams(lp);
    }
}
