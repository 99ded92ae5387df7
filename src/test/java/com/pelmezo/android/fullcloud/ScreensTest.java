/*
 * Drives single screens through their views, and for web views through the WebViewClient the
 * activity installed, because Robolectric loads no pages. Unlike the other tests here, this class
 * does not extend ServerTest. It starts the server and resets the app itself, because it must also
 * save and restore the default Locale, which three of its tests change.
 */
package com.pelmezo.android.fullcloud;

import static com.pelmezo.android.fullcloud.StartTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebViewClient;

import com.pelmezo.android.R;
import com.pelmezo.android.stubserver.BackendState;
import com.pelmezo.android.stubserver.StubServer;

import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The screens on the screens.* base. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private StubServer server;
    /**
     * The default locale from before the test, restored in tearDown so that a changed locale does
     * not leak into later tests running in the same JVM.
     */
    private Locale locale;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        resetApp();
        locale = Locale.getDefault();
    }

    @After
    public void tearDown() {
        // The locale is restored before the server stops, so it is put back even if stopping the
        // server throws.
        Locale.setDefault(locale);
        server.stop();
    }

    @Test
    public void appPasswordSetUpGoesFromStepToStepAndAFailedCheckShowsTheRetry() {
        String login = "https://accounts.google.com/ServiceLogin?service=accountsettings&continue=https://myaccount.google.com/apppasswords";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoogleSetupAppPasswordActivity.class)
                .putExtra("email", "ann@gmail.com").putExtra("login_url", login);
        GoogleSetupAppPasswordActivity gap = Robolectric.buildActivity(GoogleSetupAppPasswordActivity.class, intent).setup().get();

        // The next button is expected to load the login URL passed in the intent extra.
        gap.nextButton.performClick();
        assertEquals(login, shadowOf(gap.webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(gap.webView).getWebViewClient();
        // Each callback is given a chosen URL, and the test checks the step it moves currentStep
        // to: 8, 10, 11, 13 and finally 14, at which point the status panel is hidden.
        client.onPageStarted(gap.webView, login, null);
        assertEquals(8, gap.currentStep);
        client.shouldOverrideUrlLoading(gap.webView, "https://accounts.google.com/accounts/SetSID?ssdc=1");
        assertEquals(10, gap.currentStep);
        client.onPageStarted(gap.webView, "https://myaccount.google.com/apppasswords?rapt=1", null);
        assertEquals(11, gap.currentStep);
        client.onPageFinished(gap.webView, "https://mail.google.com/mail/mu/mp/123/#mn");
        assertEquals(13, gap.currentStep);
        client.onPageFinished(gap.webView, "https://mail.google.com/mail/u/0/#settings/fwdandpop");
        assertEquals(14, gap.currentStep);
        assertEquals(View.GONE, gap.statusPanel.getVisibility());

        // The step has now run past its allowed time: the running page check fails.
        gap.stepStartedAt = System.currentTimeMillis() - 2 * gap.stepTimeout;
        waitFor("the failed check", () -> gap.retryLink.getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.VISIBLE, gap.statusPanel.getVisibility());

        // Retry puts a fresh (desktop) web view in place and reloads the forwarding settings.
        gap.retryLink.performClick();
        assertEquals(View.GONE, gap.statusPanel.getVisibility());
        // After a retry the last loaded URL must be the forwarding settings page, not the login
        // URL loaded at the start.
        assertEquals("https://mail.google.com/mail/u/0/h/mailtime/?v=prfap", shadowOf(gap.webView).getLastLoadedUrl());
    }

    @Test
    public void guidanceShowsTheFlagOfTheDevicesLanguageAndADefaultForOneItLacks() {
        Locale.setDefault(Locale.GERMANY);
        GmailGuidanceActivity german = Robolectric.buildActivity(GmailGuidanceActivity.class).setup().get();
        // getCreatedFromResId gives the resource the drawable came from, so the assertion checks
        // which flag resource the activity chose for the locale.
        assertEquals(R.drawable.de, shadowOf(german.flagView.getDrawable()).getCreatedFromResId());

        Locale.setDefault(new Locale("sv", "SE"));
        GmailGuidanceActivity swedish = Robolectric.buildActivity(GmailGuidanceActivity.class).setup().get();
        // For a locale without a flag of its own, the test expects the zh_hant drawable.
        assertEquals(R.drawable.zh_hant, shadowOf(swedish.flagView.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void continueClosesTheNotice() {
        AiActivatedActivity notice = Robolectric.buildActivity(AiActivatedActivity.class).setup().get();
        notice.findViewById(R.id.ai_activated_continue).performClick();
        assertTrue(notice.isFinishing());
    }

    @Test
    public void customPageIsLoadedWithTheAccountsHeaders() {
        Locale.setDefault(Locale.FRANCE);
        BackendState.Account account = signIn(server, "ann@example.com", 1);
        String url = server.baseUrl() + "/help";
        Intent intent = CustomDrawerWebViewActivity.createIntent(RuntimeEnvironment.getApplication(), "Help", url, false);

        CustomDrawerWebViewActivity page = Robolectric.buildActivity(CustomDrawerWebViewActivity.class, intent).setup().get();

        assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(page.webView).getLastAdditionalHttpHeaders();
        // The headers combine the signed-in account's email with the default locale: FRANCE yields
        // region FR and language fr.
        assertEquals(account.email, headers.get("email"));
        assertEquals("FR", headers.get("region"));
        assertEquals("fr", headers.get("language"));
    }
}
