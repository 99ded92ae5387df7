/*
 * Accepts a value that must be a MessageDetail and does nothing with it; a value of any other type
 * fails the cast with ClassCastException.
 */
package app.ui.callbacks;

import com.pelmezo.android.fullcloud.ConversationActivity;
import app.mail.model.MessageDetail;

import rx.functions.Action1;

public class ConversationNoopAction implements Action1 {

    public ConversationNoopAction(ConversationActivity conversationActivity) {

    }

    @Override
    public void call(Object o) {
        MessageDetail message = (MessageDetail) o;
    }
}
