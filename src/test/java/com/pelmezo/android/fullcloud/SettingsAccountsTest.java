/*
 * Signs two accounts in, opens SettingsActivity and checks that its account rows list both emails
 * in sign-in order. It then checks that clicking the second row starts UserSettingActivity with
 * that account's id in the accountId extra.
 */
package com.pelmezo.android.fullcloud;

import static com.pelmezo.android.fullcloud.StartTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;

import com.pelmezo.android.R;
import com.pelmezo.android.stubserver.StubServer;

import java.util.Arrays;

import app.mail.model.UserProfile2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings lists every signed-in account; a row opens that account's settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAccountsTest extends ServerTest {

    @Test
    public void settingsListsEverySignedInAccount() {
        user(signIn(server, "ann@mail.example", 1));
        UserProfile2 bob = user(signIn(server, "bob@mail.example", 1));

        SettingsActivity settings = startSettings();

        // List equality demands the sign-in order and no further rows.
        assertEquals(Arrays.asList("ann@mail.example", "bob@mail.example"), listedEmails(settings));
        LinearLayout list = settings.findViewById(R.id.accounts_list);
        // Given the order asserted above, child 1 is the second account's row.
        list.getChildAt(1).performClick();
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(UserSettingActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(bob.mAccount.mAccountId, opened.getStringExtra("accountId"));
    }
}
