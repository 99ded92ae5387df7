/*
 * Gathers static helpers for showing messages in a conversation, plus the staged send of an
 * outgoing message. sendMessage is re-entered until the message can go out. First it fetches the
 * body of the preceding thread message when that body is null. Next it uploads attachments one at
 * a time through AttachmentUploadListener. Finally it posts the message to the server and swaps
 * the result into the conversation screen. The static pendingMessages list holds a message from
 * its first send attempt until success or failure, and isFailedOrPending reads it.
 * lastLocalMessageId caches the highest local message id, loaded from Realm on first use.
 */
package app.account.callbacks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Pair;
import android.view.View;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.ConversationActivity;
import com.pelmezo.android.Mailtime;
import com.pelmezo.android.fullcloud.fragment.ComposerFragment;
import com.pelmezo.android.fullcloud.library.DataStore;
import com.pelmezo.android.fullcloud.library.MailTimeStore;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.library.SharedPreferencesManager;
import com.pelmezo.android.fullcloud.library.Util;
import com.pelmezo.android.fullcloud.network.retrofit.MailtimeAPIManager;
import com.pelmezo.android.fullcloud.network.retrofit.params.SendMessageParams;

import app.conversation.ui.ConversationFragment;
import app.conversation.ui.ReplyCallback;
import app.mail.list.ConversationAdapter;
import app.mail.model.Attachment;
import app.mail.model.MailLabel;
import app.mail.model.MailThread;
import app.mail.model.MessageDetail;
import app.mail.model.Recipients;
import app.mail.setup.WeakDrawableSpan;
import app.storage.model.MessageDB;
import app.sync.request.FileUploadRequest;

import io.realm.Realm;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import retrofit2.HttpException;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MessageUtils {
    /**
     * Resource strings are read once when the class loads, so the application instance must
     * already exist by then.
     */
    public static final String noContentText = Mailtime.getInstance().getApplicationContext().getString(R.string.no_content);
    public static final String voiceMailText = Mailtime.getInstance().getApplicationContext().getString(R.string.voice_mail);
    public static final String attachmentCountFormat = Mailtime.getInstance().getApplicationContext().getString(R.string.num_of_attachment_format);
    /**
     * Shared previews for a blank body: an icon over the first of two leading spaces, then the
     * view-detail label; the grey one is used for messages from other users.
     */
    public static final SpannableString detailLinkGrey;
    public static final SpannableString detailLinkWhite;
    /**
     * -1 means not yet loaded from Realm; after loading it holds the highest local id stored or
     * handed out.
     */
    public static long lastLocalMessageId;
    /**
     * One entry per message being sent, as judged by isSameMessage; sendMessage adds to it and
     * removePendingMessage takes from it.
     */
    public static List<MessageDetail> pendingMessages;

    static {
        Context applicationContext = Mailtime.getInstance().getApplicationContext();
        applicationContext.getString(R.string.message_preview_forward_message);
        String viewDetailLabel = applicationContext.getString(R.string.view_detail);
        WeakDrawableSpan greyIconSpan = new WeakDrawableSpan(applicationContext, R.drawable.view_grey);
        // Style 3 is Typeface.BOLD_ITALIC and flag 34 is Spanned.SPAN_EXCLUSIVE_INCLUSIVE. With a
        // label of length 4 the text has length 6: the icon covers index 0, index 1 stays a plain
        // space, and the style covers 2 to 6.
        detailLinkGrey = new SpannableString("  " + viewDetailLabel);
        detailLinkGrey.setSpan(greyIconSpan, 0, " ".length(), 34);
        detailLinkGrey.setSpan(new StyleSpan(3), " ".length() + 1, " ".length() + viewDetailLabel.length() + 1, 34);
        WeakDrawableSpan whiteIconSpan = new WeakDrawableSpan(applicationContext, R.drawable.view_white);
        detailLinkWhite = new SpannableString("  " + viewDetailLabel);
        detailLinkWhite.setSpan(whiteIconSpan, 0, " ".length(), 34);
        detailLinkWhite.setSpan(new StyleSpan(3), " ".length() + 1, " ".length() + viewDetailLabel.length() + 1, 34);
        lastLocalMessageId = -1;
        pendingMessages = new ArrayList<MessageDetail>();
    }

    /**
     * Replaces only the last "null" in the body with replacement. A match at index 0 is ignored
     * because the check requires the index to be greater than 0. If the body is null, this throws.
     */
    public static void replaceNullInBody(MessageDetail messageDetail, String replacement) {
        String body = messageDetail.mBody;
        int lastIndexOf = body.lastIndexOf("null");
        if (lastIndexOf > 0) {
            // Example: body "Hi null" with replacement "Thanks" gives "Hi Thanks"; adding 4 skips
            // the four letters of the matched word.
            messageDetail.mBody = body.substring(0, lastIndexOf) + replacement + body.substring(lastIndexOf + 4);
        }
    }

    /**
     * Uses the long label with the year when there is no previous message or the previous one
     * falls in another calendar year; otherwise the shorter label. Only years are compared, so 31
     * Dec followed by 1 Jan shows the year, while two dates in the same year do not.
     */
    public static String getDateLabel(MessageDetail messageDetail, MessageDetail previousMessage) {
        boolean showYear;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(messageDetail.getDateInMillis()));
        if (previousMessage != null) {
            Calendar previousCalendar = Calendar.getInstance();
            previousCalendar.setTime(new Date(previousMessage.getDateInMillis()));
            if (calendar.get(Calendar.YEAR) != previousCalendar.get(Calendar.YEAR)) {
                showYear = true;
            } else {
                showYear = false;
            }
        } else {
            showYear = true;
        }
        if (showYear) {
            return Util.getDateStringWithYearForMessageBundle(calendar.getTime());
        }
        Calendar dayCalendar = Calendar.getInstance();
        dayCalendar.setTimeInMillis(messageDetail.getDateInMillis());
        return Util.getDateStringForMessageBundle(dayCalendar.getTime());
    }

    /**
     * A timestamp goes above a message when it is the first, when year or day of year differs from
     * the previous one, or when at least 300000 ms (5 minutes) passed. Example: 10:00 then
     * 10:04:59 the same day gives false, 10:05:00 gives true; a previous message dated later the
     * same day gives a negative gap and false.
     */
    public static boolean shouldShowTimestamp(MessageDetail messageDetail, MessageDetail previousMessage) {
        if (previousMessage == null) {
            return true;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(messageDetail.getDateInMillis()));
        Calendar previousCalendar = Calendar.getInstance();
        previousCalendar.setTime(new Date(previousMessage.getDateInMillis()));
        return calendar.get(Calendar.YEAR) != previousCalendar.get(Calendar.YEAR) || calendar.get(Calendar.DAY_OF_YEAR) != previousCalendar.get(Calendar.DAY_OF_YEAR) || messageDetail.getDateInMillis() - previousMessage.getDateInMillis() >= 300000;
    }

    /**
     * Blank means the visible body is non-empty yet holds only [Inline Reply] and inline-image
     * placeholders, and there are no visible files. An empty or null visible body is not blank:
     * "[Inline Reply]" gives true, "" gives false, "Hi" gives false.
     */
    public static boolean isBlankBody(MessageDetail messageDetail) {
        String visibleBody = messageDetail.mVisibleBody;
        boolean blankText = true;
        boolean visibleBodyEmpty = TextUtils.isEmpty(visibleBody);
        // inline reply and inline image placeholders do not count as content
        String filteredBody = visibleBodyEmpty ? "" : visibleBody.replaceAll("\\[Inline Reply\\]", "").replaceAll("\\[image: Inline image \\d+\\]", "");
        if (!(!visibleBodyEmpty && TextUtils.isEmpty(filteredBody))) {
            blankText = false;
        }
        if (!blankText || !messageDetail.getVisibleFiles().isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Each call advances the send by one stage and returns; asynchronous callbacks call it again
     * with the same arguments. A non-null sendCallback must be a ReplyCallback, because every
     * branch that uses it casts it. Session must have a current user, since its account id is read
     * first.
     */
    public static void sendMessage(final MessageDetail messageDetail, final MailThread mailThread, final SendCallback sendCallback) {
        MessageDetail pendingEntry;
        String accountId = Session.getInstance().getCurrentUser().mAccount.mAccountId;
        // Re-entry after each upload or body fetch must not add a second entry, so the message is
        // added only when no isSameMessage match is present.
        Iterator<MessageDetail> it = pendingMessages.iterator();
        while (true) {
            if (it.hasNext()) {
                pendingEntry = it.next();
                if (isSameMessage(pendingEntry, messageDetail)) {
                    break;
                }
            } else {
                pendingEntry = null;
                break;
            }
        }
        if (pendingEntry == null) {
            pendingMessages.add(messageDetail);
        }
        // The reference message is the latest thread message dated strictly before this one,
        // seeded with the first element. The seed stays when nothing is both earlier than the
        // message and newer than the seed: dates [9, 3] with a message at 7 give 9, while [5, 2,
        // 6] at 7 give 6.
        MessageDetail previousMessage = null;
        if (!(mailThread == null || mailThread.mMessages == null || mailThread.mMessages.isEmpty())) {
            long messageDate = messageDetail.mDate;
            MessageDetail latestEarlier = mailThread.mMessages.get(0);
            int i = 0;
            while (i < mailThread.mMessages.size()) {
                MessageDetail threadMessage = mailThread.mMessages.get(i);
                if (threadMessage.mDate < messageDate && threadMessage.mDate > latestEarlier.mDate) {
                    latestEarlier = threadMessage;
                }
                i++;
            }
            previousMessage = latestEarlier;
        }
        // A known body, even an empty one, lets the send proceed. A null body must be fetched
        // first, and the fetch branch stores it so the next pass reaches here.
        if (previousMessage == null || previousMessage.mBody != null) {
            // Only the first attachment not yet uploaded gets a request, and the method then
            // returns. AttachmentUploadListener calls sendMessage again after that upload, so
            // uploads run one at a time in list order.
            for (Attachment attachment : messageDetail.mFiles) {
                if (!attachment.mUploaded) {
                    try {
                        new FileUploadRequest(attachment.mUri, new AttachmentUploadListener(messageDetail, mailThread, sendCallback));
                        return;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        MessageUtils.removePendingMessage(messageDetail);
                        messageDetail.failToSend = true;
                        DataStore.getInstance().markMessageFailedToSend(messageDetail, mailThread).observeOn(AndroidSchedulers.mainThread()).subscribe(new SentMessageCallback(messageDetail), new Action1<Throwable>() {
                            @Override
                            public final void call(Throwable error) {
                                error.printStackTrace();
                            }
                        });
                        if (sendCallback != null) {
                            ReplyCallback replyCallback = (ReplyCallback) sendCallback;
                            if (replyCallback.composer.isAdded()) {
                                replyCallback.composer.conversationActivity.markFailedToSend(replyCallback.message);
                            }
                        }
                        return;
                    }
                }
            }
            // Reached only when every attachment is uploaded. The request runs on the io
            // scheduler, and both result callbacks run on the main thread, where the composer
            // views are touched.
            MailtimeAPIManager apiManager = MailtimeAPIManager.getInstance();
            long localMessageId = messageDetail.mLocalMessageId;
            String subject = messageDetail.mSubject;
            String body = messageDetail.mBody;
            String snippet = messageDetail.mSnippet;
            Recipients recipients = messageDetail.mContactList;
            boolean onlyAttachments = hasOnlyAttachments(messageDetail);
            String basicAuthToken = Util.getBasicAuthToken(accountId);
            apiManager.service.sendMessage(basicAuthToken, new SendMessageParams(accountId, mailThread, localMessageId, subject, body, snippet, recipients.mToList, recipients.mCcList, recipients.mBccList, messageDetail.mFiles, onlyAttachments)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
                @Override
                public final void call(Object objectDetail) {
                    // The server copy takes the local id so the storage update and the draft
                    // search below can pair it with the local message; a copy with no tags gets
                    // the user's sent tag.
                    MessageDetail sentMessage = (MessageDetail) objectDetail;
                    sentMessage.mLocalMessageId = messageDetail.mLocalMessageId;
                    sentMessage.failToSend = false;
                    if (sentMessage.mTags.size() == 0) {
                        sentMessage.mTags.add(Session.getInstance().getCurrentUser().getSentTag());
                    }
                    MessageUtils.removePendingMessage(messageDetail);
                    // An empty mThreadId means a new thread, so a MailThread holding only the sent
                    // message is built for saving, and the same flag is handed to
                    // ImportantThreadCallback.
                    boolean isEmpty = TextUtils.isEmpty(mailThread.mThreadId);
                    MailThread savedThread = mailThread;
                    if (isEmpty) {
                        ArrayList<MailLabel> labels = new ArrayList<MailLabel>();
                        labels.addAll(sentMessage.mTags);
                        ArrayList<MessageDetail> messages = new ArrayList<MessageDetail>();
                        messages.add(sentMessage);
                        savedThread = new MailThread(sentMessage.mThreadId, Session.getInstance().getCurrentUser().mAccount.mAccountId, sentMessage.mSubject, sentMessage.mDate, sentMessage.mDate, sentMessage.getRecipients(), sentMessage.mSnippet, labels, messages, false, false, true, 0);
                    }
                    // DataStore.updateMessage gets the server copy, the local message and the
                    // thread. Its emitted value must be a MailThread for ImportantThreadCallback,
                    // and its errors go to SendErrorLogger.
                    DataStore.getInstance().updateMessage(sentMessage, messageDetail, savedThread).observeOn(AndroidSchedulers.mainThread()).subscribe(new ImportantThreadCallback(this, isEmpty), new SendErrorLogger(this));
                    if (sendCallback != null) {
                        ReplyCallback replyCallback = (ReplyCallback) sendCallback;
                        if (replyCallback.composer.isAdded()) {
                            ConversationActivity conversationActivity = replyCallback.composer.conversationActivity;
                            MessageDetail draftMessage = null;
                            String currentAccountId = Session.getInstance().getCurrentUser().mAccount.mAccountId;
                            MailThread currentThread;
                            // An empty threadId on the activity means the conversation began with
                            // this message. The activity adopts the server thread id, keeps its
                            // current message list, and sets RESULT_OK with the thread in the
                            // "thread" extra.
                            if (TextUtils.isEmpty(conversationActivity.threadId)) {
                                ArrayList<MailLabel> labels = new ArrayList<MailLabel>();
                                currentThread = new MailThread(sentMessage.mThreadId, currentAccountId, sentMessage.mSubject, sentMessage.mDate, sentMessage.mDate, sentMessage.getRecipients(), sentMessage.mSnippet, labels, conversationActivity.thread.mMessages, false, false, true, 0);
                                conversationActivity.thread = currentThread;
                                conversationActivity.threadId = currentThread.mThreadId;
                                (conversationActivity.resultIntent = new Intent()).putExtra("thread", currentThread);
                                conversationActivity.setResult(Activity.RESULT_OK, conversationActivity.resultIntent);
                                ConversationFragment conversationFragment = conversationActivity.conversationFragment;
                                if (conversationFragment != null) {
                                    conversationFragment.updateHeader();
                                }
                            } else {
                                currentThread = conversationActivity.thread;
                            }
                            // find the local draft that this sent message replaces
                            for (int i = conversationActivity.messages.size() - 1; i >= 0; i--) {
                                MessageDetail candidate = conversationActivity.messages.get(i);
                                // The scan starts at the newest end and takes the last matching
                                // draft; for a draft with no mMessageId, the match rests on the
                                // local id copied onto sentMessage above.
                                if (candidate.isDraft() && MessageUtils.isSameMessage(candidate, sentMessage)) {
                                    draftMessage = candidate;
                                    break;
                                }
                            }
                            if (draftMessage != null) {
                                // The same index is written in the activity list and the adapter
                                // list, so both must hold the messages in the same order.
                                int indexOf = conversationActivity.messages.indexOf(draftMessage);
                                conversationActivity.messages.set(indexOf, sentMessage);
                                ConversationFragment conversationFragment = conversationActivity.conversationFragment;
                                if (conversationFragment != null) {
                                    ConversationAdapter adapter = conversationFragment.adapter;
                                    if (adapter != null) {
                                        adapter.messages.set(indexOf, sentMessage);
                                        adapter.notifyItemChanged(indexOf);
                                    }
                                }
                                conversationActivity.refreshMessages();
                            }
                            // For the first message in a thread, buttonGroupTop becomes VISIBLE
                            // (0) when recording can start and GONE (8) otherwise.
                            if (currentThread.mMessages.size() == 1) {
                                ComposerFragment composerFragment = replyCallback.composer;
                                composerFragment.buttonGroupTop.setVisibility(composerFragment.canStartRecording() ? 0 : 8);
                            }
                            SharedPreferencesManager.putBoolean("dirty_timeline", true);
                            replyCallback.composer.updateAttachmentViews();
                        }
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public final void call(Throwable error) {
                    // Mirrors the missing-file case, but also shows a network error snackbar.
                    MessageUtils.removePendingMessage(messageDetail);
                    messageDetail.failToSend = true;
                    DataStore.getInstance().markMessageFailedToSend(messageDetail, mailThread).observeOn(AndroidSchedulers.mainThread()).subscribe(new SentMessageCallback(messageDetail), new SendFailureLogger(this));
                    if (sendCallback != null) {
                        ReplyCallback replyCallback = (ReplyCallback) sendCallback;
                        if (replyCallback.composer.isAdded()) {
                            if (replyCallback.composer.isAdded()) {
                                Util.getSnackBarWithCustomizeColor(replyCallback.composer.rootView, R.string.network_error).show();
                            }
                            replyCallback.composer.conversationActivity.markFailedToSend(replyCallback.message);
                        }
                    }
                }
            }, new Action0() {
                @Override
                public final void call() {
                }
            });
            return;
        }
        // This stop leaves the message in pendingMessages and neither sets failToSend nor stores a
        // failure.
        if (TextUtils.isEmpty(previousMessage.mMessageId)) {
            // the referenced message was never sent, so its body cannot be fetched
            if (sendCallback != null) {
                ReplyCallback replyCallback = (ReplyCallback) sendCallback;
                if (replyCallback.composer.isAdded()) {
                    Util.getSnackBarWithCustomizeColor(replyCallback.composer.rootView, R.string.ref_msg_not_sent).show();
                    replyCallback.composer.conversationActivity.markFailedToSend(replyCallback.message);
                }
            }
            return;
        }
        final MessageDetail referencedMessage = previousMessage;
        // The fetched body is stored on the thread's reference message, which makes the next pass
        // skip the fetch, and it also fills the last "null" in the outgoing body.
        MailTimeStore.getInstance().fetchMessageBody(accountId, referencedMessage).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public final void call(Object objectDetail) {
                String body = ((MessageDetail) objectDetail).mBody;
                referencedMessage.mBody = body;
                MessageUtils.replaceNullInBody(messageDetail, body);
                MessageUtils.sendMessage(messageDetail, mailThread, sendCallback);
            }
        }, new Action1<Throwable>() {
            @Override
            public final void call(Throwable error) {
                error.printStackTrace();
                // A 404 treats the reference body as empty: "" is saved and stored, the last
                // "null" in the outgoing body is replaced with nothing, and the send continues.
                // Any other error stops with a network error and leaves the message pending.
                if (error instanceof HttpException) {
                    HttpException httpError = (HttpException) error;
                    if (404 == httpError.code()) {
                        referencedMessage.mBody = "";
                        DataStore.getInstance().updateMessageAsync(referencedMessage);
                        MessageUtils.replaceNullInBody(messageDetail, referencedMessage.mBody);
                        MessageUtils.sendMessage(messageDetail, mailThread, sendCallback);
                        return;
                    }
                }
                if (sendCallback != null) {
                    ReplyCallback replyCallback = (ReplyCallback) sendCallback;
                    if (replyCallback.composer.isAdded()) {
                        Util.getSnackBarWithCustomizeColor(replyCallback.composer.rootView, R.string.network_error).show();
                        replyCallback.composer.conversationActivity.markFailedToSend(replyCallback.message);
                    }
                }
            }
        });
    }

    /**
     * Removes only the first entry that matches, with the pending entry as first argument to
     * isSameMessage, the same way sendMessage checks before adding.
     */
    public static void removePendingMessage(MessageDetail messageDetail) {
        MessageDetail pendingEntry;
        Iterator<MessageDetail> it = pendingMessages.iterator();
        while (true) {
            if (it.hasNext()) {
                pendingEntry = it.next();
                if (isSameMessage(pendingEntry, messageDetail)) {
                    break;
                }
            } else {
                pendingEntry = null;
                break;
            }
        }
        if (pendingEntry != null) {
            pendingMessages.remove(pendingEntry);
        }
    }

    /**
     * The first argument decides the rule: with a non-empty mMessageId only ids are compared,
     * otherwise local ids. Order matters: (id "a", no id) gives false, while (no id, id "a")
     * compares local ids.
     */
    public static boolean isSameMessage(MessageDetail messageDetail, MessageDetail otherMessage) {
        String messageId = messageDetail.mMessageId;
        if (!TextUtils.isEmpty(messageId)) {
            return TextUtils.equals(messageId, otherMessage.mMessageId);
        }
        return messageDetail.mLocalMessageId == otherMessage.mLocalMessageId;
    }

    /**
     * Returns failToSend, except that a draft not found in pendingMessages always gives true.
     * Example: a draft being sent with failToSend false gives false, the same draft after removal
     * from the list gives true, and a non-draft returns its flag.
     */
    public static boolean isFailedOrPending(MessageDetail messageDetail) {
        boolean pending;
        boolean failed = messageDetail.failToSend;
        if (messageDetail.isDraft()) {
            Iterator<MessageDetail> it = pendingMessages.iterator();
            while (true) {
                if (!it.hasNext()) {
                    pending = false;
                    break;
                } else if (isSameMessage(it.next(), messageDetail)) {
                    pending = true;
                    break;
                }
            }
            if (!pending) {
                failed |= true;
            }
        }
        return failed;
    }

    /**
     * A message that exists only on this device, with no server id yet.
     */
    public static boolean isLocalOnly(MessageDetail messageDetail) {
        return messageDetail.isDraft();
    }

    /**
     * Gives the message a new local id, the next after the highest one handed out.
     */
    public static void updateLocalId(MessageDetail messageDetail) {
        // nextLocalMessageId also advances the shared counter, so each call uses up one id.
        messageDetail.mLocalMessageId = nextLocalMessageId();
    }

    /**
     * A null content type counts as not an image; the prefix test is case-sensitive, so
     * "image/png" gives true and "IMAGE/PNG" false.
     */
    public static boolean isImageAttachment(Attachment attachment) {
        String contentType = attachment.getContentType();
        if (contentType == null || !contentType.startsWith("image/")) {
            return false;
        }
        return true;
    }

    /**
     * Returns a shared detail link for a blank body, null for an empty visible body, and otherwise
     * the visible body rendered from HTML. That rendered text has leading and trailing newlines
     * trimmed and its anchors made clickable. Plain newlines become <br/> first because
     * Html.fromHtml treats them as whitespace.
     */
    public static CharSequence getPreviewText(MessageDetail messageDetail) {
        if (isBlankBody(messageDetail)) {
            if (messageDetail.isFromOtherUser()) {
                // Both links are shared static instances, so changing a returned value changes
                // every later blank preview.
                return detailLinkGrey;
            }
            return detailLinkWhite;
        } else if (TextUtils.isEmpty(messageDetail.mVisibleBody)) {
            return null;
        } else {
            Spanned fromHtml = Html.fromHtml(messageDetail.mVisibleBody.replace("\n", "<br/>"));
            boolean wrappedInBodyDiv = messageDetail.mVisibleBody.startsWith("<body><div>") && messageDetail.mVisibleBody.endsWith("</div></body>");
            int i = 0;
            while (i < fromHtml.length() && '\n' == fromHtml.charAt(i)) {
                i++;
            }
            if (i >= fromHtml.length()) {
                return "";
            }
            // After this step, i and lastIndex mark the text with its leading and trailing newlines
            // trimmed. A text made only of newlines returns "".
            int lastIndex = fromHtml.length() - 1;
            while (lastIndex >= 0 && '\n' == fromHtml.charAt(lastIndex)) {
                lastIndex--;
            }
            if (lastIndex < 0) {
                return "";
            }
            // Anchors from the HTML are collected before Linkify runs, so only they become
            // ClickableSpans. Flag 1 is Linkify.WEB_URLS, and the URLSpans it adds stay as they
            // are.
            URLSpan[] urlSpans = fromHtml.getSpans(0, fromHtml.length(), URLSpan.class);
            SpannableString spannableString = new SpannableString(fromHtml);
            Linkify.addLinks(spannableString, 1);
            for (final URLSpan urlSpan : urlSpans) {
                int spanEnd = fromHtml.getSpanEnd(urlSpan);
                int spanStart = fromHtml.getSpanStart(urlSpan);
                spannableString.removeSpan(urlSpan);
                // Each anchor keeps its range from fromHtml; a click opens its URL with an
                // ACTION_VIEW intent from the clicked view's context.
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public final void onClick(View view) {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(urlSpan.getURL()));
                        view.getContext().startActivity(intent);
                    }
                }, spanStart, spanEnd, 0);
            }
            // Spans are set on the whole text first, and the trim comes last with subSequence,
            // which keeps spans inside the range.
            CharSequence subSequence = spannableString.subSequence(i, lastIndex + 1);
            // For a body wrapped in <body><div> and </div></body>, newline-spaces-newline
            // collapses to one newline, then three or more line breaks separated only by
            // whitespace collapse to one blank line. Example: "a\n \nb" becomes "a\nb".
            if (wrappedInBodyDiv) {
                return replaceMatches(replaceMatches(subSequence, "\\n( )*\\n", "\n"), "\\n((\\s)*\\n){2,}", "\n\n");
            }
            return subSequence;
        }
    }

    /**
     * Emptiness is judged by the snippet, not the body: an empty snippet plus at least one visible
     * file counts as attachments only.
     */
    public static boolean hasOnlyAttachments(MessageDetail messageDetail) {
        return TextUtils.isEmpty(messageDetail.mSnippet) && !messageDetail.getVisibleFiles().isEmpty();
    }

    /**
     * Reads the highest stored localMessageId from Realm only while the cache is -1; an empty
     * table gives 0, so the first id handed out is 1. Later calls return the cache, which
     * nextLocalMessageId advances.
     */
    public static long loadLastLocalMessageId() {
        if (-1 == lastLocalMessageId) {
            Realm realm = Realm.getDefaultInstance();
            Number number = realm.where(MessageDB.class).max("localMessageId");
            if (number != null) {
                lastLocalMessageId = number.longValue();
            } else {
                lastLocalMessageId = 0;
            }
        }
        return lastLocalMessageId;
    }

    /**
     * Replaces each regex match with replacement and keeps the existing spans. The replacements
     * run from last to first so earlier offsets stay valid. If nothing matches, the input is
     * returned unchanged.
     */
    public static CharSequence replaceMatches(CharSequence text, String regex, String replacement) {
        String plainText = text.toString();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        // TextUtils.split gives the text between matches, and each match is the gap between the
        // end of one piece and the next occurrence of the following piece. Example: "a\n \nb" with
        // "\\n( )*\\n" splits into "a" and "b", so the match spans 1 to 4 and is replaced.
        String[] split = TextUtils.split(plainText, regex);
        if (split.length <= 1) {
            return text;
        }
        ArrayList matchRanges = new ArrayList();
        int matchStart = split[0].length();
        int i = 1;
        while (i < split.length) {
            int indexOf = plainText.substring(matchStart).indexOf(split[i]);
            // When a piece cannot be found, the ranges found so far are still replaced.
            if (-1 == indexOf) {
                break;
            }
            int matchEnd = indexOf + matchStart;
            matchRanges.add(new Pair(Integer.valueOf(matchStart), Integer.valueOf(matchEnd)));
            matchStart = matchEnd + split[i].length();
            i++;
        }
        for (int j = matchRanges.size() - 1; j >= 0; j--) {
            spannableStringBuilder.replace(((Integer) ((Pair) matchRanges.get(j)).first).intValue(), ((Integer) ((Pair) matchRanges.get(j)).second).intValue(), replacement);
        }
        return spannableStringBuilder;
    }

    /**
     * Shows the no-content text when the thread's last message is blank as isBlankBody defines it;
     * otherwise the stored snippet.
     */
    public static String getThreadSnippet(MailThread mailThread) {
        if (isBlankBody(mailThread.getLastMessage())) {
            return noContentText;
        }
        return mailThread.mSnippet;
    }

    /**
     * Increments the cached counter under the class lock, so callers going through here get
     * distinct ids. Example: with 41 as the highest stored id, successive calls return 42, then
     * 43.
     */
    public static synchronized long nextLocalMessageId() {
        long nextId;
        synchronized (MessageUtils.class) {
            nextId = loadLastLocalMessageId() + 1;
            lastLocalMessageId = nextId;
        }
        return nextId;
    }

    /**
     * Declares no methods; each use in this class casts a non-null instance to ReplyCallback.
     */
    public interface SendCallback {
    }
}
