// Stand-in for the app's backend (its mail API, account service and app service): the data that
// the stand-in server keeps in memory, and the JSON shapes that the app's parsers and Gson
// deserializers read (app/api/parsers, app/json/deserializer, network/retrofit/response).
package com.pelmezo.android.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class BackendState {

    public static class Account {
        public String id;
        public String email;
        public String name;
        public String provider;
        public String accountType;
        public String organizationUnit;
        public String password;
        public String syncState = "running";
        public String syncProgress = "100";
        public boolean shareData = true;
        public final JsonObject settings = new JsonObject();
        public final Map<String, Label> labels = new LinkedHashMap<>();
        public final List<String> invitedEmails = new ArrayList<>();
    }

    public static class Label {
        public String id;
        public String name;
        public String displayName;
    }

    public static class Message {
        public String id;
        public String threadId;
        public String accountId;
        public String subject;
        public String body;
        public String clientMsgId;
        public JsonArray from = new JsonArray();
        public JsonArray to = new JsonArray();
        public JsonArray cc = new JsonArray();
        public JsonArray bcc = new JsonArray();
        public JsonArray files = new JsonArray();
        public long date;
        public boolean unread;
        public boolean starred;
        public boolean important;
        public final Set<String> labelIds = new LinkedHashSet<>();
    }

    public static class Thread {
        public String id;
        public String accountId;
        public String subject;
        public boolean unread;
        public boolean starred;
        public boolean important;
        public int version;
        public final List<String> messageIds = new ArrayList<>();
        public final Set<String> labelIds = new LinkedHashSet<>();
    }

    public static class StoredFile {
        public String id;
        public String accountId;
        public String filename;
        public String contentType;
        public byte[] data;
    }

    public static class Delta {
        public long cursor;
        public String accountId;
        public String object;
        public String event;
        public String objectId;
    }

    public static final String[] STANDARD_LABELS = {"inbox", "sent", "trash", "archive", "all", "important"};

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, Thread> threads = new LinkedHashMap<>();
    public final Map<String, Message> messages = new LinkedHashMap<>();
    public final Map<String, StoredFile> files = new LinkedHashMap<>();
    public final List<Delta> deltas = new ArrayList<>();
    public final Map<String, JsonObject> pushRegistrations = new LinkedHashMap<>();
    public final Set<String> optedOut = new LinkedHashSet<>();
    public final Set<String> welcomed = new LinkedHashSet<>();
    public int oldestSupportedVersion = 0;
    public int latestVersion = 0;
    public long nextId = 1;
    public long cursor = 0;

    public synchronized String newId(String prefix) {
        return prefix + (nextId++);
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---- accounts -------------------------------------------------------------------------

    public synchronized Account findAccountByEmail(String email) {
        for (Account account : accounts.values()) {
            if (account.email.equalsIgnoreCase(email)) return account;
        }
        return null;
    }

    /**
     * Creates an account with the standard labels; "gmail" and unknown providers organise mail by
     * label, the others by folder.
     */
    public synchronized Account createAccount(String email, String password, String name, String provider, String accountType) {
        Account account = new Account();
        account.id = newId("acct");
        account.email = email;
        account.password = password;
        account.name = name != null ? name : email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@'));
        account.provider = provider;
        account.accountType = accountType;
        account.organizationUnit = "gmail".equals(provider) ? "label" : "folder";
        for (String labelName : STANDARD_LABELS) {
            Label label = new Label();
            label.id = account.id + "-" + labelName;
            label.name = labelName;
            label.displayName = labelName.substring(0, 1).toUpperCase(Locale.US) + labelName.substring(1);
            account.labels.put(label.id, label);
        }
        accounts.put(account.id, account);
        return account;
    }

    public Label labelByName(Account account, String name) {
        for (Label label : account.labels.values()) {
            if (label.name.equals(name)) return label;
        }
        return null;
    }

    /**
     * Resolves a label given by id or by name within the account.
     */
    public Label resolveLabel(Account account, String idOrName) {
        Label label = account.labels.get(idOrName);
        return label != null ? label : labelByName(account, idOrName);
    }

    public static String providerFor(String email) {
        String domain = email.substring(email.indexOf('@') + 1).toLowerCase(Locale.US);
        switch (domain) {
            case "gmail.com":
            case "googlemail.com":
                return "gmail";
            case "yahoo.com":
                return "yahoo";
            case "outlook.com":
            case "hotmail.com":
            case "live.com":
                return "outlook";
            case "icloud.com":
            case "me.com":
                return "icloud";
            case "qq.com":
                return "qq";
            case "163.com":
                return "163";
            case "126.com":
                return "126";
            default:
                return "custom";
        }
    }

    // ---- mail ------------------------------------------------------------------------------

    public static JsonObject contact(String name, String email) {
        JsonObject contact = new JsonObject();
        contact.addProperty("name", name);
        contact.addProperty("email", email);
        return contact;
    }

    /**
     * Adds a message to the thread (a new thread when threadId is null or unknown) and records the
     * deltas; the thread takes the message's labels.
     */
    public synchronized Message addMessage(Account account, String threadId, String subject, String body,
                                           JsonArray from, JsonArray to, JsonArray cc, JsonArray bcc,
                                           long date, boolean unread, boolean important, String labelName) {
        Thread thread = threadId != null ? threads.get(threadId) : null;
        boolean newThread = thread == null || !thread.accountId.equals(account.id);
        if (newThread) {
            thread = new Thread();
            thread.id = newId("thr");
            thread.accountId = account.id;
            thread.subject = subject;
            threads.put(thread.id, thread);
        }
        Message message = new Message();
        message.id = newId("msg");
        message.threadId = thread.id;
        message.accountId = account.id;
        message.subject = subject;
        message.body = body;
        message.from = from;
        message.to = to;
        message.cc = cc != null ? cc : new JsonArray();
        message.bcc = bcc != null ? bcc : new JsonArray();
        message.date = date;
        message.unread = unread;
        message.important = important;
        message.labelIds.add(labelByName(account, labelName).id);
        messages.put(message.id, message);
        thread.messageIds.add(message.id);
        thread.labelIds.addAll(message.labelIds);
        thread.unread |= unread;
        thread.important |= important;
        thread.version++;
        addDelta(account.id, "message", "create", message.id);
        addDelta(account.id, "thread", newThread ? "create" : "modify", thread.id);
        return message;
    }

    public synchronized void addDelta(String accountId, String object, String event, String objectId) {
        Delta delta = new Delta();
        delta.cursor = ++cursor;
        delta.accountId = accountId;
        delta.object = object;
        delta.event = event;
        delta.objectId = objectId;
        deltas.add(delta);
    }

    public List<Message> messagesOf(Thread thread) {
        List<Message> list = new ArrayList<>();
        for (String id : thread.messageIds) {
            Message message = messages.get(id);
            if (message != null) list.add(message);
        }
        return list;
    }

    public long lastTimestamp(Thread thread) {
        long last = 0;
        for (Message message : messagesOf(thread)) last = Math.max(last, message.date);
        return last;
    }

    public long firstTimestamp(Thread thread) {
        long first = Long.MAX_VALUE;
        for (Message message : messagesOf(thread)) first = Math.min(first, message.date);
        return first == Long.MAX_VALUE ? 0 : first;
    }

    public static String plainText(String html) {
        return html == null ? "" : html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
    }

    public static String snippet(String body) {
        String text = plainText(body);
        return text.length() > 100 ? text.substring(0, 100) : text;
    }

    /**
     * Seeds an account (created when missing) with threadCount threads of one or two messages from
     * other senders, newest first; every third thread is important, every second unread.
     */
    public synchronized Account seed(String email, String password, int threadCount) {
        Account account = findAccountByEmail(email);
        if (account == null) {
            account = createAccount(email, password, null, providerFor(email), "password");
        }
        long now = now();
        for (int i = 0; i < threadCount; i++) {
            String senderName = "Sender " + (i + 1);
            String senderEmail = "sender" + (i + 1) + "@mail.example";
            JsonArray from = new JsonArray();
            from.add(contact(senderName, senderEmail));
            JsonArray to = new JsonArray();
            to.add(contact(account.name, account.email));
            String subject = "Seeded thread " + (i + 1);
            long date = now - (threadCount - i) * 3600L;
            Message first = addMessage(account, null, subject, "<p>Hello " + account.name + ", this is message one of thread "
                    + (i + 1) + ".</p>", from, to, null, null, date, i % 2 == 0, i % 3 == 0, "inbox");
            if (i % 2 == 1) {
                JsonArray replyFrom = new JsonArray();
                replyFrom.add(contact(account.name, account.email));
                addMessage(account, first.threadId, "Re: " + subject, "<p>Thanks, " + senderName + ".</p>", replyFrom, from,
                        null, null, date + 600, false, i % 3 == 0, "sent");
            }
        }
        return account;
    }

    // ---- JSON --------------------------------------------------------------------------------

    public JsonObject accountJson(Account account) {
        JsonObject json = new JsonObject();
        json.addProperty("id", account.id);
        json.addProperty("object", "account");
        json.addProperty("account_id", account.id);
        json.addProperty("email_address", account.email);
        json.addProperty("name", account.name);
        json.addProperty("provider", account.provider);
        json.addProperty("organization_unit", account.organizationUnit);
        json.addProperty("sync_state", account.syncState);
        json.addProperty("sync_progress", account.syncProgress);
        json.addProperty("share_data", account.shareData);
        for (Map.Entry<String, JsonElement> setting : account.settings.entrySet()) {
            if (!json.has(setting.getKey())) json.add(setting.getKey(), setting.getValue());
        }
        return json;
    }

    public JsonObject labelJson(Account account, Label label, String object) {
        JsonObject json = new JsonObject();
        json.addProperty("id", label.id);
        json.addProperty("name", label.name);
        json.addProperty("display_name", label.displayName);
        json.addProperty("object", object);
        json.addProperty("account_id", account.id);
        return json;
    }

    public JsonArray labelsJson(Account account, Set<String> labelIds) {
        JsonArray array = new JsonArray();
        for (String id : labelIds) {
            Label label = account.labels.get(id);
            if (label != null) array.add(labelJson(account, label, account.organizationUnit));
        }
        return array;
    }

    /**
     * A message as MessageJsonParser reads it; the body is left out unless withBody, as the body
     * has its own endpoint.
     */
    public JsonObject messageJson(Message message, boolean withBody) {
        Account account = accounts.get(message.accountId);
        JsonObject json = new JsonObject();
        json.addProperty("id", message.id);
        json.addProperty("object", "message");
        json.addProperty("account_id", message.accountId);
        json.addProperty("thread_id", message.threadId);
        json.addProperty("subject", message.subject);
        json.add("from", message.from);
        json.add("to", message.to);
        json.add("cc", message.cc);
        json.add("bcc", message.bcc);
        json.addProperty("date", message.date);
        json.add("files", message.files);
        json.addProperty("snippet", snippet(message.body));
        if (withBody) json.addProperty("body", message.body);
        json.addProperty("unread", message.unread);
        json.addProperty("starred", message.starred);
        json.addProperty("important", message.important);
        if (message.clientMsgId != null) json.addProperty("client_msg_id", message.clientMsgId);
        JsonArray labels = labelsJson(account, message.labelIds);
        json.add("labels", labels);
        json.add("folder", labels.size() > 0 ? labels.get(0) : null);
        return json;
    }

    /**
     * A thread as ThreadSummaryJsonParser reads it (message_ids); expanded adds the messages with
     * their bodies, as ThreadJsonParser reads them (the chat shows each message's body).
     */
    public JsonObject threadJson(Thread thread, boolean expanded) {
        Account account = accounts.get(thread.accountId);
        List<Message> threadMessages = messagesOf(thread);
        JsonObject json = new JsonObject();
        json.addProperty("id", thread.id);
        json.addProperty("object", "thread");
        json.addProperty("account_id", thread.accountId);
        json.addProperty("subject", thread.subject);
        json.addProperty("unread", thread.unread);
        json.addProperty("starred", thread.starred);
        json.addProperty("important", thread.important);
        json.addProperty("version", thread.version);
        json.addProperty("last_message_timestamp", lastTimestamp(thread));
        json.addProperty("first_message_timestamp", firstTimestamp(thread));
        Map<String, JsonObject> participants = new LinkedHashMap<>();
        for (Message message : threadMessages) {
            for (JsonArray list : Arrays.asList(message.from, message.to, message.cc)) {
                for (JsonElement contact : list) {
                    participants.put(contact.getAsJsonObject().get("email").getAsString(), contact.getAsJsonObject());
                }
            }
        }
        JsonArray participantArray = new JsonArray();
        for (JsonObject contact : participants.values()) participantArray.add(contact);
        json.add("participants", participantArray);
        json.addProperty("snippet", threadMessages.isEmpty() ? "" : snippet(threadMessages.get(threadMessages.size() - 1).body));
        JsonArray labels = labelsJson(account, thread.labelIds);
        json.add("labels", labels);
        json.add("folders", labels);
        JsonArray ids = new JsonArray();
        for (Message message : threadMessages) ids.add(message.id);
        json.add("message_ids", ids);
        if (expanded) {
            JsonArray expandedMessages = new JsonArray();
            for (Message message : threadMessages) expandedMessages.add(messageJson(message, true));
            json.add("messages", expandedMessages);
        }
        return json;
    }

    public JsonObject fileJson(StoredFile file) {
        JsonObject json = new JsonObject();
        json.addProperty("id", file.id);
        json.addProperty("object", "file");
        json.addProperty("account_id", file.accountId);
        json.addProperty("filename", file.filename);
        json.addProperty("size", file.data.length);
        json.addProperty("content_type", file.contentType);
        json.addProperty("content_disposition", "attachment");
        return json;
    }

    /**
     * The account's contacts: everyone it exchanged mail with, most frequent first; with
     * importantOnly, only people from important threads.
     */
    public synchronized JsonArray contactsJson(Account account, boolean importantOnly) {
        final Map<String, Integer> counts = new LinkedHashMap<>();
        Map<String, String> names = new LinkedHashMap<>();
        for (Thread thread : threads.values()) {
            if (!thread.accountId.equals(account.id) || (importantOnly && !thread.important)) continue;
            for (Message message : messagesOf(thread)) {
                for (JsonArray list : Arrays.asList(message.from, message.to, message.cc)) {
                    for (JsonElement element : list) {
                        String email = element.getAsJsonObject().get("email").getAsString();
                        if (email.equalsIgnoreCase(account.email)) continue;
                        counts.put(email, counts.containsKey(email) ? counts.get(email) + 1 : 1);
                        JsonElement name = element.getAsJsonObject().get("name");
                        names.put(email, name == null || name.isJsonNull() ? "" : name.getAsString());
                    }
                }
            }
        }
        List<String> emails = new ArrayList<>(counts.keySet());
        Collections.sort(emails, (a, b) -> counts.get(b) - counts.get(a));
        JsonArray array = new JsonArray();
        for (String email : emails) {
            JsonObject json = new JsonObject();
            json.addProperty("id", "contact-" + Integer.toHexString(email.toLowerCase(Locale.US).hashCode()));
            json.addProperty("email", email);
            json.addProperty("name", names.get(email));
            json.add("avatar_url", null);
            json.addProperty("account_id", account.id);
            array.add(json);
        }
        return array;
    }

    /**
     * Whether any address the given accounts invited has since signed in here.
     */
    public synchronized boolean hasClaimableReward(List<String> inviterEmails) {
        Set<String> inviters = new HashSet<>();
        for (String email : inviterEmails) inviters.add(email.trim().toLowerCase(Locale.US));
        for (Account account : accounts.values()) {
            if (!inviters.contains(account.email.toLowerCase(Locale.US))) continue;
            for (String invited : account.invitedEmails) {
                if (findAccountByEmail(invited) != null) return true;
            }
        }
        return false;
    }
}
