package app.conversation;

import com.pelmezo.android.R;

import app.mail.audio.VoiceMessageManager;

/**
 * Playback callback of the voice bubble whose click started it: the play button shows the playing
 * icon while the clip plays and the play icon again when it stops.
 */
public class VoiceDownloadCallback implements VoiceMessageManager.PlaybackCallback {
    public final VoiceClickListener clickListener;

    public VoiceDownloadCallback(VoiceClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onPlaybackStarted() {
        clickListener.viewHolder.playButton.setBackgroundResource(clickListener.viewHolder.getPlayingIconRes());
    }

    @Override
    public void onPlaybackUpdate(int currentPosition, int lastPosition) {
    }

    @Override
    public void onPlaybackStopped() {
        clickListener.viewHolder.playButton.setBackgroundResource(R.drawable.record_play);
    }
}
