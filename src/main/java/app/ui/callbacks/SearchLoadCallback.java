/*
 * Finishes loading a single mail thread picked from search. Success opens the thread, and failure
 * shows a short "Not valid threadId" toast. The progress dialog passed in is dismissed on both
 * paths, after the launch or the toast.
 */
package app.ui.callbacks;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.pelmezo.android.fullcloud.SearchActivity;

import app.mail.model.MailThread;
import app.sync.request.Callback;

public class SearchLoadCallback implements Callback {
   private final SearchActivity activity;
   private final ProgressDialog dialog;

   public SearchLoadCallback(SearchActivity searchActivity, ProgressDialog progressDialog) {
      this.activity = searchActivity;
      this.dialog = progressDialog;
   }

   public void onError(Exception e) {
      Toast.makeText(this.activity.getApplicationContext(), "Not valid threadId", Toast.LENGTH_SHORT).show();
      this.dialog.dismiss();
   }

   public void onSuccess(Object result) {
      MailThread mailThread = (MailThread)result;
      SearchActivity.launchThread(this.activity, mailThread);
      this.dialog.dismiss();
   }
}
