/*
 * Stores a latitude and longitude in radians and derives the degree values once at construction;
 * instances never change. boundingCoordinates turns a distance into an angle and builds the
 * corners of a latitude and longitude box.
 */
package com.evnofen.util;

/**
 * A point on a sphere, kept in degrees and radians.
 */
public class GeoLocation {

    /**
     * Latitude limits in radians, -π/2 and π/2.
     */
    private static final double MIN_LAT = Math.toRadians(-90d);
    private static final double MAX_LAT = Math.toRadians(90d);

    private final double radLat;
    private final double radLon;
    private final double degLat;
    private final double degLon;

    /**
     * No range check is made, so values beyond ±90° or ±180° are kept as given.
     */
    private GeoLocation(double radLat, double radLon) {
        this.radLat = radLat;
        this.radLon = radLon;
        this.degLat = Math.toDegrees(radLat);
        this.degLon = Math.toDegrees(radLon);
    }

    public static GeoLocation fromDegrees(double latitude, double longitude) {
        return new GeoLocation(Math.toRadians(latitude), Math.toRadians(longitude));
    }

    public double getLatitudeInDegrees() {
        return degLat;
    }

    public double getLongitudeInDegrees() {
        return degLon;
    }

    public double getLatitudeInRadians() {
        return radLat;
    }

    public double getLongitudeInRadians() {
        return radLon;
    }

    /**
     * Returns the south-west [0] and north-east [1] corners of a box holding every point within
     * distance of this one, on a sphere of the given radius (same unit as distance). Near a pole
     * the box spans all longitudes; across the 180th meridian the longitudes are not wrapped, so
     * they can lie beyond +/-180.
     */
    public GeoLocation[] boundingCoordinates(double distance, double radius) {
        // angular distance in radians on a great circle
        double radDist = distance / radius;

        double minLat = radLat - radDist;
        double maxLat = radLat + radDist;
        double minLon;
        double maxLon;
        // The bounds are strict, so a box that only touches a pole also takes the full-longitude
        // branch, and cos(radLat) here is never zero.
        if (minLat > MIN_LAT && maxLat < MAX_LAT) {
            // The longitude half-width grows with latitude: at the equator it equals radDist, and
            // at 60° (cos 0.5) it is about twice radDist.
            double deltaLon = Math.asin(Math.sin(radDist) / Math.cos(radLat));
            minLon = radLon - deltaLon;
            maxLon = radLon + deltaLon;
        } else {
            // a pole is within the distance
            minLat = Math.max(minLat, MIN_LAT);
            maxLat = Math.min(maxLat, MAX_LAT);
            minLon = -Math.PI;
            maxLon = Math.PI;
        }
        return new GeoLocation[]{new GeoLocation(minLat, minLon), new GeoLocation(maxLat, maxLon)};
    }
}
