/*
 * Builds a tree of categories from JSON by calling fromJSON again for each entry of a node's
 * spot_categories array. Each child is added to its parent's list and given a link back to that
 * parent, so the tree can be walked both down and up. Equality and hashing use url alone.
 */
package com.evnofen.model;

import com.evnofen.util.Lists;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpotCategory implements Serializable {

    private String name;
    private String description;
    private String imageUrl;
    private String smallImageUrl;
    private String url;
    private SpotCategory parent;
    /**
     * Final and created empty, so a node never has a null child list; getSubCategories hands out
     * this same list, so changes made through it change the node.
     */
    private final ArrayList<SpotCategory> subCategories = Lists.newArrayList();

    /**
     * Returns null for null input. Name, image urls and url fall back to empty text when missing,
     * while description becomes Java null for a missing key or JSON null.
     */
    public static SpotCategory fromJSON(JSONObject json) {
        SpotCategory category;
        if (json == null) {
            category = null;
        } else {
            category = new SpotCategory();
            category.name = json.optString("name");
            category.description = json.isNull("description") ? null : json.optString("description");
            category.imageUrl = json.optString("image_url");
            category.smallImageUrl = json.optString("small_image_url");
            category.url = json.optString("url");
            if (json.has("spot_categories")) {
                JSONArray subCategories = json.optJSONArray("spot_categories");
                if (subCategories != null) {
                    for (int i = 0; i < subCategories.length(); i++) {
                        SpotCategory child = fromJSON(subCategories.optJSONObject(i));
                        // The parent link is set after the recursive call returns, so the child
                        // already holds its own subtree by then.
                        child.parent = category;
                        category.subCategories.add(child);
                    }
                }
            }
        }
        return category;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * True once one or more children were parsed.
     */
    public boolean isHasSubCategories() {
        return subCategories.size() > 0;
    }

    public ArrayList<SpotCategory> getSubCategories() {
        return subCategories;
    }

    public String getDescription() {
        return description;
    }

    public String getSmallImageUrl() {
        return smallImageUrl;
    }

    public String getUrl() {
        return url;
    }

    public SpotCategory getParent() {
        return parent;
    }

    @Override
    public int hashCode() {
        // Matches equals, which compares only url; fromJSON fills url with optString, which gives
        // empty text when the key is missing.
        return url.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SpotCategory that = (SpotCategory) o;

        return !(url != null ? !url.equals(that.url) : that.url != null);

    }
}
