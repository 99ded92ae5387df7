/*
 * Plain Gson model: the three string fields are filled from the keys id, name and display_name.
 * @Expose keeps each field in use even when Gson is built to skip unexposed fields.
 */
package com.pelmezo.android.fullcloud.parser.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A folder entry of a thread's "folders" list in a delta's attributes.
 */
public class Folder {
    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("display_name")
    @Expose
    public String displayName;
}
