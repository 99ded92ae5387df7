/*
 * Checks the consent flow from the tutorial's side, faking each page's answer with Robolectric's
 * receiveResult instead of opening the web view. Under the class's German locale the tutorial
 * chains three starts: terms page, GDPR page, then LandingActivity, each begun only after the
 * previous result arrives. The US test overrides the locale and checks the clickable terms line
 * the provider grid shows instead.
 */
package com.pelmezo.android.fullcloud;

import static com.pelmezo.android.fullcloud.StartTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import com.pelmezo.android.fullcloud.library.SharedPreferencesManager;

import app.mail.setup.ColoredClickableSpan;
import app.mail.ui.GdprHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Inside the EU the terms and then the GDPR consent come before sign-in, and both are stored.
 * Outside it the provider grid's terms line links to the legal page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE")
public class TutorialConsentTest {

    @Before
    public void setUp() {
        // Both run before any activity is built, so every test starts the tutorial from the same
        // stored state and permissions.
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
        // receiveResult matches a result to its request by the intent, so the tutorial receives
        // this result under request code 9004.
        assertEquals(9004, terms.requestCode);
        assertEquals(SettingsWebViewActivity.class.getName(), terms.intent.getComponent().getClassName());
        // An empty OK result is enough for the terms, as the stored flag checked next shows.
        shadowOf(tutorial).receiveResult(terms.intent, Activity.RESULT_OK, new Intent());
        assertTrue(SharedPreferencesManager.getBoolean("com.pelmezo.android.preference.tnc_accepted", false));

        ShadowActivity.IntentForResult gdpr = shadowOf(tutorial).getNextStartedActivityForResult();
        assertEquals(9006, gdpr.requestCode);
        // The GDPR answer travels in the result_positive extra. With true, a decision exists and
        // it is not a decline.
        shadowOf(tutorial).receiveResult(gdpr.intent, Activity.RESULT_OK, new Intent().putExtra("result_positive", true));
        assertTrue(GdprHelper.hasGdprDecision());
        assertFalse(GdprHelper.isGdprDeclined());

        // After both answers the tutorial moves on with a plain start, so it is read from the
        // started-activity queue, not the for-result one.
        Intent landing = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), landing.getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void gridTermsLineOpensTheLegalPage() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class,
                TutorialActivity.createIntent(RuntimeEnvironment.getApplication(), false)).setup().get();
        assertEquals(View.VISIBLE, tutorial.termsText.getVisibility());
        assertEquals("By signing in you agree to the Terms of Service and Privacy Policy.",
                tutorial.termsText.getText().toString());
        Spanned text = (Spanned) tutorial.termsText.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ColoredClickableSpan.class);
        // Exactly one ColoredClickableSpan, and it covers only the named documents, not the whole
        // sentence.
        assertEquals(1, links.length);
        assertEquals("Terms of Service and Privacy Policy", text.subSequence(
                text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());

        // Calling onClick directly stands in for a tap. The link starts the settings web view
        // without a result and passes the legal page in the url extra.
        links[0].onClick(tutorial.termsText);
        Intent legal = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(SettingsWebViewActivity.class.getName(), legal.getComponent().getClassName());
        assertEquals("http://app-vendor.example/legal", legal.getStringExtra("url"));
    }
}
