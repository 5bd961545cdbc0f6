/*
 * Tracks the latest coordinates and when they were set, and reports staleness and accuracy from
 * them. The constructor backdates lastUpdate, so a new instance reads as stale until setValue is
 * called.
 */
package com.evnofen.model;

import java.util.Date;

public class CurrentCoordinates {
  private static String LOG_PREFIX = "CurrentCoordinates";
  private Coordinates value;
  private Date lastUpdate = new Date();
  /**
   * Two minutes in milliseconds. VERY_STALE_TIMEOUT below is one hour.
   */
  private static final int STALE_TIMEOUT = 120 * 1000;
    private static final long VERY_STALE_TIMEOUT = 60 * 1000 * 60;
    private static final double ACCURATE_RADIUS = 50;

  public CurrentCoordinates(Coordinates initialValue) {
    value = initialValue;
    // Puts lastUpdate 121 seconds in the past: just past STALE_TIMEOUT, but well short of
    // VERY_STALE_TIMEOUT.
    lastUpdate.setTime(lastUpdate.getTime() - STALE_TIMEOUT - 1000);
  }

  public void setValue(Coordinates value) {
    this.value = value;
    this.lastUpdate = new Date();
  }

  public Coordinates getValue() {
    return value;
  }

  public boolean isStale() {
    return getNewDate().getTime() - lastUpdate.getTime() > STALE_TIMEOUT;
  }

    public boolean isVeryStale() {
        return getNewDate().getTime() - lastUpdate.getTime() > VERY_STALE_TIMEOUT;
    }

    private Date getNewDate() {
        return new Date();
    }

    /**
     * Requires a non-null value. It is true only for a known point whose radius is under 50 m.
     */
    public boolean isAccurate() {
        return getValue().isKnown() && getValue().getRadius() < ACCURATE_RADIUS;
    }
}
