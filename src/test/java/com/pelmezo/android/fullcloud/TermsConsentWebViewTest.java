/*
 * Drives the EU consent flow through the real settings web view screens instead of faked results.
 * Each test builds the tutorial under a German locale and taps the provider cell, then opens the
 * web view the tutorial asked for, acts on it and hands the page's result back to the tutorial.
 * The terms page must be answered before the GDPR page is requested, so the tests take the
 * started-for-result intents strictly in that order. Consent is read back from
 * SharedPreferencesManager and GdprHelper.
 */
package com.pelmezo.android.fullcloud;

import static com.pelmezo.android.fullcloud.StartTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.pelmezo.android.R;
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
import org.robolectric.shadows.ShadowWebView;

/**
 * Inside the EU the tutorial asks for the terms and the GDPR consent in the settings web view:
 * accepting there stores the consent, declining or leaving leaves it unset.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE")
public class TermsConsentWebViewTest {
    /**
     * Preference keys read back directly. They must match the keys the app writes, or the
     * assertions would see only the false default of an unset key.
     */
    static final String TNC = "com.pelmezo.android.preference.tnc_accepted";
    static final String GDPR = "com.pelmezo.android.preference.gdpr_accepted";

    /**
     * Built fresh in setUp, whose provider click has already queued the terms request when a test
     * begins.
     */
    TutorialActivity tutorial;

    @Before
    public void setUp() {
        resetApp();
        StartTestSupport.grantStartPermissions();
        // setup() takes the activity through create, start and resume, so the provider grid exists
        // before the click below.
        tutorial = Robolectric.buildActivity(TutorialActivity.class,
                TutorialActivity.createIntent(RuntimeEnvironment.getApplication(), false)).setup().get();
        // The tenth cell of the provider grid is "other".
        tutorial.providerLayout.getChildAt(9).performClick();
    }

    @Test
    public void acceptingTheTermsStoresTheConsentAndDecliningGdprLeavesItUnset() {
        // Taking the first queued request consumes it, so the next call returns the request that
        // follows, here the GDPR page.
        ShadowActivity.IntentForResult terms = shadowOf(tutorial).getNextStartedActivityForResult();
        // The page is built from the tutorial's own intent, so the URL and buttons checked are the
        // ones the tutorial chose.
        SettingsWebViewActivity termsPage = openWebView(terms.intent);
        assertEquals(tutorial.getString(R.string.link_privacy), ((ShadowWebView) shadowOf(termsPage.webView)).getLastLoadedUrl());
        assertEquals(tutorial.getString(R.string.btn_accept_terms), termsPage.positiveButton.getText().toString());
        assertEquals(View.VISIBLE, termsPage.bottomControlPanel.getVisibility());
        // Accepting sets RESULT_OK on the page. returnResult then delivers that result to the
        // tutorial, which stores the terms flag and only afterwards requests the GDPR page.
        termsPage.positiveButton.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(termsPage).getResultCode());
        returnResult(tutorial, terms, termsPage);
        // With the false default, a key that was never written fails this check.
        assertTrue(SharedPreferencesManager.getBoolean(TNC, false));

        ShadowActivity.IntentForResult gdpr = shadowOf(tutorial).getNextStartedActivityForResult();
        SettingsWebViewActivity gdprPage = openWebView(gdpr.intent);
        assertEquals(tutorial.getString(R.string.link_gdpr), ((ShadowWebView) shadowOf(gdprPage.webView)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, gdprPage.negativeButton.getVisibility());
        assertEquals(tutorial.getString(R.string.decline), gdprPage.negativeButton.getText().toString());
        // The decline result goes back to the tutorial in the same way as the accept above.
        gdprPage.negativeButton.performClick();
        returnResult(tutorial, gdpr, gdprPage);

        // A decline leaves the accepted flag at its false default but still records a decision, so
        // isGdprDeclined is true: declining is kept apart from not answering.
        assertFalse(SharedPreferencesManager.getBoolean(GDPR, false));
        assertTrue(GdprHelper.isGdprDeclined());
    }

    @Test
    public void leavingTheTermsPageLeavesTheConsentUnset() {
        ShadowActivity.IntentForResult terms = shadowOf(tutorial).getNextStartedActivityForResult();
        SettingsWebViewActivity termsPage = openWebView(terms.intent);
        // Back press finishes the page with RESULT_CANCELED without any button being used.
        termsPage.onBackPressed();
        assertTrue(termsPage.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(termsPage).getResultCode());
        returnResult(tutorial, terms, termsPage);

        // A cancelled terms page stores nothing and records no GDPR decision.
        assertFalse(SharedPreferencesManager.getBoolean(TNC, false));
        assertFalse(GdprHelper.hasGdprDecision());
        // No GDPR request follows a cancel, so the for-result queue is empty.
        assertNull(shadowOf(tutorial).getNextStartedActivityForResult());
    }
}
