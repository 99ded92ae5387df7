/*
 * Checks that Robolectric builds the manifest's application as a Mailtime, and that
 * Mailtime.getInstance returns that same object rather than a second instance.
 */
package com.pelmezo.android;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MailtimeTest {

    @Test
    public void theManifestsApplicationIsMailtime() {
        Object app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof Mailtime);
        assertSame(app, Mailtime.getInstance());
    }
}
