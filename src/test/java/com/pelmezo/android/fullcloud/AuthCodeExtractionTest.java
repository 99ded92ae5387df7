/*
 * Runs the two auth code screens end to end under Robolectric, against the server inherited from
 * ServerTest. Each test looks up an address on the landing screen and takes the intent started for
 * a result. It builds the screen from that intent and stops the screen's own polling, so page
 * states can be fed in by hand. pageFinished reports a page load, answerLastScript answers the
 * most recently injected script, and poll or pollPage runs one polling step. The code the screen
 * hands back is then passed to the landing screen, which has to sign in with it.
 */
package com.pelmezo.android.fullcloud;

import static com.pelmezo.android.fullcloud.StartTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.stubserver.StubServer;

import app.ui.callbacks.PollTimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The QQ and Netease auth code screens: started from the landing screen for a QQ / 163 address,
 * fed their pages' states, they hand the code back, and the landing screen signs in with it.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthCodeExtractionTest extends ServerTest {
    /**
     * Built fresh for each test; both tests start and end on this screen.
     */
    private LandingActivity landing;

    @Before
    public void setUp() throws Exception {
        grantStartPermissions();
        landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
    }

    /** Types the address, waits for the provider lookup and returns the screen started for a result. */
    private ShadowActivity.IntentForResult lookUp(String email, View launcher) {
        landing.emailLayout.getEditText().setText(email);
        landing.signInButton.button.performClick();
        // The provider lookup does not finish at once, so the test waits up to 20000 ms for
        // currentPage to become 1 before clicking the launcher view the caller passes in.
        waitFor("the second page", () -> landing.currentPage == 1, 20000);
        launcher.performClick();
        return startedForResult(landing);
    }

    /** Hands the screen's result to the landing screen and waits for the sign-in it starts. */
    private void returnToLanding(Activity screen, ShadowActivity.IntentForResult started, String email, String code) {
        // The screen must have finished itself with RESULT_OK and put the code in its auth_code
        // extra.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent data = shadowOf(screen).getResultIntent();
        assertEquals(code, data.getStringExtra("auth_code"));

        // Delivers the result as if the screen had returned it. The landing screen puts the code
        // in its password field and starts sign-in, which must open the tutorial screen within 30
        // s and leave the server account with the code as its password.
        shadowOf(landing).receiveResult(started.intent, Activity.RESULT_OK, data);
        assertEquals(code, landing.passwordLayout.getEditText().getText().toString());
        Intent next = waitForStarted(landing, 30000);
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(email, Session.getInstance().getCurrentUser().mAccount.mEmailAddress);
        assertEquals(code, server.state.findAccountByEmail(email).password);
    }

    @Test
    public void qqFlowReturnsTheAuthCodeToTheLandingScreen() {
        ShadowActivity.IntentForResult started = lookUp("qin@qq.com", landing.nextButton.button);
        // The two screens are told apart by request code: 9010 here, 9011 in the other test.
        assertEquals(9010, started.requestCode);
        assertEquals(QQAuthCodeExtractionActivity.class.getName(), started.intent.getComponent().getClassName());

        QQAuthCodeExtractionActivity qq = Robolectric.buildActivity(QQAuthCodeExtractionActivity.class, started.intent).setup().get();
        // The test runs the poll itself, one step at a time.
        qq.pollTimer.cancel();
        // This task is built on the screen but never scheduled, so each poll.poll() call below
        // runs exactly one check.
        PollTimerTask poll = new PollTimerTask(qq);
        assertEquals("https://help.qq.example/app-password", lastUrl(qq.webView));

        // The tutorial page: the button opens QQ Mail's login page.
        assertEquals(View.VISIBLE, qq.nextButton.getVisibility());
        qq.nextButton.performClick();
        // emailLoginAddr holds the page the button loaded; only its prefix is checked, not its
        // query.
        String login = qq.emailLoginAddr;
        assertTrue(login.startsWith("https://xui.ptlogin2.qq.com/cgi-bin/xlogin?"));
        assertEquals(login, lastUrl(qq.webView));

        // The desktop login page is swapped for the app's own page.
        assertTrue(client(qq.webView).shouldOverrideUrlLoading(qq.webView, "https://mail.qq.com/cgi-bin/loginpage?s=x"));
        assertEquals("file:///android_asset/qq.html", lastUrl(qq.webView));

        // The login page: the address is filled in.
        pageFinished(qq.webView, login);
        // Finishing the login page moves to state 2 and injects a script that contains the
        // address; it is answered with false before the next page is reported.
        assertEquals(2, qq.loginState);
        assertTrue(lastScript(qq.webView).contains("qin@qq.com"));
        answerLastScript(qq.webView, "false");

        // Logged in: the mobile page gives the session, the frame page opens the bind settings.
        pageFinished(qq.webView, "https://w.mail.qq.com/cgi-bin/mobile?sid=ab12,x");
        // The sid value ab12 is cut from the mobile page's query at the comma and reused in the
        // frame page's address.
        assertEquals("https://mail.qq.com/cgi-bin/frame_html?f=html&sid=ab12", lastUrl(qq.webView));
        pageFinished(qq.webView, "https://mail.qq.com/cgi-bin/frame_html?f=html&sid=ab12");
        // The frame page moves the state to 3, and answering its script with null moves it to 4,
        // where the settings checks begin.
        assertEquals(3, qq.loginState);
        answerLastScript(qq.webView, "null");
        assertEquals(4, qq.loginState);

        // The settings page: IMAP/SMTP is off, so it is switched on, and the SMS step shows.
        poll.poll();
        // One poll step injects two scripts in turn, answered first with an empty object and then
        // with the dialog call; after both, the state is 7 and the button shows send_sms.
        answerLastScript(qq.webView, "{}");
        answerLastScript(qq.webView, "\"openSecurityDialog(1)\"");
        assertEquals(7, qq.loginState);
        assertEquals(qq.getString(R.string.send_sms), qq.nextButton.getText().toString());
        assertEquals(View.VISIBLE, qq.nextButton.getVisibility());

        // The security dialog shows the code once the SMS went out.
        poll.poll();
        // The answer true, then the code string: the code is kept in authCode and the state
        // becomes 8.
        answerLastScript(qq.webView, "true");
        answerLastScript(qq.webView, "\"abcdwxyzabcdwxyz\"");
        assertEquals(8, qq.loginState);
        assertEquals("abcdwxyzabcdwxyz", qq.authCode);

        // A last poll answered with true makes the screen finish with the code as its result.
        poll.poll();
        answerLastScript(qq.webView, "true");
        returnToLanding(qq, started, "qin@qq.com", "abcdwxyzabcdwxyz");
    }

    @Test
    public void neteaseFlowReturnsTheAuthCodeToTheLandingScreen() {
        // For this provider, the launcher is the app-password settings text, not the next button.
        ShadowActivity.IntentForResult started = lookUp("neil@163.com", landing.appPasswordSettingsText);
        assertEquals(9011, started.requestCode);
        assertEquals(NeteaseAuthCodeExtractionActivity.class.getName(), started.intent.getComponent().getClassName());

        NeteaseAuthCodeExtractionActivity netease = Robolectric.buildActivity(NeteaseAuthCodeExtractionActivity.class, started.intent).setup().get();
        // The test runs the poll itself, one step at a time.
        netease.webView.removeCallbacks(netease.poll);
        assertEquals("https://help.163.example/app-password", lastUrl(netease.webView));

        netease.nextButton.performClick();
        assertEquals("https://mail.163.com/", lastUrl(netease.webView));

        // The login page: the field is there, and the user name is filled in.
        pageFinished(netease.webView, "https://mail.163.com/");
        // The empty-object answer is followed by a second script that carries the local part of
        // the address as a quoted string.
        answerLastScript(netease.webView, "{}");
        assertTrue(lastScript(netease.webView).contains("\"neil\""));

        // Logged in: once the mail frame shows, the POP3/SMTP/IMAP settings are opened.
        pageFinished(netease.webView, "https://mail.163.com/js6/main.jsp?sid=S1#module=welcome.WelcomeModule");
        // The mail frame address moves the state to 2. Polling stays at 2 while the script answers
        // none, moves to 3 on block, and then loads the PopModule settings.
        assertEquals(2, netease.loginState);
        netease.pollPage();
        answerLastScript(netease.webView, "\"none\"");
        assertEquals(2, netease.loginState);
        netease.pollPage();
        answerLastScript(netease.webView, "\"block\"");
        assertEquals(3, netease.loginState);
        assertTrue(lastUrl(netease.webView).endsWith("#module=setting.PopModule"));

        // The settings page: a code that needs a reset shows the hint.
        netease.pollPage();
        // Each poll step here runs two scripts: the answers 4 then 12 show the need-reset hint,
        // while 4 then 4 below hide it and move the state to 4.
        answerLastScript(netease.webView, "4");
        answerLastScript(netease.webView, "12");
        assertEquals(View.VISIBLE, netease.hintView.getVisibility());
        assertEquals(netease.getString(R.string.hint_auth_code_need_reset), netease.hintView.getText().toString());

        // Switches on and a code asked for; the dialog with the new code is read.
        netease.pollPage();
        answerLastScript(netease.webView, "4");
        answerLastScript(netease.webView, "4");
        assertEquals(View.GONE, netease.hintView.getVisibility());
        assertEquals(4, netease.loginState);
        netease.pollPage();
        // In state 4 the script no longer touches the imap-switch element. Answering 5 moves the
        // state to 5, after which block and then the code string are read as the result.
        assertFalse(lastScript(netease.webView).contains("imap-switch"));
        answerLastScript(netease.webView, "5");
        assertEquals(5, netease.loginState);
        answerLastScript(netease.webView, "\"block\"");
        answerLastScript(netease.webView, "\"NETEASECODE1234\"");

        returnToLanding(netease, started, "neil@163.com", "NETEASECODE1234");
    }
}
