/*
 * Drives a conversation in chat mode and its composer end to end against the stub server. setUp
 * signs in with four seeded threads. openChat stores "Seeded thread 4", opens it and insists that
 * it shows as a chat; the small helpers read the adapter's message list or the view type of its
 * last row. Messages go out through send, which types into the composer and clicks its send
 * button. The tests then poll the server's copy of the thread until the expected message count
 * appears, and inspect its body, recipients or files. Row view types carry the send state: 1
 * incoming, 2 sent, 3 pending.
 */
package com.pelmezo.android.fullcloud;

import static com.pelmezo.android.fullcloud.StartTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.fragment.ComposerFragment;
import com.pelmezo.android.fullcloud.library.DataStore;
import com.pelmezo.android.stubserver.BackendState;
import com.pelmezo.android.stubserver.StubServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import app.account.callbacks.MessageUtils;
import app.conversation.ChatMessageViewHolder;
import app.conversation.ChatMessageViewHolder2;
import app.conversation.ui.ParticipantsFragment;
import app.mail.audio.VoiceMessageManager;
import app.mail.list.ConversationAdapter;
import app.mail.model.Contact;
import app.mail.model.MailThread;
import app.mail.model.MessageDetail;
import app.mail.model.Recipients;
import app.mail.model.TypedRecipient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The chat view of a conversation and the composer below it. */
@RunWith(RobolectricTestRunner.class)
public class ConversationChatTest extends ServerTest {
    /**
     * Set by setUp before every test; its name, email and id appear in the expected server bodies
     * and recipients.
     */
    private BackendState.Account account;

    @Before
    public void setUp() throws Exception {
        // Four seeded threads: "Seeded thread 4" is important (a chat) with an incoming message
        // and the user's reply.
        account = signIn(server, "me@mail.example", 4);
    }

    /**
     * Opens the seeded chat thread. The assertion fails early if the thread opens as an e-mail, so
     * later null dereferences on conversationFragment can't hide that cause.
     */
    private ConversationActivity openChat() {
        BackendState.Thread thread = serverThread(server, account, "Seeded thread 4");
        // The thread is stored locally before it is opened, the same order that every test in this
        // class and its siblings uses.
        storeThread(thread.id);
        ConversationActivity activity = open(thread.id);
        assertNotNull("an important thread opens as chat", activity.conversationFragment);
        return activity;
    }

    /**
     * The thread id is read from the opened activity, so the tests look up the server messages of
     * the thread actually shown.
     */
    private String threadId(ConversationActivity activity) {
        return activity.thread.mThreadId;
    }

    /**
     * The newest row of the chat; this throws if the adapter holds no messages, which openChat's
     * seeded thread rules out.
     */
    private MessageDetail last(ConversationActivity activity) {
        List<MessageDetail> messages = activity.conversationFragment.adapter.messages;
        return messages.get(messages.size() - 1);
    }

    /**
     * The view type of the last adapter position: for example, 3 while a reply is pending and 2
     * once it is sent. An empty adapter would ask for position -1.
     */
    private int lastType(ConversationActivity activity) {
        ConversationAdapter adapter = activity.conversationFragment.adapter;
        return adapter.getItemViewType(adapter.getItemCount() - 1);
    }

    /**
     * Presses the same send button a user would, so an empty text takes the path that
     * nothingToSendAddsNoMessage checks.
     */
    private void send(ConversationActivity activity, String text) {
        ComposerFragment composer = activity.composerFragment;
        composer.messageInput.setText(text);
        composer.sendText.performClick();
    }

    /** Writes a file to the cache and hands it in as the file chooser's answer (request 3). */
    private File attachFile(ConversationActivity activity, String name, String text) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        // The result is handed straight to the composer fragment, with no chooser started, using
        // the same request code 3 the composer would use.
        activity.composerFragment.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return file;
    }

    @Test
    public void aThreadOpensAsChatInOrderWithIncomingAndOutgoingApart() {
        ConversationActivity activity = openChat();

        // 1 = incoming text, 2 = the user's sent text.
        assertEquals(Arrays.asList("Seeded thread 4|1", "Re: Seeded thread 4|2"), rows(activity));
        ConversationAdapter adapter = activity.conversationFragment.adapter;
        RecyclerView list = activity.conversationFragment.recyclerView;
        // The view holders are created and bound by hand for positions 0 and 1, so the test
        // doesn't depend on the list having laid out both rows.
        RecyclerView.ViewHolder incoming = adapter.onCreateViewHolder(list, adapter.getItemViewType(0));
        adapter.onBindViewHolder(incoming, 0);
        assertTrue(incoming instanceof ChatMessageViewHolder);
        assertNotNull("an incoming row shows the sender", ((ChatMessageViewHolder) incoming).avatar);
        RecyclerView.ViewHolder outgoing = adapter.onCreateViewHolder(list, adapter.getItemViewType(1));
        adapter.onBindViewHolder(outgoing, 1);
        assertTrue(outgoing instanceof ChatMessageViewHolder2);
        // A sent reply keeps its failed marker hidden; aSendTheServerRefuses covers the failing
        // case.
        assertEquals(View.GONE, ((ChatMessageViewHolder2) outgoing).failedIndicator.getVisibility());
    }

    @Test
    public void eachMessageOfAThreadShowsItsOwnTextInTheChat() {
        JsonArray carol = new JsonArray();
        carol.add(BackendState.contact("Carol King", "carol@mail.example"));
        JsonArray me = new JsonArray();
        me.add(BackendState.contact(account.name, account.email));
        // In the past: the list asks for threads whose last message is before the current second.
        long now = BackendState.now();
        // A null thread id starts a new thread; first.threadId then threads the two replies onto
        // it. Times run 300, 240 and 180 seconds back, so the order is the list's order and all
        // three stay in the past.
        BackendState.Message first = server.state.addMessage(account, null, "Lunch plans friday", "<p>Lunch at noon?</p>",
                carol, me, null, null, now - 300, true, true, "inbox");
        server.state.addMessage(account, first.threadId, "Re: Lunch plans friday", "<p>Sure, see you there</p>", me, carol,
                null, null, now - 240, false, true, "sent");
        server.state.addMessage(account, first.threadId, "Re: Lunch plans friday", "<p>Count me in</p>", carol, me,
                null, null, now - 180, true, true, "inbox");
        // The thread is reached through the main list rather than storeThread, so the bodies come
        // as the server sends them.
        MainActivity main = startMain();

        ConversationActivity activity = openFromList(main, main.inboxFragment.getMessageFragment(), "Lunch plans friday");

        // Each row shows its own message's text, read from the thread as the server sent it.
        List<String> texts = visibleTexts(activity.conversationFragment.recyclerView);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Lunch at noon?", "Sure, see you there", "Count me in")));
        // No row falls back to the app's no-content placeholder text.
        assertFalse(texts.toString(), texts.contains(activity.getString(R.string.no_content)));
    }

    @Test
    public void aReplyReachesTheServerShowingPendingThenSent() {
        ConversationActivity activity = openChat();
        String threadId = threadId(activity);

        send(activity, "Hello back");

        // Three rows right after the click, two seeded and the new one, before the server has
        // answered.
        assertEquals(3, activity.conversationFragment.adapter.getItemCount());
        assertEquals("the reply shows as pending", 3, lastType(activity));
        // Both conditions must hold together: the server holds the third message, and the last row
        // has switched from pending (3) to sent (2).
        waitFor("the reply on the server and shown as sent",
                () -> serverMessages(server, threadId).size() == 3 && lastType(activity) == 2, 30000);
        BackendState.Message sent = serverMessages(server, threadId).get(2);
        assertTrue(sent.body, sent.body.contains("Hello back"));
        // The reply template: the typed text, then the quote of the user's last message.
        assertTrue(sent.body, sent.body.contains("wrote:</div><blockquote><p>Thanks, Sender 4.</p></blockquote>"));
        // No '%' is left anywhere in the sent body.
        assertFalse(sent.body, sent.body.contains("%"));
        // The reply goes to Sender 4, the one who wrote the incoming message of the seeded chat.
        assertEquals("sender4@mail.example", sent.to.get(0).getAsJsonObject().get("email").getAsString());
        assertFalse(MessageUtils.isFailedOrPending(last(activity)));
    }

    @Test
    public void aForwardCarriesTheTypedTextTheHeaderAndTheOriginal() {
        ConversationActivity activity = openChat();
        String threadId = threadId(activity);

        // The forward button opens the recipient picker with the subject prefixed.
        activity.composerFragment.rightButton.performClick();
        // The forward button starts the picker rather than sending; its intent carries the
        // prefixed subject.
        Intent pickerIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals("Fwd: " + activity.subject, pickerIntent.getStringExtra("subject"));
        // The picker is built from the recorded intent, so it sees exactly the extras that the
        // conversation gave it.
        ComposeNewEmailActivity picker = Robolectric.buildActivity(ComposeNewEmailActivity.class, pickerIntent).setup().get();
        picker.chipsInput.editText.setText("cat.wu@mail.test");
        // The IME done action turns the typed address into a recipient before the done menu item
        // is pressed.
        picker.chipsInput.editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(picker).clickMenuItem(R.id.action_done);
        // The picker's result is fed back to the conversation as the answer to pickerIntent, so
        // the next send becomes a forward to that address.
        shadowOf(activity).receiveResult(pickerIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        send(activity, "Have a look at this");

        waitFor("the forward on the server", () -> serverMessages(server, threadId).size() == 3, 30000);
        BackendState.Message sent = serverMessages(server, threadId).get(2);
        assertEquals("cat.wu@mail.test", sent.to.get(0).getAsJsonObject().get("email").getAsString());
        // Forward layout: the typed text in a div first, then the forwarded-message header with
        // angle brackets escaped as &lt; and &gt;, then the original body last.
        assertTrue(sent.body, sent.body.startsWith("<div>Have a look at this</div>"));
        assertTrue(sent.body, sent.body.contains("---------- Forwarded message ----------<br>From: " + account.name
                + " &lt;" + account.email + "&gt; "));
        assertTrue(sent.body, sent.body.contains("<br>To: Sender 4 &lt;sender4@mail.example&gt; "));
        assertTrue(sent.body, sent.body.endsWith("<p>Thanks, Sender 4.</p>"));
        assertFalse(sent.body, sent.body.contains("%"));
    }

    @Test
    public void aSendTheServerRefusesShowsAsFailedAndResends() throws Exception {
        ConversationActivity activity = openChat();
        String threadId = threadId(activity);
        // The port is kept so that the server can come back at the same address the app already
        // uses.
        int port = server.port();
        // With the server stopped, the send can't reach it and has to end as failed.
        server.stop();

        send(activity, "Try again");

        // The poll waits on failToSend instead of a fixed count, because the failure arrives only
        // after the request gives up.
        waitFor("the reply to fail", () -> last(activity).failToSend, 30000);
        assertTrue(MessageUtils.isFailedOrPending(last(activity)));
        // The server's state is still readable while it is stopped, and it still holds only the
        // two seeded messages.
        assertEquals(2, serverMessages(server, threadId).size());

        server.start(port);
        // A tap on a failed message offers to resend it.
        activity.onMessageOpened(last(activity));
        // The positive button of the dialog that the tap raised sends the message again.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Success needs both conditions together: a third message on the server and the last row
        // no longer failed or pending.
        waitFor("the resent reply on the server", () -> serverMessages(server, threadId).size() == 3
                && !MessageUtils.isFailedOrPending(last(activity)), 30000);
        assertTrue(serverMessages(server, threadId).get(2).body.contains("Try again"));
        assertEquals(2, lastType(activity));
    }

    @Test
    public void aReplyWithAPickedFileCarriesIt() throws Exception {
        ConversationActivity activity = openChat();
        String threadId = threadId(activity);
        attachFile(activity, "notes.txt", "some notes");
        // The picked file shows as exactly one pending attachment before sending.
        assertEquals(1, activity.composerFragment.attachments.size());
        send(activity, "See the file");

        waitFor("the reply with its file on the server", () -> serverMessages(server, threadId).size() == 3, 30000);
        JsonArray files = serverMessages(server, threadId).get(2).files;
        assertEquals(1, files.size());
        assertEquals("notes.txt", files.get(0).getAsJsonObject().get("filename").getAsString());
        // Sending clears the composer's attachments, so they don't go out again with the next
        // message.
        assertTrue(activity.composerFragment.attachments.isEmpty());
    }

    @Test
    public void aReplyWhoseFileIsGoneBeforeSendingShowsAsFailed() throws Exception {
        ConversationActivity activity = openChat();
        String threadId = threadId(activity);
        File file = attachFile(activity, "moved.txt", "soon gone");
        assertEquals(1, activity.composerFragment.attachments.size());
        // The user deletes (or moves) the file before sending.
        assertTrue(file.delete());

        // The file is deleted between picking and sending, so the send meets a missing file.
        send(activity, "See the file");
        // No poll follows: after idle the row is already failed and the server never saw it, so
        // the failure is decided locally.
        idle();

        assertTrue("the reply shows as failed", last(activity).failToSend);
        assertTrue(MessageUtils.isFailedOrPending(last(activity)));
        // Drains the data store's queued writes before reading it back, so the stored copy
        // reflects the failed send.
        drainDataStore();
        // toBlocking().first() waits for the first thread that the load emits.
        MailThread stored = DataStore.getInstance().loadThread(threadId).toBlocking().first();
        MessageDetail storedReply = stored.mMessages.get(stored.mMessages.size() - 1);
        // The failed reply stays stored as a draft that is failed or pending, not as a sent
        // message.
        assertTrue("the stored reply is a failed draft", storedReply.isDraft() && MessageUtils.isFailedOrPending(storedReply));
        assertEquals(2, serverMessages(server, threadId).size());
    }

    @Test
    public void aPickedImageShowsInTheComposerAndIsSent() throws Exception {
        MainActivity main = startMain();
        ConversationActivity activity = openFromList(main, main.inboxFragment.getMessageFragment(), "Seeded thread 4");
        String threadId = threadId(activity);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // An 8x8 PNG filled with 0xFF0000 pixels; its width of 8 is checked again on the decoded
        // preview.
        BufferedImage red = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[64];
        Arrays.fill(pixels, 0xFF0000);
        red.setRGB(0, 0, 8, 8, pixels, 0, 8);
        assertTrue(ImageIO.write(red, "png", file));

        // The photo button opens the picker; it hands back a content URI of the picked PNG.
        activity.composerFragment.photoButton.performClick();
        // The photo button starts an activity for result; the picker's request is taken from the
        // recorded starts.
        ShadowActivity.IntentForResult picker = startedForResult(activity);
        // A content Uri from the app's own FileProvider authority (package name + ".provider")
        // stands in for what a gallery returns.
        Uri picked = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        idle();

        RecyclerView list = activity.composerFragment.attachmentList;
        assertEquals(View.VISIBLE, list.getVisibility());
        ImageView preview = list.getChildAt(0).findViewById(R.id.attachment_image);
        // The preview loads after the result is handled, so the test polls until a decoded bitmap
        // is set.
        waitFor("the picked image's preview", () -> preview.getDrawable() instanceof BitmapDrawable, 10000);
        assertEquals(8, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
        send(activity, "Our photo");

        waitFor("the reply with its image on the server", () -> serverMessages(server, threadId).size() == 3, 30000);
        JsonArray files = serverMessages(server, threadId).get(2).files;
        assertEquals("photo.png", files.get(0).getAsJsonObject().get("filename").getAsString());
        // The server stores byte for byte what was in the picked file.
        assertArrayEquals(Files.readAllBytes(file.toPath()),
                server.state.files.get(files.get(0).getAsJsonObject().get("id").getAsString()).data);
    }

    @Test
    public void aRecordedVoiceMessageIsSentAsItsFile() throws Exception {
        ConversationActivity activity = openChat();
        String threadId = threadId(activity);
        ComposerFragment composer = activity.composerFragment;

        // What the recorder leaves behind: a voice_<time>.3gp file at the recording path.
        Environment.getExternalStorageDirectory().mkdirs();
        // newRecordingPath may return null, as the next assertion shows, so the test makes the
        // external storage directory first.
        composer.recordingPath = VoiceMessageManager.newRecordingPath();
        assertNotNull("external storage is writable", composer.recordingPath);
        File voice = new File(composer.recordingPath);
        voice.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(voice)) {
            // Four bytes are enough; only the file's name and presence are checked on the server.
            out.write(new byte[]{1, 2, 3, 4});
        }
        composer.sendVoiceMail(activity);

        // The voice row shows before the upload completes, which is why the server side is polled
        // afterwards.
        assertTrue("a voice row shows at once", VoiceMessageManager.isVoiceMessage(last(activity)));
        waitFor("the voice message on the server", () -> serverMessages(server, threadId).size() == 3, 30000);
        JsonArray files = serverMessages(server, threadId).get(2).files;
        assertEquals(1, files.size());
        // The uploaded file keeps the recording's own file name.
        assertEquals(voice.getName(), files.get(0).getAsJsonObject().get("filename").getAsString());
    }

    @Test
    public void aRemovedParticipantIsLeftOffTheReply() {
        JsonArray from = new JsonArray();
        from.add(BackendState.contact("Ann", "ann@mail.example"));
        JsonArray to = new JsonArray();
        to.add(BackendState.contact(account.name, account.email));
        to.add(BackendState.contact("Bob", "bob@mail.example"));
        // Ann writes to both the user and Bob, so a reply to all would include Bob unless the
        // participant list changes it.
        BackendState.Message first = server.state.addMessage(account, null, "Team", "<p>Hi both</p>", from, to, null, null,
                BackendState.now(), true, true, "inbox");
        storeThread(first.threadId);
        ConversationActivity activity = open(first.threadId);

        activity.showParticipants();
        // The fragment is added and its list is created asynchronously; all three must be true
        // before its adapter is read.
        waitFor("the participants", () -> activity.participantsFragment != null && activity.participantsFragment.isAdded()
                && activity.participantsFragment.participantList != null, 10000);
        ParticipantsFragment participants = activity.participantsFragment;
        boolean listed = false;
        for (TypedRecipient recipient : participants.participantAdapter.recipients) {
            listed |= "bob@mail.example".equals(recipient.mEmail);
        }
        assertTrue("Bob is a participant", listed);

        // "Add contact" opens the picker (ComposeNewEmailActivity) on the reply's recipients; the
        // user takes Bob off there and the picker hands the rest back.
        Recipients reply = participants.buildRecipientList();
        Recipients withoutBob = new Recipients();
        for (Contact contact : reply.mToList) {
            if (!"bob@mail.example".equals(contact.mEmail)) {
                withoutBob.mToList.add(contact);
            }
        }
        // Exactly one recipient, Bob, was removed.
        assertEquals(reply.mToList.size() - 1, withoutBob.mToList.size());
        Intent picked = new Intent().putExtra("selected_contact_list", withoutBob).putExtra("subject", "Team");
        // Request code 1 with the picker's result extras updates the participants fragment as if
        // the user had confirmed the picker.
        participants.onActivityResult(1, Activity.RESULT_OK, picked);
        // Back closes the participants fragment; the wait makes sure the chat and its composer are
        // in front again before sending.
        activity.onBackPressed();
        waitFor("the chat again", () -> !participants.isAdded(), 10000);

        send(activity, "Only Ann");

        waitFor("the reply on the server", () -> serverMessages(server, first.threadId).size() == 2, 30000);
        BackendState.Message sent = serverMessages(server, first.threadId).get(1);
        StringBuilder recipients = new StringBuilder();
        // to, cc and bcc are all searched, so Bob can't show up in any of them.
        for (JsonArray list : Arrays.asList(sent.to, sent.cc, sent.bcc)) {
            for (JsonElement contact : list) {
                recipients.append(contact.getAsJsonObject().get("email").getAsString()).append(' ');
            }
        }
        assertTrue(recipients.toString(), recipients.toString().contains("ann@mail.example"));
        assertFalse(recipients.toString(), recipients.toString().contains("bob@mail.example"));
    }

    @Test
    public void nothingToSendAddsNoMessage() {
        ConversationActivity activity = openChat();

        // An empty text is pressed through the same send path.
        send(activity, "");

        assertEquals(2, activity.conversationFragment.adapter.getItemCount());
        // After an empty send the button is still disabled and no row was added.
        assertFalse(activity.composerFragment.sendText.isEnabled());
    }
}
