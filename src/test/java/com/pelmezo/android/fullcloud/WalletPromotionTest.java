/*
 * Runs the wallet and promotions web views against the stub server inherited from ServerTest. A
 * test signs an account in on the server, starts the screen that builds the URL, and checks what
 * its WebView loaded. The wallet URL carries a token issued at run time, so it is matched by
 * pattern; the promotion URL is fixed and compared whole.
 */
package com.pelmezo.android.fullcloud;

import static com.pelmezo.android.fullcloud.StartTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebViewClient;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.stubserver.BackendState;
import com.pelmezo.android.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The token wallet and the promotions page. */
@RunWith(RobolectricTestRunner.class)
public class WalletPromotionTest extends ServerTest {

    @Test
    public void walletOpensWithTheServersAccessTokenAndItsExitLinkClosesIt() {
        BackendState.Account account = signIn(server, "ann@example.com", 2);
        MainActivity main = startMain();

        // The wallet starts only after an answer that carries the server's token, so
        // waitForStarted polls for up to 20000 ms instead of reading the next intent at once.
        main.shareInvitations();
        Intent walletIntent = waitForStarted(main, 20000);
        assertEquals(MDTWebViewActivity.class.getName(), walletIntent.getComponent().getClassName());
        String url = walletIntent.getStringExtra("url");
        // The server's token for the account ("mdt-<account id>-<time>") and its e-mail.
        assertTrue(url, url.matches(".*&tokens=mdt-" + account.id + "-\\d+&emails=ann@example.com&.*"));
        // The URL goes through the server's autologin path, built on the stub's base URL rather
        // than a fixed host.
        assertTrue(url, url.startsWith(server.baseUrl() + "/autologin?"));

        MDTWebViewActivity wallet = Robolectric.buildActivity(MDTWebViewActivity.class, walletIntent).setup().get();
        // Building the activity from the same intent must load exactly the URL carried in its
        // extra.
        assertEquals(url, shadowOf(wallet.webView).getLastLoadedUrl());
        assertFalse(wallet.isFinishing());

        // The exit link is handled in the WebViewClient. Calling onPageStarted with the exit
        // scheme must finish the activity, which an ordinary page leaves open.
        WebViewClient client = shadowOf(wallet.webView).getWebViewClient();
        client.onPageStarted(wallet.webView, "mdtwallet://exit", null);
        assertTrue(wallet.isFinishing());
    }

    @Test
    public void promotionsPageOpensItsAddress() {
        signIn(server, "ann@example.com", 1);
        // The e-mail comes from the signed-in session and the language from the promo_lang string,
        // so the expected "en" holds for the default resources.
        Intent intent = PromotionWebViewActivity.createIntent(RuntimeEnvironment.getApplication(),
                Session.getInstance().getCurrentUser().mAccount.mEmailAddress,
                RuntimeEnvironment.getApplication().getString(R.string.promo_lang));

        PromotionWebViewActivity promotion = Robolectric.buildActivity(PromotionWebViewActivity.class, intent).setup().get();

        // The at sign of the e-mail is percent-encoded as %40 in the query.
        assertEquals(server.baseUrl() + "/promotion?email=ann%40example.com&lang=en",
                shadowOf(promotion.webView).getLastLoadedUrl());
    }
}
