package com.pelmezo.android.fullcloud;

import static com.pelmezo.android.fullcloud.StartTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pelmezo.android.fullcloud.library.SharedPreferencesManager;

import app.mail.ui.GdprHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Inside the EU the terms and then the GDPR consent come before sign-in, and both are stored. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE")
public class TutorialConsentTest {

    @Before
    public void setUp() {
        resetApp();
        grantStartPermissions();
    }

    @Test
    public void termsAndGdprConsentAreStored() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class,
                TutorialActivity.createIntent(RuntimeEnvironment.getApplication(), false)).setup().get();
        // The tenth cell of the provider grid is "other".
        tutorial.providerLayout.getChildAt(9).performClick();

        ShadowActivity.IntentForResult terms = shadowOf(tutorial).getNextStartedActivityForResult();
        assertEquals(9004, terms.requestCode);
        assertEquals(SettingsWebViewActivity.class.getName(), terms.intent.getComponent().getClassName());
        shadowOf(tutorial).receiveResult(terms.intent, Activity.RESULT_OK, new Intent());
        assertTrue(SharedPreferencesManager.getBoolean("com.pelmezo.android.preference.tnc_accepted", false));

        ShadowActivity.IntentForResult gdpr = shadowOf(tutorial).getNextStartedActivityForResult();
        assertEquals(9006, gdpr.requestCode);
        shadowOf(tutorial).receiveResult(gdpr.intent, Activity.RESULT_OK, new Intent().putExtra("result_positive", true));
        assertTrue(GdprHelper.hasGdprDecision());
        assertFalse(GdprHelper.isGdprDeclined());

        Intent landing = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), landing.getComponent().getClassName());
    }
}
