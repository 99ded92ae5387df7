/*
 * Parses one message JSON object into a MessageDetail. It first looks up the local user for
 * account_id through the Session singleton and stops with null when there is none. That user's
 * organization unit later decides whether labels come from a single "folder" object or a "labels"
 * array. Sender and recipient lists come from four arrays, and attachments are parsed one element
 * at a time by AttachmentJsonParser. The local id comes from client_msg_id unless local_id
 * overrides it. Most keys are required and throw JSONException when missing.
 */
package app.api.parsers;

import android.text.TextUtils;

import app.mail.model.Attachment;
import app.mail.model.Contact;
import app.mail.model.MailLabel;
import app.mail.model.MessageDetail;
import app.mail.model.UserProfile2;

import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.library.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageJsonParser implements JsonParser<MessageDetail> {
    @Override
    public MessageDetail parse(String content) throws JSONException {
        JSONObject jsonObject = new JSONObject(content);
        String accountId = jsonObject.getString("account_id");
        // The profile is needed later for its account's organization unit. Callers receive the
        // null return as is.
        UserProfile2 userProfile = Session.getInstance().getUserByAccountId(accountId);
        if (userProfile == null) {
            // 本地没有该账号对应的用户
            return null;
        }
        // Missing and JSON null both give null here, and the empty check below then keeps local_id
        // at -1.
        String client_msg_id = jsonObject.has("client_msg_id") && !jsonObject.isNull("client_msg_id") ? jsonObject.getString("client_msg_id") : null;
        long local_id = -1;
        if (!TextUtils.isEmpty(client_msg_id)) {
            try {
                // Read as a base-36 number: "zz" gives 35*36+35 = 1295. Text that is not valid
                // base 36, or too large for a long, throws NumberFormatException, which is
                // swallowed and leaves local_id at -1.
                local_id = Long.parseLong(client_msg_id, 36);
            } catch (NumberFormatException e) {
            }
        }
        if (jsonObject.has("local_id")) {
            // Assigned after the client_msg_id step, so an explicit local_id always wins.
            local_id = jsonObject.getLong("local_id");
        }
        String id = jsonObject.getString("id");
        String subject = jsonObject.getString("subject");
        List<Contact> from = null;
        // The value is read as text and reparsed as an array. An empty string leaves from as null,
        // while "[]" gives an empty list. Each element must be a JSON object.
        String fromstring = jsonObject.getString("from");
        if (!TextUtils.isEmpty(fromstring)) {
            final JSONArray fromArray = new JSONArray(fromstring);
            final int fromCount = fromArray.length();
            from = new ArrayList<Contact>();
            for (int i = 0; i < fromCount; i++) {
                JSONObject jsonContact = fromArray.getJSONObject(i);
                Contact contact = Contact.create(Util.getString(jsonContact, "email"), Util.getString(jsonContact, "name"));
                from.add(contact);
            }
        }

        List<Contact> to = null;
        // Same handling as the sender list: null for an empty string, otherwise one Contact per
        // element.
        String tostring = jsonObject.getString("to");
        if (!TextUtils.isEmpty(tostring)) {
            final JSONArray toArray = new JSONArray(tostring);
            final int toCount = toArray.length();
            to = new ArrayList<Contact>();
            for (int i = 0; i < toCount; i++) {
                JSONObject jsonContact = toArray.getJSONObject(i);
                Contact contact = Contact.create(Util.getString(jsonContact, "email"), Util.getString(jsonContact, "name"));
                to.add(contact);
            }
        }

        List<Contact> cc = null;
        // Same handling as the sender list.
        String ccstring = jsonObject.getString("cc");
        if (!TextUtils.isEmpty(ccstring)) {
            final JSONArray ccArray = new JSONArray(ccstring);
            final int ccCount = ccArray.length();
            cc = new ArrayList<Contact>();
            for (int i = 0; i < ccCount; i++) {
                JSONObject jsonContact = ccArray.getJSONObject(i);
                Contact contact = Contact.create(Util.getString(jsonContact, "email"), Util.getString(jsonContact, "name"));
                cc.add(contact);
            }
        }

        List<Contact> bcc = null;
        // Same handling as the sender list.
        String bccstring = jsonObject.getString("bcc");
        if (!TextUtils.isEmpty(bccstring)) {
            final JSONArray bccArray = new JSONArray(bccstring);
            final int bccCount = bccArray.length();
            bcc = new ArrayList<Contact>();
            for (int i = 0; i < bccCount; i++) {
                JSONObject jsonContact = bccArray.getJSONObject(i);
                Contact contact = Contact.create(Util.getString(jsonContact, "email"), Util.getString(jsonContact, "name"));
                bcc.add(contact);
            }
        }

        long date = jsonObject.getLong("date");
        String threadId = jsonObject.getString("thread_id");
        // There is no empty check here, unlike the contact lists: files must parse as an array, so
        // an empty string throws JSONException.
        String files = jsonObject.getString("files");
        final JSONArray filesArray = new JSONArray(files);
        final int fileCount = filesArray.length();
        ArrayList<Attachment> attachments = new ArrayList<Attachment>(fileCount);
        for (int j = 0; j < fileCount; j++) {
            final String attachment = filesArray.getString(j);
            // A new parser with a null Uri is used per element, so these attachments carry no Uri.
            AttachmentJsonParser parser = new AttachmentJsonParser(null);
            attachments.add(parser.parse(attachment));
        }

        String snippet = jsonObject.getString("snippet");
        String body = null;
        // body stays null when the key is absent.
        if (jsonObject.has("body")) {
            body = jsonObject.getString("body");
        }
        boolean unread = jsonObject.getBoolean("unread");
        // isNull is true for a missing key as well as a JSON null, so either case falls back to
        // body.
        String refinedBody = jsonObject.isNull("refined_body") ? body : jsonObject.getString("refined_body");
        // Fallback chain is refined_html, then refined_body, then body. For example, with
        // refined_html null and refined_body "x", the result is "x". Only this result reaches
        // MessageDetail, not refinedBody.
        String refinedHtml = !jsonObject.isNull("refined_html") ? jsonObject.getString("refined_html") : refinedBody;

        ArrayList<MailLabel> labels = new ArrayList<MailLabel>();

        // The layout is chosen from this message's own account.
        if (TextUtils.equals("folder", userProfile.mAccount.mOrganizationUnit)) {
            // When folder is JSON null, no label is added and the message ends up with an empty
            // label list. Otherwise exactly one label is added.
            String folders = jsonObject.getString("folder");
            if (!jsonObject.isNull("folder")) {
                final JSONObject folderObject = new JSONObject(folders);
                String labelName = folderObject.getString("name");
                String labelId = folderObject.getString("id");
                String display_name = folderObject.getString("display_name");

                String object = null;
                if (folderObject.has("object")) {
                    object = folderObject.getString("object");
                }
                String accountIdH1 = null;
                if (folderObject.has("account_id")) {
                    accountIdH1 = folderObject.getString("account_id");
                }
                final MailLabel label = new MailLabel(labelName, labelId, display_name, object, accountIdH1);
                labels.add(label);
            }
        } else {
            // Read like LabelListJsonParser: name, id and display_name are required per element,
            // and object and account_id are optional. The labels are collected into a separate
            // list, then appended in order.
            String labelsString = jsonObject.getString("labels");
            final JSONArray labelsJson = new JSONArray(labelsString);
            final int labelCount = labelsJson.length();
            ArrayList<MailLabel> labelList = new ArrayList<MailLabel>(labelCount);
            for (int i = 0; i < labelCount; i++) {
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
            labels.addAll(labelList);
        }
        // Required. A missing key throws after all the parsing above.
        boolean important = jsonObject.getBoolean("important");
        return new MessageDetail(local_id, id, accountId, subject, labels, from, to, cc, bcc, date, threadId, attachments, snippet, body, refinedHtml, unread, important);
    }
}
