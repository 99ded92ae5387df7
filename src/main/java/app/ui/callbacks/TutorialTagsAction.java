/*
 * Untyped RxJava action: each emitted value must be a List or the cast throws, and nothing is
 * shown on screen.
 */
package app.ui.callbacks;

import com.pelmezo.android.fullcloud.TutorialActivity;
import com.pelmezo.android.fullcloud.library.Session;

import java.util.List;

import rx.functions.Action1;

/**
 * Keeps the fetched tags on the current user, through Session.addTags, before the tutorial goes
 * on to the contacts.
 */
public class TutorialTagsAction implements Action1 {
    public final TutorialActivity activity;

    public TutorialTagsAction(TutorialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Object tags) {
        Session.getInstance().addTags((List) tags);
    }
}
