/*
 * Bus message carrying a list of mail threads, holding the caller's list reference.
 */
package h.h.a.a.tags.model;

import app.mail.model.MailThread;

import java.util.List;

public class ThreadListMessage extends BaseMessage {
    public List<MailThread> messages;

    public ThreadListMessage(List<MailThread> conversations) {
        this.messages = conversations;
    }
}
