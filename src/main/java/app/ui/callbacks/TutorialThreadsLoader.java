/*
 * Runnable that, when run, requests the initial threads for the current session account, passing 1
 * and the callback given at construction; the activity argument is not stored.
 */
package app.ui.callbacks;

import app.sync.request.Callback;
import com.pelmezo.android.fullcloud.TutorialActivity;
import com.pelmezo.android.fullcloud.library.MailTimeStore;
import com.pelmezo.android.fullcloud.library.Session;

public class TutorialThreadsLoader implements Runnable {
    public final Callback accountCallback;

    public TutorialThreadsLoader(TutorialActivity tutorialActivity, Callback accountCallback) {
        this.accountCallback = accountCallback;
    }

    @Override
    public void run() {
        MailTimeStore storage = MailTimeStore.getInstance();
        String accountId = Session.getInstance().getCurrentUser().mAccount.mAccountId;
        storage.getInitialThreads(accountId, 1, accountCallback);
    }
}
