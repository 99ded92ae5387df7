/*
 * Gson model wrapping a single cursor string, mapped from the cursor key.
 */
package com.pelmezo.android.fullcloud.parser.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NylasCursor {
	@Expose
	@SerializedName("cursor")
	public String cursor;

	/**
	 * Empty no-argument constructor, so instances can be built without any arguments.
	 */
	public NylasCursor() {

	}

	public String getCursor() {
		return cursor;
	}

	public void setCursor(String cursor) {
		this.cursor = cursor;
	}

}
