package com.evnofen.map;

import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;
import com.evnofen.model.Coordinates;
import com.evnofen.model.Point;

import java.util.List;

/**
 * Map overlay that draws one marker per coordinate in the list, each anchored at its bottom
 * center, and reports taps by index to a listener when one is present.
 */
public class CoordinateItemizedOverlay extends ItemizedOverlay {
    private final List<Coordinates> coordinates;

    private OnTapListener onTapListener;

    public CoordinateItemizedOverlay(Drawable drawable, List<Coordinates> coordinates) {
        super(boundCenterBottom(drawable));
        this.coordinates = coordinates;
        // populate calls size and createItem to build the items, so the list must be assigned
        // first. It runs only here, so later changes to the list are not picked up.
        populate();
    }

    protected OverlayItem createItem(int i) {
        GeoPoint p = toGeoPoint(coordinates.get(i));
        return new SpotOverlayItem(p, "", "");
    }

    public int size() {
        return coordinates.size();
    }

    private GeoPoint toGeoPoint(Point point) {
        return new GeoPoint(point.getLatitudeE6(), point.getLongitudeE6());
    }

    public interface OnTapListener {
        public void onTap(int index);
    }

    @Override
    protected boolean onTap(int i) {
        if(onTapListener != null) {
            onTapListener.onTap(i);
        }
        return super.onTap(i);
    }
}
