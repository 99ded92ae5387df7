/*
 * Bus message that pairs a contact with a read flag.
 */
package h.h.a.a.tags.model;

import app.mail.model.Contact;

public class MessageSelection extends BaseMessage {
    public Contact contact;
    public boolean read;

    public MessageSelection(Contact contact, boolean read) {
        this.contact = contact;
        this.read = read;
    }
}
