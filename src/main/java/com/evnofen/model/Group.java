/*
 * Holds a named group with a description, images and a count, built from JSON or from
 * constructors; equality and hashing use only its url.
 */
package com.evnofen.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Group implements Serializable {

	private String name;
	private String url;
	private String description;
	private String imageUrl;
	private String listImageMdpi;
	private String listImageHdpi;
	private int count;
	
	/**
	 * Leaves both list image fields null; only fromJson sets them.
	 */
	public Group(String name, String url, String description, String imageUrl, int count) {
		this.name = name;
		this.url = url;
		this.description = description;
		this.imageUrl = imageUrl;
		this.count = count;
	}
	
	/**
	 * Returns null for null input; missing keys get the optString and optInt defaults rather than
	 * null.
	 */
	public static Group fromJson(JSONObject jsonGroup) {
		if (jsonGroup == null) return null;
		
		Group group = new Group();
		group.count = jsonGroup.optInt("count");
		group.description = jsonGroup.optString("description");
		group.imageUrl = jsonGroup.optString("image_url");
		group.url = jsonGroup.optString("url");
		group.name = jsonGroup.optString("name");
		group.listImageHdpi = jsonGroup.optString("list_image_hdpi");
		group.listImageMdpi = jsonGroup.optString("list_image_mdpi");
		return group;
	}
	
	private Group(){}
	
	/**
	 * Sets only url, which is enough for equals and hashCode, since both compare url alone.
	 */
	public Group(String groupId) {
		url = groupId;
	}

	public int getCount() {
		return count;
	}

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
	
	public String getListImageMdpi() {
		return listImageMdpi;
	}
	
	public String getListImageHdpi() {
		return listImageHdpi;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof Group)) return false;
		Group group = (Group) obj;
		
		// Two groups with null urls are equal, and Group("x") equals any fully loaded group whose
		// url is "x".
		return url != null ? url.equals(group.url) : group.url == null;
	}
	
	@Override
	public int hashCode() {
		return url != null ? url.hashCode() : 0;
	}
}
