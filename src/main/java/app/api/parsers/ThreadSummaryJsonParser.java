/*
 * Parses a thread summary into a ConversationThread that carries message ids instead of full
 * messages. Unlike ThreadJsonParser, an unknown account does not give null: it falls back to
 * Session's current user, whose organization unit then picks "folders" or "labels". Labels,
 * participants and message_ids are each read from JSON arrays in order. account_id is read twice,
 * once for the lookup and once for the result.
 */
package app.api.parsers;

import android.text.TextUtils;

import app.mail.model.Contact;
import app.mail.model.ConversationThread;
import app.mail.model.MailLabel;
import app.mail.model.UserProfile2;

import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.library.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreadSummaryJsonParser implements JsonParser<ConversationThread> {
    @Override
    public ConversationThread parse(String content) throws JSONException {
        JSONObject jsonObject = new JSONObject(content);
        UserProfile2 userProfile = Session.getInstance().getUserByAccountId(jsonObject.getString("account_id"));
        if (userProfile == null) {
            // With this fallback, the folders-or-labels choice follows the current user's account,
            // not the thread's. If getCurrentUser also returns null, reading mAccount below throws
            // NullPointerException.
            userProfile = Session.getInstance().getCurrentUser();
        }
        String labels;
        // The folder or label key follows the thread's own account, as in ThreadJsonParser.
        if (TextUtils.equals("folder", userProfile.mAccount.mOrganizationUnit)) {
            labels = jsonObject.getString("folders");
        } else {
            labels = jsonObject.getString("labels");
        }

        JSONArray labelsJson = new JSONArray(labels);
        final int labelCount = labelsJson.length();
        ArrayList<MailLabel> labelList = new ArrayList<MailLabel>(labelCount);

        for (int i = 0; i < labelCount; i++) {
            // Serialized and reparsed per element. name, id and display_name are required, while
            // object and account_id default to null.
            final JSONObject labelObject = new JSONObject(labelsJson.getJSONObject(i).toString());
            String labelName = labelObject.getString("name");
            String labelId = labelObject.getString("id");
            String display_name = labelObject.getString("display_name");

            String object = null;
            if (labelObject.has("object")) {
                object = labelObject.getString("object");
            }
            String accountIdH1 = null;
            if (labelObject.has("account_id")) {
                accountIdH1 = labelObject.getString("account_id");
            }
            labelList.add(new MailLabel(labelName, labelId, display_name, object, accountIdH1));
        }

        boolean unread = jsonObject.getBoolean("unread");
        boolean starred = jsonObject.getBoolean("starred");
        boolean important = jsonObject.getBoolean("important");

        String id = jsonObject.getString("id");
        String account_id = jsonObject.getString("account_id");
        String subject = jsonObject.getString("subject");
        long last_message_timestamp = jsonObject.getLong("last_message_timestamp");
        long first_message_timestamp = jsonObject.getLong("first_message_timestamp");
        List<Contact> participants = null;
        String participantsString = jsonObject.getString("participants");
        // An empty string leaves participants null, while "[]" gives an empty list.
        if (!TextUtils.isEmpty(participantsString)) {
            final JSONArray participantArray = new JSONArray(participantsString);
            final int participantCount = participantArray.length();
            participants = new ArrayList<Contact>();
            for (int i = 0; i < participantCount; i++) {
                JSONObject jsonContact = participantArray.getJSONObject(i);
                Contact contact = Contact.create(Util.getString(jsonContact, "email"), Util.getString(jsonContact, "name"));
                participants.add(contact);
            }
        }

        String snippet = jsonObject.getString("snippet");
        int version = jsonObject.getInt("version");
        String messageIds = jsonObject.getString("message_ids");
        // message_ids must parse as an array, so an empty string throws, unlike participants. Ids
        // keep their array order.
        final JSONArray messageIdsJson = new JSONArray(messageIds);
        final int messageIdsCount = messageIdsJson.length();
        ArrayList<String> messageIdList = new ArrayList<String>(messageIdsCount);
        for (int i = 0; i < messageIdsCount; i++) {
            messageIdList.add(messageIdsJson.getString(i));
        }

        // account_id here is the thread's own JSON value even when the lookup fell back to the
        // current user.
        return new ConversationThread(id, account_id, subject, last_message_timestamp, first_message_timestamp, participants, snippet, labelList, unread, starred, important, version, messageIdList);
    }
}
