/*
 * Groups one message's subject, snippet, thread, message and account ids and its from, to, cc and
 * bcc participant lists in public mutable fields.
 */
package com.pelmezo.android.fullcloud.datastructure;

import java.util.List;

public class PushMessage {
    public String subject;
    public String snippet;
    public String threadId;
    public String messageId;
    public String accountId;
    public List<Participant> fromList;
    public List<Participant> toList;
    public List<Participant> ccList;
    public List<Participant> bccList;
    /**
     * Stores the given list references directly, without copying them, and does not check any
     * argument for null.
     */
    public PushMessage(String subject,
                       String snippet,
                       String threadId,
                       String messageId,
                       String accountId,
                       List<Participant> fromList,
                       List<Participant> toList,
                       List<Participant> ccList,
                       List<Participant> bccList) {

        this.snippet = snippet;
        this.threadId = threadId;
        this.messageId = messageId;
        this.accountId = accountId;
        this.subject = subject;
        this.fromList = fromList;
        this.toList = toList;
        this.ccList = ccList;
        this.bccList = bccList;

    }
}
