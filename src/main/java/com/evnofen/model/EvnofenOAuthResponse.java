/*
 * Parses an OAuth token response into a read-only holder of username, tokens and expiry, created
 * only through fromJSON.
 */
package com.evnofen.model;

import org.json.JSONObject;

public class EvnofenOAuthResponse {

	private String username;
	private String accessToken;
	private String refreshToken;
	private long expiresIn;

	public static EvnofenOAuthResponse fromJSON(JSONObject json) {
		if (json == null) return null;

		EvnofenOAuthResponse response = new EvnofenOAuthResponse();
		// isNull is true for a missing key and for an explicit JSON null, so either case leaves
		// the field null.
		response.username = json.isNull("username") ? null : json.optString("username");
		response.accessToken = json.isNull("access_token") ? null : json.optString("access_token");
		response.refreshToken = json.isNull("refresh_token") ? null : json.optString("refresh_token");
		// A missing or non-numeric expires_in gives Long.MIN_VALUE.
		response.expiresIn = json.optLong("expires_in", Long.MIN_VALUE);
		return response;
	}

	private EvnofenOAuthResponse() { }

	public String getUsername() {
		return username;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public long getExpiresIn() {
		return expiresIn;
	}
}
