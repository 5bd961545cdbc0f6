// Stand-in for the Google Maps v1 add-on's MapController: moves and zooms its MapView's state.
package com.google.android.maps;

public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setCenter(GeoPoint point) {
        mapView.center = point;
    }

    /** Level 1 shows the whole world; each level up halves both spans. */
    public void setZoom(int zoomLevel) {
        // No clamping here, unlike the add-on, which limits zoom levels.
        zoomToSpan(180000000 >> (zoomLevel - 1), 360000000 >> (zoomLevel - 1));
    }

    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        mapView.latitudeSpan = latSpanE6;
        mapView.longitudeSpan = lonSpanE6;
    }
}
