package app.ui.callbacks;

import android.text.TextUtils;

import com.pelmezo.android.fullcloud.SearchActivity;
import com.pelmezo.android.fullcloud.library.Session;

import java.util.Iterator;
import java.util.List;

import app.mail.model.Contact;
import app.mail.model.MailThread;
import app.search.contacts.HeaderItem;
import app.mail.list.items.ThreadItem;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import rx.functions.Action1;

/**
 * Appends search-result threads to the end of the flexible adapter, one ThreadItem per thread. A
 * thread is kept only if its last message has a first sender and the contact chosen to represent
 * it has an email.
 */
public class SearchResultAppender implements Action1 {
   private final SearchActivity activity;

   public SearchResultAppender(SearchActivity activity) {
      this.activity = activity;
   }

   public void call(Object data) {
      List<MailThread> items = (List<MailThread>)data;
      Iterator iterator = items.iterator();

      while(iterator.hasNext()) {
         MailThread thread = (MailThread)iterator.next();
         if(thread.getLastMessage() != null && thread.getLastMessage().getFirstSender() != null) {
            Contact fromContact = thread.getLastMessage().getFirstSender();
            // When the first sender is the current user's own address, the message's from contact
            // replaces it, provided that contact is not null.
            if(TextUtils.equals(fromContact.mEmail, Session.getInstance().getCurrentUser().mAccount.mEmailAddress)) {
               Contact realFrom = thread.getLastMessage().getFromContact();
               if(realFrom != null) {
                  fromContact = realFrom;
               }
            }

            // The chosen contact only decides whether the thread is added; the item itself is
            // built from the whole thread.
            if(!TextUtils.isEmpty(fromContact.mEmail)) {
               ThreadItem threadItem = new ThreadItem(thread, true);
               if(this.activity.flexAdapter.getItemCount() > 0) {
                  FlexibleAdapter adapter = this.activity.flexAdapter;
                  // A thread placed right after a HeaderItem hides its divider. For example, after
                  // a header the first added thread has no divider and the next one does.
                  if(adapter.getItem(adapter.getItemCount() - 1) instanceof HeaderItem) {
                     threadItem.showDivider = false;
                  }
               }

               // Inserting at getItemCount() adds the item at the end, which keeps the order of
               // the incoming list.
               this.activity.flexAdapter.addItem(this.activity.flexAdapter.getItemCount(), threadItem);
            }
         }
      }

   }
}
