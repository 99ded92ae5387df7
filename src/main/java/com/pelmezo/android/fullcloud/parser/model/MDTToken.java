/*
 * Gson fills accessToken from access_token, and both fields carry @Expose so they stay in use when
 * Gson skips unexposed fields.
 */
package com.pelmezo.android.fullcloud.parser.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Access token of one account, as answered by account/access-token. The email is not in the
 * answer: the caller sets it, and the session caches tokens by it.
 */
public class MDTToken {
	@Expose
	@SerializedName("email")
	public String email;
	@Expose
	@SerializedName("access_token")
	public String accessToken;

	public String getEmail() {
		return email;
	}

	/**
	 * Only the email has a setter; the caller writes it after parsing, because the answer lacks
	 * it.
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
