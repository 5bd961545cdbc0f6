// Stand-in for the Google Maps v1 add-on's Overlay: something laid over a MapView that may take taps.
package com.google.android.maps;

public abstract class Overlay {
    /** Returns true when the tap at view pixel (x, y) was taken. */
    boolean tap(float x, float y, MapView mapView) {
        return false;
    }
}
