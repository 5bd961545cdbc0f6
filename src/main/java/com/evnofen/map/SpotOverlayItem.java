/*
 * OverlayItem subtype with no added behavior, used for every marker the overlays here create.
 */
package com.evnofen.map;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class SpotOverlayItem extends OverlayItem {

    public SpotOverlayItem(GeoPoint point, String title, String snip) {
        super(point, title, snip);
    }
}
