/*
 * Applies server change records (Delta) for contacts, tags and threads to the local Session and
 * DataStore. Each handler branches on the event string: "delete" removes the object by the delta's
 * id, and any other event parses the delta's attributes JSON. The return value is the removed or
 * parsed object, or null when none was produced. handleContact returns null for every event except
 * delete, and handleMessage does nothing.
 */
package com.pelmezo.android.fullcloud.library;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelmezo.android.Mailtime;
import com.pelmezo.android.fullcloud.parser.model.Attributes;
import com.pelmezo.android.fullcloud.parser.model.Delta;

import app.mail.audio.VoiceMessageManager;
import app.mail.model.Attachment;
import app.mail.model.Contact;
import app.mail.model.MailLabel;
import app.mail.model.MailThread;
import app.mail.model.MessageDetail;
import app.api.parsers.ThreadJsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.schedulers.Schedulers;

public class DeltasHandler {

    public Contact handleContact(Delta delta){
        Contact contact = null;
        String event = delta.getEvent();
        // The event must be non-null, and it is compared exactly, so "Delete" would count as a
        // non-delete event.
        if(event.equals("delete")){
            String contactId = delta.getId();
            if(!TextUtils.isEmpty(contactId)) {
                // Returns the contact that Session removed; an empty or null id leaves the result
                // null.
                contact = Session.getInstance().removeContact(contactId);
            }
        }else {
            Attributes attributes = null;
            Gson gson = new Gson();

            // Non-delete events parse the attributes with Gson and look up the user by the parsed
            // id; the method then returns null.
            attributes = gson.fromJson(delta.getAttributes().toString(), Attributes.class);
            if (null != attributes) {
                Session.getInstance().getUserByAccountId(attributes.id);
            }
        }
        return contact;
    }

    public void handleMessage(Delta delta) {
    }

    public MailLabel handleTag(Delta delta){
        MailLabel tag = null;
        if(!delta.getEvent().equals("delete")){
            try {
                String s = delta.getAttributes().toString();
                s = delta.getAttributes().toString();
                JSONObject jsonObject = new JSONObject(s);
                // name, id and display_name are required. getString throws JSONException when any
                // of them is absent, which is caught below, so such a tag is neither stored nor
                // returned.
                String name = jsonObject.getString("name");
                String id = jsonObject.getString("id");
                String displayName = jsonObject.getString("display_name");

                // object and account_id are optional and stay null when absent.
                String objectValue = null;
                if(jsonObject.has("object")) {
                    objectValue = jsonObject.getString("object");
                }

                String accountId = null;
                if(jsonObject.has("account_id")) {
                    accountId = jsonObject.getString("account_id");
                }


                MailLabel newTag = new MailLabel(name, id, displayName, objectValue, accountId);
                tag = newTag;
                ArrayList<MailLabel> newTags = new ArrayList<>();
                newTags.add(newTag);
                // The insert runs on the io scheduler and is not awaited, so the tag is returned
                // before it is stored.
                DataStore.getInstance().insertTags(newTags).subscribeOn(Schedulers.io()).subscribe();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            String tagId = delta.getId();
            String id =  delta.getId();
            // An empty id deletes nothing and returns null; otherwise the delta's object type is
            // passed along with the id.
            if(!TextUtils.isEmpty(tagId)){
                String objectType = delta.getObject();
                tag = DataStore.getInstance().deleteTag(tagId, objectType);
            }
        }
        return tag;
    }

    public MailThread handleThread(Delta delta) {
        MailThread thread = null;

        DataStore dataStore = DataStore.getInstance();
        if (delta.getEvent().equals("delete")) {
            // A deleted thread always returns null.
            dataStore.deleteThread(delta.getId());

        } else {
            try {
                ThreadJsonParser parser = new ThreadJsonParser();
                // On a parse failure the thread stays null, so nothing is stored and null is
                // returned.
                thread = parser.parse(delta.getAttributes().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (null != thread) {
                boolean isNewThread = delta.getEvent().equals("create");
                // Events other than "create" are applied only to threads that already exist
                // locally; for example, an "update" for an unknown thread stores nothing and
                // returns null.
                if(!isNewThread){
                    boolean exist =  DataStore.getInstance().threadExists(thread.mThreadId);
                    if(!exist) {
                        return null;
                    }
                }

                if (null != thread.mMessages) {
                    // Messages are stored before the snippet is recomputed and before the thread
                    // itself is saved.
                    DataStore.getInstance().updateServerMessages(thread.mMessages, thread.mThreadId);
                    // Update snippet after updating thread's messages
                    thread.updateSnippet(thread.getLastMessage());

                    for (MessageDetail message : thread.mMessages) {
                        if (VoiceMessageManager.isVoiceMessage(message)) {
                            if (VoiceMessageManager.needsDownload(message)) {
                                // Only the first attachment is downloaded, so a voice message
                                // needing download must have at least one attachment, and
                                // getAttachments must return an ArrayList or the cast fails.
                                List<Attachment> attachments = (ArrayList<Attachment>) message.getAttachments();
                                VoiceMessageManager.downloadAttachment(Mailtime.getInstance().getApplicationContext(), attachments.get(0));
                            }
                        }
                    }
                }

                // True for updates and false for a newly created thread.
                thread.mIsInInitialSync = !isNewThread;
                dataStore.updateThread(thread, true).subscribe();
            }
        }
        return thread;
    }
}
