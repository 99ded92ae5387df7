/*
 * Signs in, takes the newest inbox thread and records the latest delta cursor. It then sends a
 * reply into that thread and reads the deltas after the cursor. The deltas must contain a
 * message-create event for the sent message and a thread-modify event for the thread that names
 * that message.
 */
package com.pelmezo.android.fullcloud.network;

import com.pelmezo.android.fullcloud.ServerTest;
import static com.pelmezo.android.fullcloud.StartTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelmezo.android.fullcloud.library.Util;
import com.pelmezo.android.fullcloud.network.retrofit.MailtimeAPIManager;
import com.pelmezo.android.fullcloud.network.retrofit.params.SendMessageParams;
import com.pelmezo.android.fullcloud.parser.model.Delta;
import com.pelmezo.android.fullcloud.parser.model.Deltas;
import com.pelmezo.android.stubserver.StubServer;

import app.mail.model.Contact;
import app.mail.model.MailThread;
import app.mail.model.MessageDetail;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SendDeltaTest extends ServerTest {

    @Test
    public void aSentMessageComesBackInTheDelta() throws Exception {
        String accountId = signIn(server, "eve@mail.example", 2).id;
        MailtimeAPIManager manager = MailtimeAPIManager.getInstance();
        List<MailThread> threads = manager.fetchThreads(accountId, new String[]{"inbox"}, System.currentTimeMillis() / 1000 + 60, null)
                .toBlocking().first();
        MailThread thread = threads.get(0);
        // The cursor is taken before sending, so the deltas read later are the changes made after
        // this point, including the send.
        String cursor = manager.service.getLatestCursor(Util.getBasicAuthToken(accountId)).toBlocking().first().getCursor();

        // The reply reuses the thread's subject with a "Re: " prefix and has one recipient; the
        // remaining optional fields are null or false.
        SendMessageParams params = new SendMessageParams(accountId, thread, 4242L, "Re: " + thread.mSubject, "<p>On my way</p>",
                "On my way", Collections.singletonList(Contact.create("sender2@mail.example", "Sender 2")), null, null, null, false);
        MessageDetail sent = manager.service.sendMessage(Util.getBasicAuthToken(accountId), params).toBlocking().first();
        // The server files the reply in the thread it answers.
        assertEquals(thread.mThreadId, sent.mThreadId);

        // The deltas are asked for in the "expanded" view for thread and message objects, from the
        // saved cursor on.
        Deltas deltas = manager.service.getDeltas(Util.getBasicAuthToken(accountId), cursor, "expanded", "thread,message").toBlocking().first();
        boolean messageCreated = false;
        boolean threadModified = false;
        // Both flags are OR-accumulated over every delta, so other events or their order cannot
        // clear a match once it is found.
        for (Delta delta : deltas.getDeltas()) {
            if (delta.getObject().equals("message") && delta.getEvent().equals("create")) {
                messageCreated |= delta.getId().equals(sent.mMessageId);
            }
            if (delta.getObject().equals("thread") && delta.getEvent().equals("modify") && delta.getId().equals(thread.mThreadId)) {
                // The modify event's attributes are checked as a string for the new message id, so
                // the thread must list the sent message.
                threadModified |= delta.getAttributes().toString().contains(sent.mMessageId);
            }
        }
        assertTrue(messageCreated);
        assertTrue(threadModified);
    }
}
