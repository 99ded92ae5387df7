/*
 * Plain data holder for one new-message notification, with a nested FromBean per sender. Every
 * field is public and also reachable through getters and setters that read or write it directly,
 * with no checks.
 */
package com.pelmezo.android.fullcloud.parser.model;

import java.util.List;

public class NewMessageNotification {
    public String account_id;
    /**
     * Primitive, so it reads false when never set and, unlike a Boolean, cannot tell an absent
     * value from false; read works the same way.
     */
    public boolean important;
    /**
     * Starts null, not empty, so callers must check before iterating; setFrom stores the list
     * reference it is given.
     */
    public List<FromBean> from;
    public String msg_id;
    public String thread_id;
    /**
     * Kept as the raw string; no date parsing or format check happens here.
     */
    public String received_date;
    public String subject;
    public String snippet;
    public boolean read;

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public boolean isImportant() {
        return important;
    }

    public void setImportant(boolean important) {
        this.important = important;
    }

    public List<FromBean> getFrom() {
        return from;
    }

    public void setFrom(List<FromBean> from) {
        this.from = from;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public String getThread_id() {
        return thread_id;
    }

    public void setThread_id(String thread_id) {
        this.thread_id = thread_id;
    }

    public String getReceived_date() {
        return received_date;
    }

    public void setReceived_date(String received_date) {
        this.received_date = received_date;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    /**
     * Static nested class, so a sender object holds no reference to a notification and can be
     * built alone; email and name start null.
     */
    public static class FromBean {

        public String email;
        public String name;

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
