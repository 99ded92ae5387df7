/*
 * Checks how MainActivity reacts to the server's app configuration at start and to an expired
 * session. Each test signs an account in and then changes the server's state, either the oldest
 * supported version or the set of known accounts. It then builds the activity and looks at the
 * dialog or toast that follows. The dialogs are awaited rather than checked right after setup,
 * because they appear only once the server has answered. The last test calls onSessionExpired
 * directly instead of provoking it through the server.
 */
package com.pelmezo.android.fullcloud;

import static com.pelmezo.android.fullcloud.StartTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.pelmezo.android.R;
import com.pelmezo.android.stubserver.BackendState;
import com.pelmezo.android.stubserver.StubServer;

import h.h.a.a.tags.model.StringMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** App config at start and the session-expiry path. */
@RunWith(RobolectricTestRunner.class)
public class MainSessionTest extends ServerTest {

    @Test
    public void aMinimumVersionAboveTheAppsShowsTheForceUpgradeDialog() {
        signIn(server, "ann@icloud.com", 1);
        // Set after signIn but before the activity is built, so the configuration fetched at start
        // already carries a minimum of 1000, which is taken to be above the app's own version.
        server.state.oldestSupportedVersion = 1000;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the upgrade dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 30000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();

        // Accepting the upgrade must both start a VIEW intent and finish the activity, so the user
        // can't go on using this version.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Robolectric records started activities instead of running them; a null here would mean
        // the positive button started nothing.
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertNotNull(browser);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aCurrentVersionShowsNoUpgradeDialog() {
        signIn(server, "ann@icloud.com", 1);
        server.state.oldestSupportedVersion = 1;
        // The check passes whether no dialog was ever created (getLatestDialog is null) or the
        // latest one is no longer showing.
        startMain();
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest == null || !latest.isShowing());
    }

    @Test
    public void a401FromTheServerLeadsToTheSessionExpiryPath() {
        BackendState.Account account = signIn(server, "ann@icloud.com", 2);
        // The server no longer knows the account's token: every call answers 401.
        server.state.accounts.remove(account.id);

        // With the account gone from the server, the activity's first authenticated calls get 401,
        // which must lead to the toast and the password request.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The password request is told apart from other alert dialogs by its password_input view;
        // the session_expired toast is expected to have been shown by the time it appears.
        waitFor("the password request", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.password_input) != null, 30000);
        assertEquals(main.getString(R.string.session_expired), ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Nothing typed yet: the retry button stays off.
        assertTrue(!dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    }

    @Test
    public void anExpiredSessionOfAnUnknownAddressOnlyTellsSo() {
        signIn(server, "ann@icloud.com", 1);
        MainActivity main = startMain();
        // The address passed belongs to no signed-in account, so the handler can only report
        // account_not_found with that address in the toast.
        main.onSessionExpired(new StringMessage("nobody@nowhere.example"));
        assertEquals(main.getString(R.string.account_not_found, "nobody@nowhere.example"),
                ShadowToast.getTextOfLatestToast());
    }
}
