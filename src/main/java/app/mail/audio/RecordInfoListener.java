/*
 * Reacts to one recorder info code, maximum duration reached, by stopping through
 * VoiceMessageManager; other codes and the extra value are ignored.
 */
package app.mail.audio;

import android.media.MediaRecorder;

/**
 * Stops the recording when the recorder reaches its maximum duration.
 */
public class RecordInfoListener implements MediaRecorder.OnInfoListener {
    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            VoiceMessageManager.stopRecording();
        }
    }
}
