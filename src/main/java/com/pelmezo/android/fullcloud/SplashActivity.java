/*
 * Holds the splash screen until two independent conditions are both met, then routes to the
 * tutorial or the main screen. One condition is the post-permission wait, tracked by delayElapsed.
 * The other is the referral lookup in onStart, tracked by referralChecked. Each path sets its own
 * flag and then checks the other, so whichever finishes second calls proceedToNextScreen. The
 * Branch callback and the Handler runnable both run on the main thread, so the flags need no
 * locking, and onDestroy cancels the pending delay.
 */
package com.pelmezo.android.fullcloud;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.library.SharedPreferencesManager;

import app.ui.callbacks.SplashActivityLauncher;
import app.account.callbacks.Analytics;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash screen. On this activity no action of any kind should take place
 * if isFinishAllRequested returns true.
 */
public class SplashActivity extends SplashActivityLauncher {

    /**
     * Set once the post-permission wait is over; the referral path reads it to decide whether it
     * is the one that should navigate.
     */
    public boolean delayElapsed = false;
    /**
     * Set once referral handling is done, whether a code was already stored, Branch answered, or
     * Branch returned an error.
     */
    public boolean referralChecked = false;

    /**
     * Created while the activity is being constructed, so it posts to the main thread's looper;
     * onDestroy clears it.
     */
    private final Handler delayHandler = new Handler();

    @Override
    public void navigateToNextScreen() {
        // Only closes the activity; routing to the next screen is done by proceedToNextScreen once
        // both flags are set.
        finish();
    }

    @Override
    public void onPermissionsGranted() {
        // If the user is already registered we proceed as soon as the referral code
        // is checked, if the user is not registered we wait two seconds first.
        // This is done using two flags and a Handler.
        if(!Session.getInstance().hasRegisteredUser()) {
            // Example: permissions arrive at 0s and the referral at 0.5s, so at 2s this runnable
            // sees referralChecked and proceeds; if the referral arrives at 3s, this runnable only
            // sets the flag and the Branch callback proceeds.
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    delayElapsed = true;
                    if(referralChecked) {
                        proceedToNextScreen();
                    }
                }
            }, 2000);
            return;
        }
        // A registered user skips the wait, so only the referral check gates navigation.
        delayElapsed = true;
        if(referralChecked) {
            proceedToNextScreen();
        }
    }

    public final void proceedToNextScreen() {
        // If there is no user registered, open the tutorial activity, otherwise
        // open the main activity; finish the current activity in both cases.
        if (!Session.getInstance().hasRegisteredUser()) {
            startActivity(TutorialActivity.createIntent(this, false));
            finish();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning straight after super.onCreate skips the status bar, analytics and layout when
        // a finish-all was requested.
        if(isFinishAllRequested(getIntent())) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.mailtime_blue));
        }

        Analytics.logEventWithBundle(this, "View Splash", null);

        setContentView(R.layout.activity_splash);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Replaces the stored intent so a later onStart hands Branch the newest intent's data.
        setIntent(intent);
    }

    @Override
    public void onDestroy() {
        // Drops the pending two-second runnable so it cannot start another screen after this
        // activity is destroyed.
        delayHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Branch is queried only while no referral code is stored; otherwise the referral side
        // counts as done at once.
        if (TextUtils.isEmpty(SharedPreferencesManager.getString("referral_code", ""))) {

            Branch branch = Branch.getInstance();
            Branch.BranchReferralInitListener callback = new Branch.BranchReferralInitListener() {
                @Override
                public void onInitFinished(JSONObject referringParams, BranchError error) {
                    // On an error nothing is stored, but referralChecked is still set below, so
                    // the splash does not stall.
                    if (error == null) {
                        String referralCode = referringParams.optString("referral_code", "");
                        String view = referringParams.optString("view", "");
                        try {
                            referringParams.toString(2);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (!TextUtils.isEmpty(referralCode)) {
                            // Only a non-empty code is persisted, so a later launch skips the
                            // Branch lookup once one has been saved.
                            SharedPreferencesManager.putString("referral_code", referralCode);
                        }
                        // A "mymdt" view redirects to the wallet
                        if (!TextUtils.isEmpty(view)) {
                            if(TextUtils.equals(view, "mymdt")) {
                                Session.getInstance().setRedirectToWallet(true);
                            }
                        }
                    }
                    referralChecked = true;
                    if(delayElapsed) {
                        proceedToNextScreen();
                    }
                }
            };
            branch.initSessionWithData(getIntent().getData(), this);
            // The intent's data URI is passed first, then the callback is registered;
            // onInitFinished sets referralChecked.
            branch.initSession(callback, this);
        } else {
            referralChecked = true;
            if(delayElapsed) {
                proceedToNextScreen();
            }
        }
    }
}
