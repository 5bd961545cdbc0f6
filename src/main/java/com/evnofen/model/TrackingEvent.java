/*
 * Records a named event with its creation time and, optionally, the simple name of a class, and
 * renders them as a JSON object.
 */
package com.evnofen.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackingEvent implements Serializable {

	/**
	 * One formatter shared by all events, set to GMT by the static block below, so created_at
	 * always carries a +0000 offset.
	 */
	private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

	static {
		SIMPLE_DATE_FORMAT.setTimeZone(new SimpleTimeZone(0, "GMT"));
	}
	private Date createdAt;
	private String name;
	private String controller;

	public TrackingEvent(String name) {
		// The timestamp is taken when the event is built, not when it is turned into JSON.
		this.createdAt = new Date();
		this.name = name;
	}

	public TrackingEvent(@SuppressWarnings("rawtypes") Class classObject, String name) {
		this.createdAt = new Date();
		this.name = name;
		this.controller = classObject.getSimpleName();
	}

	public JSONObject getJSONObject() throws JSONException {
		JSONObject result = new JSONObject();
		result.put("created_at", SIMPLE_DATE_FORMAT.format(this.createdAt));
		result.put("name", this.name);
		// controller is left out of the JSON when the one-argument constructor was used.
		if (this.controller != null) {
			result.put("controller", this.controller);
		}

		return result;
	}
}
