/*
 * Turns a JSON object string into an Account. Null or empty input returns null rather than
 * throwing. Every key except sync_progress is required, so a missing one makes getString throw
 * JSONException. sync_progress becomes null when it is absent or JSON null.
 */
package app.api.parsers;

import android.text.TextUtils;

import app.mail.model.Account;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountJsonParser implements JsonParser<Account> {
    @Override
    public Account parse(String content) throws JSONException {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(content);
        String accountId = jsonObject.getString("account_id");
        String emailAddress = jsonObject.getString("email_address");
        String name = jsonObject.getString("name");
        String provider = jsonObject.getString("provider");
        String organizationUnit = jsonObject.getString("organization_unit");
        String syncState = jsonObject.getString("sync_state");
        // has() alone would still accept an explicit JSON null, so isNull is checked too and both
        // cases map to Java null.
        String syncProgress = jsonObject.has("sync_progress") && !jsonObject.isNull("sync_progress") ?
                jsonObject.getString("sync_progress") : null;
        // Constructor order differs from read order: name is passed fifth, after provider and
        // organization unit.
        return new Account(accountId, emailAddress, provider, organizationUnit, name, syncState, syncProgress);
    }
}
