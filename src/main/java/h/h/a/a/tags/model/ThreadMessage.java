/*
 * Bus message carrying a single mail thread.
 */
package h.h.a.a.tags.model;

import app.mail.model.MailThread;

public class ThreadMessage extends BaseMessage {
    public MailThread message;

    public ThreadMessage(MailThread conversation) {
        this.message = conversation;
    }
}
