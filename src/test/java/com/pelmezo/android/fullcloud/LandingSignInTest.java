/*
 * Signs in from the landing screen against the test server and checks where each path leads. It
 * covers password sign-in through to the first sync, a first sync that finds no mail, a returned
 * Google sign-in result, a wrong password, an empty address, and custom IMAP settings chosen in a
 * dialog. Each test builds a fresh landing activity. The helpers enterEmail and enterPassword must
 * run in that order, since the password page appears only after the provider lookup answers.
 * Success is read from the intent the landing activity starts, from the Session's current user and
 * from the server's account records.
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
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.stubserver.BackendState;
import com.pelmezo.android.stubserver.StubServer;

import app.mail.setup.ImapSettingsDialog;
import app.storage.model.ThreadDB;
import io.realm.Realm;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Signing in on the landing screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LandingSignInTest extends ServerTest {
    /**
     * A new activity is built for each test in setUp, so page and error state never carry over
     * between tests.
     */
    private LandingActivity landing;

    @Before
    public void setUp() throws Exception {
        grantStartPermissions();
        landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
    }

    /** Types the address and presses sign-in (the provider lookup). */
    private void enterEmail(String email) {
        landing.emailLayout.getEditText().setText(email);
        landing.signInButton.button.performClick();
    }

    /** Waits for the password page, types the password and presses the add-account button. */
    private void enterPassword(String password) {
        // The lookup answers asynchronously, so this waits up to 20 s for page 1 before typing
        // into the password field.
        waitFor("the password page", () -> landing.currentPage == 1, 20000);
        landing.passwordLayout.getEditText().setText(password);
        landing.addAccountButton.button.performClick();
    }

    @Test
    public void passwordSignInRegistersTheUserAndRunsTheFirstSync() {
        server.state.seed("ann@icloud.com", "secret", 3);
        enterEmail("ann@icloud.com");
        enterPassword("secret");

        // waitForStarted returns the intent that the landing activity launched after registering
        // the account.
        Intent next = waitForStarted(landing, 30000);
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("com.pelmezo.extra.isInitialSync", false));
        assertEquals("ann@icloud.com", Session.getInstance().getCurrentUser().mAccount.mEmailAddress);

        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, next).setup().get();
        // Threads must be in the default Realm once the first sync is done. The Realm instance is
        // closed after it is read.
        waitForFirstSync(tutorial);
        Realm realm = Realm.getDefaultInstance();
        assertFalse(realm.where(ThreadDB.class).findAll().isEmpty());
        realm.close();

        tutorial.startButton.performClick();
        // The start button leads on to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFirstSyncWithNoMailStillShowsTheStartButtonAfterItsRetries() {
        // The account is seeded with 0 in place of the 3 used above, and the loop below counts
        // every empty answer.
        server.state.seed("dan@icloud.com", "secret", 0);
        enterEmail("dan@icloud.com");
        enterPassword("secret");
        Intent next = waitForStarted(landing, 30000);
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, next).setup().get();

        // Each empty answer posts another load five seconds later, ten times; the clock is moved
        // on past each wait.
        for (int answers = 1; answers <= 11; answers++) {
            final int answered = answers;
            // Eleven answers are the first load plus ten retries. After each one, idleFor moves
            // the main looper's clock on 5 seconds, so the delayed load runs and the count can
            // reach the next value.
            waitFor("empty answer " + answered, () -> tutorial.retryCount >= answered, 20000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        idle();
        // The count is still exactly 11 after a final idle, so no twelfth load was posted.
        assertEquals(11, tutorial.retryCount);
        assertEquals("the start button after the last empty answer", View.VISIBLE, tutorial.startButton.getVisibility());
        assertEquals(View.GONE, tutorial.progressBar.getVisibility());

        tutorial.startButton.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aGoogleSignInResultRegistersTheUserAndOpensTheTutorial() throws Exception {
        // The result as Play services hands it back to the activity that asked for it.
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"email\":\"walt.h@gmail.com\","
                + "\"serverAuthCode\":\"4/walt-code\",\"obfuscatedIdentifier\":\"walt\","
                + "\"expirationTime\":\"" + (System.currentTimeMillis() / 1000 + 3600) + "\",\"grantedScopes\":[]}");
        // The result is delivered straight to onActivityResult with request code 9001, RESULT_OK
        // and the account under the "googleSignInAccount" extra. The account's expiry is the
        // current time in seconds plus 3600, one hour ahead.
        landing.onActivityResult(9001, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));

        Intent next = waitForStarted(landing, 30000);
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        // The server must have created the account with the provider value "gmail".
        assertEquals("gmail", server.state.findAccountByEmail("walt.h@gmail.com").provider);
        assertEquals("walt.h@gmail.com", Session.getInstance().getCurrentUser().mAccount.mEmailAddress);
    }

    @Test
    public void aWrongPasswordShowsTheServersError() {
        server.state.seed("bob@icloud.com", "right", 1);
        enterEmail("bob@icloud.com");
        enterPassword("wrong");

        // The error text comes from the server's answer. The field stays enabled and the button
        // stops loading so that the user can try again.
        waitFor("the password error", () -> landing.passwordLayout.getError() != null, 20000);
        assertEquals("Authorization Failed", landing.passwordLayout.getError().toString());
        assertTrue(landing.passwordLayout.isEnabled());
        assertFalse(landing.addAccountButton.isLoading());
        // A failed sign-in must leave no registered user in the Session.
        assertFalse(Session.getInstance().hasRegisteredUser());
    }

    @Test
    public void anEmptyEmailIsRefusedBeforeAnyRequest() {
        // The address is validated on the device, so these checks hold right after the click
        // without any wait.
        enterEmail("");

        assertEquals(landing.getString(R.string.invalid_email_address), landing.emailLayout.getError().toString());
        // No provider lookup was started: no progress, the field is usable, still on page 0.
        assertFalse(landing.signInButton.isLoading());
        assertTrue(landing.emailLayout.isEnabled());
        assertEquals(0, landing.currentPage);
    }

    @Test
    public void customImapSettingsSignInThroughTheDialog() {
        enterEmail("carol@mail.example");
        enterPassword("imap-pass");

        // The server asks for server settings (40011) and suggests a configuration.
        waitFor("the custom server dialog",
                () -> landing.getSupportFragmentManager().findFragmentByTag("CustomDialog") != null, 20000);
        // The dialog is found by its "CustomDialog" tag and holds separate IMAP and SMTP forms.
        ImapSettingsDialog dialog = (ImapSettingsDialog) landing.getSupportFragmentManager().findFragmentByTag("CustomDialog");
        // The forms are created after the fragment appears, so they are waited on before being
        // read.
        waitFor("the dialog's forms", () -> dialog.imapForm != null, 5000);
        // The hosts are prefilled from the server's suggestion, and the password typed earlier
        // carries over into the form.
        assertEquals("imap.mail.example", dialog.imapForm.getHost());
        assertEquals("imap-pass", dialog.imapForm.getPassword());
        assertEquals("smtp.mail.example", dialog.smtpForm.getHost());
        // IMAP is selected before the positive button is pressed, so the account is added with
        // that type.
        dialog.typeGroup.check(R.id.rb_imap);
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent next = waitForStarted(landing, 30000);
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        BackendState.Account account = server.state.findAccountByEmail("carol@mail.example");
        assertNotNull(account);
        // An account added through this dialog is recorded by the server with the provider
        // "custom".
        assertEquals("custom", account.provider);
        assertEquals("carol@mail.example", Session.getInstance().getCurrentUser().mAccount.mEmailAddress);
    }
}
