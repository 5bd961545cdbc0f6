// Stand-in for the Google Maps v1 add-on's OverlayItem: one marked point of an ItemizedOverlay.
package com.google.android.maps;

public class OverlayItem {
    private final GeoPoint point;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        // Title and snippet are dropped here.
        this.point = point;
    }

    public GeoPoint getPoint() {
        return point;
    }
}
