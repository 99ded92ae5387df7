/*
 * Fetches a seeded account's inbox threads through MailtimeAPIManager. It checks that they arrive
 * newest first, then fetches the body of the first message of the newest thread by its message id.
 */
package com.pelmezo.android.fullcloud.network;

import com.pelmezo.android.fullcloud.ServerTest;
import static com.pelmezo.android.fullcloud.StartTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelmezo.android.fullcloud.library.Util;
import com.pelmezo.android.fullcloud.network.retrofit.MailtimeAPIManager;
import com.pelmezo.android.stubserver.StubServer;

import app.mail.model.MailThread;
import app.mail.model.MessageDetail;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FetchThreadsTest extends ServerTest {

    @Test
    public void threadsComeNewestFirstAndAMessageBodyCanBeFetched() throws Exception {
        // The asserted size of four matches the count passed to signIn.
        String accountId = signIn(server, "dan@mail.example", 4).id;
        MailtimeAPIManager manager = MailtimeAPIManager.getInstance();

        // The time bound is in seconds, a minute past the current time, and no paging value is
        // passed.
        List<MailThread> threads = manager.fetchThreads(accountId, new String[]{"inbox"}, System.currentTimeMillis() / 1000 + 60, null)
                .toBlocking().first();
        assertEquals(4, threads.size());
        // Thread 4 was seeded last, so it being first shows the list is newest first.
        assertEquals("Seeded thread 4", threads.get(0).mSubject);

        MessageDetail first = threads.get(0).mMessages.get(0);
        // The body is fetched with the same basic-auth token built from the account id; the body
        // is used as the assertion's message, so a failure prints it.
        String body = manager.service.getMessageBody(Util.getBasicAuthToken(accountId), first.mMessageId).toBlocking().first();
        assertTrue(body, body.contains("message one of thread 4"));
    }
}
