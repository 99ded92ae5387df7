/*
 * Runs the screen that signs in an email account, either as the first account or as another one
 * when started with the add-account extra. Two sliding pages are kept in a page map. Page 0 takes
 * an address, checks it against the email pattern and the registered accounts, then asks the
 * server for its provider. Page 1 takes a password or authorization code and queues a password
 * login. Google sign-in and auth-code screens report back through onActivityResult, and custom
 * IMAP or EAS settings come from a dialog. currentPage decides back handling, animation direction
 * and which field and button show progress.
 */
package com.pelmezo.android.fullcloud;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.Scope;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.network.retrofit.MailtimeAPIManager;
import com.pelmezo.android.fullcloud.network.retrofit.response.GeneralError;
import com.pelmezo.android.fullcloud.network.retrofit.response.LoginResponse;
import com.pelmezo.android.fullcloud.network.selene.SeleneLoginRequest;
import com.pelmezo.android.fullcloud.widget.MailTimeProgressButton;
import com.pelmezo.android.fullcloud.widget.SlideScrollView;

import app.ui.callbacks.LandingAccountCallback;
import app.ui.callbacks.LandingEmailWatcher;
import app.ui.callbacks.LandingErrorHandler;
import app.ui.callbacks.LandingLoginCallback;
import app.ui.callbacks.LandingProviderAction;
import app.ui.callbacks.SplashActivityLauncher;
import app.account.callbacks.Analytics;
import app.mail.setup.ConfigConfirmListener;
import app.mail.setup.ImapSettingsDialog;
import app.mail.model.Account;
import app.mail.ui.SignInHelper;
import app.sync.request.AccountRequest;
import app.sync.request.Callback;
import app.mail.audio.ActivityChecks;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import java.util.HashMap;
import java.util.Map;

import rx.schedulers.Schedulers;

public class LandingActivity extends SplashActivityLauncher implements View.OnClickListener {

    /**
     * Email field on page 0; the custom server dialog and both of its login requests read the
     * address from this field.
     */
    public TextInputLayout emailLayout;
    public TextInputLayout passwordLayout;
    /**
     * Email field on page 1; the auth-code result cases in onActivityResult take the login address
     * from here, not from emailLayout.
     */
    public TextInputLayout secondEmailLayout;
    public MailTimeProgressButton signInButton;
    public ProgressDialog loadingDialog;
    /**
     * Read once in onCreate from the add-account extra; it swaps both welcome texts and picks the
     * ADD_ or INIT_ prefix in getPrefixedKey.
     */
    public boolean isAddAccount;
    /**
     * Maps page index 0 and 1 to their views, so animateToPage can find the outgoing page by
     * currentPage and the incoming one by the target index.
     */
    public Map<Integer, SlideScrollView> pages = new HashMap<>();
    public SlideScrollView firstPage;
    public SlideScrollView secondPage;
    public MailTimeProgressButton nextButton;
    public MailTimeProgressButton addAccountButton;
    public View fadeOutMask;
    public View advancedSettingsView;
    public TextView appPasswordSettingsText;
    public TextView manualAuthCodeText;
    /**
     * Index of the visible page, 0 or 1; only animateToPage changes it.
     */
    public int currentPage = 0;

    public String accountType;
    public String provider;

    private Scope userInfoEmail = new Scope("https://www.googleapis.com/auth/userinfo.email");
    private Scope userInfoProfile = new Scope("https://www.googleapis.com/auth/userinfo.profile");
    private Scope mailAccess = new Scope("https://mail.google.com/");
    private Scope contactAccess = new Scope("https://www.google.com/m8/feeds");
    private Scope calendarAccess = new Scope("https://www.googleapis.com/auth/calendar");
    /**
     * Created and configured in onCreate; the Google sign-in result case depends on it to turn the
     * returned data into a login response.
     */
    public SignInHelper accountHelper;

    /**
     * Each animator is loaded once in onCreate; animateToPage retargets and restarts the same
     * objects on every page change.
     */
    public ObjectAnimator slideToLeftAnimator;
    public ObjectAnimator slideFromLeftAnimator;
    public ObjectAnimator slideToRightAnimator;
    public ObjectAnimator slideFromRightAnimator;
    public ObjectAnimator fadeOutAnimator;
    public ObjectAnimator fadeInAnimator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        Analytics.logEventWithBundle(this, "View Email Login", null);

        slideToLeftAnimator = (ObjectAnimator)AnimatorInflater.loadAnimator(this, R.animator.slide_to_left);
        slideFromLeftAnimator = (ObjectAnimator)AnimatorInflater.loadAnimator(this, R.animator.slide_from_left);
        slideToRightAnimator = (ObjectAnimator)AnimatorInflater.loadAnimator(this, R.animator.slide_to_right);
        slideFromRightAnimator = (ObjectAnimator)AnimatorInflater.loadAnimator(this, R.animator.slide_from_right);
        fadeOutAnimator = (ObjectAnimator)AnimatorInflater.loadAnimator(this, R.animator.fade_out);
        fadeInAnimator = (ObjectAnimator)AnimatorInflater.loadAnimator(this, R.animator.fade_in);

        isAddAccount = getIntent().getBooleanExtra("com.pelmezo.extra.isAddAccount", false);

        TextView welcomeText = (TextView) findViewById(R.id.tv_welcome);
        TextView welcomeText2 = (TextView) findViewById(R.id.tv_welcome_2);
        if(isAddAccount) {
            welcomeText.setText(R.string.add_an_account);
            welcomeText2.setText(R.string.add_an_account);
        }

        emailLayout = (TextInputLayout) findViewById(R.id.email_wrapper);
        emailLayout.getEditText().addTextChangedListener(new LandingEmailWatcher(this, emailLayout));
        emailLayout.getEditText().requestFocus();

        passwordLayout = (TextInputLayout) findViewById(R.id.password_wrapper);
        passwordLayout.getEditText().addTextChangedListener(new LandingEmailWatcher(this, passwordLayout));

        signInButton = (MailTimeProgressButton) findViewById(R.id.btn_sign_in);
        signInButton.setOnClickListener(this);
        fadeOutMask = findViewById(R.id.fade_out_mask);
        secondEmailLayout = (TextInputLayout) findViewById(R.id.email_wrapper_2);
        advancedSettingsView = findViewById(R.id.advanced_settings);
        appPasswordSettingsText = (TextView) findViewById(R.id.app_password_settings);
        manualAuthCodeText = (TextView) findViewById(R.id.manual_auth_code);

        addAccountButton = (MailTimeProgressButton) findViewById(R.id.btn_add_account);
        nextButton = (MailTimeProgressButton) findViewById(R.id.btn_next);
        firstPage = (SlideScrollView) findViewById(R.id.page_1);
        secondPage = (SlideScrollView) findViewById(R.id.page_2);
        pages.put(0, firstPage);
        pages.put(1, secondPage);
        // initialize page positions
        firstPage.setXFraction(0);
        secondPage.setXFraction(1);
        // Setting the status bar color needs API 21 or later.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setStatusBarColor(this.getResources().getColor(R.color.mailtime_blue));
        }

        accountHelper = new SignInHelper(this);
        if(ActivityChecks.isActivityAlive(this)) {
            accountHelper.configure(this);
        }

        // The handler is created on the main thread, so the checks run there 100 ms later, after
        // onCreate has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityChecks.runChecks(LandingActivity.this);
            }
        }, 100);


    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        super .onRestoreInstanceState(state);
        // A dialog shown under the CustomDialog tag can come back with restored state, but its
        // listener is only assigned in showCustomServerDialog, which is not called again here. So
        // a restored ImapSettingsDialog is dismissed, allowing state loss because this runs during
        // restore.
        Fragment alertDialog = getSupportFragmentManager().findFragmentByTag("CustomDialog");
        if(alertDialog != null && alertDialog instanceof ImapSettingsDialog) {
            ((ImapSettingsDialog) alertDialog).dismissAllowingStateLoss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each case handles the result of a screen started under that request code; unknown codes
        // are ignored.
        switch (requestCode) {
            case 9001: // Google sign-in
                // The loading dialog covers the screen while the sign-in data is turned into a
                // login response on the io scheduler; both outcomes arrive on the main thread.
                setLoadingDialog(true);
                accountHelper.handleSignInResult(data)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<LoginResponse>() {
                            @Override
                            public void call(final LoginResponse loginResponse) {
                                // The keyboard is only hidden while page 0 shows, because the
                                // window token comes from its email field.
                                if (LandingActivity.this.currentPage == 0) {
                                    View v = emailLayout.getEditText();
                                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                }
                                Analytics.logEventWithParams(LandingActivity.this, getPrefixedKey("SI6-1 Login Success"), null);

                                Analytics.trackGoogleLogin(LandingActivity.this, true, true);
                                String accountId = loginResponse.getAccount_id();
                                // The account id from the response is queued as an AccountRequest
                                // whose callback is given the gmail type.
                                AccountRequest accountRequest = new AccountRequest(accountId, new LandingAccountCallback(LandingActivity.this, "gmail"));
                                accountRequest.addToQueue();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.getMessage();
                                // A duplicate account only shows a snackbar and is not logged as a
                                // failed login; in both branches the loading dialog is dismissed
                                // afterwards.
                                if(throwable instanceof SignInHelper.DuplicateAccountException) {
                                    Snackbar.make(LandingActivity.this.findViewById(R.id.page_1), R.string.account_added, Snackbar.LENGTH_SHORT).show();
                                } else {
                                    Analytics.logEventWithParams(LandingActivity.this, getPrefixedKey("SI6-2 Login Failed"), null);

                                    Analytics.trackGoogleLogin(LandingActivity.this,  false, true);
                                }
                                setLoadingDialog(false);
                            }
                        });
                break;
            case 5:
                finish();
                break;
            case 9011:
                // The code arrives in the auth_code extra. It is put into the password field,
                // which is then locked, and the login uses the page-1 address with the stored
                // accountType and provider. An empty code stops at validatePassword with the field
                // still disabled.
                if(RESULT_OK == resultCode && data != null) {
                    String accessToken = data.getStringExtra("auth_code");
                    String email = secondEmailLayout.getEditText().getText().toString();
                    passwordLayout.getEditText().setText(accessToken);
                    passwordLayout.setError(null);
                    passwordLayout.setErrorEnabled(false);
                    passwordLayout.setEnabled(false);

                    if (!validatePassword()) {
                        break;
                    }

                    Analytics.logEventWithParams(this, getPrefixedKey("SI4_NG Password Login"), null);
                    startSeleneLogin(email, accessToken, accountType, provider);
                }
                break;
            case 9010:
                // Same flow as the previous case, except the page is first switched to the
                // password layout in add-account mode, so the filled field and add-account button
                // are visible.
                if(RESULT_OK == resultCode) {
                    showPasswordPage(true);
                    setAddAccountMode(true);
                    String accessToken = data.getStringExtra("auth_code");
                    String email = secondEmailLayout.getEditText().getText().toString();
                    passwordLayout.getEditText().setText(accessToken);
                    passwordLayout.setError(null);
                    passwordLayout.setErrorEnabled(false);
                    passwordLayout.setEnabled(false);

                    if (!validatePassword()) {
                        break;
                    }

                    Analytics.logEventWithParams(this, getPrefixedKey("SI4_NG Password Login"), null);
                    startSeleneLogin(email, accessToken, accountType, provider);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch(viewId) {
            // The email field is locked and its error cleared before validation; each failing
            // branch shows an error and unlocks it again.
            case R.id.button:

                emailLayout.setError(null);
                emailLayout.setErrorEnabled(false);
                emailLayout.setEnabled(false);

                final String emailText = emailLayout.getEditText().getText().toString();

                if(Patterns.EMAIL_ADDRESS.matcher(emailText).matches()) {
                    if(!SignInHelper.isRegistered(emailText)) {
                        signInButton.setProgressBar(true);

                        Analytics.logEventWithParams(this, getPrefixedKey("SI3_NG Login Email Entered"), null);
                        // The field stays locked and the button in progress until
                        // LandingProviderAction or LandingErrorHandler receives the provider
                        // lookup, which runs on io and reports on the main thread.
                        MailtimeAPIManager.getInstance().service.getProvider(emailText, "MT_ANDROID").subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread()).subscribe(new LandingProviderAction(this), new LandingErrorHandler(this));
                    } else {
                        emailLayout.setErrorEnabled(true);
                        emailLayout.setError(getResources().getText(R.string.account_added));
                        emailLayout.setEnabled(true);
                    }
                } else {
                    emailLayout.setErrorEnabled(true);
                    emailLayout.setError(getResources().getText(R.string.invalid_email_address));
                    emailLayout.setEnabled(true);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Disable user navigation when loading data
     */
    @Override
    public void onBackPressed() {
        // Back is ignored only while the current page's button shows progress. On page 1, instead
        // of closing, it clears the password, hides the advanced and app-password views and slides
        // back to page 0.
        if((currentPage == 0 && signInButton.isLoading()) ||
           (currentPage == 1 && addAccountButton.isLoading())) {
            return;
        }
        if (currentPage != 1) {
            super.onBackPressed();
        } else {
            passwordLayout.getEditText().setText("");
            advancedSettingsView.setVisibility(View.GONE);
            appPasswordSettingsText.setVisibility(View.GONE);
            animateToPage(0);
        }
    }

    /**
     * Begin Password login
     */
    public final void startSeleneLogin(String address, String password, String accountType, String provider) {
        // The field is locked and the add-account button shows progress before the request is
        // queued. The callback gets the provider and the password value in each of its three
        // string arguments.
        passwordLayout.setError(null);
        passwordLayout.setErrorEnabled(false);
        passwordLayout.setEnabled(false);
        addAccountButton.setProgressBar(true);

        String smtpJson = "";

        SeleneLoginRequest loginRequest = new SeleneLoginRequest
                (address, password, accountType, provider, smtpJson, null, null, new LandingLoginCallback(this, provider, password, password, password));
        // add to request queue
        loginRequest.addToQueue();
    }

    /**
     * Creates the login callback for a sign-in request.
     */
    public static Callback createLoginCallback(LandingActivity activity, String provider, String userName, String smtpUserName, String credential) {
        // The custom server dialog builds each login variant's callback through this, giving its
        // own provider label and user names.
        return new LandingLoginCallback(activity, provider, userName, smtpUserName, credential);
    }

    /**
     * Opens the given authorization url in the browser, keeping the values needed once it returns.
     */
    public static void startBrowserAuth(LandingActivity activity, String authUrl, String email, String provider, String authClientId, String redirectUri) {
        // The values are stored in static SignInHelper fields before the browser starts, so they
        // outlive this call. The browser is started for result under request code 14.
        SignInHelper.pendingEmail = email;
        SignInHelper.pendingProvider = provider;
        SignInHelper.pendingClientId = authClientId;
        SignInHelper.pendingRedirectUri = redirectUri;
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl)), 14);
    }

    /**
     * Static forms of getPrefixedKey and setLoadingDialog, for callers that hold the activity.
     */
    public static String prefixedKeyFor(LandingActivity activity, String key) {
        return activity.getPrefixedKey(key);
    }

    public static void showLoadingDialog(LandingActivity activity, boolean value) {
        activity.setLoadingDialog(value);
    }

    /**
     * Complete Mailtime account creation process:
     * Add account to session
     * Continue to Tutorial Activity
     */
    public static void completeAccountSetup(LandingActivity landingActivity, Account account, String resourceUrl) {
        // The new account is appended to the session list, so its index is size minus one. With
        // one account already registered, the new one gets position 1 and becomes the current
        // user.
        Session.getInstance().addRegisteredUser(account, resourceUrl);
        Session.getInstance().setCurrentUserPosition(Session.getInstance().getRegisteredUserList().size()-1);
        Analytics.trackLogin(landingActivity, account.mProvider, "");
        Intent tutorialIntent = TutorialActivity.createIntent(landingActivity, true);
        // CLEAR_TOP removes any activities above an existing tutorial instance in its task; the
        // transition set next applies to leaving this screen.
        tutorialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        landingActivity.startActivity(tutorialIntent);
        landingActivity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * Show an advanced settings dialog for custom IMAP/EAS settings
     */
    public final void showCustomServerDialog(String imapPassword, String smtpPassword, String easPassword, GeneralError generalError) {
        // The dialog is prefilled with the page-0 address and the given passwords and error, and
        // it cannot be cancelled by back or an outside touch.
        ImapSettingsDialog dialogFragment = ImapSettingsDialog.newInstance(emailLayout.getEditText().getText().toString(), imapPassword, smtpPassword, easPassword, generalError);
        dialogFragment.setCancelable(false);

        ConfigConfirmListener listener = new ConfigConfirmListener() {
            @Override
            public void onFullConfirm(String imapServer, String imapUsername, String imapPassword, String imapPort, String smtpServer, String smtpUsername, String smtpPassword, String smtpPort) {
                Analytics.logEventWithParams(LandingActivity.this, getPrefixedKey("SI4_NG-1 Custom IMAP LOGIN"), null);

                // Sends IMAP and SMTP settings as a custom login. The address always comes from
                // emailLayout, even when the dialog was opened from page 1.
                SeleneLoginRequest loginRequest = new SeleneLoginRequest
                        (emailLayout.getEditText().getText().toString(), createLoginCallback(LandingActivity.this, "custom", imapUsername, smtpUsername, ""),
                                imapServer, imapUsername, imapPassword, imapPort, smtpServer, smtpUsername, smtpPassword, smtpPort, null, null);
                loginRequest.addToQueue();

                // Progress goes to whichever page is showing: page 1 locks the password field and
                // uses the add-account button; otherwise the email field and sign-in button are
                // used.
                if (1 == currentPage) {
                    passwordLayout.setError(null);
                    passwordLayout.setErrorEnabled(false);
                    passwordLayout.setEnabled(false);
                    addAccountButton.setProgressBar(true);
                } else {
                    emailLayout.setError(null);
                    emailLayout.setErrorEnabled(false);
                    emailLayout.setEnabled(false);
                    signInButton.setProgressBar(true);
                }
            }

            @Override
            public void onSimpleConfirm(String username, String email, String password, String deviceType) {
                Analytics.logEventWithParams(LandingActivity.this, getPrefixedKey("SI4_NG-2 Custom EAS Login"), null);
                // An EAS login uses the dialog's username as both request user name and callback
                // credential, with the eas provider label.
                SeleneLoginRequest loginRequest = new SeleneLoginRequest
                        (emailLayout.getEditText().getText().toString(), username, createLoginCallback(LandingActivity.this, "eas", "", "", username), email, password, deviceType, null, null);
                loginRequest.addToQueue();

                if (1 == currentPage) {
                    passwordLayout.setError(null);
                    passwordLayout.setErrorEnabled(false);
                    passwordLayout.setEnabled(false);
                    addAccountButton.setProgressBar(true);
                } else {
                    emailLayout.setError(null);
                    emailLayout.setErrorEnabled(false);
                    emailLayout.setEnabled(false);
                    signInButton.setProgressBar(true);
                }
            }
        };
        dialogFragment.listener = listener;
        // The listener is attached first; if the activity is no longer alive, the dialog is simply
        // not shown.
        if(ActivityChecks.isActivityAlive(this)) {
            dialogFragment.show(getSupportFragmentManager(), "CustomDialog");
        }
    }

    /**
     * Returns false and shows the empty-password error only when the field is empty; any non-empty
     * text, even one character, passes.
     */
    public final boolean validatePassword() {
        String passwordText = passwordLayout.getEditText().getText().toString();
        if (TextUtils.isEmpty(passwordText)) {
            String error = getResources().getText(R.string.empty_password).toString();
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError(error);
            return false;
        }

        return true;
    }

    /**
     * Each true call builds a new dialog and overwrites the reference, so a later false call can
     * only dismiss the newest one. False with no dialog showing does nothing.
     */
    public final void setLoadingDialog(boolean value) {
        if(value) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setMessage("Loading");
            loadingDialog.setIndeterminate(true);
            loadingDialog.show();
        } else {
            if(loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Sets up page 1 for code entry: next button enabled and visible, add-account button and
     * app-password text hidden, manual auth-code link shown. The password field follows the
     * argument.
     */
    public final void showPasswordPage(boolean showPassword) {
        passwordLayout.setVisibility(showPassword ? View.VISIBLE : View.GONE);
        addAccountButton.setVisibility(View.GONE);
        nextButton.setEnabled(true);
        nextButton.setVisibility(View.VISIBLE);
        appPasswordSettingsText.setVisibility(View.GONE);
        manualAuthCodeText.setVisibility(View.VISIBLE);
    }

    /**
     * Moving to a higher index slides the current page out to the left and the target in from the
     * right, and leaving page 0 fades the mask out. Going back reverses both slides and fades the
     * mask in when leaving page 1. A call for the current page does nothing.
     */
    public final void animateToPage(int page) {
        if (currentPage != page) {
            if (currentPage < page) {
                slideToLeftAnimator.setTarget(pages.get(currentPage));
                slideFromRightAnimator.setTarget(pages.get(page));
                slideToLeftAnimator.start();
                slideFromRightAnimator.start();
                if (0 == currentPage) {
                    fadeOutAnimator.setTarget(fadeOutMask);
                    fadeOutAnimator.start();
                }
            } else {
                slideToRightAnimator.setTarget(pages.get(currentPage));
                slideFromLeftAnimator.setTarget(pages.get(page));
                slideToRightAnimator.start();
                slideFromLeftAnimator.start();
                if (1 == currentPage) {
                    fadeInAnimator.setTarget(fadeOutMask);
                    fadeInAnimator.start();
                }
            }
            currentPage = page;
        }
    }

    /**
     * True swaps the next button for the add-account button, shows and focuses the password field,
     * and changes the link to offer getting a code. False reverses this and hides the password
     * field.
     */
    public final void setAddAccountMode(boolean addAccountMode) {
        if (addAccountMode) {
            nextButton.setVisibility(View.GONE);
            addAccountButton.setVisibility(View.VISIBLE);
            passwordLayout.setVisibility(View.VISIBLE);
            manualAuthCodeText.setText(R.string.get_auth_code);
            passwordLayout.getEditText().requestFocus();
        } else {
            nextButton.setVisibility(View.VISIBLE);
            addAccountButton.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.GONE);
            manualAuthCodeText.setText(R.string.alreay_have_auth_code);
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Called right after super.finish so the exit slides out to the right.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    /**
     * Splits analytics by flow; for example, SI3_NG Login Email Entered becomes ADD_SI3_NG Login
     * Email Entered when adding an account and INIT_SI3_NG Login Email Entered otherwise.
     */
    public final String getPrefixedKey(String key) {
        return isAddAccount ? "ADD_" + key : "INIT_" + key;
    }



}
