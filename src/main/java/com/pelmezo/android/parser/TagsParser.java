/*
 * Parses a JSON array of tag objects into Tags in order; each object must have both name and id.
 */
package com.pelmezo.android.parser;

import com.pelmezo.android.datastructure.Tag;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagsParser  implements Parser<List<Tag>>{

	@Override
	public List<Tag> parse(String response) throws JSONException {
		JSONArray jsonArray = new JSONArray(response);
		final int n = jsonArray.length();
		final List<Tag> tags = new ArrayList<Tag>(n);
		for (int i = 0; i < n; i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			String name = jsonObject.getString("name");
			String id = jsonObject.getString("id");
			tags.add(new Tag(name, id));
		}
		return tags;
	}
}
