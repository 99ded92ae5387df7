/*
 * Connects the permission prompt raised when the voice button is pressed to its
 * VoiceTouchListener. Confirming unblocks the touch and starts recording, while cancelling keeps
 * later moves and releases ignored.
 */
package com.pelmezo.android.fullcloud.fragment;

import app.account.callbacks.PermissionCallback;

public class VoicePermissionCallback implements PermissionCallback {
    public final VoiceTouchListener listener;

    public VoicePermissionCallback(VoiceTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConfirm() {
        VoiceTouchListener touchListener = listener;
        touchListener.isTouchBlocked = false;
        ComposerFragment.startVoiceRecording(touchListener.fragment);
    }

    @Override
    public void onCancel() {
        listener.isTouchBlocked = true;
    }
}
