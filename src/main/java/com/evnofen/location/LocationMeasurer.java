/*
 * Computes distances between coordinates with the platform's Location.distanceBetween, either
 * center to center or between the edges of their radii.
 */
package com.evnofen.location;

import android.location.Location;

import com.evnofen.model.Coordinates;
import com.evnofen.model.Distance;

public class LocationMeasurer {

    public static Distance distanceBetween(Coordinates source, Coordinates destination) {
        Distance distance;
        if (!source.isUnknown() && !destination.isUnknown()) {
            // The two slots receive the distance in meters and the initial bearing. If either
            // coordinate is unknown, the result is Distance.UNKNOWN_OR_NONE instead.
            float[] results = new float[2];
            Location.distanceBetween(source.getLatitude(), source.getLongitude(), destination.getLatitude(),
                    destination.getLongitude(), results);
            distance = Distance.create(results[0], results[1]);
        } else {
            distance = Distance.UNKNOWN_OR_NONE;
        }
        return distance;
    }

    public static Distance distanceBetweenEdge(Coordinates source, Coordinates destination) {
        Distance d = LocationMeasurer.distanceBetween(source, destination);

        double adjusted = d.asDouble();
        // Double.MAX_VALUE marks a coordinate with no radius, and that radius is not subtracted.
        // Example: points 500 apart with radii 100 and 50 give 350; with radii 300 and 300 the
        // negative result is clamped to 0.
        if(source.getRadius() != Double.MAX_VALUE) {
            adjusted -= source.getRadius();
        }
        if(destination.getRadius() != Double.MAX_VALUE) {
            adjusted -= destination.getRadius();
        }
        if(adjusted < 0) {
            adjusted = 0;
        }

        return Distance.create(adjusted, d.getBearing());
    }
}
