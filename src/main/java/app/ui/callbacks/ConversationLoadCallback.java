/*
 * Callback for a conversation thread load. On success it stores the thread and the last message's
 * recipients on the activity, starts a background contact sync, tells the activity the thread is
 * loaded and dismisses the progress dialog. On error it shows a snackbar and also dismisses the
 * dialog, so the dialog closes on both paths.
 */
package app.ui.callbacks;

import android.app.ProgressDialog;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.ConversationActivity;
import com.pelmezo.android.fullcloud.library.Util;

import java.util.List;

import app.mail.model.Contact;
import app.mail.model.MailMessage;
import app.mail.model.MailThread;
import app.mail.model.Recipients;
import app.sync.request.Callback;

public class ConversationLoadCallback implements Callback {
  public final ConversationActivity activity;
  public final ProgressDialog progressDialog;

  public ConversationLoadCallback(ConversationActivity activity, ProgressDialog progressDialog) {
    this.activity = activity;
    this.progressDialog = progressDialog;
  }

  @Override public void onSuccess(Object o) {
    MailThread thread = (MailThread) o;
    activity.thread = thread;
    MailMessage lastMessage = activity.thread.getLastMessage();
    Recipients contacts = lastMessage.mContactList;
    activity.contacts = contacts;
    // The sync runs asynchronously, so onThreadLoaded below can run before it finishes.
    new ContactSyncTask(this).execute();
    activity.onThreadLoaded();
    progressDialog.dismiss();
  }

  @Override public void onError(Exception error) {
    Util.getSnackBarWithCustomizeColor(activity.conversationView,
        R.string.invalid_thread_id).show();
    progressDialog.dismiss();
  }
}
