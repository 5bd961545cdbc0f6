/*
 * Holds a pin received by a user: its name, the date received, its url and two square image urls.
 * The fields are filled only by fromJSON, since the class has no setters.
 */
package com.evnofen.model;

import com.evnofen.util.DateUtil;
import com.evnofen.util.JSONUtil;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class Pin implements Serializable {

  private String name;
  private Date receivedOn;
  private String imageUrl100;
  private String imageUrl200;
  private String url;
  
  private static final String IMAGE_URLS = "image_urls";

  private static final String SQUARE_100 = "square_100";
  private static final String SQUARE_200 = "square_200";
  
  public static Pin fromJSON(JSONObject pinJSON){
  	if(pinJSON == null)
  		return null;
  	
  	Pin pin = new Pin();
  	// Name and url become null when the key is missing or JSON null, not optString's empty string.
  	pin.name = pinJSON.isNull("name") ? null : pinJSON.optString("name");
    pin.receivedOn = DateUtil.parse(pinJSON.optString("received_on"));
  	pin.url = pinJSON.isNull("url") ? null : pinJSON.optString("url");
  	// Both image urls come from the same nested image_urls object and stay null when that key is
  	// absent.
  	if (pinJSON.has(IMAGE_URLS)) {
      pin.imageUrl100 = JSONUtil.optString(pinJSON.optJSONObject(IMAGE_URLS), SQUARE_100);
        pin.imageUrl200 = JSONUtil.optString(pinJSON.optJSONObject(IMAGE_URLS), SQUARE_200);
    }
  	return pin;
  }
  
  public String getName() {
    return name;
  }
  
  public Date getReceivedOn() {
    return receivedOn;
  }

  public String getImageUrl100() {
    return imageUrl100;
  }
  
  public String getImageUrl200() {
    return imageUrl200;
  }
  
  public String getUrl() {
		return url;
	}
  
}
