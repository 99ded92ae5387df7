/*
 * Gives each subclass a freshly started server and a reset app for every test, through the
 * protected server field. JUnit runs these methods before and after the subclass's own, so a
 * subclass @Before already sees a running server.
 */
package com.pelmezo.android.fullcloud;

import static com.pelmezo.android.fullcloud.StartTestSupport.resetApp;
import static com.pelmezo.android.fullcloud.StartTestSupport.startServer;

import com.pelmezo.android.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;

/** Base of the tests that run against the stand-in server: starts it and resets the app first. */
public abstract class ServerTest {
    protected StubServer server;

    @Before
    public void startServerAndResetApp() throws Exception {
        server = startServer();
        resetApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
