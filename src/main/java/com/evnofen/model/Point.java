package com.evnofen.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * An immutable latitude/longitude pair in degrees.
 */
public class Point implements Serializable {
  protected final double latitude;
  protected final double longitude;

  public Point(double latitude, double longitude) {
    this.latitude = latitude;
    this.longitude = longitude;
  }

  public double getLatitude() {
    return latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  /**
   * Gets the latitude with the given number of decimal places.
   *
   * @param decimalPlaces the number of decimal places to round this latitude to
   * @return the latitude with the given number of decimal places
   */
  public double getLatitudeRounded(int decimalPlaces) {
    // new BigDecimal(double) uses the exact binary value, so a value shown as a half can round
    // down. For example, 2.675 at 2 places gives 2.67.
    return new BigDecimal(latitude).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP).doubleValue();
  }

  /**
   * Gets the longitude with the given number of decimal places.
   *
   * @param decimalPlaces the number of decimal places to round this longitude to
   * @return the longitude with the given number of decimal places
   */
  public double getLongitudeRounded(int decimalPlaces) {
    return new BigDecimal(longitude).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP).doubleValue();
  }

  /**
   * Gets the latitude as a micro-degree, where each unit is 1x10^-6 of a degree.
   *
   * @return the latitude as a microdegree.
   */
  public int getLatitudeE6() {
    return toE6(latitude);
  }

  /**
   * Gets the longitude as a micro-degree, where each unit is 1x10^-6 of a degree.
   *
   * @return the longitude as a microdegree.
   */
  public int getLongitudeE6() {
    return toE6(longitude);
  }

  /**
   * Converts the given coordinate in degrees to microdegrees, where a "micro degree" is 1x10^-6 of
   * the given degrees.
   *
   * @param aDouble the coordinate in degrees
   * @return the coordinate in microdegrees
   */
  private int toE6(double aDouble) {
    // Truncates toward zero rather than rounding. For example, 30.2672119 gives 30267211 and
    // -97.7430608 gives -97743060.
    return (int) (aDouble * 1E6);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Uses getClass, so a subclass instance never equals a Point.
    if (o == null || getClass() != o.getClass()) return false;

    Point point = (Point) o;

    // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0.
    if (Double.compare(point.latitude, latitude) != 0) return false;
    if (Double.compare(point.longitude, longitude) != 0) return false;

    return true;
  }

  @Override
  public int hashCode() {
    long temp;
    // Both zeros hash to 0. That is harmless, because equals already separates them.
    temp = latitude != +0.0d ? Double.doubleToLongBits(latitude) : 0L;
    int result = (int) (temp ^ (temp >>> 32));
    temp = longitude != +0.0d ? Double.doubleToLongBits(longitude) : 0L;
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    return result;
  }

  @Override
  public String toString() {
    return "Point{" +
        "latitude=" + latitude +
        ", longitude=" + longitude +
        '}';
  }
}
