/*
 * Shared contract for the parsers: each turns one JSON string into one result of type O or throws
 * JSONException.
 */
package app.api.parsers;

import org.json.JSONException;

public interface JsonParser<O> {
    public O parse(String content) throws JSONException;
}
