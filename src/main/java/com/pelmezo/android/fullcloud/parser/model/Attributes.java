/*
 * Gson model for an attributes object: each public field is bound to a snake_case JSON key by
 * @SerializedName and marked @Expose, so it is still read when Gson is set to use only exposed
 * fields. Getters return the stored object itself and setters replace it, so callers share the
 * same lists. The list fields start as empty ArrayLists and stay so when the JSON omits their key
 * and Gson builds the object through the no-arg constructor; an explicit JSON null replaces them
 * with null. The boxed Integer and Boolean fields start as null, so an absent value differs from
 * zero or false.
 */
package com.pelmezo.android.fullcloud.parser.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Attributes {
    @SerializedName("account_id")
    @Expose
    public String accountId;
    /**
     * Boxed, so an absent key leaves null and unboxing it to int without a check throws
     * NullPointerException; a JSON number outside int range cannot be read into it.
     */
    @SerializedName("first_message_timestamp")
    @Expose
    public Integer firstMessageTimestamp;
    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("last_message_timestamp")
    @Expose
    public Integer lastMessageTimestamp;
    /**
     * Declared as List<Object>, so Gson picks element types from the JSON itself: strings stay
     * String, numbers become Double and objects become maps.
     */
    @SerializedName("message_ids")
    @Expose
    public List<Object> messageIds = new ArrayList<Object>();
    @SerializedName("draft_ids")
    @Expose
    public List<String> draftIds = new ArrayList<String>();
    @SerializedName("object")
    @Expose
    public String object;
    /**
     * Same untyped element rule as messageIds, so each participant object arrives as a map, not as
     * a model class.
     */
    @SerializedName("participants")
    @Expose
    public List<Object> participants = new ArrayList<Object>();
    @SerializedName("snippet")
    @Expose
    public String snippet;
    @SerializedName("subject")
    @Expose
    public String subject;
    @SerializedName("folders")
    @Expose
    public List<Folder> folders = new ArrayList<Folder>();
    /**
     * Null when the key is absent, so a bare if (getStarred()) throws on unboxing, while
     * Boolean.TRUE.equals(getStarred()) treats null as false; unread behaves the same.
     */
    @SerializedName("starred")
    @Expose
    public Boolean starred;
    @SerializedName("unread")
    @Expose
    public Boolean unread;

    /**
     *
     * @return
     * The accountId
     */
    public String getAccountId() {
        return accountId;
    }

    /**
     *
     * @param accountId
     * The account_id
     */
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     *
     * @return
     * The firstMessageTimestamp
     */
    public Integer getFirstMessageTimestamp() {
        return firstMessageTimestamp;
    }

    /**
     *
     * @param firstMessageTimestamp
     * The first_message_timestamp
     */
    public void setFirstMessageTimestamp(Integer firstMessageTimestamp) {
        this.firstMessageTimestamp = firstMessageTimestamp;
    }

    /**
     *
     * @return
     * The id
     */
    public String getId() {
        return id;
    }

    /**
     *
     * @param id
     * The id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     *
     * @return
     * The lastMessageTimestamp
     */
    public Integer getLastMessageTimestamp() {
        return lastMessageTimestamp;
    }

    /**
     *
     * @param lastMessageTimestamp
     * The last_message_timestamp
     */
    public void setLastMessageTimestamp(Integer lastMessageTimestamp) {
        this.lastMessageTimestamp = lastMessageTimestamp;
    }

    /**
     *
     * @return
     * The messageIds
     */
    public List<Object> getMessageIds() {
        return messageIds;
    }

    /**
     *
     * @param messageIds
     * The message_ids
     */
    public void setMessageIds(List<Object> messageIds) {
        // Stores the given reference, null included, so getMessageIds can then return null even
        // though the field starts as an empty list.
        this.messageIds = messageIds;
    }

    /**
     *
     * @return
     * The draftIds
     */
    public List<String> getDraftIds() {
        return draftIds;
    }

    /**
     *
     * @param draftIds
     * The draft_ids
     */
    public void setDraftIds(List<String> draftIds) {
        this.draftIds = draftIds;
    }

    /**
     *
     * @return
     * The object
     */
    public String getObject() {
        return object;
    }

    /**
     *
     * @param object
     * The object
     */
    public void setObject(String object) {
        this.object = object;
    }

    /**
     *
     * @return
     * The participants
     */
    public List<Object> getParticipants() {
        return participants;
    }

    /**
     *
     * @param participants
     * The participants
     */
    public void setParticipants(List<Object> participants) {
        this.participants = participants;
    }

    /**
     *
     * @return
     * The snippet
     */
    public String getSnippet() {
        return snippet;
    }

    /**
     *
     * @param snippet
     * The snippet
     */
    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    /**
     *
     * @return
     * The subject
     */
    public String getSubject() {
        return subject;
    }

    /**
     *
     * @param subject
     * The subject
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     *
     * @return
     * The folders
     */
    public List<Folder> getFolders() {
        return folders;
    }

    /**
     *
     * @param folders
     * The folders
     */
    public void setFolders(List<Folder> folders) {
        this.folders = folders;
    }

    /**
     *
     * @return
     * The starred
     */
    public Boolean getStarred() {
        return starred;
    }

    /**
     *
     * @param starred
     * The starred
     */
    public void setStarred(Boolean starred) {
        this.starred = starred;
    }

    /**
     *
     * @return
     * The unread
     */
    public Boolean getUnread() {
        return unread;
    }

    /**
     *
     * @param unread
     * The unread
     */
    public void setUnread(Boolean unread) {
        this.unread = unread;
    }

}
