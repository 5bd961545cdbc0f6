/*
 * Adds an accuracy radius to a latitude/longitude Point and can be built from an Android Location.
 * equals and hashCode extend Point's with the radius. Points near (0,0) are treated as unknown.
 */
package com.evnofen.model;

import android.location.Location;

import java.io.Serializable;

public class Coordinates extends Point implements Serializable {
    private double radius;
    /**
     * Sentinel with the largest possible radius, so it is never under any accuracy threshold.
     */
    public static final Coordinates UNKNOWN = new Coordinates(0,0,Double.MAX_VALUE);

    public Coordinates(double latitude, double longitude, double radius) {
      super(latitude, longitude);
      this.radius = radius;
    }

    public static Coordinates getCoordinatesFromLocation(Location location){
    return new Coordinates(location.getLatitude(), location.getLongitude(), location.getAccuracy());
  }

    public double getRadius() {
        return radius;
    }

  @Override
  public String toString() {
    return String.format("%f, %f (%f m)", latitude, longitude, radius);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    Coordinates that = (Coordinates) o;

    if (Double.compare(that.radius, radius) != 0) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    long temp;
    temp = radius != +0.0d ? Double.doubleToLongBits(radius) : 0L;
    // Folds the radius bits into Point's hash with multiplier 31, the usual way of hashing a
    // double field.
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    return result;
  }

  public boolean isKnown() {
    return !isUnknown();
  }

  /**
   * Any point within half a degree of both zero latitude and zero longitude counts, e.g. (0.3,
   * -0.2). The radius is ignored.
   */
  public boolean isUnknown() {
    return Math.abs(latitude) < 0.5 && Math.abs(longitude) < 0.5;
  }

    /**
     * Uses Double's default string form, e.g. "48.85,2.35".
     */
    public String getLatitudeCommaLongitude() {
        return latitude + "," + longitude;
    }
}
