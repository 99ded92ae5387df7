/*
 * Receives the message detail with its fetched body from MessageLoadCallback, stores it on the
 * conversation fragment and binds it using that callback's activity.
 */
package app.conversation.ui;

import app.mail.model.MessageDetail;

import rx.functions.Action1;

public class MessageBodyAction implements Action1<MessageDetail> {
  public final MessageLoadCallback handler;

  public MessageBodyAction(MessageLoadCallback messageLoadCallback) {
    this.handler = messageLoadCallback;
  }

  @Override
  public void call(MessageDetail messageDetail) {
    ConversationFragment2 fragment = handler.fragment;
    fragment.message = messageDetail;
    String body = messageDetail.mBody;
    fragment.bindMessage(handler.activity, true);
  }
}
