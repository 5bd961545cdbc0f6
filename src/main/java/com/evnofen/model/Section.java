/*
 * Holds a header and an ordered list of groups parsed from JSON; fromJson returns null for null
 * input.
 */
package com.evnofen.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Section implements Serializable{

	private String header;
	private List<Group> groups;

	public Section() {
		groups = new ArrayList<Group>();
	}

	public static Section fromJson(JSONObject json) {
		if(json == null)
			return null;

		Section section = new Section();
		section.header = json.optString("header");
		// Without a groups key the list stays the empty list made by the constructor; each array
		// element becomes one Group, in order.
		if (json.has("groups")) {
			JSONArray jsonArray = json.optJSONArray("groups");
			for (int i = 0; i < jsonArray.length(); i++) {
				section.groups.add(Group.fromJson(jsonArray.optJSONObject(i)));
			}
		}
		return section;
	}

	public String getHeader() {
		return header;
	}

	public List<Group> getGroups() {
		return groups;
	}
}
