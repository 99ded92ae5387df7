/*
 * Turns a Gson element for an account into an Account by printing it back to JSON text and reading
 * that text with org.json. A missing required key raises JSONException, which is logged and
 * rethrown as Gson's JsonParseException so that Gson reports a parse failure.
 */
package app.json.deserializer;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import app.mail.model.Account;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountDeserializer implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        try {
            Account account = null;

            String jsonStr = json.toString();
            // Empty text gives a null result instead of an Account.
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject jsonObj = new JSONObject(jsonStr);

                String accountId = jsonObj.getString("account_id");
                String fullAddress = jsonObj.getString("email_address");
                String name = jsonObj.getString("name");
                String provider = jsonObj.getString("provider");
                String imagePath = jsonObj.getString("organization_unit");
                String syncState = jsonObj.getString("sync_state");
                String syncProgres = null;
                // sync_progress is optional: a missing key and an explicit JSON null both leave it
                // null.
                if (jsonObj.has("sync_progress") && !jsonObj.isNull("sync_progress")) {
                    syncProgres = jsonObj.getString("sync_progress");
                }
                // The constructor takes provider and the organization_unit value before name, so
                // the argument order differs from the order in which the keys are read.
                account = new Account(accountId, fullAddress, provider, imagePath, name, syncState, syncProgres);
            }

            return account;
        } catch(JSONException e) {
            e.printStackTrace();

            throw new JsonParseException(e.getMessage());
        }
    }
}
