/*
 * Bus message carrying one mail thread, stored as given.
 */
package h.h.a.a.tags.model;

import app.mail.model.MailThread;

public class ParticipantsMessage extends BaseMessage {
    public MailThread message;

    public ParticipantsMessage(MailThread conversation, boolean read) {
        this.message = conversation;
    }
}
