/*
 * Signs an account in on the stub server, opens settings, taps the write-to-team row, and then
 * reads the conversation intent the row starts: its subject, the account id, and a Recipients
 * parcel whose first recipient is the team and whose sender is the signed-in account.
 */
package com.pelmezo.android.fullcloud;

import static com.pelmezo.android.fullcloud.StartTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelmezo.android.R;
import com.pelmezo.android.stubserver.StubServer;

import app.mail.model.Recipients;
import app.mail.model.UserProfile2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** "Write to the team" opens a new conversation addressed to the team. */
@RunWith(RobolectricTestRunner.class)
public class WriteToTeamTest extends ServerTest {

    @Test
    public void writeToTheTeamOpensAConversationAddressedToTheTeam() {
        // The expected account id and sender address come from the profile of the account just
        // signed in.
        UserProfile2 ann = user(signIn(server, "ann@mail.example", 1));
        SettingsActivity settings = startSettings();

        settings.findViewById(R.id.write_to_mailtime_team).performClick();

        // The row starts the conversation with a plain start, so the intent is taken from the
        // started-activity queue.
        Intent conversation = shadowOf(settings).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), conversation.getComponent().getClassName());
        assertEquals(settings.getString(R.string.to_mailtime_android_team), conversation.getStringExtra("subject"));
        assertEquals(ann.mAccount.mAccountId, conversation.getStringExtra("accountId"));
        Recipients recipients = conversation.getParcelableExtra("contacts");
        // Both sides are lowercased, so the address matches whatever case the resource or the
        // parcel uses.
        assertEquals(settings.getString(R.string.android_mailtime_email).toLowerCase(), recipients.firstRecipient().mEmail.toLowerCase());
        assertEquals(settings.getString(R.string.mailtime_android_team), recipients.firstRecipient().mName);
        // The first entry of the from list must be the signed-in account.
        assertEquals("ann@mail.example", recipients.mFromList.get(0).mEmail);
    }
}
