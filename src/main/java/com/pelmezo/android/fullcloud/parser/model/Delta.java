package com.pelmezo.android.fullcloud.parser.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One change entry in a delta feed. event is compared against the EVENT_* constants and object
 * against the OBJ_* constants.
 */
public class Delta {

	public final static String EVENT_CREATE = "create";
	public final static String EVENT_MODIFY = "modify";
	public final static String EVENT_DELETE = "delete";

	public final static String OBJ_FOLDER = "folder";
	public final static String OBJ_LABEL = "label";
	public final static String OBJ_CONTACT = "contact";
	public final static String OBJ_MESSAGE = "message";
	public final static String OBJ_THREAD = "thread";

	@Expose
	@SerializedName("attributes")
	public JsonObject attributes;
	@Expose
	@SerializedName("cursor")
	public String cursor;
	@Expose
	@SerializedName("event")
	public String event;
	@Expose
	@SerializedName("id")
	public String id;
	@Expose
	@SerializedName("object")
	public String object;
	@Expose
	@SerializedName("object_id")
	public String objectId;

	/**
	 * 
	 * @return The attributes
	 */
	public JsonObject getAttributes() {
		return attributes;
	}

	/**
	 * 
	 * @param attributes
	 *            The attributes
	 */
	public void setAttributes(JsonObject attributes) {
		this.attributes = attributes;
	}

	/**
	 * 
	 * @return The cursor
	 */
	public String getCursor() {
		return cursor;
	}

	/**
	 * 
	 * @param cursor
	 *            The cursor
	 */
	public void setCursor(String cursor) {
		this.cursor = cursor;
	}

	/**
	 * 
	 * @return The event
	 */
	public String getEvent() {
		return event;
	}

	/**
	 * 
	 * @param event
	 *            The event
	 */
	public void setEvent(String event) {
		this.event = event;
	}

	/**
	 * 
	 * @return The id
	 */
	public String getId() {
		return id;
	}

	/**
	 * 
	 * @param id
	 *            The id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * 
	 * @return The object
	 */
	public String getObject() {
		return object;
	}

	/**
	 * 
	 * @param object
	 *            The object
	 */
	public void setObject(String object) {
		this.object = object;
	}

	/**
	 * 
	 * @return The objectId
	 */
	public String getObjectId() {
		return objectId;
	}

	/**
	 * 
	 * @param objectId
	 *            The object_id
	 */
	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

}
