/*
 * Holds a composer fragment for voice-recording callbacks, and declares no callback methods of its
 * own.
 */
package app.conversation.ui;

import com.pelmezo.android.fullcloud.fragment.ComposerFragment;

import app.mail.audio.VoiceMessageManager;

public class ComposerListener implements VoiceMessageManager.RecordingCallback {

  public final ComposerFragment mFragment;

  public ComposerListener(ComposerFragment fragment) {
    mFragment = fragment;
  }
}
