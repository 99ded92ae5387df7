package app.conversation;

import app.mail.audio.VoiceMessageManager;

/**
 * Playback callback tied to the click listener that started playback. It adds no behavior of its
 * own.
 */
public class VoiceDownloadCallback implements VoiceMessageManager.PlaybackCallback {
    public final VoiceClickListener clickListener;

    public VoiceDownloadCallback(VoiceClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
