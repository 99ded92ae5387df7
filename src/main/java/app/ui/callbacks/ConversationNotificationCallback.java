/*
 * Delivers a fetched message into an open conversation: on success the MessageDetail is added to
 * the activity, and on failure only a debug log naming the requested thread id is written.
 */
package app.ui.callbacks;

import android.util.Log;

import com.pelmezo.android.fullcloud.ConversationActivity;
import app.mail.model.MessageDetail;

public class ConversationNotificationCallback implements app.sync.request.Callback {
    public final ConversationActivity conversationActivity;
    public final String threadId;

    public ConversationNotificationCallback(ConversationActivity conversationActivity, String threadId) {
        this.conversationActivity = conversationActivity;
        this.threadId = threadId;
    }

    @Override
    public void onSuccess(Object o) {
        MessageDetail message = (MessageDetail) o;
        conversationActivity.addMessage(message);
    }

    @Override
    public void onError(Exception e) {
        // threadId is read only here, so the log can name which lookup failed.
        Log.d("notification", "this message: " + threadId + " does not exist!");
    }
}
