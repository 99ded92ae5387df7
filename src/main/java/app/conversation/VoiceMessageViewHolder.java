/*
 * Binds one chat row for a voice message. Each bind sets the bubble's tap handler to a
 * VoiceClickListener and its long tap to starring, then shows the timestamp from a comparison with
 * the previous message and styles the bubble and play button by draft state. The duration label
 * comes from the local voice file, with a fallback to the first number in the visible body, and
 * durations of 30 or more give the bubble a wider width weight. When the voice file is missing
 * locally, bind starts its download instead.
 */
package app.conversation;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.widget.BoundedLinearLayout;

import app.account.callbacks.MessageUtils;
import app.conversation.ui.ConversationFragment;
import app.mail.audio.VoiceMessageManager;
import app.mail.model.Attachment;
import app.mail.model.MessageDetail;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holders are recycled, so bind resets the width weight to the short value each time before it may
 * widen the bubble.
 */
public class VoiceMessageViewHolder extends RecyclerView.ViewHolder {

    public final Context context;
    public final ConversationFragment.ConversationListener listener;
    public final TextView participantUpdateView;
    public final TextView sendTimeView;
    public final LinearLayout bubbleView;
    public final View playButton;
    public final TextView durationView;
    /**
     * Not final and null-checked in bind, so a layout without R.id.indicator_failed still binds.
     */
    public View failedIndicator;

    public VoiceMessageViewHolder(View itemView, ConversationFragment.ConversationListener listener) {
        super(itemView);
        this.context = itemView.getContext();
        this.participantUpdateView = (TextView) itemView.findViewById(R.id.participant_update_info);
        this.sendTimeView = (TextView) itemView.findViewById(R.id.send_time);
        this.bubbleView = (LinearLayout) itemView.findViewById(R.id.chat_bubble);
        this.playButton = itemView.findViewById(R.id.btn_play_voice);
        this.durationView = (TextView) itemView.findViewById(R.id.voice_duration);
        this.failedIndicator = itemView.findViewById(R.id.indicator_failed);
        this.listener = listener;
    }

    /**
     * Read by VoiceDownloadCallback when playback starts.
     */
    public int getPlayingIconRes() {
        return R.drawable.playing_icon_white;
    }

    /**
     * Requires at least one attachment, since get(0) is read without a check.
     */
    public void bind(final MessageDetail message, List<MessageDetail> messages) {
        bubbleView.setOnClickListener(new VoiceClickListener(this, message));
        bubbleView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null && !MessageUtils.isFailedOrPending(message)) {
                    listener.onMessageStarred(message);
                    return true;
                }
                return false;
            }
        });

        final int msgPosition = messages.indexOf(message);
        // A message at index 0, or one not found (-1), gets null as its previous message.
        final MessageDetail prevMsg = msgPosition > 0 ? messages.get(msgPosition - 1) : null;

        this.sendTimeView.setVisibility(MessageUtils.shouldShowTimestamp(message, prevMsg) ? View.VISIBLE : View.GONE);
        this.sendTimeView.setText(MessageUtils.getDateLabel(message, prevMsg));

        this.participantUpdateView.setVisibility(View.GONE);
        this.bubbleView.setBackgroundResource(message.isDraft() ?
                R.drawable.bubble_pending_sm :
                R.drawable.bubble_out_sm);
        // Drafts show the sending icon and all other messages show the play icon.
        this.playButton.setBackgroundResource(message.isDraft() ?
                R.drawable.record_sending :
                R.drawable.record_play);
        this.durationView.setTextColor(context.getResources().getColor(
                message.isDraft() ? R.color.pending_text_color : android.R.color.white));

        // With base and pbase of 1, getFraction returns the raw fraction value.
        float widthWeight = bubbleView.getResources()
                .getFraction(R.fraction.voice_bubble_width_weight_short, 1, 1);
        ((BoundedLinearLayout) bubbleView).setBoundedWidthWeight(widthWeight);

        Attachment attachment = message.getAttachments().get(0);
        String filename = attachment.mFileName;
        if (!TextUtils.isEmpty(filename)) {
            String filePath = VoiceMessageManager.getVoiceFilePath(filename);
            File voiceFile = new File(filePath);
            // A missing file starts a download and leaves the duration label as it was.
            if (voiceFile.exists()) {
                String filenamePreview = message.mVisibleBody;
                int duration = VoiceMessageManager.getAudioDuration(filePath);
                String durationPreview = "";
                // A zero duration falls back to the first run of digits in the visible body, so
                // "Voice 45" gives 45.
                if (duration == 0) {
                    Matcher matcher = Pattern.compile("\\d+").matcher(filenamePreview);
                    if (matcher.find()) {
                        duration = Integer.valueOf(filenamePreview.substring(matcher.start(), matcher.end()));
                    }
                }
                if (duration != 0) {
                    // Treats the duration as seconds, so 75 gives 1 and 15 and the label "1:15".
                    int minute = duration / 60;
                    int second = duration % 60;
                    durationPreview = String.format("%d:%02d", minute, second);
                }
                if (!TextUtils.isEmpty(durationPreview)) {
                    String[] durationSeg = durationPreview.split(":");
                    // Parses the label back into seconds, so "1:15" gives 60 + 15 = 75. Anything
                    // of 30 or more switches to the long width weight.
                    long durationLong = Integer.valueOf(durationSeg[0]).intValue() * 60
                            + Integer.valueOf(durationSeg[1]);
                    if (durationLong >= 30) {
                        widthWeight = bubbleView.getResources()
                                .getFraction(R.fraction.voice_bubble_width_weight_long, 1, 1);
                        ((BoundedLinearLayout) bubbleView).setBoundedWidthWeight(widthWeight);
                    }
                    durationView.setText(durationPreview);
                } else {
                    // When both sources give 0, the attachment's size text is shown instead of a
                    // duration.
                    durationView.setText(attachment.getSizeText());
                }
            } else {
                VoiceMessageManager.downloadAttachment(context, attachment);
            }
        }


        // Shown only for failed or pending messages; tapping it opens the message through the
        // listener.
        if (failedIndicator != null) {
            failedIndicator.setVisibility(MessageUtils.isFailedOrPending(message) ? View.VISIBLE : View.GONE);
            failedIndicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMessageOpened(message);
                    }
                }
            });
        }

    }
}
