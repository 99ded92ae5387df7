/*
 * Logs the same seeded account in two ways and checks that both name the same account id with the
 * same success message. The first is a queued Selene login request whose answer lands in a
 * recorder as a pair. The second is the Retrofit login call with LoginParams.
 */
package com.pelmezo.android.fullcloud.network;

import com.pelmezo.android.fullcloud.ServerTest;
import static com.pelmezo.android.fullcloud.StartTestSupport.*;
import static org.junit.Assert.assertEquals;

import com.pelmezo.android.fullcloud.network.retrofit.MailtimeAPIManager;
import com.pelmezo.android.fullcloud.network.retrofit.params.LoginParams;
import com.pelmezo.android.fullcloud.network.retrofit.response.LoginResponse;
import com.pelmezo.android.fullcloud.network.selene.SeleneLoginRequest;
import com.pelmezo.android.stubserver.StubServer;

import app.mail.model.StringPair;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTest {

    @Test
    public void passwordLoginThroughSeleneAndRetrofitNamesTheAccount() throws Exception {
        // seed returns the created account record, and its id is the value both logins must
        // return.
        String accountId = server.state.seed("ann@mail.example", "secret", 2).id;

        Recorder<StringPair> selene = new Recorder<>();
        new SeleneLoginRequest("ann@mail.example", "secret", "password", "custom", null, null, null, selene).addToQueue();
        await("the selene answer", selene);
        // The Selene answer is a pair: first is the account id, second is the server message.
        assertEquals(accountId, selene.result.first);
        assertEquals("Authorization success", selene.result.second);

        LoginParams params = new LoginParams("ann@mail.example", "custom", "password");
        // The password is not a constructor argument and is set on the params separately.
        params.setPassword("secret");
        LoginResponse response = MailtimeAPIManager.getInstance().service.login(params).toBlocking().first();
        assertEquals(accountId, response.getAccount_id());
        assertEquals("Authorization success", response.getMessage());
    }
}
