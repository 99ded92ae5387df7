/*
 * Runs the OAuth web sign-in. Each page start URL goes to handleRedirectUrl, which takes the first
 * auth code it sees, swaps the web view for a progress view and calls requestLogin. A successful
 * login either ends a re-authorization with RESULT_OK, or sends an AccountRequest whose callback
 * receives the SignInCallbackHost. The static failLogin and finishWithNewAccount let such
 * callbacks end the flow. onCreate also accepts an external browser redirect delivered as an
 * ACTION_VIEW intent, reading the pending values that SignInHelper holds.
 */
package com.pelmezo.android.fullcloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.library.Util;
import com.pelmezo.android.fullcloud.network.selene.SeleneLoginRequest;

import app.ui.callbacks.SignInLoginCallback;
import app.ui.callbacks.SignInWelcomeCallback;
import app.ui.callbacks.WebViewActivity;
import app.account.callbacks.Analytics;
import app.mail.model.Account;
import app.mail.model.StringPair;
import app.sync.request.AccountRequest;
import app.sync.request.Callback;
import app.sync.request.RegisterRequest;
import app.mail.ui.SignInHelper;
import app.mail.audio.ActivityChecks;

import java.util.Map;

import modules.platform.analytics.common.ChannelUtils;

public class SignInWebViewActivity extends WebViewActivity {

    public String authCode;

    public String provider;

    public String email;

    public String clientId;

    public String redirectUri;

    /**
     * Set once a code or an access_denied error has been handled, so later page starts with the
     * same redirect cannot start a second login. The retry button calls requestLogin directly and
     * bypasses this guard.
     */
    public boolean codeHandled = false;

    /**
     * Read from the "re-authorization" extra, which createIntent never sets. When true, success
     * and failure just finish with a result instead of registering an account.
     */
    public boolean reAuthorization = false;

    /**
     * createIntent always sets this, which turns off the external-browser branch in onCreate. It
     * also picks the analytics event name in requestLogin.
     */
    public boolean inAppOauth = false;

    public SimpleDraweeView loadingProgressBar;

    public View initialAccountView;

    public View authenticateAccountView;

    public View signinRoot;

    public View errorView;

    public static Intent createIntent(Context context, String url, String provider, String email, String clientId, String redirectUri) {
        Intent intent = new Intent(context, SignInWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("provider", provider);
        intent.putExtra("email", email);
        intent.putExtra("in_app_oauth", true);
        intent.putExtra("client_id", clientId);
        intent.putExtra("redirect_uri", redirectUri);
        return intent;
    }

    @Override
    public boolean shouldClearCacheOnCreate() {
        // createIntent never sets "clear_cookies", so intents from it keep the cache.
        return getIntent().getBooleanExtra("clear_cookies", false);
    }

    @Override
    public void handlePageStarted(WebView view, String url, Bitmap favicon) {
        // Checking at page start catches the redirect as soon as it begins loading, before the
        // page at the redirect URI finishes loading.
        handleRedirectUrl(url);
    }

    @Override
    public void handlePageFinished(WebView view, String url) {
    }

    // Picks the auth code or the error out of the OAuth redirect URL.
    public final void handleRedirectUrl(String url) {
        Uri uri = Uri.parse(url);
        String code = null;
        try {
            // Uri.getQueryParameter throws UnsupportedOperationException for non-hierarchical URIs
            // such as "about:blank". Such URLs leave code and error null and change nothing.
            code = uri.getQueryParameter("code");
        } catch (UnsupportedOperationException e) {
            e.toString();
        }

        String error = null;
        try {
            error = uri.getQueryParameter("error");
        } catch (UnsupportedOperationException e) {
            e.toString();
        }


        // For example, "?code=abc" stores "abc" and logs in; "?code=" is non-null but empty, so it
        // fails with "Auth Code Not Found"; "?error=access_denied" fails with "Access Denied". Any
        // other error value is ignored, and the web page stays up.
        if (code != null && !codeHandled) {
            authCode = code;
            codeHandled = true;
            if (!TextUtils.isEmpty(authCode)) {
                authenticateAccountView.setVisibility(View.GONE);
                initialAccountView.setVisibility(View.VISIBLE);
                requestLogin();
            } else {
                showLoginError("Auth Code Not Found");
            }
        } else if (TextUtils.equals(error, "access_denied")) {
            codeHandled = true;
            showLoginError("Access Denied");
        }
    }

    public final void requestLogin() {
        // Resets the error state, so this method also serves as the retry action.
        errorView.setVisibility(View.GONE);
        loadingProgressBar.setVisibility(View.VISIBLE);

        Callback loginCallback = new SignInCallbackHost() {
            @Override
            public void onSuccess(Object o) {
                StringPair pair = (StringPair) o;
                // The login result is a StringPair; for a new sign-in its first element is the
                // token used to fetch the account.
                if (reAuthorization) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    String token = pair.first;
                    SignInLoginCallback registerCallback = new SignInLoginCallback(this);
                    new AccountRequest(token, registerCallback).addToQueue();
                }
            }

            @Override
            public void onError(final Exception err) {
                // Gateway errors 502, 503 and 504 show a generic try-again message; any other code
                // shows the exception's own message. In every case the error view with its retry
                // button is shown.
                switch (ChannelUtils.getApiErrorCode(err)) {
                    case 502:
                    case 503:
                    case 504:
                        Toast.makeText(SignInWebViewActivity.this, R.string.error_message_try_again, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(SignInWebViewActivity.this, err.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        break;
                }
                errorView.setVisibility(View.VISIBLE);
                loadingProgressBar.setVisibility(View.GONE);
            }
        };

        if (!reAuthorization) {
            Analytics.logEventWithParams(this, inAppOauth ? "SI4_NG Auth Login" : "SI4_NG Google Auth Login", (Map) null);
        }
        // The email, code, provider, client id and redirect uri are read from the fields at the
        // moment of the call, so a retry reuses the same auth code.
        new SeleneLoginRequest(email, authCode, "auth", provider, null, clientId, redirectUri, loginCallback).addToQueue();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sign_in_web_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Analytics.logEventWithBundle(this, "View Web Login", (Bundle) null);

        provider = getIntent().getStringExtra("provider");
        email = getIntent().getStringExtra("email");
        reAuthorization = getIntent().getBooleanExtra("re-authorization", false);
        inAppOauth = getIntent().getBooleanExtra("in_app_oauth", false);

        clientId = getIntent().getStringExtra("client_id");
        redirectUri = getIntent().getStringExtra("redirect_uri");

        signinRoot = findViewById(R.id.signin_root);
        authenticateAccountView = findViewById(R.id.authenticate_account_view);
        initialAccountView = findViewById(R.id.initial_account_view);

        errorView = initialAccountView.findViewById(R.id.error_view);

        View retryButton = initialAccountView.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLogin();
            }
        });

        loadingProgressBar = (SimpleDraweeView) initialAccountView.findViewById(R.id.loading_progress_bar);
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();

        Uri uri = Uri.parse(new StringBuilder()
                .append("res://")
                .append(getPackageName())
                .append("/")
                .append(R.drawable.loading_24fps).toString());

        controllerBuilder.setUri(uri);
        controllerBuilder.setAutoPlayAnimations(true);
        DraweeController controller = controllerBuilder.build();
        loadingProgressBar.setController(controller);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusBarColor = ActivityChecks.darkenColor(getResources().getColor(R.color.mailtime_blue));
            getWindow().setStatusBarColor(statusBarColor);
        }

        // Entered only when the activity was opened by a VIEW intent carrying data and not by
        // createIntent. Here the intent's email, client id and redirect uri are replaced by the
        // values SignInHelper stored before the browser was opened.
        if (!inAppOauth && TextUtils.equals(getIntent().getAction(), Intent.ACTION_VIEW) && getIntent().getData() != null) {
            new StringBuilder().append("external browser callback! - url: ").append(getIntent().getData()).toString();

            email = SignInHelper.pendingEmail;
            clientId = SignInHelper.pendingClientId;
            redirectUri = SignInHelper.pendingRedirectUri;

            // Without a stored email the redirect is not processed; only a log message is
            // recorded, and the screen stays open.
            if (!TextUtils.isEmpty(email)) {
                provider = "gmail";
                setToolbarTitle(getString(R.string.logging_in));
                handleRedirectUrl(getIntent().getData().toString());
            } else {
                Analytics.logMessage("googleAuthLoginFailed");
            }
        }
    }

    /**
     * For re-authorization it only cancels. Otherwise errorMessage goes only to analytics, while
     * the user always sees the generic network error snackbar before the activity finishes with
     * RESULT_CANCELED.
     */
    public final void showLoginError(String errorMessage) {
        if (reAuthorization) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else {
            Analytics.logEventWithParams(this, "SI6-2 Login Failed", (Map) null);
            Analytics.trackLogin(this, provider, errorMessage);
            setResult(Activity.RESULT_CANCELED);
            Util.getSnackBarWithCustomizeColor(signinRoot, R.string.network_error).show();
            finish();
        }
    }

    /**
     * The login callback; SignInLoginCallback reaches the screen through it.
     */
    public abstract class SignInCallbackHost implements Callback {
        /**
         * Gives callbacks that receive this host, such as SignInLoginCallback, a handle on the
         * enclosing activity.
         */
        public final SignInWebViewActivity activity = SignInWebViewActivity.this;
    }

    public static void failLogin(SignInWebViewActivity activity, String errorMessage) {
        activity.showLoginError(errorMessage);
    }

    /**
     * Registers the email and adds the account to the session, then sets the current user to the
     * last index, for example 1 when two accounts exist. That selects the new account only if
     * addRegisteredUser appends it at the end. It then opens the tutorial with NEW_TASK and
     * CLEAR_TOP and finishes with RESULT_OK.
     */
    public static void finishWithNewAccount(SignInWebViewActivity activity, Account account, String userId) {
        SignInWelcomeCallback welcomeCallback = new SignInWelcomeCallback(activity);
        new RegisterRequest(account.mEmailAddress, welcomeCallback).addToQueue();

        Session.getInstance().addRegisteredUser(account, userId);
        Session.getInstance().setCurrentUserPosition(Session.getInstance().getRegisteredUserList().size() - 1);

        Analytics.logEventWithParams(activity, "SI6-1 Login Success", (Map) null);
        Analytics.trackLogin(activity, account.mProvider, "");

        activity.startActivity(TutorialActivity.createIntent(activity, true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

}
