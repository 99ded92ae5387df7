/*
 * Rx consumer that loads the tutorial's contacts once the account list is emitted; the list is
 * cast but not read.
 */
package app.ui.callbacks;

import com.pelmezo.android.fullcloud.TutorialActivity;

import java.util.List;

import rx.functions.Action1;

public class TutorialReadyAction implements Action1 {
  public final TutorialActivity activity;

  public TutorialReadyAction(TutorialActivity activity) {
    this.activity = activity;
  }

  @Override public void call(Object accounts) {
    List accountList = (List) accounts;
    TutorialActivity.loadContacts(activity);
  }
}
