/*
 * Completes a two-step message load: the detail first arrives through onSuccess and is stored on
 * the fragment, then its body is fetched for the current account on an io thread and delivered on
 * the main thread to MessageBodyAction or MessageErrorAction, which both read this callback's
 * fragment and activity.
 */
package app.conversation.ui;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.ConversationActivity;
import com.pelmezo.android.fullcloud.library.MailTimeStore;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.library.Util;

import app.mail.model.MessageDetail;
import app.sync.request.Callback;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Callback for loading a MessageDetail response
 */
public class MessageLoadCallback implements Callback<MessageDetail> {

    public final ConversationFragment2 fragment;

    public final ConversationActivity activity;

    public MessageLoadCallback(ConversationFragment2 conversationFragment, ConversationActivity activity) {
        this.fragment = conversationFragment;
        this.activity = activity;
    }

    @Override
    public void onError(Exception e) {
        // Errors that arrive after the fragment is detached are dropped without a snackbar.
        if (!fragment.isAdded()) {
            return;
        }
        Util.getSnackBarWithCustomizeColor(fragment.rootView, R.string.network_error).show();
    }

    @Override
    public void onSuccess(MessageDetail messageDetail) {
        // Stored before fetching so MessageErrorAction can blank this message's body on a 404.
        fragment.message = messageDetail;
        final String accountId = Session.getInstance().getCurrentUser().mAccount.mAccountId;
        MailTimeStore.getInstance()
                .fetchMessageBody(accountId, messageDetail)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MessageBodyAction(this), new MessageErrorAction(this));
    }
}
