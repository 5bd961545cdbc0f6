/*
 * Builds a category tree from JSON. fromJson reads the scalar fields, then recurses into
 * spot_categories to build the child categories. Instances come only from fromJson, because the
 * constructor is private.
 */
package com.evnofen.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Category implements Serializable {

  private String description;
  private String imageUrl;
  private String url;
  private String name;
  private List<Category> spotCategories;
  private String smallImageUrl;

  public String getDescription() {
    return description;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public String getUrl() {
    return url;
  }

  public String getName() {
    return name;
  }

  public List<Category> getSpotCategories() {
    return spotCategories;
  }

  public String getSmallImageUrl() {
    return smallImageUrl;
  }

  private Category(){
  }

  public static Category fromJson(JSONObject object) {
    Category result = new Category();
    // org.json optString yields "" for missing keys, so these fields are empty strings, not null.
    result.description = object.optString("description");
    result.imageUrl = object.optString("image_url");
    result.url = object.optString("url");
    result.name = object.optString("name");

    // spotCategories stays null, not an empty list, when the array is missing or empty, so callers
    // of getSpotCategories must check for null.
    JSONArray spotCategoryArray = object.optJSONArray("spot_categories");
    if (spotCategoryArray != null && spotCategoryArray.length() > 0) {
      result.spotCategories = new ArrayList<Category>(spotCategoryArray.length());
      for (int i = 0; i < spotCategoryArray.length(); i++) {
        JSONObject spotCategory = spotCategoryArray.optJSONObject(i);
        result.spotCategories.add(Category.fromJson(spotCategory));
      }
    }
    result.smallImageUrl = object.optString("small_image_url");
    return result;
  }
}
