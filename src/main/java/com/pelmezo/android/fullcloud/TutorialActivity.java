/*
 * Runs the first screen after launch in one of two modes chosen by an intent extra: a three-page
 * tutorial with a sync progress bar, or a grid of email providers that leads into sign-in.
 * Choosing a provider or sign-in button walks through a terms page and, inside the EU, a GDPR
 * choice, each opened with startActivityForResult; onActivityResult then resumes the chain by
 * request code until Google sign-in or LandingActivity starts. After an account is registered,
 * completeSignIn shows the tutorial layout when needed, and initializeAccountData starts a cursor
 * update plus a 30-second timer that fills the progress bar. Static bridge methods take the
 * activity as an argument so outside callback objects can drive it, and threadsCallback polls for
 * threads and finishes the progress when they arrive.
 */
package com.pelmezo.android.fullcloud;

import com.pelmezo.android.Mailtime;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.snackbar.Snackbar;
import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.library.MailTimeStore;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.library.SharedPreferencesManager;
import com.pelmezo.android.fullcloud.library.Util;
import com.pelmezo.android.fullcloud.network.retrofit.MailtimeAPIManager;
import com.pelmezo.android.fullcloud.network.retrofit.response.LoginResponse;

import app.ui.callbacks.SlideInRunnable;
import app.ui.callbacks.SlideOutRunnable;
import app.ui.callbacks.SplashActivityLauncher;
import app.ui.callbacks.TutorialAccountAction;
import app.ui.callbacks.TutorialAccountCallback;
import app.ui.callbacks.TutorialAnimationListener;
import app.ui.callbacks.TutorialThreadsCallback;
import app.ui.callbacks.TutorialCountdownTimer;
import app.ui.callbacks.TutorialEmptyAction;
import app.ui.callbacks.TutorialErrorAction;
import app.ui.callbacks.TutorialErrorHandler;
import app.ui.callbacks.TutorialErrorReporter;
import app.ui.callbacks.TutorialLogoAdapter;
import app.ui.callbacks.TutorialNextClickListener;
import app.ui.callbacks.TutorialReadyAction;
import app.ui.callbacks.TutorialStepClickListener;
import app.ui.callbacks.TutorialTagsAction;
import app.ui.callbacks.TutorialThreadsLoader;
import app.mail.audio.ActivityChecks;
import app.mail.audio.TypefaceCache;
import app.mail.audio.VoiceMessageManager;
import app.account.callbacks.Analytics;
import app.mail.model.Account;
import app.mail.model.Attachment;
import app.mail.model.Contact;
import app.mail.model.MailLabel;
import app.mail.model.MailThread;
import app.mail.model.MessageDetail;
import app.push.PushManager;
import app.sync.request.AccountRequest;
import app.sync.request.Callback;
import app.mail.setup.ColoredClickableSpan;
import app.mail.setup.EmailProviderItemView;
import h.h.a.a.tags.TagRetryFunction;
import app.mail.ui.GdprHelper;
import app.mail.ui.SignInHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The mode is fixed at creation by isInitialSync, and the views that exist depend on which layout
 * was set. viewPager, progressBar and loginGroup stay null in provider mode until completeSignIn
 * swaps in the tutorial layout, and providerLayout stays null in tutorial mode.
 */
public class TutorialActivity extends SplashActivityLauncher implements ViewPager.OnPageChangeListener, GoogleApiClient.OnConnectionFailedListener {
    public ViewPager viewPager;
    public PagerAdapter pagerAdapter;
    public ImageView[] bubbleViews;

    public Button startButton;
    public ProgressBar progressBar;
    public View loginGroup;
    public View signInHint;
    public Button googleSignInButton;
    public Button otherSignInButton;
    public TextView termsText;

    /**
     * Maps each pager position to its inflated page root. instantiateItem writes it, and
     * animatePage(1) reads entry 1 to find the tagged image views.
     */
    public Map<Integer, View> pageViews = new HashMap<>();
    /**
     * One flag per tutorial page. animatePage sets a page's flag the first time that page
     * animates, so swiping back to the page does not replay it.
     */
    public boolean[] pageLoaded = new boolean[]{false, false, false};
    /**
     * Six slots that match the six provider icons on page 2. animatePage(2) fades in each slot
     * that is not null and skips the null ones.
     */
    public View[] providerViews = new View[6];
    /**
     * True, which is also the default when the extra is absent, shows the tutorial pager. False
     * shows the provider selection grid and its sign-in flow.
     */
    public boolean isInitialSync;
    public boolean isAddAccount;
    public ProgressDialog progressDialog;
    public SignInHelper signInHelper;
    public GridView providerGrid;
    public GridLayout providerLayout;

    /**
     * Fills the bar over 30 s in 1 s steps. Each tick turns elapsed time into a percent: with
     * 12000 ms left, elapsed is 18000, 18000 / 30000 * 100 = 60, and animateProgress moves the bar
     * to 6000 of its 10000 max. threadsCallback cancels it once threads load or loading stops.
     */
    public CountDownTimer progressTimer = new CountDownTimer(30000L, 1000L) {
        @Override
        public void onTick(long millisUntilFinished) {
            animateProgress(TutorialActivity.this, (int) ((30000L - millisUntilFinished) / 30000.0F * 100.0F));
        }

        @Override
        public void onFinish() {
        }
    };
    /**
     * Counts empty thread results. Only the increment in threadsCallback changes it here, so the
     * ten-retry budget covers every load that uses threadsCallback during this activity's life.
     */
    public int retryCount = 0;
    /**
     * Receives the thread list for the new account. Failure and the final give-up both cancel the
     * timer, hide the bar and show the start button, so the user can go on without waiting.
     */
    public Callback<List<MailThread>> threadsCallback = new Callback() {
            @Override
            public void onError(Exception e) {
                progressTimer.cancel();
                progressBar.setVisibility(View.GONE);
                startButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(Object msgThreadList) {
                // Unchecked cast: whoever calls this callback must deliver a List of MailThread.
                List<MailThread> threadList = (List<MailThread>) msgThreadList;
                // Threads may not be ready yet right after the cursor update. Each empty result
                // posts another load 5 s later, until retryCount reaches 10. After that nothing
                // more is posted, and the start button is shown so the user can still go on.
                if (threadList.size() == 0) {
                    // Try again after five seconds, at most ten times.
                    if (++retryCount <= 10) {
                        new Handler(Looper.getMainLooper()).postDelayed(new TutorialThreadsLoader(TutorialActivity.this, this), 5000);
                    } else {
                        progressTimer.cancel();
                        progressBar.setVisibility(View.GONE);
                        startButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    progressTimer.cancel();
                    // Moves the bar from wherever the timer left it to the 10000 max over 300 ms.
                    ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", 10000);
                    animation.setDuration(300);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.start();
                    animation.addListener(new TutorialAnimationListener(TutorialActivity.this));
                    boolean hasUnread = false;
                    // Walks every message of every thread. Each voice message whose audio still
                    // needs downloading has its first attachment fetched with the application
                    // context. This assumes such a message holds at least one attachment in an
                    // ArrayList.
                    for (MailThread item : threadList) {
                        if (item.mMessages != null) {
                            for (MessageDetail message : item.mMessages) {
                                if (VoiceMessageManager.isVoiceMessage(message) && VoiceMessageManager.needsDownload(message)) {
                                    VoiceMessageManager.downloadAttachment(Mailtime.getInstance().getApplicationContext(),
                                            (Attachment) ((ArrayList) message.getAttachments()).get(0));
                                }
                            }

                        }
                        // hasUnread makes only the first unread, non-archived thread write the
                        // flag. The current user's email address is passed along with it.
                        if (!hasUnread && !item.mArchived && item.mUnRead) {
                            hasUnread = true;
                            SharedPreferencesManager.putBoolean("newsletter_tab_unread", true, Session.getInstance().getCurrentUser().mAccount.mEmailAddress);
                        }
                    }
            }
            }


    };

    /**
     * Static bridges take the activity explicitly, so callback objects outside this class can
     * reach its key prefixing and its two sign-in choices.
     */
    public static String prefixKey(TutorialActivity activity, String key) {
        return activity.getPrefixedKey(key);
    }

    public static void onGoogleSignInClicked(TutorialActivity activity) {
        activity.handleGoogleChoice();
    }

    public static void onOtherSignInClicked(TutorialActivity activity) {
        activity.handleOtherChoice();
    }

    /**
     * Fetches the account's tags, retrying on failure.
     */
    public static void loadTagsForAccount(final TutorialActivity context, final Account account) {
        // Retries failures through TagRetryFunction and runs TutorialTagsAction on each emitted
        // list. TutorialReadyAction then handles success, and TutorialErrorHandler handles an
        // error that gets past the retry function. There is no observeOn, so the actions run on
        // the thread that emits.
        Observable<List<MailLabel>> tagsObservable = MailTimeStore.getInstance().fetchTags(account);
        TagRetryFunction retryFunction = new TagRetryFunction(10, 10000);
        tagsObservable.retryWhen(retryFunction)
                .doOnNext(new TutorialTagsAction(context))
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new TutorialReadyAction(context),
                        new TutorialErrorHandler(context));
    }

    /**
     * Fetches contacts for the current account with a basic-auth token built from its account id,
     * passing the flag as the string "true". Network work runs on the io scheduler. Results reach
     * TutorialThreadsCallback, TutorialErrorAction or TutorialEmptyAction on the main thread;
     * TutorialEmptyAction is the completion action.
     */
    public static void loadContacts(TutorialActivity activity){
        MailtimeAPIManager manager = MailtimeAPIManager.getInstance();
        String accountId = Session.getInstance().getCurrentUser().mAccount.mAccountId;
        String basicAuthToken = Util.getBasicAuthToken(accountId);
        manager.service.getContacts(basicAuthToken, String.valueOf(true)).subscribeOn(
                Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TutorialThreadsCallback(activity),
                        new TutorialErrorAction(activity),
                        new TutorialEmptyAction(activity));
    }

    @Override
    public void navigateToNextScreen() {
        // Without a registered user the activity simply closes instead of taking the launcher's
        // navigation.
        if (!Session.getInstance().hasRegisteredUser()) {
            finish();
        } else {
            super.navigateToNextScreen();
        }
    }

    public final boolean isOutsideEu() {
        return !GdprHelper.isInEuropeanUnion(this);
    }

    /**
     * Binds the tutorial layout's views and listeners. onCreate calls it in tutorial mode, and
     * completeSignIn calls it after swapping that layout in, so it must run after setContentView
     * with activity_tutorial.
     */
    public final void setupTutorialPages() {
        viewPager = (ViewPager) findViewById(R.id.viewpager_tutorial);
        // There are three pages, so keeping two offscreen keeps every page instantiated. That way
        // pageViews holds all three and animatePage can find page 1's views.
        viewPager.setOffscreenPageLimit(2);

        pagerAdapter = new TutorialPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        startButton = (Button) findViewById(R.id.btn_start);
        // threadsCallback makes this button visible when loading fails or gives up. The click
        // enters the main screen anyway.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateToMain(TutorialActivity.this);
                finish();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // The max is 10000 steps, so animateProgress can scale a 0 to 100 percent by 100 and the
        // bar moves smoothly.
        progressBar.setMax(10000);

        bubbleViews = new ImageView[3];
        bubbleViews[0] = (ImageView) findViewById(R.id.bubble1);
        bubbleViews[1] = (ImageView) findViewById(R.id.bubble2);
        bubbleViews[2] = (ImageView) findViewById(R.id.bubble3);
        // Marks the current page's dot as selected. onPageSelected keeps the dots in step
        // afterwards.
        bubbleViews[viewPager.getCurrentItem()].setImageResource(R.drawable.dot3);
        viewPager.addOnPageChangeListener(this);

        loginGroup = findViewById(R.id.login_group);
        signInHint = findViewById(R.id.sign_in_hint);
        googleSignInButton = (Button) findViewById(R.id.btn_google_sign_in);
        googleSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleGoogleChoice();
            }
        });
        otherSignInButton = (Button) findViewById(R.id.btn_other_sign_in);
        otherSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleOtherChoice();
            }
        });
        termsText = (TextView) findViewById(R.id.tv_terms);
        setupTermsText();

        // In provider mode this is reached from completeSignIn, which hides the login group and
        // shows the bar right after this call.
        if (!isInitialSync) {
            progressBar.setVisibility(View.GONE);
            loginGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the short terms text from an HTML string, using a China-specific one when GdprHelper
     * says so. Each HTML link is made to open inside SettingsWebViewActivity.
     */
    public final void setupTermsText() {
        String termString = getString(GdprHelper.isInChina(this) ? R.string.short_terms_cn : R.string.short_terms);
        // The fromHtml overload that takes a flag exists from API 24. Older devices use the
        // single-argument form.
        Spanned termHtml = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? Html.fromHtml(termString, 0) : Html.fromHtml(termString);

        SpannableStringBuilder str = new SpannableStringBuilder(termHtml);
        // Linkify adds spans for plain web addresses to the builder. Only the URLSpans that came
        // from the HTML are collected below and given in-app click handling.
        Linkify.addLinks(str, Linkify.WEB_URLS);
        URLSpan[] urlSpanList = termHtml.getSpans(0, termHtml.length(), URLSpan.class);
        int color = getResources().getColor(R.color.text_color_primary);
        Typeface typeface = TypefaceCache.loadTypeface("fonts/Roboto/Roboto-Light.ttf", this);

        // Apply a clickable span for each URL
        if (urlSpanList.length > 0) {
            // The new span covers the same start and end as the HTML link, so its color and
            // typeface land on exactly the link text. A click opens that span's URL in
            // SettingsWebViewActivity.
            for (final URLSpan urlSpan : urlSpanList) {
                int start = termHtml.getSpanStart(urlSpan);
                int end = termHtml.getSpanEnd(urlSpan);
                ColoredClickableSpan link = new ColoredClickableSpan(color, typeface);
                link.onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TutorialActivity.this.startActivity(SettingsWebViewActivity.createIntent(TutorialActivity.this, urlSpan.getURL()));
                    }
                };
                str.setSpan(link, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        termsText.setText(str);
        // LinkMovementMethod routes taps on the spans to their click handlers. Without it the
        // links would not respond.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        // The terms text is shown only outside the EU. EU users get the terms page through the
        // sign-in gate instead.
        termsText.setVisibility(isOutsideEu() ? View.VISIBLE : View.GONE);
    }

    /**
     * The control intent carries the positive button text, and the decline label is added as an
     * extra. onActivityResult reads the user's choice back with isPositiveResult.
     */
    public final Intent buildGdprIntent() {
        return SettingsWebViewActivity.createControlIntent(this,
                getString(R.string.link_gdpr),
                R.string.btn_accept_terms)
                .putExtra("negative_control_text",
                        R.string.decline);
    }

    /**
     * True only inside the EU while no GDPR decision is stored. Once the user accepts or declines,
     * this no longer asks again.
     */
    public final boolean shouldShowGdprOption() {
        boolean isInEu = GdprHelper.isInEuropeanUnion(this);
        boolean hasGdprDecision = GdprHelper.hasGdprDecision();
        return isInEu && !hasGdprDecision;
    }

    /**
     * Sign-in gate for Google. Each EU step returns through onActivityResult, which continues the
     * chain. An EU user who has accepted nothing sees the terms page (9003), then the GDPR page
     * (9005), then startGoogleSignIn. Outside the EU, sign-in starts at once.
     */
    public final void handleGoogleChoice() {
        // Inside the EU, show the terms first if they have not been accepted yet.
        if (!isOutsideEu() && !SharedPreferencesManager.getBoolean("com.pelmezo.android.preference.tnc_accepted", false)) {
            final String urlString = getString(R.string.link_privacy);
            Intent webIntent = SettingsWebViewActivity.createControlIntent(this,
                    urlString, R.string.btn_accept_terms);
            startActivityForResult(webIntent, 9003);
        } else {
            // Inside the EU, ask for the GDPR decision while it is still open.
            if (!isOutsideEu() && shouldShowGdprOption()) {
                startActivityForResult(buildGdprIntent(), 9005);
            } else {
                startGoogleSignIn();
            }
        }
    }

    /**
     * Logs the event with the ADD_ or INIT_ prefix, then opens the Google sign-in screen, whose
     * result returns as request 9001. If SignInHelper gives no intent, the attempt is only logged
     * and nothing is shown.
     */
    public final void startGoogleSignIn() {
        Analytics.logEventWithParams(this, getPrefixedKey("SI2_G Google Login"), null);

        Intent signInIntent = signInHelper.getSignInIntent(this);
        if (signInIntent != null) {
            startActivityForResult(signInIntent, 9001);
        } else {
            Analytics.logMessage("googleSignInIntentNotFound");
        }
    }

    /**
     * Follows the same gate as handleGoogleChoice but uses request codes 9004 and 9006. It ends in
     * LandingActivity instead of Google sign-in.
     */
    public final void handleOtherChoice() {
        // Inside the EU, show the terms first if they have not been accepted yet.
        if (!isOutsideEu() && !SharedPreferencesManager.getBoolean("com.pelmezo.android.preference.tnc_accepted", false)) {
            final String urlString = getString(R.string.link_privacy);
            Intent webIntent = SettingsWebViewActivity.createControlIntent(this,
                    urlString, R.string.btn_accept_terms);
            startActivityForResult(webIntent, 9004);
        } else {
            // Inside the EU, ask for the GDPR decision while it is still open.
            if (!isOutsideEu() && shouldShowGdprOption()) {
                startActivityForResult(buildGdprIntent(), 9006);
            } else {
                startLandingLogin();
            }
        }
    }

    public final void startLandingLogin() {
        Analytics.logEventWithParams(this, getPrefixedKey("SI2_NG Non-Google Login"), null);

        Intent intent = new Intent(TutorialActivity.this, LandingActivity.class);
        // Passes the add-account flag read from this activity's intent on to LandingActivity. Its
        // result returns as 9002, which onActivityResult sends to the default branch.
        intent.putExtra("com.pelmezo.extra.isAddAccount", getIntent().getBooleanExtra("com.pelmezo.extra.isAddAccount", false));
        startActivityForResult(intent, 9002);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * Seeds the session with a team contact and starts a cursor update for the current account,
     * with TutorialAccountAction and TutorialErrorReporter as handlers. It then starts the
     * progress timer. A current user is required. In tutorial mode, onResume calls this on every
     * resume.
     */
    public final void initializeAccountData() {
        Session.getInstance().addContact(
                Contact.create(Mailtime.getInstance().getString(R.string.android_mailtime_email), Mailtime.getInstance().getString(R.string.mailtime_android_team)));
        final String accountId = Session.getInstance().getCurrentUser().mAccount.mAccountId;
        MailTimeStore dm = MailTimeStore.getInstance();
        dm.updateCursor(accountId).subscribe(
                new TutorialAccountAction(this),
                new TutorialErrorReporter(this)
        );
        progressTimer.start();
    }

    /**
     * Static entry point to show or hide the loading dialog.
     */
    public static void showLoading(TutorialActivity activity, boolean show) {
        activity.setLoadingDialog(show);
    }

    /**
     * The index that matches the configured Gmail position goes to the Google flow, but only when
     * Google Play services are available. Every other index, and Gmail without Play services, goes
     * to the generic flow.
     */
    public static void onProviderSelected(TutorialActivity activity, int index) {
        if (activity.getResources().getInteger(R.integer.provider_gmail_index) == index && ActivityChecks.isGooglePlayAvailable(activity)) {
            activity.handleGoogleChoice();
        } else {
            activity.handleOtherChoice();
        }
    }

    /**
     * Stores each contact in the session. The raw list is cast, so callers must pass Contact
     * items.
     */
    public static void persistContacts(TutorialActivity activity, List contacts) {
        for (Contact contact : (List<Contact>) contacts) {
            Session.getInstance().persistContact(contact);
        }
    }

    /**
     * NEW_TASK together with CLEAR_TASK drops every activity below the main screen, so Back from
     * there will not return here. This activity is finished as well.
     */
    public static void navigateToMain(TutorialActivity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        activity.finish();
    }

    public static void trackLogin(TutorialActivity activity, String event, String value) {
        Analytics.trackLogin(activity, event, value);
    }

    /**
     * Each show builds a fresh dialog and replaces the reference. A hide dismisses only the most
     * recent dialog, and only if it is showing, so a hide with no dialog does nothing.
     */
    public final void setLoadingDialog(boolean show) {
        if (show) {
            progressDialog = new ProgressDialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage("Loading");
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Handles each step of the sign-in gate by request code: 9003 and 9004 are the terms page,
     * 9005 and 9006 the GDPR page, and 9001 is Google sign-in. A result other than OK from a terms
     * or GDPR page stops the chain, and the user stays on this screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 9003:
                if (Activity.RESULT_OK == resultCode) {
                    GdprHelper.setTncAccepted();
                    // After the terms are accepted, the GDPR page still comes first while a
                    // decision is pending. Otherwise sign-in starts directly.
                    if (shouldShowGdprOption()) {
                        startActivityForResult(buildGdprIntent(), 9005);
                    } else {
                        startGoogleSignIn();
                    }
                }
                break;
            case 9004:
                if (Activity.RESULT_OK == resultCode) {
                    GdprHelper.setTncAccepted();
                    if (shouldShowGdprOption()) {
                        startActivityForResult(buildGdprIntent(), 9006);
                    } else {
                        startLandingLogin();
                    }
                }
                break;
            case 9005:
                // Any OK result records the choice, and sign-in goes ahead whether the user
                // accepted or declined.
                if (Activity.RESULT_OK == resultCode) {
                    if (SettingsWebViewActivity.isPositiveResult(data)) {
                        GdprHelper.setGdprAccepted();
                    } else {
                        GdprHelper.setGdprDeclined();
                    }
                    startGoogleSignIn();
                }
                break;
            case 9006:
                if (Activity.RESULT_OK == resultCode) {
                    if (SettingsWebViewActivity.isPositiveResult(data)) {
                        GdprHelper.setGdprAccepted();
                    } else {
                        GdprHelper.setGdprDeclined();
                    }
                    startLandingLogin();
                }
                break;
            case 9001:
                // On success the dialog stays up. completeSignIn, which registers the account,
                // also dismisses it.
                setLoadingDialog(true);
                // The sign-in result is processed on the io scheduler, and its outcome arrives on
                // the main thread.
                signInHelper.handleSignInResult(data)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<LoginResponse>() {
                            @Override
                            public void call(LoginResponse loginResponse) {
                                Analytics.logEventWithParams(TutorialActivity.this, getPrefixedKey("SI6-1 Login Success"), null);
                                String accountId = loginResponse.getAccount_id();
                                // Account details are requested by id, and the callback is given
                                // the string "gmail".
                                new AccountRequest(accountId, new TutorialAccountCallback(TutorialActivity.this, "gmail")).addToQueue();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                String errorMessage = throwable.getMessage();
                                // A duplicate account is reported to the user as already added
                                // instead of being logged as a failed login. In both cases the
                                // dialog is dismissed.
                                if (throwable instanceof SignInHelper.DuplicateAccountException) {
                                    Snackbar.make(findViewById(R.id.page_1), R.string.account_added, Snackbar.LENGTH_SHORT).show();
                                } else {
                                   Analytics.logEventWithParams(TutorialActivity.this, getPrefixedKey("SI6-2 Login Failed"), null);
                                }
                                setLoadingDialog(false);
                            }
                        });
                break;
            default:
                break;
        }
    }

    /**
     * Finishes a successful sign-in. The new user is appended and made current: with two users
     * already stored, the list grows to three and position 2 is selected. After tracking the login
     * and syncing push aliases, the progress bar replaces the login group while
     * initializeAccountData loads data.
     */
    public static void completeSignIn(TutorialActivity activity, Account account, String token){
        Session.getInstance().addRegisteredUser(account, token);
        Session.getInstance().setCurrentUserPosition(Session.getInstance().getRegisteredUserList().size() - 1);

        Analytics.trackLogin(activity, account.mProvider, "");
        PushManager.getInstance().syncAliases();

        activity.setLoadingDialog(false);
        // In provider mode the tutorial layout is set and its views bound first, because only
        // setupTutorialPages assigns loginGroup and progressBar.
        if (!activity.isInitialSync) {
            activity.setContentView(R.layout.activity_tutorial);
            activity.setupTutorialPages();
        }
        activity.loginGroup.setVisibility(View.GONE);
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.initializeAccountData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra means tutorial mode. createIntent sets only this flag, so intents made
        // there leave isAddAccount false.
        isInitialSync = getIntent().getBooleanExtra("com.pelmezo.extra.isInitialSync", true);
        isAddAccount = getIntent().getBooleanExtra("com.pelmezo.extra.isAddAccount", false);
        setContentView(isInitialSync ? R.layout.activity_tutorial : R.layout.activity_email_provider_selection);

        // Analytics tells the two modes apart by event name. Only provider mode logs the prefixed
        // start event.
        Analytics.logEventWithBundle(this, isInitialSync ? "View Tutorial" : "View Login", null);
        if(!isInitialSync) {
            Analytics.logEventWithParams(this, getPrefixedKey("SI1 START"), null);
        }

        if(!isInitialSync) {
            providerLayout = (GridLayout) findViewById(R.id.gridlayout_email_provider);
            termsText = (TextView) findViewById(R.id.tv_terms);
            setupTermsText();

            // Nine provider icons and nine names are read by index. A missing icon entry gives -1
            // from getResourceId.
            final TypedArray logoArray = getResources().obtainTypedArray(R.array.landing_email_provider_icons);
            int[] logoList = new int[9];
            for (int i = 0; i < 9; i++) {
                logoList[i] = logoArray.getResourceId(i, -1);
            }
            logoArray.recycle();

            final TypedArray providerArray = getResources().obtainTypedArray(R.array.landing_email_provider_names);
            String[] providerList = new String[9];
            for (int i = 0; i < 9; i++) {
                providerList[i] = providerArray.getString(i);
            }
            providerArray.recycle();

            // Cells fill a 3x3 grid row by row: index 7 gives row 7 / 3 = 2 and column 7 % 3 = 1.
            // Each click listener is given its index.
            for (int i = 0; i < 9; i++) {
                EmailProviderItemView item = new EmailProviderItemView(this);
                item.iconView.setImageResource(logoList[i]);
                item.nameView.setText(providerList[i]);
                item.setOnClickListener(new TutorialStepClickListener(this, i));
                providerLayout.addView(item, createGridParams(i / 3, i % 3));
            }


            final String other_email = getString(R.string.email_provider_other);
            EmailProviderItemView other_item = new EmailProviderItemView(this);
            other_item.iconView.setImageResource(R.drawable.logo_others);
            other_item.nameView.setText(other_email);
            other_item.setOnClickListener(new TutorialNextClickListener(this));
            // The catch-all provider option sits in the middle column of a fourth row, below the
            // nine providers.
            providerLayout.addView(other_item, createGridParams(3, 1));
        } else {
            setupTutorialPages();
        }

        // Update the color of the status bar if supported.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Setting the status bar color needs API 21. The color is a darkened white.
            final int darkerColor = ActivityChecks.darkenColor(getResources().getColor(R.color.white));
            getWindow().setStatusBarColor(darkerColor);
        }

        if (!isInitialSync) {
            if (isInitialSync) {
                if (ActivityChecks.isGooglePlayAvailable(this)) {
                    signInHint.setVisibility(View.VISIBLE);
                    googleSignInButton.setVisibility(View.VISIBLE);
                } else {
                    signInHint.setVisibility(View.GONE);
                    googleSignInButton.setVisibility(View.GONE);
                    otherSignInButton.setText(R.string.start);
                }
            }

            // signInHelper exists only in provider mode, and only when Google Play services are
            // available. startGoogleSignIn uses it.
            if (ActivityChecks.isGooglePlayAvailable(this)) {
                signInHelper = new SignInHelper(this);
                signInHelper.configure(this);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tutorial mode reloads account data on every resume. If the current user has no name yet,
        // the profile editor opens for that account on top of the tutorial.
        if (isInitialSync) {
            initializeAccountData();
            if (TextUtils.isEmpty(Session.getInstance().getCurrentUser().mUser.mName)) {
                Intent intent = new Intent(this, EditProfileActivity.class);
                intent.putExtra("com.pelmezo.android.extra.accountId", Session.getInstance().getCurrentUser().mAccount.mAccountId);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored in tutorial mode. In provider mode it behaves normally.
        if(!isInitialSync) {
            super.onBackPressed();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A recreated instance does not rebuild its state. It launches SplashActivity and closes
        // itself.
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Every dot is reset to the unselected image and then the current one is marked, so
        // exactly one dot is highlighted.
        for (int i = 0; i < bubbleViews.length; i++) {
            bubbleViews[i].setImageResource(R.drawable.dot4);
        }
        bubbleViews[position].setImageResource(R.drawable.dot3);

        // Position 0 is skipped here, and the adapter cast relies on pagerAdapter always being a
        // TutorialPagerAdapter when set.
        if (pagerAdapter != null && position > 0) {
            ((TutorialPagerAdapter) pagerAdapter).animatePage(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Row and column specs each span one cell with weight 1. Width and height of 0 let the weights
     * split the grid's space evenly instead of sizing cells to their content.
     */
    public GridLayout.LayoutParams createGridParams(int row, int col) {
        GridLayout.LayoutParams lp =
                new GridLayout.LayoutParams(
                        GridLayout.spec(row, 1, GridLayout.FILL, 1f),
                        GridLayout.spec(col, 1, GridLayout.FILL, 1f));
        lp.width = 0;
        lp.height = 0;
        return lp;
    }

    public final String getPrefixedKey(String key) {
        // Separates first-run events from add-account events: "SI1 START" becomes "INIT_SI1
        // START", or "ADD_SI1 START" when adding an account.
        return isAddAccount ? "ADD_" + key : "INIT_" + key;
    }

    public static void animateProgress(TutorialActivity activity, int value) {
        // value is a percent from 0 to 100, scaled by 100 to the bar's 10000 max, so 60 becomes
        // 6000. The bar is looked up by id each time. The 1000 ms duration matches the timer's
        // tick interval, so each step runs into the next.
        ObjectAnimator animation = ObjectAnimator.ofInt((ProgressBar) activity.findViewById(R.id.progress_bar), "progress", value * 100);
        animation.setDuration(1000);
        animation.setInterpolator(new LinearInterpolator());
        animation.start();
    }

    /**
     * Connection failures reported by Google APIs are ignored.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Only the mode flag is set, and the add-account flag is left to default to false.
     */
    public static Intent createIntent(Context context, boolean isInitialSync) {
        Intent intent = new Intent(context, TutorialActivity.class);
        intent.putExtra("com.pelmezo.extra.isInitialSync", isInitialSync);
        return intent;
    }

    /**
     * Builds the three tutorial pages on demand and plays each page's intro animation once.
     * instantiateItem returns the page view itself as the pager's object, and isViewFromObject
     * relies on that.
     */
    public class TutorialPagerAdapter extends PagerAdapter {

        public final TutorialActivity activity = TutorialActivity.this;
        /**
         * Bubble timer for page 0. It is created when page 0 is instantiated and started by
         * animatePage(0).
         */
        public CountDownTimer pageTimer;

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page root is recorded by position, so animatePage can later find page 1's image
            // views.
            View itemView = getLayoutInflater().inflate(R.layout.fragment_tutorial_slide, container, false);
            pageViews.put(position, itemView);

            RelativeLayout contentContainer = (RelativeLayout) itemView.findViewById(R.id.tutorial_content_container);
            ImageView photo = (ImageView) itemView.findViewById(R.id.slide_photo);
            TextView title = (TextView) itemView.findViewById(R.id.slides_title);
            TextView detail = (TextView) itemView.findViewById(R.id.slides_detail);

            // The photo in the shared slide layout is hidden on every page. Each case below adds
            // its own content to the container instead.
            photo.setVisibility(View.GONE);
            switch (position) {
                case 0:
                    title.setText(R.string.tutorial_page_1_title);
                    detail.setText(R.string.tutorial_page_1_detail);

                    final RecyclerView recyclerView = new RecyclerView(TutorialActivity.this);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(TutorialActivity.this);
                    recyclerView.setLayoutManager(layoutManager);
                    final ConversationBubbleAdapter adapter = new ConversationBubbleAdapter();
                    recyclerView.setAdapter(adapter);
                    recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
                    contentContainer.addView(recyclerView, layoutParams);

                    // The conversation starts with one bubble. The adapter shows as many bubbles
                    // as itemCount, so raising it and notifying adds more.
                    adapter.itemCount = 1;
                    adapter.notifyDataSetChanged();

                    // The timer is created here but not started. animatePage(0) starts it once.
                    pageTimer = new TutorialCountdownTimer(this, 1400, 100, adapter);
                    break;

                case 1:
                    title.setText(R.string.tutorial_page_2_title);
                    detail.setText(R.string.tutorial_page_2_detail);

                    // Index 0 is the newsletters image and index 1 the chat image. A value of -1
                    // marks a missing entry and leaves that image empty.
                    final TypedArray listsArray = getResources().obtainTypedArray(R.array.tutorial_thread_list_layouts);
                    final int newslettersLayout = listsArray.getResourceId(0, -1);
                    final int chatListLayout = listsArray.getResourceId(1, -1);
                    listsArray.recycle();

                    final RelativeLayout threadLayoutHolder = new RelativeLayout(TutorialActivity.this);
                    RelativeLayout.LayoutParams holderParams = new RelativeLayout.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                    holderParams.addRule(RelativeLayout.CENTER_VERTICAL);

                    // Chat
                    final ImageView chatLayout = new ImageView(TutorialActivity.this);
                    chatLayout.setTag("chats");
                    if(chatListLayout != -1) {
                        chatLayout.setImageResource(chatListLayout);
                    }
                    RelativeLayout.LayoutParams chatParams = new RelativeLayout.LayoutParams(
                            RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                    // Chat sits 100 dp lower and is shifted 8 dp left of center. Newsletters sits
                    // at the top, shifted 7 dp right, so the two images overlap with an offset.
                    int marginTopChatPx = (int) Util.convertDpToPixel(100, TutorialActivity.this);
                    int marginLeftChatPx = (int) Util.convertDpToPixel(-8, TutorialActivity.this);
                    chatParams.topMargin = marginTopChatPx;
                    chatParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    chatLayout.setTranslationX(marginLeftChatPx);
                    // Both images start invisible. animatePage(1) finds them by tag and brings
                    // them in.
                    chatLayout.setVisibility(View.INVISIBLE);

                    // Newsletters
                    final ImageView newslettersLayoutView = new ImageView(TutorialActivity.this);
                    newslettersLayoutView.setTag("newsletters");
                    if(newslettersLayout != -1) {
                        newslettersLayoutView.setImageResource(newslettersLayout);
                    }
                    RelativeLayout.LayoutParams newsletterParams = new RelativeLayout.LayoutParams(
                            RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                    int marginTopNewsPx = (int) Util.convertDpToPixel(0, TutorialActivity.this);
                    int marginLeftNewsPx = (int) Util.convertDpToPixel(7, TutorialActivity.this);
                    newsletterParams.topMargin = marginTopNewsPx;
                    newsletterParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    newslettersLayoutView.setTranslationX(marginLeftNewsPx);
                    newslettersLayoutView.setVisibility(View.INVISIBLE);

                    threadLayoutHolder.addView(newslettersLayoutView, newsletterParams);    //this will be under
                    threadLayoutHolder.addView(chatLayout, chatParams);

                    contentContainer.addView(threadLayoutHolder, holderParams);
                    break;

                case 2:
                    title.setText(R.string.tutorial_page_3_title);
                    detail.setText(R.string.tutorial_page_3_detail);

                    // Six provider icons are laid out in three columns. The grid is kept in the
                    // activity's providerGrid field.
                    providerGrid = new GridView(TutorialActivity.this);
                    providerGrid.setNumColumns(3);
                    providerGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

                    final TypedArray providerArray = getResources().obtainTypedArray(R.array.tutorial_email_provider_icons);
                    int[] providerList = new int[6];
                    for (int i = 0; i < providerList.length; i++) {
                        providerList[i] = providerArray.getResourceId(i, -1);
                    }
                    providerArray.recycle();

                    TutorialLogoAdapter logoAdapter = new TutorialLogoAdapter(this, providerList);
                    providerGrid.setAdapter(logoAdapter);

                    RelativeLayout.LayoutParams gridLayoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    gridLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                    contentContainer.addView(providerGrid, gridLayoutParams);
                    break;
            }

            if (position == 0) {
                // Animate the first page because it doesn't trigger pageSelected().
                Handler h = new Handler();
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        animatePage(0);
                    }
                });
            }

            container.addView(itemView);
            return itemView;
        }

        /**
         * Plays a page's intro only once per activity, guarded by pageLoaded. Page 0 starts the
         * bubble timer, page 1 schedules the two image runnables, and page 2 fades in the provider
         * views one after another.
         */
        public void animatePage(int position) {
            switch (position) {
                case 0:
                    if (!pageLoaded[0]) {
                        pageLoaded[0] = true;
                        if (pageTimer != null) {
                            pageTimer.start();
                        }
                    }
                    break;
                case 1:
                    if (!pageLoaded[1]) {
                        pageLoaded[1] = true;
                        // Page 1 must already be in pageViews. If it is not, the flag is still
                        // set, so the animation will not play later.
                        if (pageViews.containsKey(1) && pageViews.get(1) != null) {

                            final View tutorialPageContent = pageViews.get(1);
                            final View newslettersTag = tutorialPageContent.findViewWithTag("newsletters");
                            final View chatsTag = tutorialPageContent.findViewWithTag("chats");

                            Handler h = new Handler();
                            // Newsletters slides in at once. One second later the chat runnable
                            // runs with both views.
                            h.postDelayed(new SlideInRunnable(this, newslettersTag), 0);
                            h.postDelayed(new SlideOutRunnable(this, chatsTag, newslettersTag), 1000);
                        }
                    }
                    break;
                case 2:
                    if (!pageLoaded[2]) {
                        pageLoaded[2] = true;
                        for (int j = 0; j < 6; j++) {
                            View providerView = providerViews[j];
                            if (providerView != null) {
                                ObjectAnimator animation = (ObjectAnimator) AnimatorInflater.loadAnimator(TutorialActivity.this, R.animator.provider_fade_in);
                                animation.setTarget(providerView);
                                // Staggered starts: slot 0 at 300 ms, slot 1 at 500 ms, and so on
                                // up to slot 5 at 1300 ms.
                                animation.setStartDelay(200 * j + 300);
                                animation.start();
                            }
                        }
                    }
                    break;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The pager's object is the page view itself, so it is removed directly. Its pageViews
            // entry stays.
            container.removeView((View) object);
        }

        /**
         * Shows up to three conversation bubbles, and itemCount decides how many. itemCount must
         * not exceed the three resource ids, because binding indexes bubbleResIds by position.
         */
        public class ConversationBubbleAdapter extends RecyclerView.Adapter {
            public int itemCount = 0;
            /**
             * Highest position already animated, so each bubble slides in only the first time it
             * is bound.
             */
            public int lastAnimatedPosition = -1;
            public int[] bubbleResIds = new int[3];

            public ConversationBubbleAdapter() {
                // Get bubbles
                final TypedArray bubbleArray = getResources().obtainTypedArray(R.array.tutorial_conversation_bubbles);
                for (int i = 0; i < bubbleResIds.length; i++) {
                    bubbleResIds[i] = bubbleArray.getResourceId(i, -1);
                }
                bubbleArray.recycle();
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getItemCount() {
                return itemCount;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

                final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View view = inflater.inflate(R.layout.tutorial_conversation_item, parent, false);
                return new BubbleViewHolder(view);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                if (!(holder instanceof BubbleViewHolder)) {
                    return;
                }

                final BubbleViewHolder bubbleHolder = (BubbleViewHolder) holder;
                final ImageView bubbleImage = bubbleHolder.bubbleImage;

                // Set the image
                if (bubbleResIds[position] != -1) {
                    bubbleImage.setImageResource(bubbleResIds[position]);
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bubbleImage.getLayoutParams();

                // Align left or right based on position.
                if (position % 2 == 0) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                } else {
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                // Only positions past lastAnimatedPosition slide up from 2000 px below. The first
                // bubble takes 500 ms and later ones take 400 ms.
                if (lastAnimatedPosition < position) {
                    View tv = bubbleHolder.rowView;
                    Animation slideUp = new TranslateAnimation(0, 0, 2000, 0);
                    int delay = (position == 0) ? 500 : 400;
                    slideUp.setDuration(delay);
                    slideUp.setInterpolator(new AccelerateDecelerateInterpolator());
                    tv.startAnimation(slideUp);
                    lastAnimatedPosition = position;
                }
            }

            /**
             * Holds the row root, which receives the slide animation, and the bubble image inside
             * it.
             */
            public class BubbleViewHolder extends RecyclerView.ViewHolder {
                public View rowView;
                public ImageView bubbleImage;

                public BubbleViewHolder(View itemView) {
                    super(itemView);
                    rowView = itemView;
                    this.bubbleImage = (ImageView) itemView.findViewById(R.id.conversation_bubble);
                }

            }
        }
    }

}
