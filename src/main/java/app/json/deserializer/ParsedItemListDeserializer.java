/*
 * Gson deserializer for a JSON array of threads: each element is parsed on its own by
 * ThreadJsonParser into a MailThread, and the results are collected into an ArrayList.
 */
package app.json.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import app.api.parsers.ThreadJsonParser;
import app.mail.model.MailThread;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ParsedItemListDeserializer implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        ArrayList<MailThread> parsedItems = new ArrayList<>();

        try {
            String jsonStr = json.toString();

            JSONArray array = new JSONArray(jsonStr);
            int numItems = array.length();

            ArrayList<MailThread> tempList = new ArrayList<>(numItems);
            for (int i = 0; i < numItems; i++) {
                // getString returns an object element as its JSON text, which is the form the
                // parser takes.
                String itemJson = array.getString(i);

                final ThreadJsonParser parser = new ThreadJsonParser();
                MailThread item = parser.parse(itemJson);

                // Elements that the parser maps to null are dropped, so the list can be shorter
                // than the array.
                if (null != item) {
                    tempList.add(item);
                }
            }
            // Items are copied over only after every element has parsed, so a JSONException
            // partway through throws and returns no partial list. Unlike the single-item
            // deserializers, the error is not logged first.
            parsedItems.addAll(tempList);
        } catch (JSONException e) {
            throw new JsonParseException(e.getMessage());
        }

        return parsedItems;
    }
}
