package app.ui.callbacks;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.ConversationActivity;
import com.pelmezo.android.fullcloud.library.MailTimeStore;

import app.conversation.ui.ConversationFragment2;
import app.mail.audio.ActivityChecks;
import app.mail.model.ConversationThread;
import app.mail.model.MailMessage;
import app.mail.model.MailThread;

/**
 * Fills the conversation screen from a loaded thread, or starts a new thread when none is found.
 */
public class ConversationLoadedAction implements r.q.b {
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
      // isNewCompose is taken from mArchived, and it decides between the compose fragment and the
      // detail fragment.
      this.activity.isNewCompose = threadData.mArchived;
      // When opened from a notification, contacts are left null instead of being taken from the
      // last message.
      this.activity.contacts = this.activity.fromNotification ? null : lastMessage.mContactList;
      this.activity.messages = this.activity.thread.mMessages;
      if (this.activity.isNewCompose) {
        this.activity.ensureConversationFragment();
      } else {
        String messageId = this.activity.thread.getLastMessage().mMessageId;
        // The fragment is looked up by its tag first, so an existing detail fragment is reused and
        // not added twice.
        this.activity.emailDetailFragment = (ConversationFragment2)this.activity
            .getSupportFragmentManager().a("emailDetail");
        if (this.activity.emailDetailFragment == null) {
          this.activity.emailDetailFragment = ConversationFragment2.newInstance(messageId,
              false);
          this.activity.emailDetailFragment.listener = this.activity;
          // The fragment is added only while the activity is still valid, to avoid committing to a
          // finishing activity.
          if (!this.activity.emailDetailFragment.isAdded() &&
              ActivityChecks.isActivityValid(this.activity)) {
            f.k.a.j_2 supportFragmentManager =
                (f.k.a.j_2) this.activity.getSupportFragmentManager();
            f.k.a.s_2 transaction = new f.k.a.a_2(supportFragmentManager);
            transaction.a(R.id.container, this.activity.emailDetailFragment, "emailDetail");
            transaction.a();
          }
        }
      }

      this.activity.onThreadLoaded();
    }
    // Unsynced messages load only for threads still in initial sync, and results are delivered on
    // the scheduler from a_2.a().
    if (o != null) {
      if (((MailThread)o).mIsInInitialSync) {
        MailTimeStore.getInstance().loadUnsyncMessage((MailThread) o)
            .a(r.o.b.a_2.a())
            .a(new UnsyncMessageAction(this.activity), new UnsyncMessageErrorAction(this.activity),
                new UnsyncMessageCompletedAction(this.activity));
      }
    }
  }
}
