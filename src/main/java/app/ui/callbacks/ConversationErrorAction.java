/*
 * Error handler for a conversation stream that prints the throwable's stack trace and reports it
 * through Analytics; the constructor does not keep the activity.
 */
package app.ui.callbacks;

import app.account.callbacks.Analytics;
import com.pelmezo.android.fullcloud.ConversationActivity;

import rx.functions.Action1;

public class ConversationErrorAction implements Action1 {
    public ConversationErrorAction(ConversationActivity conversationActivity) {

    }

    @Override
    public void call(Object o) {
        Throwable error = (Throwable) o;
        error.printStackTrace();
        Analytics.recordException2(error);
    }
}
