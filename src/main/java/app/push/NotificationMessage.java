/*
 * Builds a NotificationMessage from the JSON text of a push payload. The keys thread_id,
 * account_id, msg_id, subject and snippet are required, and fromJson throws JSONException when any
 * of them is absent. The sender list is best effort: any problem there leaves senders null instead
 * of failing the whole message. Every message comes back with ready true and pinned false.
 */
package app.push;

import android.text.TextUtils;
import android.util.Log;

import com.pelmezo.android.fullcloud.library.Util;

import app.mail.model.Contact;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationMessage {

    public String threadId;

    public String accountId;

    public String messageId;

    public String subject;

    public String snippet;

    public List<Contact> senders;

    public boolean ready;

    public boolean pinned;

    public static NotificationMessage fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        NotificationMessage item = new NotificationMessage();

        item.threadId = object.getString("thread_id");
        item.accountId = object.getString("account_id");
        item.messageId = object.getString("msg_id");
        item.subject = object.getString("subject");
        item.snippet = object.getString("snippet");
        try {
            // sender holds a JSON array encoded as a string, so it is read as text and then parsed
            // a second time.
            String sent_from = object.getString("sender");
            if (!TextUtils.isEmpty(sent_from)) {
                JSONArray array = new JSONArray(sent_from);
                int size = array.length();
                List<Contact> senders = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    JSONObject senderObject = array.getJSONObject(i);
                    // Each array entry becomes a Contact built from its email and name values,
                    // read through Util.getString.
                    senders.add(Contact.create(Util.getString(senderObject, "email"), Util.getString(senderObject, "name")));
                }
                item.senders = senders;
            } else {
                // An empty sender string gives null, not an empty list.
                item.senders = null;
            }
        } catch (JSONException e) {
            // This reads "sent_from", not "sender"; if that key is missing, an empty string is
            // logged.
            Log.e("parsing error", new StringBuilder("parse from list in notification: ").append(object.optString("sent_from")).toString());
            item.senders = null;
        }

        item.ready = true;
        item.pinned = false;
        return item;
    }
}
