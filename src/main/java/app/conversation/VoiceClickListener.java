/*
 * Handles a tap on a voice message bubble. Failed or pending messages are handed to the listener
 * to be opened. Otherwise the first attachment is played from its local voice file path, and a
 * VoiceDownloadCallback switches the holder's play button icon as playback starts and stops. If
 * playback throws IOException, a toast is shown and the attachment download starts; in both cases
 * the listener is then told of the action.
 */
package app.conversation;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.pelmezo.android.R;

import app.account.callbacks.MessageUtils;
import app.mail.audio.VoiceMessageManager;
import app.mail.model.Attachment;
import app.mail.model.MessageDetail;

import java.io.IOException;

public class VoiceClickListener implements View.OnClickListener {
    public final VoiceMessageViewHolder viewHolder;
    public final MessageDetail message;

    public VoiceClickListener(VoiceMessageViewHolder viewHolder, MessageDetail message) {
        this.viewHolder = viewHolder;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        // With no listener the tap does nothing at all, not even playback.
        if (viewHolder.listener != null) {
            if (MessageUtils.isFailedOrPending(message))
                viewHolder.listener.onMessageOpened(message);
            else {
                // Returns before get(0) when there are no attachments, so onMessageAction is not
                // called either.
                if (message.getAttachments().isEmpty())
                    return;

                Attachment attachment = message.getAttachments().get(0);
                String filename = attachment.mFileName;
                // An empty file name skips playback, but onMessageAction below still runs.
                if (!TextUtils.isEmpty(filename)) {
                    try {
                        VoiceMessageManager.playVoice(
                                VoiceMessageManager.getVoiceFilePath(filename),
                                new VoiceDownloadCallback(this));
                    } catch (IOException e) {
                        // The context is taken from the play button because this listener holds no
                        // context of its own.
                        Context ctx = viewHolder.playButton.getContext();
                        Toast.makeText(ctx, R.string.voice_file_not_found, Toast.LENGTH_SHORT).show();
                        VoiceMessageManager.downloadAttachment(ctx, attachment);
                    }
                }

                // Runs whether playback started, failed with IOException or was skipped.
                viewHolder.listener.onMessageAction(attachment, message);
            }
        }
    }
}
