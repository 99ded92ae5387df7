/*
 * Posted work that, unless the voice panel is open, focuses the composer's message input and
 * raises the soft keyboard for the conversation activity.
 */
package app.conversation.ui;

import app.mail.audio.ActivityChecks;

import com.pelmezo.android.fullcloud.fragment.ComposerFragment;

public class ComposerFocusRunnable implements Runnable {
  public final ComposerFragment composer;

  public ComposerFocusRunnable(ComposerFragment composer) {
    this.composer = composer;
  }

  @Override
  public void run() {
    if (!composer.isVoicePanelOpen) {
      composer.messageInput.requestFocus();
      ActivityChecks.showKeyboard(composer.conversationActivity);
    }
  }
}
