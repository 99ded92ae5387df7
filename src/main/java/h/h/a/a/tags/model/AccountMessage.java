/*
 * Bus message carrying the mail label of an account.
 */
package h.h.a.a.tags.model;

import app.mail.model.MailLabel;

public class AccountMessage extends BaseMessage {
    public MailLabel account;

    public AccountMessage(MailLabel account, boolean read) {
        this.account = account;
    }
}
