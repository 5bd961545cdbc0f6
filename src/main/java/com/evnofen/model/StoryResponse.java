/*
 * Holds a server reply made of a title, a message and a Story parsed from JSON. Two replies are
 * equal, and hash alike, only by their stories, so the title and message play no part in either.
 */
package com.evnofen.model;

import java.io.Serializable;

import org.json.JSONObject;

public class StoryResponse implements Serializable {
	private String title;
	private String message;
	private Story story;

	public static StoryResponse fromJSON(JSONObject jsonObject) {
		StoryResponse r = new StoryResponse();
		// optString yields empty text rather than null when a key is missing.
		r.title = jsonObject.optString("title");
		r.message = jsonObject.optString("message");
		r.story = Story.fromJSON(jsonObject.optJSONObject("story"));
		return r;
	}
	
	
	public String getTitle() {
		return title;
	}
	
	public String getMessage() {
		return message;
	}
	
	public Story getStory() {
		return story;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof StoryResponse))
			return false;

		StoryResponse that = (StoryResponse) o;

		// A null story equals only another null story.
		return this.story != null ? this.story.equals(that.story) : that.story == null;

	}
	
	@Override
	public int hashCode() {
		return story != null ? story.hashCode() : 0;
	}
}
