// Stand-in for the Google Maps v1 add-on's MapView: draws no tiles, keeps centre, spans and overlays, passes taps on.
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    GeoPoint center = new GeoPoint(0, 0);
    int latitudeSpan;
    int longitudeSpan;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        controller.setZoom(1);
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public int getLatitudeSpan() {
        return latitudeSpan;
    }

    public int getLongitudeSpan() {
        return longitudeSpan;
    }

    /** A tap goes to the overlays from the top down until one takes it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any ACTION_UP counts as a tap, and the map never pans, unlike the add-on's MapView.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (int i = overlays.size() - 1; i >= 0; i--) {
                if (overlays.get(i).tap(event.getX(), event.getY(), this)) {
                    break;
                }
            }
        }
        return true;
    }
}
