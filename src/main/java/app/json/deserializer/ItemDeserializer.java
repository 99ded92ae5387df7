/*
 * Gson deserializer that hands the element's JSON text to MessageJsonParser and returns whatever
 * that parser produces; a JSONException from the parser is logged and rethrown as
 * JsonParseException.
 */
package app.json.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import app.api.parsers.MessageJsonParser;

import java.lang.reflect.Type;

import org.json.JSONException;

public class ItemDeserializer implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        // A new parser is made on each call, so no parser state carries over between elements.
        MessageJsonParser parser = new MessageJsonParser();
        try {
            return parser.parse(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();

            throw new JsonParseException(e.getMessage());
        }
    }
}
