/*
 * Handles an Rx error by casting the emitted object to Throwable, printing its stack trace and
 * recording it through Analytics.
 */
package app.conversation.ui;

import app.account.callbacks.Analytics;

public class ErrorCallback implements rx.functions.Action1 {


    public ErrorCallback(ConversationFragment2 fragment){

    }

    @Override
    public void call(Object o) {
        Throwable throwable = (Throwable) o;
        throwable.printStackTrace();
        Analytics.recordException2(throwable);
    }
}
