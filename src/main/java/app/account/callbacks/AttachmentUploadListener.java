/*
 * Resumes sending a message after one of its attachments uploads. On success, the uploaded
 * Attachment replaces the entry in the message's file list that has the same URI string.
 * MessageUtils.sendMessage then runs again, which uploads the next attachment still marked not
 * uploaded or sends the message. On failure, a non-null listener, which must be a ReplyCallback,
 * gets a network error snackbar and a failed mark while its composer is added.
 */
package app.account.callbacks;

import android.text.TextUtils;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.library.Util;

import app.conversation.ui.ReplyCallback;
import app.mail.model.Attachment;
import app.mail.model.MailThread;
import app.mail.model.MessageDetail;
import app.sync.request.Callback;

import java.util.List;

public final class AttachmentUploadListener implements Callback {
    public final MessageDetail message;
    public final MailThread thread;
    public final MessageUtils.SendCallback listener;

    public AttachmentUploadListener(MessageDetail messageDetail, MailThread mailThread, MessageUtils.SendCallback sendCallback) {
        this.message = messageDetail;
        this.thread = mailThread;
        this.listener = sendCallback;
    }

    @Override
    public final void onError(Exception exception) {
        MessageUtils.SendCallback listener = this.listener;
        if (listener != null) {
            ReplyCallback replyCallback = (ReplyCallback) listener;
            if (replyCallback.composer.isAdded()) {
                Util.getSnackBarWithCustomizeColor(replyCallback.composer.rootView, R.string.network_error).show();
                replyCallback.composer.conversationActivity.markFailedToSend(replyCallback.message);
            }
        }
    }

    @Override
    public final void onSuccess(Object object) {
        int n;
        Attachment attachment = (Attachment)object;
        object = attachment.mUri.toString();
        List<Attachment> list = this.message.mFiles;
        for (n = 0; n < list.size(); ++n) {
            Attachment attachment2 = list.get(n);
            // Only entries not yet uploaded are candidates and the first match wins, so duplicate
            // URIs are replaced one per upload.
            if (attachment2.mUploaded || !TextUtils.equals((CharSequence)object, (CharSequence)attachment2.mUri.toString())) continue;
            list.set(n, attachment);
            break;
        }
        MessageUtils.sendMessage(this.message, this.thread, this.listener);
    }
}
