/*
 * Ignores the string it receives and loads the tags for the current session user's account into
 * the tutorial screen, so the session must hold a current user.
 */
package app.ui.callbacks;

import com.pelmezo.android.fullcloud.TutorialActivity;
import com.pelmezo.android.fullcloud.library.Session;

import rx.functions.Action1;

public class TutorialAccountAction implements Action1 {
    public final TutorialActivity tutorialActivity;

    public TutorialAccountAction(TutorialActivity tutorialActivity) {
        this.tutorialActivity = tutorialActivity;
    }

    @Override
    public void call(Object o) {
        String error = (String) o;
        TutorialActivity.loadTagsForAccount(tutorialActivity, Session.getInstance().getCurrentUser().mAccount);
    }
}
