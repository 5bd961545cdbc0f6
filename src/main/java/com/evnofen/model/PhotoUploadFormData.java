/*
 * Holds the target url and the form fields returned by the API for a photo upload, built only
 * through fromJson.
 */
package com.evnofen.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class PhotoUploadFormData {

  private String url;

  private Map<String, String> uploadParams = new HashMap<String, String>();

  private PhotoUploadFormData() {
  }

  public static PhotoUploadFormData fromJson(JSONObject photoUploadData) {
    PhotoUploadFormData uploadData = new PhotoUploadFormData();
    uploadData.url = photoUploadData.optString("url");
    JSONObject params = photoUploadData.optJSONObject("params");
    // params must be a JSON object; each of its keys is copied into the map with its value as a
    // string.
    Iterator iterator = params.keys();
    while(iterator.hasNext()) {
      String key = (String) iterator.next();
      uploadData.uploadParams.put(key, params.optString(key));
    }
    return uploadData;
  }

  public String getUrl() {
    return url;
  }

  /**
   * Returns the map itself, so changes by a caller are seen by this object.
   */
  public Map<String, String> getUploadParams() {
    return uploadParams;
  }
}
