/*
 * Reads an error object's account_id and message into a StringPair in that order. Either key
 * missing throws JSONException.
 */
package app.api.parsers;

import app.mail.model.StringPair;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorJsonParser implements JsonParser<StringPair> {
    @Override
    public StringPair parse(String content) throws JSONException {
        JSONObject jsonObject = new JSONObject(content);
        String accountId = jsonObject.getString("account_id");
        String message = jsonObject.getString("message");
        return new StringPair(accountId, message);
    }
}
