/*
 * Holds the image urls of one photo at six sizes, filled either from an API JSON object or field
 * by field through the setters, as Photo.fromCursor does. Value equality over all six fields is
 * what Photo relies on in its own equals and hashCode.
 */
package com.evnofen.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Represents a set of urls for a photo.
 */
public class PhotoUrlSet implements Serializable {

  private String square_10;
  private String square_50;
  private String square_75;
  private String square_100;
  private String lowRes320x480;
  private String highRes320x480;

  /**
   * The 10x10 pixel image of the entity.
   */
	public String getSquare_10() {
		return square_10;
	}

  /**
   * 320x480 pixel high resolution image of the entity.
   */
	public String getHighRes320x480() {
		return highRes320x480;
	}

  /**
   * The 100x100 pixel image of the entity.
   */
	public String getSquare_100() {
		return square_100;
	}

  /**
   * 320x480 pixel low resolution image of the entity.
   */
	public String getLowRes320x480() {
		return lowRes320x480;
	}

  /**
   * The 75x75 pixel image of the entity.
   */
	public String getSquare_75() {
		return square_75;
	}

  /**
   * The 50x50 pixel image of the entity.
   */
	public String getSquare_50() {
		return square_50;
	}

	/**
	 * For the two 320x480 sizes the JSON keys (low_res_320x480, high_res_320x480) differ from the
	 * field names. optString gives an empty string for a missing key, so a set built here has no
	 * null fields, while the setters may store null. json must not be null.
	 */
	public static PhotoUrlSet fromJson(JSONObject json){
		PhotoUrlSet urlSet = new PhotoUrlSet();
		urlSet.square_10 = json.optString("square_10");
		urlSet.square_50 = json.optString("square_50");
		urlSet.square_75 = json.optString("square_75");
		urlSet.square_100 = json.optString("square_100");
		urlSet.lowRes320x480 = json.optString("low_res_320x480");
		urlSet.highRes320x480 = json.optString("high_res_320x480");
		return urlSet;
	}

  /**
   * Equal only when all six urls match, with null matching only null; an empty string and null
   * differ, so a JSON-built set and a cursor-built set with null columns compare unequal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof PhotoUrlSet)) return false;

    PhotoUrlSet that = (PhotoUrlSet) o;

    if (highRes320x480 != null ? !highRes320x480.equals(that.highRes320x480) : that.highRes320x480 != null) return false;
    if (lowRes320x480 != null ? !lowRes320x480.equals(that.lowRes320x480) : that.lowRes320x480 != null) return false;
    if (square_10 != null ? !square_10.equals(that.square_10) : that.square_10 != null) return false;
    if (square_100 != null ? !square_100.equals(that.square_100) : that.square_100 != null) return false;
    if (square_50 != null ? !square_50.equals(that.square_50) : that.square_50 != null) return false;
    if (square_75 != null ? !square_75.equals(that.square_75) : that.square_75 != null) return false;

    return true;
  }

  /**
   * Combines the same six fields as equals with the usual multiplier 31, in a different order,
   * which still keeps it consistent with equals; a set with all six fields null hashes to 0.
   */
  @Override
  public int hashCode() {
    int result;
    result = (square_10 != null ? square_10.hashCode() : 0);
    result = 31 * result + (highRes320x480 != null ? highRes320x480.hashCode() : 0);
    result = 31 * result + (square_100 != null ? square_100.hashCode() : 0);
    result = 31 * result + (lowRes320x480 != null ? lowRes320x480.hashCode() : 0);
    result = 31 * result + (square_75 != null ? square_75.hashCode() : 0);
    result = 31 * result + (square_50 != null ? square_50.hashCode() : 0);
    return result;
  }

    /**
     * The setters store values without checks and are how a set is rebuilt from database columns.
     */
    public void setHighRes320x480(String highRes320x480) {
        this.highRes320x480 = highRes320x480;
    }

    public void setSquare_10(String square_10) {
        this.square_10 = square_10;
    }

    public void setSquare_100(String square_100) {
        this.square_100 = square_100;
    }

    public void setLowRes320x480(String lowRes320x480) {
        this.lowRes320x480 = lowRes320x480;
    }

    public void setSquare_75(String square_75) {
        this.square_75 = square_75;
    }

    public void setSquare_50(String square_50) {
        this.square_50 = square_50;
    }
}
