// Stand-in for the Google Maps v1 add-on's ItemizedOverlay: keeps its items and hands a tap on a marker to onTap(index).
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable defaultMarker;
    private final List<Item> items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    /** Bounds the marker so that its bottom centre sits on the item's point. */
    protected static Drawable boundCenterBottom(Drawable marker) {
        int width = marker.getIntrinsicWidth();
        int height = marker.getIntrinsicHeight();
        marker.setBounds(-width / 2, -height, width - width / 2, 0);
        return marker;
    }

    protected final void populate() {
        items.clear();
        for (int i = 0; i < size(); i++) {
            items.add(createItem(i));
        }
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    protected boolean onTap(int index) {
        return true;
    }

    @Override
    boolean tap(float x, float y, MapView mapView) {
        for (int i = items.size() - 1; i >= 0; i--) {
            GeoPoint point = items.get(i).getPoint();
            double px = mapView.getWidth() * (0.5 + (double) (point.getLongitudeE6()
                    - mapView.center.getLongitudeE6()) / mapView.longitudeSpan);
            double py = mapView.getHeight() * (0.5 - (double) (point.getLatitudeE6()
                    - mapView.center.getLatitudeE6()) / mapView.latitudeSpan);
            // Only the default marker's bounds are hit-tested here, on a linear mapping of the
            // spans; the add-on tests each item's own marker.
            if (defaultMarker.getBounds().contains((int) (x - px), (int) (y - py))) {
                return onTap(i);
            }
        }
        return false;
    }
}
