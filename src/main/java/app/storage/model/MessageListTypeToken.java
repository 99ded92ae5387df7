/*
 * Captures the generic List<MessageDetail> type as a reusable Gson type token.
 */
package app.storage.model;

import app.mail.model.MessageDetail;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class MessageListTypeToken extends TypeToken<List<MessageDetail>> {}
