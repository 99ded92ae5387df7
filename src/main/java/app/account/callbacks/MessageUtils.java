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

/**
 * Static helpers for sending, previewing and dating messages. All state is static and shared
 * across the process, including the pending list and the local id counter.
 */
public class MessageUtils {
    public static final String noContentText = Mailtime.getInstance().getApplicationContext().getString(R.string.no_content);
    public static final String voiceMailText = Mailtime.getInstance().getApplicationContext().getString(R.string.voice_mail);
    public static final String attachmentCountFormat = Mailtime.getInstance().getApplicationContext().getString(R.string.num_of_attachment_format);
    public static final SpannableString detailLinkGrey;
    public static final SpannableString detailLinkWhite;
    /**
     * A value of -1 means the value has not been loaded from Realm yet; loadLastLocalMessageId
     * fills it on first use.
     */
    public static long lastLocalMessageId;
    /**
     * Messages currently being sent, matched by isSameMessage. An entry is added before the send
     * and removed on success or on API failure.
     */
    public static List<MessageDetail> pendingMessages;

    static {
        Context applicationContext = Mailtime.getInstance().getApplicationContext();
        applicationContext.getString(R.string.message_preview_forward_message);
        String string = applicationContext.getString(R.string.view_detail);
        WeakDrawableSpan weakDrawableSpan = new WeakDrawableSpan(applicationContext, R.drawable.view_grey);
        detailLinkGrey = new SpannableString("  " + string);
        // Flag 34 is SPAN_EXCLUSIVE_EXCLUSIVE. The drawable covers only the first of the two
        // leading spaces.
        detailLinkGrey.setSpan(weakDrawableSpan, 0, " ".length(), 34);
        // Style 3 is bold italic. It starts after both leading spaces and spans the whole label
        // text.
        detailLinkGrey.setSpan(new StyleSpan(3), " ".length() + 1, " ".length() + string.length() + 1, 34);
        WeakDrawableSpan weakDrawableSpan2 = new WeakDrawableSpan(applicationContext, R.drawable.view_white);
        detailLinkWhite = new SpannableString("  " + string);
        detailLinkWhite.setSpan(weakDrawableSpan2, 0, " ".length(), 34);
        detailLinkWhite.setSpan(new StyleSpan(3), " ".length() + 1, " ".length() + string.length() + 1, 34);
        lastLocalMessageId = -1;
        pendingMessages = new ArrayList<MessageDetail>();
    }

    /**
     * Replaces only the last "null" in the body with str. A match at index 0 is ignored because
     * the check requires the index to be greater than 0. If the body is null, this throws.
     */
    public static void replaceNullInBody(MessageDetail messageDetail, String str) {
        String body = messageDetail.mBody;
        int lastIndexOf = body.lastIndexOf("null");
        if (lastIndexOf > 0) {
            messageDetail.mBody = body.substring(0, lastIndexOf) + str + body.substring(lastIndexOf + 4);
        }
    }

    /**
     * Shows the year when there is no previous message or the previous message falls in a
     * different year. Otherwise the label has no year.
     */
    public static String getDateLabel(MessageDetail messageDetail, MessageDetail messageDetail2) {
        boolean z;
        Calendar instance = Calendar.getInstance();
        instance.setTime(new Date(messageDetail.getDateInMillis()));
        if (messageDetail2 != null) {
            Calendar instance2 = Calendar.getInstance();
            instance2.setTime(new Date(messageDetail2.getDateInMillis()));
            if (instance.get(Calendar.YEAR) != instance2.get(Calendar.YEAR)) {
                z = true;
            } else {
                z = false;
            }
        } else {
            z = true;
        }
        if (z) {
            return Util.getDateStringWithYearForMessageBundle(instance.getTime());
        }
        Calendar instance3 = Calendar.getInstance();
        instance3.setTimeInMillis(messageDetail.getDateInMillis());
        return Util.getDateStringForMessageBundle(instance3.getTime());
    }

    /**
     * A timestamp is shown for the first message, on a change of calendar day, or when the gap is
     * at least 300000 ms (5 minutes). A negative gap never meets the 5-minute test.
     */
    public static boolean shouldShowTimestamp(MessageDetail messageDetail, MessageDetail messageDetail2) {
        if (messageDetail2 == null) {
            return true;
        }
        Calendar instance = Calendar.getInstance();
        instance.setTime(new Date(messageDetail.getDateInMillis()));
        Calendar instance2 = Calendar.getInstance();
        instance2.setTime(new Date(messageDetail2.getDateInMillis()));
        return instance.get(Calendar.YEAR) != instance2.get(Calendar.YEAR) || instance.get(Calendar.DAY_OF_YEAR) != instance2.get(Calendar.DAY_OF_YEAR) || messageDetail.getDateInMillis() - messageDetail2.getDateInMillis() >= 300000;
    }

    /**
     * A message is blank only if it has visible text that becomes empty after the placeholders are
     * stripped, and it has no visible files. An empty or null body never counts as blank.
     */
    public static boolean isBlankBody(MessageDetail messageDetail) {
        String visibleBody = messageDetail.mVisibleBody;
        boolean z = true;
        boolean z2 = TextUtils.isEmpty(visibleBody);
        // inline reply and inline image placeholders do not count as content
        String filteredBody = z2 ? "" : visibleBody.replaceAll("\\[Inline Reply\\]", "").replaceAll("\\[image: Inline image \\d+\\]", "");
        if (!(!z2 && TextUtils.isEmpty(filteredBody))) {
            z = false;
        }
        if (!z || !messageDetail.getVisibleFiles().isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * The send can take three paths. If an attachment is not uploaded yet, its upload is started
     * and this method runs again once the upload finishes. If the referenced message's body is
     * missing, the body is fetched and this method runs again. Otherwise the message is posted to
     * the API.
     */
    public static void sendMessage(final MessageDetail messageDetail, final MailThread mailThread, final SendCallback sendCallback) {
        MessageDetail messageDetail2;
        String accountId = Session.getInstance().getCurrentUser().mAccount.mAccountId;
        Iterator<MessageDetail> it = pendingMessages.iterator();
        while (true) {
            if (it.hasNext()) {
                messageDetail2 = it.next();
                if (isSameMessage(messageDetail2, messageDetail)) {
                    break;
                }
            } else {
                messageDetail2 = null;
                break;
            }
        }
        // Registers the message only once, so that repeated calls do not add duplicates.
        if (messageDetail2 == null) {
            pendingMessages.add(messageDetail);
        }
        MessageDetail messageDetail3 = null;
        // Picks the latest thread message dated before this one. If none is earlier, it falls back
        // to the first message in the list.
        if (!(mailThread == null || mailThread.mMessages == null || mailThread.mMessages.isEmpty())) {
            long j = messageDetail.mDate;
            MessageDetail messageDetail4 = mailThread.mMessages.get(0);
            int i = 0;
            while (i < mailThread.mMessages.size()) {
                MessageDetail messageDetail5 = mailThread.mMessages.get(i);
                if (messageDetail5.mDate < j && messageDetail5.mDate > messageDetail4.mDate) {
                    messageDetail4 = messageDetail5;
                }
                i++;
            }
            messageDetail3 = messageDetail4;
        }
        if (messageDetail3 == null || messageDetail3.mBody != null) {
            // Uploads one attachment at a time and then returns. The upload listener calls
            // sendMessage again, so each call moves on to the next attachment still pending.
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
                            public final void call(Throwable th) {
                                th.printStackTrace();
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
            MailtimeAPIManager instance = MailtimeAPIManager.getInstance();
            long j2 = messageDetail.mLocalMessageId;
            String str = messageDetail.mSubject;
            String str2 = messageDetail.mBody;
            String str3 = messageDetail.mSnippet;
            Recipients recipients = messageDetail.mContactList;
            boolean onlyAttachments = hasOnlyAttachments(messageDetail);
            String basicAuthToken = Util.getBasicAuthToken(accountId);
            final MessageDetail messageDetail6 = messageDetail;
            final MailThread mailThread2 = mailThread;
            final SendCallback sendCallback2 = sendCallback;
            instance.service.sendMessage(basicAuthToken, new SendMessageParams(accountId, mailThread, j2, str, str2, str3, recipients.mToList, recipients.mCcList, recipients.mBccList, messageDetail.mFiles, onlyAttachments)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
                @Override
                public final void call(Object objectDetail) {
                    MessageDetail messageDetail = (MessageDetail) objectDetail;
                    // Carries the local id over to the server copy so isSameMessage can still
                    // match the pending entry and the draft.
                    messageDetail.mLocalMessageId = messageDetail6.mLocalMessageId;
                    messageDetail.failToSend = false;
                    // A sent message with no tags gets the user's default label.
                    if (messageDetail.mTags.size() == 0) {
                        messageDetail.mTags.add(Session.getInstance().getCurrentUser().getSentTag());
                    }
                    MessageUtils.removePendingMessage(messageDetail6);
                    // An empty thread id means this message started a new thread. In that case a
                    // thread is built from the server reply, and the flag is passed on to
                    // ImportantThreadCallback.
                    boolean isEmpty = TextUtils.isEmpty(mailThread2.mThreadId);
                    MailThread mailThread = mailThread2;
                    if (isEmpty) {
                        ArrayList<MailLabel> arrayList = new ArrayList<MailLabel>();
                        arrayList.addAll(messageDetail.mTags);
                        ArrayList<MessageDetail> arrayList2 = new ArrayList<MessageDetail>();
                        arrayList2.add(messageDetail);
                        mailThread = new MailThread(messageDetail.mThreadId, Session.getInstance().getCurrentUser().mAccount.mAccountId, messageDetail.mSubject, messageDetail.mDate, messageDetail.mDate, messageDetail.getRecipients(), messageDetail.mSnippet, arrayList, arrayList2, false, false, true, 0);
                    }
                    DataStore.getInstance().updateMessage(messageDetail, messageDetail6, mailThread).observeOn(AndroidSchedulers.mainThread()).subscribe(new ImportantThreadCallback(this, isEmpty), new SendErrorLogger(this));
                    SendCallback sendCallback = sendCallback2;
                    if (sendCallback != null) {
                        ReplyCallback replyCallback = (ReplyCallback) sendCallback;
                        if (replyCallback.composer.isAdded()) {
                            ConversationActivity conversationActivity = replyCallback.composer.conversationActivity;
                            MessageDetail draftMessage = null;
                            String currentAccountId = Session.getInstance().getCurrentUser().mAccount.mAccountId;
                            MailThread currentThread;
                            // When the conversation has no thread yet, it is given one here, and
                            // the result intent returns that thread to the caller.
                            if (TextUtils.isEmpty(conversationActivity.threadId)) {
                                ArrayList<MailLabel> labels = new ArrayList<MailLabel>();
                                currentThread = new MailThread(messageDetail.mThreadId, currentAccountId, messageDetail.mSubject, messageDetail.mDate, messageDetail.mDate, messageDetail.getRecipients(), messageDetail.mSnippet, labels, conversationActivity.thread.mMessages, false, false, true, 0);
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
                                if (candidate.isDraft() && MessageUtils.isSameMessage(candidate, messageDetail)) {
                                    draftMessage = candidate;
                                    break;
                                }
                            }
                            // The draft is swapped for the sent message at the same index in both
                            // the activity list and the adapter list, so the two lists stay
                            // aligned.
                            if (draftMessage != null) {
                                int indexOf = conversationActivity.messages.indexOf(draftMessage);
                                conversationActivity.messages.set(indexOf, messageDetail);
                                ConversationFragment conversationFragment = conversationActivity.conversationFragment;
                                if (conversationFragment != null) {
                                    ConversationAdapter adapter = conversationFragment.adapter;
                                    if (adapter != null) {
                                        adapter.messages.set(indexOf, messageDetail);
                                        adapter.notifyItemChanged(indexOf);
                                    }
                                }
                                conversationActivity.refreshMessages();
                            }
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
                public final void call(Throwable th) {
                    // On failure the message is removed from the pending list and flagged, so
                    // isFailedOrPending reports it as failed.
                    MessageUtils.removePendingMessage(messageDetail);
                    messageDetail.failToSend = true;
                    DataStore.getInstance().markMessageFailedToSend(messageDetail, mailThread2).observeOn(AndroidSchedulers.mainThread()).subscribe(new SentMessageCallback(messageDetail), new SendFailureLogger(this));
                    SendCallback sendCallback = sendCallback2;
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
        // A message with no server id cannot have its body fetched, so the send is marked failed.
        if (TextUtils.isEmpty(messageDetail3.mMessageId)) {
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
        final MessageDetail referencedMessage = messageDetail3;
        MailTimeStore.getInstance().fetchMessageBody(accountId, referencedMessage).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public final void call(Object objectDetail) {
                String str = ((MessageDetail) objectDetail).mBody;
                referencedMessage.mBody = str;
                MessageUtils.replaceNullInBody(messageDetail, str);
                MessageUtils.sendMessage(messageDetail, mailThread, sendCallback);
            }
        }, new Action1<Throwable>() {
            @Override
            public final void call(Throwable th) {
                Throwable th2 = th;
                th2.printStackTrace();
                if (th2 instanceof HttpException) {
                    HttpException httpError = (HttpException) th2;
                    // A 404 response means the referenced message has no body. It is stored as an
                    // empty string, and the send is retried without the quoted content.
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

    public static void removePendingMessage(MessageDetail messageDetail) {
        MessageDetail messageDetail2;
        Iterator<MessageDetail> it = pendingMessages.iterator();
        while (true) {
            if (it.hasNext()) {
                messageDetail2 = it.next();
                if (isSameMessage(messageDetail2, messageDetail)) {
                    break;
                }
            } else {
                messageDetail2 = null;
                break;
            }
        }
        if (messageDetail2 != null) {
            pendingMessages.remove(messageDetail2);
        }
    }

    /**
     * Messages are compared by server id when the first argument has one. If it does not, they are
     * compared by local id.
     */
    public static boolean isSameMessage(MessageDetail messageDetail, MessageDetail messageDetail2) {
        String messageId = messageDetail.mMessageId;
        if (!TextUtils.isEmpty(messageId)) {
            return TextUtils.equals(messageId, messageDetail2.mMessageId);
        }
        return messageDetail.mLocalMessageId == messageDetail2.mLocalMessageId;
    }

    /**
     * A draft that is not in the pending list is reported as failed. Any message with failToSend
     * set is also reported as failed.
     */
    public static boolean isFailedOrPending(MessageDetail messageDetail) {
        boolean z;
        boolean z2 = messageDetail.failToSend;
        if (messageDetail.isDraft()) {
            Iterator<MessageDetail> it = pendingMessages.iterator();
            while (true) {
                if (!it.hasNext()) {
                    z = false;
                    break;
                } else if (isSameMessage(it.next(), messageDetail)) {
                    z = true;
                    break;
                }
            }
            if (!z) {
                z2 |= true;
            }
        }
        return z2;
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
        messageDetail.mLocalMessageId = nextLocalMessageId();
    }

    public static boolean isImageAttachment(Attachment attachment) {
        String str = attachment.getContentType();
        if (str == null || !str.startsWith("image/")) {
            return false;
        }
        return true;
    }

    public static CharSequence getPreviewText(MessageDetail messageDetail) {
        if (isBlankBody(messageDetail)) {
            if (messageDetail.isFromOtherUser()) {
                return detailLinkGrey;
            }
            return detailLinkWhite;
        } else if (TextUtils.isEmpty(messageDetail.mVisibleBody)) {
            return null;
        } else {
            // Newlines are turned into <br/> before parsing. Without this, Html.fromHtml would
            // collapse them.
            Spanned fromHtml = Html.fromHtml(messageDetail.mVisibleBody.replace("\n", "<br/>"));
            boolean z = messageDetail.mVisibleBody.startsWith("<body><div>") && messageDetail.mVisibleBody.endsWith("</div></body>");
            int i = 0;
            while (i < fromHtml.length() && '\n' == fromHtml.charAt(i)) {
                i++;
            }
            if (i >= fromHtml.length()) {
                return "";
            }
            // After this step, i and length2 mark the text with its leading and trailing newlines
            // trimmed. A text made only of newlines returns "".
            int length2 = fromHtml.length() - 1;
            while (length2 >= 0 && '\n' == fromHtml.charAt(length2)) {
                length2--;
            }
            if (length2 < 0) {
                return "";
            }
            URLSpan[] urlSpans = fromHtml.getSpans(0, fromHtml.length(), URLSpan.class);
            SpannableString spannableString = new SpannableString(fromHtml);
            // Mask 1 is Linkify.WEB_URLS.
            Linkify.addLinks(spannableString, 1);
            // Each HTML link is replaced by a ClickableSpan that opens the URL through an
            // ACTION_VIEW intent.
            for (final URLSpan uRLSpan : urlSpans) {
                int length = fromHtml.getSpanEnd(uRLSpan);
                int spanStart = fromHtml.getSpanStart(uRLSpan);
                spannableString.removeSpan(uRLSpan);
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public final void onClick(View view) {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uRLSpan.getURL()));
                        view.getContext().startActivity(intent);
                    }
                }, spanStart, length, 0);
            }
            CharSequence subSequence = spannableString.subSequence(i, length2 + 1);
            if (z) {
                // Extra blank lines are collapsed only in bodies wrapped in <body><div>. For
                // example, "a\n \nb" becomes "a\nb".
                return replaceMatches(replaceMatches(subSequence, "\\n( )*\\n", "\n"), "\\n((\\s)*\\n){2,}", "\n\n");
            }
            return subSequence;
        }
    }

    /**
     * A message counts as attachments-only when it has no snippet text and at least one visible
     * file.
     */
    public static boolean hasOnlyAttachments(MessageDetail messageDetail) {
        return TextUtils.isEmpty(messageDetail.mSnippet) && !messageDetail.getVisibleFiles().isEmpty();
    }

    /**
     * Reads the maximum localMessageId from Realm once and caches it. An empty table gives 0.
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
     * Replaces each regex match with str2 and keeps the existing spans. The replacements run from
     * last to first so earlier offsets stay valid. If nothing matches, the input is returned
     * unchanged.
     */
    public static CharSequence replaceMatches(CharSequence charSequence, String str, String str2) {
        String charSequence2 = charSequence.toString();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(charSequence);
        String[] split = TextUtils.split(charSequence2, str);
        if (split.length <= 1) {
            return charSequence;
        }
        ArrayList arrayList = new ArrayList();
        int length = split[0].length();
        int i = 1;
        while (i < split.length) {
            // Each gap between consecutive split pieces is the span of one match.
            int indexOf = charSequence2.substring(length).indexOf(split[i]);
            if (-1 == indexOf) {
                break;
            }
            int i2 = indexOf + length;
            arrayList.add(new Pair(Integer.valueOf(length), Integer.valueOf(i2)));
            length = i2 + split[i].length();
            i++;
        }
        for (int i3 = arrayList.size() - 1; i3 >= 0; i3--) {
            spannableStringBuilder.replace(((Integer) ((Pair) arrayList.get(i3)).first).intValue(), ((Integer) ((Pair) arrayList.get(i3)).second).intValue(), str2);
        }
        return spannableStringBuilder;
    }

    public static String getThreadSnippet(MailThread mailThread) {
        if (isBlankBody(mailThread.getLastMessage())) {
            return noContentText;
        }
        return mailThread.mSnippet;
    }

    /**
     * Ids increase by one from the stored maximum. Both the class lock and the synchronized block
     * make the load and the increment one atomic step.
     */
    public static synchronized long nextLocalMessageId() {
        long j;
        synchronized (MessageUtils.class) {
            j = loadLastLocalMessageId() + 1;
            lastLocalMessageId = j;
        }
        return j;
    }

    public interface SendCallback {
    }
}
