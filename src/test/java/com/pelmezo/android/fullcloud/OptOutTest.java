/*
 * Drives the opt-out flow of SettingsActivity. The legal page and the confirm page are
 * SettingsWebViewActivity screens started for a result with request codes 9000 and 9001. The test
 * opens each page with openWebView, simulates reading it to the bottom and presses its positive
 * button. returnResult then hands the page's result back to settings, which shows a final alert
 * whose positive button sends the opt-out. The refusal test skips both pages by calling
 * onActivityResult with 9001 directly.
 */
package com.pelmezo.android.fullcloud;

import static com.pelmezo.android.fullcloud.StartTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.stubserver.StubServer;

import java.util.Arrays;
import java.util.HashSet;

import app.mail.model.UserProfile2;
import app.push.PushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Opting out (legal page, confirm page, final dialog) sends every account's id to the server,
 * removes the device's push registrations and logs out; a refusal from the server shows the error and keeps the accounts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartTestSupport.ShadowJobIntentService.class)
public class OptOutTest extends ServerTest {

    @Test
    public void optingOutSendsTheAccountIdsToTheServer() {
        UserProfile2 ann = user(signIn(server, "ann@mail.example", 1));
        UserProfile2 bob = user(signIn(server, "bob@mail.example", 1));
        // As the sign-in and the inbox do: the device's push registration for both accounts.
        PushManager.getInstance().syncAliases();
        PushManager.getInstance().registerToken(null);
        runEnqueuedWork();
        // One registration per account, so the emptiness check at the end proves that both were
        // removed.
        assertEquals(2, server.state.pushRegistrations.size());
        SettingsActivity settings = startSettings();

        settings.findViewById(R.id.legal).performClick();
        ShadowActivity.IntentForResult legal = shadowOf(settings).getNextStartedActivityForResult();
        // The legal page is expected under request code 9000; the confirm page below uses 9001.
        assertEquals(9000, legal.requestCode);
        SettingsWebViewActivity legalPage = openWebView(legal.intent);
        assertEquals(settings.getString(R.string.link_privacy), ((ShadowWebView) shadowOf(legalPage.webView)).getLastLoadedUrl());
        // The opt-out button shows once the page has been read to its bottom.
        assertEquals(View.GONE, legalPage.bottomControlPanel.getVisibility());
        legalPage.webView.listener.onReachBottom();
        assertEquals(View.VISIBLE, legalPage.bottomControlPanel.getVisibility());
        legalPage.positiveButton.performClick();
        // Settings must react to the legal page's result by starting the confirm page; without
        // this call the next getNextStartedActivityForResult would find nothing.
        returnResult(settings, legal, legalPage);

        ShadowActivity.IntentForResult confirm = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(9001, confirm.requestCode);
        SettingsWebViewActivity confirmPage = openWebView(confirm.intent);
        assertEquals(settings.getString(R.string.link_opt_out), ((ShadowWebView) shadowOf(confirmPage.webView)).getLastLoadedUrl());
        confirmPage.webView.listener.onReachBottom();
        // The confirm page is told apart from the legal page by the opt_out_confirm text on its
        // positive button.
        assertEquals(settings.getString(R.string.opt_out_confirm), confirmPage.positiveButton.getText().toString());
        confirmPage.positiveButton.performClick();
        returnResult(settings, confirm, confirmPage);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The opt-out completes asynchronously, so the test waits until the Session holds no
        // registered user before checking the server.
        waitFor("the log out after the opt-out", () -> !Session.getInstance().hasRegisteredUser(), 20000);
        // Comparing sets ignores the order in which the ids were sent, but demands that both
        // accounts' ids were sent and nothing else.
        assertEquals(new HashSet<>(Arrays.asList(ann.mAccount.mAccountId, bob.mAccount.mAccountId)), server.state.optedOut);
        assertTrue("push registrations left", server.state.pushRegistrations.isEmpty());
        Intent main = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aRefusalShowsTheError() {
        UserProfile2 ann = user(signIn(server, "ann@mail.example", 1));
        user(signIn(server, "bob@mail.example", 1));
        SettingsActivity settings = startSettings();
        // The server no longer knows the account whose token signs the request: it refuses.
        server.state.accounts.remove(ann.mAccount.mAccountId);

        // Feeding the confirm page's request code and RESULT_OK straight in skips both web pages
        // and goes directly to the final dialog.
        settings.onActivityResult(9001, Activity.RESULT_OK, new Intent());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        String error = settings.getString(R.string.error_message_try_again);
        waitFor("the error", () -> error.equals(ShadowToast.getTextOfLatestToast()), 20000);
        // After the refusal nothing has changed: no id is opted out, both accounts remain and the
        // progress dialog is closed.
        assertTrue(server.state.optedOut.isEmpty());
        assertEquals(2, Session.getInstance().getRegisteredUserList().size());
        assertTrue(!settings.progressDialog.isShowing());
    }
}
