/*
 * Send callback holding the composer fragment and a message detail, both fixed at construction; it
 * declares no methods of its own.
 */
package app.conversation.ui;

import com.pelmezo.android.fullcloud.fragment.ComposerFragment;

import app.account.callbacks.MessageUtils;
import app.mail.model.MessageDetail;

public class ReplyCallback implements MessageUtils.SendCallback {
  public final ComposerFragment composer;
  public final MessageDetail message;

  public ReplyCallback(ComposerFragment composerFragment, MessageDetail message) {
    this.composer = composerFragment;
    this.message = message;
  }
}
