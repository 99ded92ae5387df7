/*
 * Each tick reads the composer from the shared VoiceMessageManager.recordingCallback, so it acts
 * on whichever composer is recording at that moment; callbacks of any other kind are left alone.
 */
package app.mail.audio;

import android.os.CountDownTimer;

import com.pelmezo.android.fullcloud.fragment.ComposerFragment;

import app.conversation.ui.ComposerListener;

/**
 * Runs alongside a recording. In its last ten seconds it switches the composer that is recording
 * to the counting-down state with the seconds left.
 */
public class RecordTimer extends CountDownTimer {
    public RecordTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (millisUntilFinished <= 10000 && VoiceMessageManager.recordingCallback instanceof ComposerListener) {
            ComposerFragment composer = ((ComposerListener) VoiceMessageManager.recordingCallback).mFragment;
            composer.isCountingDown = true;
            // Rounds up, so the display never reads 0 while time remains: 9001 ms gives 10, 9000
            // gives 9 and 1 gives 1.
            composer.countDownSeconds = (int) ((millisUntilFinished + 999) / 1000);
            // When the touch is out of range, the seconds are still stored but the visible state
            // is not switched.
            if (!composer.isOutOfRange) {
                composer.updateRecordState(ComposerFragment.RecordState.COUNTING_DOWN, true);
            }
        }
    }

    @Override
    public void onFinish() {
        // Only the flag is cleared; the record state stays as it was.
        if (VoiceMessageManager.recordingCallback instanceof ComposerListener) {
            ((ComposerListener) VoiceMessageManager.recordingCallback).mFragment.isCountingDown = false;
        }
    }
}
