/*
 * Checks how SignInWebViewActivity handles the OAuth redirect, which carries either a code or an
 * error in its query. Robolectric loads no pages, so the tests feed the redirect URLs in through
 * pageStarted. A code leads to a login against the server, which ends with TutorialActivity
 * started as the initial sync and the screen finishing with RESULT_OK. An error finishes the
 * screen with RESULT_CANCELED. The last test enters through an ACTION_VIEW callback intent, with
 * SignInHelper's pending fields set in place of the extras.
 */
package com.pelmezo.android.fullcloud;

import static com.pelmezo.android.fullcloud.StartTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.stubserver.StubServer;

import app.sync.request.BaseRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The OAuth web sign-in: the code or the error that the provider's redirect carries. */
@RunWith(RobolectricTestRunner.class)
public class SignInWebViewTest extends ServerTest {
    /**
     * The redirect_uri in this URL is the same as the redirect passed to createIntent; page URLs
     * starting with it are the ones the activity reads a code or an error from.
     */
    private static final String AUTH_URL = "https://auth.gmail.example/authorize?client_id=gmail-client"
            + "&redirect_uri=mailtime://auth/gmail&login_hint=gina@gmail.com";

    /**
     * Builds the screen from the provider, email, client id and redirect, and checks that the
     * authorization URL is loaded first.
     */
    private SignInWebViewActivity open() {
        Intent intent = SignInWebViewActivity.createIntent(RuntimeEnvironment.getApplication(), AUTH_URL, "gmail",
                "gina@gmail.com", "gmail-client", "mailtime://auth/gmail");
        SignInWebViewActivity activity = Robolectric.buildActivity(SignInWebViewActivity.class, intent).setup().get();
        assertEquals(AUTH_URL, lastUrl(activity.webView));
        return activity;
    }

    @Test
    public void aRedirectWithACodeConnectsTheAccountAndOpensTheFirstSync() {
        // The account must already exist on the server for the login with the code to succeed.
        server.state.seed("gina@gmail.com", "unused", 2);
        SignInWebViewActivity activity = open();

        pageStarted(activity.webView, "mailtime://auth/gmail?code=4/abc123&scope=mail");
        // The code is the code parameter's value alone: from code=4/abc123&scope=mail the activity
        // keeps 4/abc123 and drops the scope.
        assertEquals("4/abc123", activity.authCode);
        assertEquals(View.VISIBLE, activity.initialAccountView.getVisibility());

        Intent next = waitForStarted(activity, 30000);
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("com.pelmezo.extra.isInitialSync", false));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("gina@gmail.com", Session.getInstance().getCurrentUser().mAccount.mEmailAddress);
        // The welcome registration may reach the server after the next screen has started, so it
        // is awaited separately.
        waitFor("the welcome registration", () -> server.state.welcomed.contains("gina@gmail.com"), 20000);

        // A second page event for the same redirect starts no second login.
        pageStarted(activity.webView, "mailtime://auth/gmail?code=4/abc123&scope=mail");
        // Still one user: a repeated page event for the same code must not log in twice.
        assertEquals(1, Session.getInstance().getRegisteredUserList().size());
    }

    @Test
    public void aFailedLoginShowsTheErrorViewAndRetryLogsInAgain() throws Exception {
        // The port is kept so that the restarted server can listen where the activity's requests
        // go.
        int port = server.port();
        server.stop();
        SignInWebViewActivity activity = open();

        // The server can't be reached: the login fails and the error view with its retry shows.
        pageStarted(activity.webView, "mailtime://auth/gmail?code=4/xyz");
        waitFor("the error view", () -> activity.errorView.getVisibility() == View.VISIBLE, 30000);
        assertEquals(View.GONE, activity.loadingProgressBar.getVisibility());
        assertFalse(activity.isFinishing());

        // Back up: retry sends the same code again and the account is connected.
        server = new StubServer().start(port);
        // The host property is set again to the new server's base URL, which the app's requests
        // use.
        System.setProperty(BaseRequest.HOST_PROPERTY, server.baseUrl());
        activity.findViewById(com.pelmezo.android.R.id.retry_button).performClick();
        // Retry switches the views at once, before any answer arrives: error hidden, progress
        // shown.
        assertEquals(View.GONE, activity.errorView.getVisibility());
        assertEquals(View.VISIBLE, activity.loadingProgressBar.getVisibility());
        Intent next = waitForStarted(activity, 30000);
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        // The retried login created the account on the server, proving the same code was sent
        // again.
        assertNotNull(server.state.findAccountByEmail("gina@gmail.com"));
    }

    @Test
    public void aRedirectCarryingAnErrorClosesTheScreenWithoutAnAccount() {
        SignInWebViewActivity activity = open();

        pageStarted(activity.webView, "mailtime://auth/gmail?error=access_denied");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(Session.getInstance().hasRegisteredUser());
        // An error redirect makes no call that would create the account on the server.
        assertEquals(null, server.state.findAccountByEmail("gina@gmail.com"));
    }

    @Test
    public void theBrowsersCallbackCarriesTheCodeBack() {
        server.state.seed("gina@gmail.com", "unused", 1);
        // The callback intent carries only the code, so the email, client id and redirect are
        // taken from these static pending fields.
        app.mail.ui.SignInHelper.pendingEmail = "gina@gmail.com";
        app.mail.ui.SignInHelper.pendingClientId = "gmail-client";
        app.mail.ui.SignInHelper.pendingRedirectUri = "mailtime://auth/gmail";
        Intent callback = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("mailtime://auth/gmail?code=4/browser"));
        // Setting the class name makes the VIEW intent target this activity when Robolectric
        // builds it.
        callback.setClassName(RuntimeEnvironment.getApplication(), SignInWebViewActivity.class.getName());
        SignInWebViewActivity activity = Robolectric.buildActivity(SignInWebViewActivity.class, callback).setup().get();

        assertEquals("gmail", activity.provider);
        assertEquals("4/browser", activity.authCode);
        Intent next = waitForStarted(activity, 30000);
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("gina@gmail.com", Session.getInstance().getCurrentUser().mAccount.mEmailAddress);
    }
}
