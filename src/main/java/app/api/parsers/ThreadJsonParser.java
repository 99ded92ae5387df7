/*
 * Parses one thread JSON object into a MailThread that includes its full messages. Like
 * MessageJsonParser, it returns null when Session has no user for account_id. That user's
 * organization unit picks whether the "folders" or "labels" array is read as label objects.
 * Participants come from their own array, and every element of "messages" is reparsed by a new
 * MessageJsonParser. Required keys throw JSONException when missing.
 */
package app.api.parsers;

import android.text.TextUtils;

import app.mail.model.Contact;
import app.mail.model.MailLabel;
import app.mail.model.MailThread;
import app.mail.model.MessageDetail;
import app.mail.model.UserProfile2;

import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.library.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreadJsonParser implements JsonParser<MailThread> {
    @Override
    public MailThread parse(String content) throws JSONException {
        JSONObject jsonObject = new JSONObject(content);
        String accountId = jsonObject.getString("account_id");
        UserProfile2 userProfile = Session.getInstance().getUserByAccountId(accountId);
        if (userProfile == null) {
            // 本地没有该账号对应的用户
            return null;
        }

        String labels;
        // The folder layout reads the plural "folders" array here, whereas MessageJsonParser reads
        // a singular "folder" object. Either branch must parse as an array.
        if (TextUtils.equals("folder", userProfile.mAccount.mOrganizationUnit)) {
            labels = jsonObject.getString("folders");
        } else {
            labels = jsonObject.getString("labels");
        }

        JSONArray labelsJson = new JSONArray(labels);
        final int labelCount = labelsJson.length();
        ArrayList<MailLabel> labelList = new ArrayList<MailLabel>(labelCount);

        for (int i = 0; i < labelCount; i++) {
            // Serialized and reparsed per element, as in LabelListJsonParser. name, id and
            // display_name are required.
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
            final MailLabel label = new MailLabel(labelName, labelId, display_name, object, accountIdH1);
            labelList.add(label);
        }

        boolean unread = jsonObject.getBoolean("unread");
        boolean starred = jsonObject.getBoolean("starred");
        boolean important = jsonObject.getBoolean("important");

        String id = jsonObject.getString("id");
        String subject = jsonObject.getString("subject");
        long last_message_timestamp = jsonObject.getLong("last_message_timestamp");
        long first_message_timestamp = jsonObject.getLong("first_message_timestamp");
        List<Contact> participants = null;
        String participantsString = jsonObject.getString("participants");
        // An empty string leaves participants null rather than an empty list.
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
        // Unlike participants, an empty string here throws JSONException.
        String messagesJson = jsonObject.getString("messages");
        JSONArray messagesArray = new JSONArray(messagesJson);

        final int messageCount = messagesArray.length();
        ArrayList<MessageDetail> mailMessages = new ArrayList<MessageDetail>(messageCount);
        for (int j = 0; j < messageCount; j++) {
            final String messageId = messagesArray.getString(j);
            // Each message repeats the Session lookup for its own account_id. A null return is
            // added to the list as is, so the list keeps one entry per array element.
            mailMessages.add(new MessageJsonParser().parse(messageId));
        }
        // Must be an int. It is read only after all messages have been parsed.
        int version = jsonObject.getInt("version");
        return new MailThread(id, accountId, subject, last_message_timestamp, first_message_timestamp, participants, snippet, labelList, mailMessages, unread, starred, important, version);
    }
}
