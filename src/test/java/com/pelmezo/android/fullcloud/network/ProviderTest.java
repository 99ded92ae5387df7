/*
 * Checks the provider lookup for an email address through both client paths. A queued Selene
 * request reports the provider, auth kind, echoed address and auth URL. A Retrofit call gives the
 * provider, an OAuth flag and a hint. A plus address must reach the server unaltered.
 */
package com.pelmezo.android.fullcloud.network;

import com.pelmezo.android.fullcloud.ServerTest;
import static com.pelmezo.android.fullcloud.StartTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.pelmezo.android.fullcloud.network.retrofit.MailtimeAPIManager;
import com.pelmezo.android.fullcloud.network.retrofit.response.ProviderResponse;
import com.pelmezo.android.fullcloud.network.selene.SeleneProviderRequest;
import com.pelmezo.android.fullcloud.network.selene.SeleneProviderResponse;
import com.pelmezo.android.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest extends ServerTest {

    @Test
    public void providerLookupGivesOAuthForGmailAndAPasswordForICloud() throws Exception {
        Recorder<SeleneProviderResponse> gmail = new Recorder<>();
        // The request is queued and its answer is delivered to the recorder, which await then
        // waits on.
        new SeleneProviderRequest("bob@gmail.com", gmail).addToQueue();
        await("the gmail answer", gmail);
        assertEquals("gmail", gmail.result.getProvider());
        assertEquals("oauth2", gmail.result.getAuth());
        assertEquals("bob@gmail.com", gmail.result.getEmail_address());
        // For an OAuth provider an auth URL is returned; only its presence is checked, not its
        // value.
        assertNotNull(gmail.result.getAuth_url());

        // The same lookup on the Retrofit path takes the address plus the "MT_ANDROID" client
        // value.
        ProviderResponse icloud = MailtimeAPIManager.getInstance().service.getProvider("carl@icloud.com", "MT_ANDROID").toBlocking().first();
        assertEquals("icloud", icloud.getProvider());
        // iCloud is not OAuth, and the hint tells the caller that an app password is expected.
        assertFalse(icloud.isOAuth());
        assertEquals("app_password", icloud.getHint());
    }

    @Test
    public void aPlusAddressReachesTheProviderLookupWhole() {
        Recorder<SeleneProviderResponse> lookup = new Recorder<>();
        new SeleneProviderRequest("ann+news@gmail.com", lookup).addToQueue();
        SeleneProviderResponse answer = result("the lookup of a plus address", lookup);

        // The server echoes the address it read from the query: the plus must not become a space.
        assertEquals("ann+news@gmail.com", answer.getEmail_address());
        // The domain after the plus part still decides the provider.
        assertEquals("gmail", answer.getProvider());
    }
}
