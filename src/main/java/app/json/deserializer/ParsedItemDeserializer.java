/*
 * Gson deserializer that passes the element's JSON text to ThreadJsonParser and returns its
 * result; a JSONException from the parser is logged and rethrown as JsonParseException.
 */
package app.json.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import app.api.parsers.ThreadJsonParser;

import java.lang.reflect.Type;

import org.json.JSONException;

public class ParsedItemDeserializer implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        // A new parser per call keeps parses independent of each other.
        ThreadJsonParser parser = new ThreadJsonParser();
        try {
            return parser.parse(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();

            throw new JsonParseException(e.getMessage());
        }
    }
}
