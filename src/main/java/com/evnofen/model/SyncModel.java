/*
 * Parses one page of a sync reply: each entry of the named JSON array is turned into an object by
 * a caller-given parser and placed in the live or deleted list by its isDeleted flag, and the
 * next_url link is kept for fetching the following page.
 */
package com.evnofen.model;

import com.evnofen.util.JSONUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncModel<T extends Deletable> {

	private String nextPage;
	private ArrayList<T> items = new ArrayList<T>();
	private ArrayList<T> deletedItems = new ArrayList<T>();
	private int totalChanges;

	public static <T extends Deletable> SyncModel fromJSON(JSONObject jsonObject, String arrayPropertyName, JsonModelParser<T> jsonModelParser) {
		SyncModel<T> m = new SyncModel<T>();
		m.nextPage = JSONUtil.optString(jsonObject, "next_url");
		
		JSONArray array = jsonObject.optJSONArray(arrayPropertyName);
		// With no array under that name, both lists stay empty and totalChanges stays 0.
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				T object = jsonModelParser.getObject(array.optJSONObject(i));
				// Null results from the parser are dropped, yet totalChanges still counts them
				// because it is the raw array length: 5 entries with 1 null give 4 objects and
				// totalChanges 5.
				if (object != null) {
					if (object.isDeleted()) {
						m.deletedItems.add(object);
					} else {
						m.items.add(object);
					}
				}
			}
			m.totalChanges = array.length();
		}
		return m;
	}

	public String getNextPage() {
		return nextPage;
	}

	public ArrayList<T> getItems() {
		return items;
	}

	public ArrayList<T> getDeletedItems() {
		return deletedItems;
	}
	
	public int totalChanges() {
		return totalChanges;
	}

	public interface JsonModelParser<T> {
		T getObject(JSONObject jsonObject);
	}

}
