/*
 * Deserializes a JSON array of labels into an ArrayList of MailLabel, reading each element with
 * the same key rules as the single-label deserializer: name, id and display_name are required,
 * while object and account_id are optional. An empty array gives an empty list.
 */
package app.json.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import app.mail.model.MailLabel;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserListDeserializer implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        ArrayList<MailLabel> items = new ArrayList<MailLabel>();

        try {
            String jsonStr = json.toString();

            JSONArray array = new JSONArray(jsonStr);
            int numItems = array.length();

            ArrayList<MailLabel> tempList = new ArrayList<MailLabel>(numItems);
            for (int i = 0; i < numItems; i++) {
                // getJSONObject throws if an element is not an object, and that fails the whole
                // array.
                JSONObject userJson = array.getJSONObject(i);
                String userJsonStr = userJson.toString();

                // The object is turned back into text and parsed again, so userJsonCopy is a
                // separate copy of userJson.
                JSONObject userJsonCopy = new JSONObject(userJsonStr);

                String name = userJsonCopy.getString("name");
                String id = userJsonCopy.getString("id");
                String displayName = userJsonCopy.getString("display_name");
                // Absent optional keys leave these fields null rather than throwing.
                String objectName = null;
                if (userJsonCopy.has("object")) {
                    objectName = userJsonCopy.getString("object");
                }
                String accountId = null;
                if (userJsonCopy.has("account_id")) {
                    accountId = userJsonCopy.getString("account_id");
                }

                MailLabel label = new MailLabel(name, id, displayName, objectName, accountId);
                tempList.add(label);
            }
            // Labels reach the result only after every element has succeeded, so a JSONException
            // leaves nothing partial behind. It is rethrown as JsonParseException without its
            // stack trace being printed.
            items.addAll(tempList);
        } catch (JSONException e) {
            throw new JsonParseException(e.getMessage());
        }

        return items;
    }
}
