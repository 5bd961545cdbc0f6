/*
 * Map overlay of spot markers, one per spot at its coordinate. Each overlay carries a type that
 * callers read back through getType, and taps are passed by index to a listener set with
 * setOnTapListener.
 */
package com.evnofen.map;

import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;
import com.evnofen.model.Point;
import com.evnofen.model.Spot;

import java.util.List;

public class SpotItemizedOverlay extends ItemizedOverlay {
    /**
     * Possible values for type; this class only stores and returns the value.
     */
    public static final int SELECTED_ITEM_TYPE = 1;
    public static final int NORMAL_ITEM_TYPE = 2;

    private final List<Spot> spots;
    private final int type;

    private OnTapListener onTapListener;

    public void setOnTapListener(OnTapListener listener) {
        this.onTapListener = listener;
    }

    public SpotItemizedOverlay(Drawable drawable, List<Spot> spots, int type) {
        super(boundCenterBottom(drawable));
        this.spots = spots;
        this.type = type;
        // Items are built from size and createItem, so spots and type are assigned before this
        // call. It runs only here, so later changes to the list are not picked up.
        populate();
    }

    public int getType() {
        return type;
    }

    protected OverlayItem createItem(int i) {
        // Markers get an empty title and snippet; only the position is used.
        GeoPoint p = toGeoPoint(spots.get(i).getCoordinate());
        return new SpotOverlayItem(p, "", "");
    }

    public int size() {
        return spots.size();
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
