/*
 * Builds one search result from a JSON object that may hold four arrays: "lists", "guides",
 * "spots" and "users". Each element goes through its model's own factory and lands in a typed
 * list. fromJSON is the only code that fills the fields, and the getters then return those lists.
 */
package com.evnofen.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UniversalSearch {
	List<ListModel> lists;
	List<Guide> guides;
	List<Spot> spots;
	List<User> users;

	public static UniversalSearch fromJSON(JSONObject json) {
		UniversalSearch search = new UniversalSearch();

		// A missing or JSON-null key leaves its list null rather than empty, so each getter may
		// return null. An empty array gives an empty list.
		if (!json.isNull("lists")) {
			JSONArray array = json.optJSONArray("lists");
			final int numListItems = array.length();
			search.lists = new ArrayList<ListModel>();

			for (int i = 0; i < numListItems; ++i) {
				ListModel listModel = ListModel.fromJSON(array.optJSONObject(i));
				search.lists.add(listModel);
			}
		}

		if (!json.isNull("guides")) {
			JSONArray array = json.optJSONArray("guides");
			final int numGuideItems = array.length();
			search.guides = new ArrayList<Guide>();

			for (int i = 0; i < numGuideItems; ++i) {
				Guide item = Guide.fromJSON(array.optJSONObject(i));
				search.guides.add(item);
			}
		}

		if (!json.isNull("spots")) {
			JSONArray array = json.optJSONArray("spots");
			final int numSpotGuides = array.length();
			search.spots = new ArrayList<Spot>();

			for (int i = 0; i < numSpotGuides; ++i) {
				Spot item = Spot.fromJson(array.optJSONObject(i));
				search.spots.add(item);
			}
		}
		
		if (!json.isNull("users")) {
			JSONArray array = json.optJSONArray("users");
			final int numUserItems = array.length();
			search.users = new ArrayList<User>();
			
			for(int i = 0; i < numUserItems; ++i) {
				User user = User.fromJSON(array.optJSONObject(i));
				search.users.add(user);
			}
		}

		return search;

	}

	/**
	 * Returns the stored list itself, not a copy, so a caller's changes show up in this object.
	 */
	public List<Guide> getGuides() {
		return guides;
	}
	
	public List<User> getUsers(){
		return users;
	}

	public List<Spot> getSpots() {
		return spots;
	}

	public List<ListModel> getLists() {
		return lists;
	}

}
