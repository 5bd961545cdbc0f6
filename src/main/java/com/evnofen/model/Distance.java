/*
 * Immutable distance-and-bearing value that formats itself as a localized meter or kilometer
 * amount with a compass direction. create maps zero meters to the shared UNKNOWN_OR_NONE instance.
 * Formatting detects that instance by identity and returns null for it.
 */
package com.evnofen.model;

import android.content.Context;

import com.evnofen.R;

import java.io.Serializable;
import java.text.NumberFormat;

public class Distance implements Serializable {
    public static final Distance UNKNOWN_OR_NONE = new Distance(0, 0);
    /**
     * Indexed by bearing in 45-degree steps, starting at north and turning clockwise. This order
     * must match the rounding in toDirectionString.
     */
    private static final int[] distanceAndDirectionStringIds = new int[]{
            R.string.distance_north,
            R.string.distance_northeast,
            R.string.distance_east,
            R.string.distance_southeast,
            R.string.distance_south,
            R.string.distance_southwest,
            R.string.distance_west,
            R.string.distance_northwest

    };

    private final double meters;
    private final double bearing;

    public static Distance create(double meters, double bearing) {
        return (meters == 0) ? UNKNOWN_OR_NONE : new Distance(meters, bearing);
    }

    private Distance(double meters, double bearing) {
        this.meters = meters;
        this.bearing = bearing;
    }

    public double asDouble() {
        return meters;
    }

  /**
   * Thresholds use rounded meters. A value rounding to 1 uses one_meter, and below 1000 the meters
   * are truncated. Below 100000 the value is kilometers to one decimal, e.g. 12345 m gives 123.45,
   * rounded to 123, then 12.3 km. Above that it is whole kilometers with locale digit grouping.
   */
  public String toFormattedString(Context context) {
    if (this == UNKNOWN_OR_NONE) {
      return null;
    }

    String distanceString;
    if (Math.round(meters) == 1) {
      distanceString = context.getString(R.string.one_meter);
    } else if (Math.round(meters) < 1000) {
      distanceString = context.getString(R.string.many_meters, String.valueOf((int) meters));
    } else if (Math.round(meters) < 100000) {
      double kilometers = (double) Math.round(meters / 100) / 10.0;
      distanceString = context.getString(R.string.many_kilometers, String.valueOf(kilometers));
    } else {
      distanceString = context.getString(R.string.many_kilometers, NumberFormat.getInstance().format(Math.round(meters / 1000)));
    }

    return toDirectionString(distanceString, context);


  }

    private String toDirectionString(String distanceString, Context context) {
        double b = bearing;
        while (b<0) {
            b+=360;
        }
        // Negative bearings are first shifted into range: e.g. -100 becomes 260, and 260/45 ≈ 5.78
        // rounds to 6 (west). Bearings near 360 round to 8, which % 8 wraps back to 0 (north).
        int ordinal = (int) Math.round(b / 45) % 8;
        return context.getString(distanceAndDirectionStringIds[ordinal], distanceString);
    }

  public double getBearing() {
    return bearing;
  }
}
