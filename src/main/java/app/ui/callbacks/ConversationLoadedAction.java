/*
 * Rx consumer that applies a loaded mail thread to the conversation activity. A null thread starts
 * a new thread. Otherwise the subject, archived flag, contacts and messages are copied onto the
 * activity. Then either the activity's own conversation fragment is ensured, or a
 * ConversationFragment2 tagged "emailDetail" is reused or added to the container, before
 * onThreadLoaded runs. A thread still in initial sync then starts a load of unsynced messages,
 * which are handed to ConversationMessagesCallback.
 */
package app.ui.callbacks;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.ConversationActivity;
import com.pelmezo.android.fullcloud.library.MailTimeStore;

import app.conversation.ui.ConversationFragment2;
import app.mail.audio.ActivityChecks;
import app.mail.model.ConversationThread;
import app.mail.model.MailMessage;
import app.mail.model.MailThread;

import androidx.fragment.app.FragmentTransaction;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ConversationLoadedAction implements Action1 {
  public final ConversationActivity activity;

  public ConversationLoadedAction(ConversationActivity activity) {
    this.activity = activity;
  }

  @Override public void call(Object o) {
    ConversationThread threadData;
    this.activity.thread = (MailThread) o;
    if (this.activity.thread == null) {
      this.activity.initNewThread();
    } else {
      MailMessage lastMessage = this.activity.thread.getLastMessage();
      threadData = this.activity.thread;
      this.activity.subject = threadData.mSubject;
      // isNewCompose takes the thread's archived flag and picks the fragment path below: true
      // ensures the activity's own fragment, and false shows the detail fragment.
      this.activity.isNewCompose = threadData.mArchived;
      // When opened from a notification, contacts are set to null instead of being taken from the
      // last message.
      this.activity.contacts = this.activity.fromNotification ? null : lastMessage.mContactList;
      this.activity.messages = this.activity.thread.mMessages;
      if (this.activity.isNewCompose) {
        this.activity.ensureConversationFragment();
      } else {
        String messageId = this.activity.thread.getLastMessage().mMessageId;
        // Looking the fragment up by tag first keeps a fragment the fragment manager restored from
        // being added a second time.
        this.activity.emailDetailFragment = (ConversationFragment2)this.activity
            .getSupportFragmentManager().findFragmentByTag("emailDetail");
        if (this.activity.emailDetailFragment == null) {
          this.activity.emailDetailFragment = ConversationFragment2.newInstance(messageId,
              false);
          this.activity.emailDetailFragment.navigationListener = this.activity;
          // The fragment is added only while ActivityChecks reports the activity alive, because
          // committing after the activity has saved its state throws.
          if (!this.activity.emailDetailFragment.isAdded() &&
              ActivityChecks.isActivityAlive(this.activity)) {
            FragmentTransaction transaction =
                this.activity.getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, this.activity.emailDetailFragment, "emailDetail");
            transaction.commit();
          }
        }
      }

      this.activity.onThreadLoaded();
    }
    // Unsynced messages load only for threads still in initial sync, and results are delivered on
    // the main thread.
    if (o != null) {
      if (((MailThread)o).mIsInInitialSync) {
        MailTimeStore.getInstance().loadUnsyncMessage((MailThread) o)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new ConversationMessagesCallback(this.activity), new ConversationErrorHandler(this.activity),
                new EmptyConversationAction(this.activity));
      }
    }
  }
}
