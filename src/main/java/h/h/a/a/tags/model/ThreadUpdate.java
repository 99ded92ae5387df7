/*
 * Bus message that bundles a list of mail threads with the mailbox label, a label string and a
 * folder name. It stores all four exactly as passed, with the list held by reference.
 */
package h.h.a.a.tags.model;

import app.mail.model.MailLabel;
import app.mail.model.MailThread;

import java.util.List;

public class ThreadUpdate extends BaseMessage {
    public String folder;
    public MailLabel mailbox;
    public List<MailThread> messages;
    public String label;

    public ThreadUpdate(MailLabel mailbox, String label, List<MailThread> messages, String folder) {
        this.mailbox = mailbox;
        this.label = label;
        this.messages = messages;
        this.folder = folder;
    }
}
