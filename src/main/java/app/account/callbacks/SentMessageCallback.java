/*
 * Subscriber for a stored failed-send message: it casts the emitted value to MessageDetail and
 * reads its owner's local id, with no other effect.
 */
package app.account.callbacks;

import app.mail.model.MessageDetail;

import rx.functions.Action1;

public class SentMessageCallback implements Action1 {
    public final MessageDetail owner;

    public SentMessageCallback(MessageDetail messageDetail) {
        this.owner = messageDetail;
    }

    @Override
    public void call(Object object) {
        MessageDetail messageDetail = (MessageDetail) object;
        long j = this.owner.mLocalMessageId;
    }
}
