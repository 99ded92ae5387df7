/*
 * Implements press-and-hold voice mail on the composer's voice button. Touch-down asks for
 * microphone and storage permission through VoicePermissionCallback, which starts recording and
 * clears isTouchBlocked. Moves then switch the fragment between the in-range and out-of-range
 * record states. Release or cancel ends the recording and sends it unless the finger was last
 * outside the button.
 */
package com.pelmezo.android.fullcloud.fragment;

import android.Manifest;
import android.view.MotionEvent;
import android.view.View;

import com.pelmezo.android.R;

import modules.platform.analytics.common.ChannelUtils;

import app.mail.audio.VoiceMessageManager;

public class VoiceTouchListener implements View.OnTouchListener {
    public final ComposerFragment fragment;
    public float touchX;
    public float touchY;
    /**
     * Starts true, so moves and releases that arrive before the permission is confirmed are
     * ignored.
     */
    public boolean isTouchBlocked;

    public VoiceTouchListener(ComposerFragment composerFragment) {
        this.fragment = composerFragment;
        this.touchX = 0;
        this.touchY = 0;
        this.isTouchBlocked = true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true claims the gesture, so the later move and release events of this
                // press come to this listener.
                ChannelUtils.requestPermissionsWithRationale(fragment.getActivity(),
                        new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        ComposerFragment.REQUEST_VOICE_RECORD, new VoicePermissionCallback(this));
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isTouchBlocked) {
                    return false;
                }

                touchX = event.getX();
                touchY = event.getY();

                // Coordinates are relative to the touched view. For example, with a wrapper 100
                // wide, x = 120 or x = -5 counts as outside.
                if (touchY > fragment.voiceWrapper.getHeight() || touchX > fragment.voiceWrapper.getWidth()
                        || touchY < 0 || touchX < 0) {
                    // Only a change between inside and outside updates the fragment's flag and the
                    // record state.
                    if (!fragment.isOutOfRange) {
                        fragment.isOutOfRange = true;
                        ComposerFragment.setOutOfRangeState(fragment, true);
                    }
                } else {
                    if (fragment.isOutOfRange) {
                        fragment.isOutOfRange = false;
                        ComposerFragment.setOutOfRangeState(fragment, false);
                    }
                }

                return false;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (isTouchBlocked) {
                    return true;
                }

                // With the countdown enabled, release only restores the hints before sending. The
                // other branch also cancels the animator, resets the button scale and stops the
                // recorder.
                if (fragment.isCountdownEnabled) {
                    boolean isOutOfRange = fragment.isOutOfRange;

                    fragment.countDownText.setVisibility(View.GONE);
                    fragment.recordingHintText.setVisibility(View.GONE);
                    fragment.voiceHintText.setVisibility(View.VISIBLE);
                    fragment.hideCancelHints();

                    // Releasing outside the button cancels: the recording is not attached or sent.
                    if (!isOutOfRange) {
                        fragment.sendVoiceMail(fragment.getContext());
                    }
                } else {
                    boolean isOutOfRange = fragment.isOutOfRange;

                    fragment.countDownText.setVisibility(View.GONE);
                    fragment.countDownText.setTextColor(fragment.getResources().getColor(R.color.text_voice_count_down_hint));
                    fragment.countDownText.setBackground(null);
                    fragment.recordingHintText.setVisibility(View.GONE);
                    fragment.voiceHintText.setVisibility(View.VISIBLE);

                    fragment.hideCancelHints();

                    fragment.countDownAnimator.cancel();
                    fragment.voiceButtonView.setScaleX(1);
                    fragment.voiceButtonView.setScaleY(1);
                    // The recorder is stopped before sendVoiceMail reads the file at
                    // recordingPath.
                    VoiceMessageManager.stopRecording();

                    // If out of range cancel recording, instead of sending voice message
                    if (!isOutOfRange) {
                        fragment.sendVoiceMail(fragment.getContext());
                    }
                }

                return true;
        }

        return false;
    }
}
