/*
 * Adds a batch of older messages to the front of the open conversation, both in the activity's
 * thread model and in the visible list adapter. Each message is inserted at index 0 one at a time,
 * so the batch ends up in reverse order ahead of the existing messages.
 */
package app.ui.callbacks;

import com.pelmezo.android.fullcloud.ConversationActivity;
import com.pelmezo.android.fullcloud.library.Session;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.conversation.ui.ConversationFragment;
import app.mail.list.ConversationAdapter;
import app.mail.model.MailThread;
import app.mail.model.MessageDetail;
import rx.functions.Action1;

public class ConversationMessagesCallback implements Action1 {
   private final ConversationActivity activity;

   public ConversationMessagesCallback(ConversationActivity activity) {
      this.activity = activity;
   }

   public void call(Object messages) {
      List<MessageDetail> olderMessages = (List<MessageDetail>)messages;
      MailThread thread = this.activity.thread;
      if(thread != null) {
         // A thread with no message list gets an empty one, so the inserts below have a target.
         if(thread.mMessages == null) {
            thread.mMessages = new ArrayList<>();
         }

         MessageDetail message;
         // Example: an existing [C] with the batch [A, B] becomes [A, C] and then [B, A, C].
         for(Iterator iterator = olderMessages.iterator(); iterator.hasNext(); thread.mMessages.add(0, message)) {
            message = (MessageDetail)iterator.next();
         }

         // The thread's initial-sync flag is refreshed from the current user's account each time a
         // batch arrives.
         thread.mIsInInitialSync = Session.getInstance().getCurrentUser().mAccount.isInitialSyncing();
      }

      ConversationFragment fragment = this.activity.conversationFragment;
      // The adapter is updated only when the fragment, its adapter and its RecyclerView all exist.
      // Each insert is announced separately with notifyItemInserted(0).
      if(fragment != null && olderMessages != null && fragment.adapter != null && fragment.recyclerView != null) {
         Iterator iterator = olderMessages.iterator();

         while(iterator.hasNext()) {
            MessageDetail message = (MessageDetail)iterator.next();
            ConversationAdapter adapter = fragment.adapter;
            adapter.messages.add(0, message);
            adapter.notifyItemInserted(0);
         }

      }
   }
}
