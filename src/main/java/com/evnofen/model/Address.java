/*
 * Holds a postal address parsed from a JSON object and renders a short label from it. fromJson
 * fills all four fields through JSONUtil.optString, and toString joins whichever of locality and
 * region are non-empty.
 */
package com.evnofen.model;

import com.evnofen.util.JSONUtil;
import com.evnofen.util.StringUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class Address implements Serializable {

  private String postalCode;
  private String streetAddress;
  private String locality;
  private String region;

  public Address() {
  }

  public Address(String locality, String region) {
    this.locality = locality;
    this.region = region;
  }

  /**
   * A null json gives back an Address whose fields are all null, not null itself.
   */
  public static Address fromJson(JSONObject json) {
    Address result = new Address();
    if (json != null) {
      result.locality = JSONUtil.optString(json, "locality");
      result.region = JSONUtil.optString(json, "region");
      result.postalCode = JSONUtil.optString(json, "postal_code");
      result.streetAddress = JSONUtil.optString(json, "street_address");
    }
    return result;
  }

  /**
   * Example: locality "Paris" with region "IDF" gives "Paris, IDF", region "IDF" alone gives
   * "IDF", and neither gives "". Street address and postal code never appear in the label.
   */
  public String toString() {
      String addressStr;
      if (!StringUtil.isNullOrEmpty(locality) && !StringUtil.isNullOrEmpty(region)) {
          addressStr = String.format("%s, %s", locality, region);
      } else {
          if (!StringUtil.isNullOrEmpty(locality)) {
              addressStr = locality;
          } else if (!StringUtil.isNullOrEmpty(region)) {
              addressStr = region;
          } else {
              addressStr = "";
          }

      }
      return addressStr;

  }


  public String getLocality() {
    return locality;
  }

  public String getRegion() {
    return region;
  }

  public String getPostalCode() {
    return postalCode;
  }

  public String getStreetAddress() {
    return streetAddress;
  }
}
