/*
 * Drives a 401 from the stub server through both client paths. A queued Selene login reports it as
 * an ApiException2 that carries the status and raw body in the recorder's error. A blocking
 * Retrofit call throws it as an HttpException whose code ChannelUtils also reads.
 */
package com.pelmezo.android.fullcloud.network;

import com.pelmezo.android.fullcloud.ServerTest;
import static com.pelmezo.android.fullcloud.StartTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelmezo.android.fullcloud.library.Util;
import com.pelmezo.android.fullcloud.network.retrofit.MailtimeAPIManager;
import com.pelmezo.android.fullcloud.network.retrofit.response.GeneralError;
import com.pelmezo.android.fullcloud.network.selene.SeleneLoginRequest;
import com.pelmezo.android.stubserver.StubServer;

import app.sync.request.ApiException2;

import modules.platform.analytics.common.ChannelUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.adapter.rxjava.HttpException;

@RunWith(RobolectricTestRunner.class)
public class ErrorPathTest extends ServerTest {

    @Test
    public void a4xxReachesTheErrorPathsWithItsCode() throws Exception {
        // The account exists with password "secret", so the 401 below comes from the wrong
        // password and not from an unknown user.
        server.state.seed("fay@mail.example", "secret", 1);

        Recorder<Object> wrongPassword = new Recorder<>();
        new SeleneLoginRequest("fay@mail.example", "wrong", "password", "custom", null, null, null, wrongPassword).addToQueue();
        // await blocks until the recorder holds an answer, so the error field is set before it is
        // read.
        await("the wrongPassword answer", wrongPassword);
        assertTrue(wrongPassword.error instanceof ApiException2);
        ApiException2 apiException = (ApiException2) wrongPassword.error;
        assertEquals(401, apiException.statusCode);
        // The raw response body is JSON that parses into GeneralError, and its message is the
        // server's failure text.
        GeneralError error = (GeneralError) Util.stringToObject(apiException.responseBody, GeneralError.class);
        assertEquals("Authorization Failed", error.getMessage());

        try {
            // A basic-auth token for an account id that was never seeded; blocking rethrows the
            // failed call's HttpException here, so fail() runs only if the call succeeds.
            MailtimeAPIManager.getInstance().service.getAccount(Util.getBasicAuthToken("no-such-account")).toBlocking().first();
            fail();
        } catch (HttpException e) {
            assertEquals(401, e.code());
            // The helper must read the same status from the exception as e.code() does.
            assertEquals(401, ChannelUtils.getHttpErrorCode(e));
        }
    }
}
