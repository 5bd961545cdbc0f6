/*
 * Pairs a numeric sharing service code with a display name.
 */
package com.evnofen.model;

public class ShareService {

  /**
   * Codes for serviceType; the constructor accepts any int without checking it against them.
   */
  public static final int EVNOFEN = 0;
  public static final int TWITTER = 1;
  public static final int FACEBOOK = 2;
  public static final int FOURSQUARE = 3;
  public static final int TUMBLR = 4;

  private int serviceType;
  private String serviceName;

  public ShareService(int serviceType, String serviceName) {
    this.serviceType = serviceType;
    this.serviceName = serviceName;
  }

  public int getServiceType() {
    return serviceType;
  }

  public String getServiceName() {
    return serviceName;
  }
}
