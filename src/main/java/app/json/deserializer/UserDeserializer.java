/*
 * Builds a MailLabel from one JSON object. The keys name, id and display_name are required, and a
 * missing one fails as a JsonParseException after the error is logged; object and account_id are
 * optional.
 */
package app.json.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import app.mail.model.MailLabel;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDeserializer implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        try {
            String jsonStr = json.toString();
            JSONObject userJson = new JSONObject(jsonStr);

            String name = userJson.getString("name");
            String id = userJson.getString("id");
            String displayName = userJson.getString("display_name");
            // object and account_id stay null when their keys are absent; a missing required key
            // throws before the label is built.
            String objectName = null;
            if (userJson.has("object")) {
                objectName = userJson.getString("object");
            }
            String accountId = null;
            if (userJson.has("account_id")) {
                accountId = userJson.getString("account_id");
            }

            return new MailLabel(name, id, displayName, objectName, accountId);
        } catch (JSONException e) {
            e.printStackTrace();

            throw new JsonParseException(e.getMessage());
        }
    }
}
