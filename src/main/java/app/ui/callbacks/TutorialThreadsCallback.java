/*
 * Takes the user profiles returned for the tutorial, wraps each in a Contact in the same order,
 * and persists them. It then saves the session's user settings and starts the initial mail sync
 * for the current account, with the activity's threadsCallback as receiver.
 */
package app.ui.callbacks;

import app.mail.model.Contact;
import app.mail.model.UserProfile;
import com.pelmezo.android.fullcloud.TutorialActivity;
import com.pelmezo.android.fullcloud.library.MailTimeStore;
import com.pelmezo.android.fullcloud.library.Session;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class TutorialThreadsCallback implements Action1 {
    public final TutorialActivity tutorialActivity;

    public TutorialThreadsCallback(TutorialActivity tutorialActivity) {
        this.tutorialActivity = tutorialActivity;
    }

    @Override
    public void call(Object o) {
        List<UserProfile> profiles = (List<UserProfile>) o;

        ArrayList<Contact> contacts = new ArrayList<Contact>();
        for (UserProfile profile : profiles) {
            contacts.add(new Contact(profile));
        }
        TutorialActivity.persistContacts(tutorialActivity, contacts);

        Session.getInstance().storeUserSettings();

        //Kick off the sync
        tutorialActivity.retryCount = 0;
        String accountId = Session.getInstance().getCurrentUser().mAccount.mAccountId;
        // An empty profile list still reaches this call: no contacts are built, but settings are
        // saved and the sync starts with 1 and a null third argument.
        MailTimeStore.getInstance().syncInitialMails(accountId, 1,
                null, tutorialActivity.threadsCallback);
    }
}
