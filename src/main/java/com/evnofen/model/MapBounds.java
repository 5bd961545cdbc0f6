/*
 * An immutable rectangle of latitude and longitude bounds plus a zoom factor, converting between
 * degrees and the integer microdegree (E6) units used by MapView. fromMapView derives bounds from
 * a view's center and spans, and fromPoints fits bounds around a set of points. The getters turn
 * the bounds back into a center and a span, with the span scaled by zoom. Longitude math allows a
 * box that crosses the 180 meridian, where west is greater than east.
 */
package com.evnofen.model;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.io.Serializable;
import java.util.List;

public class MapBounds  implements Serializable {

    /**
     * Bounds for the whole globe with zoom 1, returned by fromPoints for an empty list.
     */
    public static final MapBounds GLOBAL_MAP = new MapBounds(90,180,-90,-180);
    private final double northBound;
    private final double eastBound;
    private final double southBound;
    private final double westBound;
    /**
     * Multiplies the latitude and longitude spans but not the center; 1 leaves the spans
     * unchanged.
     */
    private final double zoom;

    public MapBounds(double northBound, double eastBound, double southBound, double westBound) {
        this(northBound, eastBound, southBound, westBound, 1);
    }

    public MapBounds(double northBound, double eastBound, double southBound, double westBound, double zoom) {
        this.northBound = northBound;
        this.eastBound = eastBound;
        this.southBound = southBound;
        this.westBound = westBound;
        this.zoom = zoom;
    }

    static double calcLatitudeSpan(double southBound, double northBound) {
        return northBound - southBound ;
    }

    static double calcLatitudeCenter(double southBound, double northBound) {
        return calcLatitudeSpan(southBound, northBound) / 2 + southBound;
    }

    /**
     * When the box crosses the 180 meridian, west exceeds east. For example, west 170 and east
     * -170 gives 360 - 340 = 20 degrees.
     */
    static double calcLongitudeSpan(double westBound, double eastBound) {
        return eastBound >= westBound ?
                eastBound - westBound:
                360 - (westBound - eastBound);

    }

    /**
     * For a crossing box, the plain average lands on the far side of the globe and is shifted by
     * 180. For example, west 160 and east -170 averages to -5, which is not above 0, so 180 is
     * added and gives 175.
     */
    static double calcLongitudeCenter(double westBound, double eastBound) {
        double result =  (westBound + eastBound) / 2 ;
        return (westBound <= eastBound
                ? result
                : result + ((result > 0)?(-180):180));
    }

    /**
     * Truncates toward zero, so 1.5 degrees gives 1500000.
     */
    static int toE6(double val){
        return (int)(1E6 *val);
    }

    static double fromE6(int val){
        return ((double)val)/1E6;
    }

    public int getCenterLatitudeE6(){
        return toE6(calcLatitudeCenter(southBound,northBound));
    }

    public int getCenterLongitudeE6(){
        return toE6(calcLongitudeCenter(westBound,eastBound));
    }

    /**
     * The span is scaled by zoom. For example, bounds of 10 to 20 with zoom 1.5 give 15 degrees,
     * returned as 15000000.
     */
    public int getLatitudeSpanE6(){
        return toE6(calcLatitudeSpan(southBound,northBound)* zoom);
    }

    public int getLongitudeSpanE6(){
        return toE6(calcLongitudeSpan(westBound,eastBound)* zoom);
    }



    public double getEastBound() {
        return eastBound;
    }

    public double getNorthBound() {
        return northBound;
    }

    public double getSouthBound() {
        return southBound;
    }

    public double getWestBound() {
        return westBound;
    }

    /**
     * Half of each span is added to and subtracted from the center in E6 units using integer
     * division, so an odd span loses one microdegree. The resulting longitudes are not wrapped
     * back into the -180 to 180 range.
     */
    public static MapBounds fromMapView(MapView mapView) {
        GeoPoint center = mapView.getMapCenter();
        int latitudeSpan = mapView.getLatitudeSpan();
        int longtitudeSpan = mapView.getLongitudeSpan();

        int coords[][] = new int[2][2] ;
        coords[0][0] =  center.getLatitudeE6() + latitudeSpan/2;
        coords[0][1] =  center.getLongitudeE6() + longtitudeSpan/2;
        coords[1][0] =   center.getLatitudeE6() - latitudeSpan/2;
        coords[1][1] =   center.getLongitudeE6() - longtitudeSpan/2;

        // northbound, eastbound, southbound, westbound
        return new MapBounds(   fromE6(coords[0][0]), fromE6(coords[0][1]), fromE6(coords[1][0]), fromE6(coords[1][1]));
    }

    /**
     * Starts each bound at its opposite extreme so that the first point sets all four bounds. A
     * single point gives a zero-size box. Because west is a minimum and east a maximum, the result
     * never crosses the 180 meridian. spots must not be null.
     */
    public static MapBounds fromPoints(List<? extends Point> spots, double zoom){
        if ( spots.size() == 0 ){
            return  GLOBAL_MAP;
        }else{

            double northbound = -90 , eastbound = -180, southbound = 90, westbound = 180;
            for ( Point point:spots){
                double currentLatitude = point.getLatitude();
                double currentLongitude = point.getLongitude();
                northbound = Math.max(northbound, currentLatitude);
                eastbound = Math.max(eastbound, currentLongitude);
                southbound = Math.min(southbound, currentLatitude);
                westbound = Math.min(westbound, currentLongitude);
            }

            return new MapBounds(northbound, eastbound, southbound, westbound, zoom);

        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a
        // MapBounds.
        if (o == null || getClass() != o.getClass()) return false;

        MapBounds mapBounds = (MapBounds) o;

        if (Double.compare(mapBounds.eastBound, eastBound) != 0) return false;
        if (Double.compare(mapBounds.northBound, northBound) != 0) return false;
        if (Double.compare(mapBounds.southBound, southBound) != 0) return false;
        if (Double.compare(mapBounds.westBound, westBound) != 0) return false;
        if (Double.compare(mapBounds.zoom, zoom) != 0) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // The != +0.0d test is false for -0.0 as well, so both zeros hash as 0 even though
        // Double.compare in equals tells them apart; equal objects still hash equally.
        temp = northBound != +0.0d ? Double.doubleToLongBits(northBound) : 0L;
        result = (int) (temp ^ (temp >>> 32));
        temp = eastBound != +0.0d ? Double.doubleToLongBits(eastBound) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = southBound != +0.0d ? Double.doubleToLongBits(southBound) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = westBound != +0.0d ? Double.doubleToLongBits(westBound) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = zoom != +0.0d ? Double.doubleToLongBits(zoom) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "MapBounds{" +
                "eastBound=" + eastBound +
                ", northBound=" + northBound +
                ", southBound=" + southBound +
                ", westBound=" + westBound +
                ", zoom=" + zoom +
                '}';
    }
}
