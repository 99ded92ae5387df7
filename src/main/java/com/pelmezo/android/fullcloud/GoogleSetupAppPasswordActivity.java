package com.pelmezo.android.fullcloud;

import com.pelmezo.android.R;

import tracking.StreamCallback;
import tracking.Tracker;

import streams.EventStream;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.pelmezo.android.fullcloud.ui.MailtimeWebView;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import errors.ErrorHandler;

import mainthread.MainThread;

import screens.BaseWebViewActivity;
import screens.CallbackAdapter;
import screens.GapConsumer;
import screens.GapWebChromeClient;
import screens.GapWebViewClient;
import screens.HtmlCallback;
import screens.PageCheck;
import screens.ScriptCallback;

import sources.JustSource;

import disposables.StreamHandle;

import schedulers.WorkerPools;

import timing.Delay;

/**
 * Step machine that guides the user through Google sign-in and app password creation in a web
 * view. Steps move forward from URL matches in onUrlLoading, onPageStarting and onPageLoaded.
 */
public class GoogleSetupAppPasswordActivity extends BaseWebViewActivity {

    /**
     * Allowed time for steps 13 and above, which involve Gmail redirects.
     */
    public static final long longDelayMs = TimeUnit.SECONDS.toMillis(15);
    /**
     * Extra time added to the current timeout on each Gmail redirect seen while already at step
     * 13.
     */
    public static final long redirectDelayMs = TimeUnit.SECONDS.toMillis(5);
    public static final int initialStep = 0;

    /**
     * 10 × 1000 ms = 10 000 ms, the allowed time for steps below 13.
     */
    public static final long shortDelayMs = 10 * TimeUnit.SECONDS.toMillis(1);

    /**
     * Wraps the body in an immediately called function so that its return value comes back to
     * evaluateJavascript.
     */
    public static String wrapScript(String javascript) {
        return "javascript:( function() { " + javascript + " } )();";
    }

    public String loginUrl;
    public String emailAddress;

    public Button nextButton;
    public TextView helpLink;
    public TextView hintText;
    public View statusPanel;
    public TextView detailText;
    public TextView messageText;
    public TextView retryLink;
    public TextView titleText;
    public View loadingView;

    /**
     * -1 means no step has started yet. It is distinct from initialStep 0, so the first setStep(0)
     * still runs.
     */
    public int currentStep = -1;
    public long stepStartedAt = -1;
    public int subStep = -1;
    /**
     * Highest step whose page HTML has been captured; this limits capture to once per new step.
     */
    public int maxStep = -1;
    public long stepTimeout;
    public int lastSubStep = 0;
    public int lastErrorStep = 0;

    public String lastUrl;
    public String lastTitle;
    public String emptyString = "";
    public String lastInput = "";

    public String pendingScript;
    public boolean pendingLoad = false;
    public boolean pendingReset = false;
    public boolean pendingClear = false;
    public boolean pendingSubmit = false;

    public int shownStep = -1;

    public boolean mobileInboxSeen = false;
    public StreamHandle subscription = null;
    public final EventStream helper = EventStream.create();

    /**
     * Swaps in a new desktop-mode web view at the same layout position. The old view's "webview"
     * bridge is removed first, so only the new view reports clicks.
     */
    public final void replaceWebView() {
        webView.removeJavascriptInterface("webview");
        RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) webView.getLayoutParams());
        ViewGroup parent = (ViewGroup) webView.getParent();
        parent.removeView(webView);
        MailtimeWebView newWebView = new MailtimeWebView(GoogleSetupAppPasswordActivity.this);
        newWebView.desktopMode = true;
        newWebView.applySettings();
        parent.addView(newWebView, params);
        // The new view gets its own clients, so the base activity's callbacks keep firing for it.
        newWebView.getSettings().setSupportMultipleWindows(true);
        newWebView.getSettings().setJavaScriptEnabled(true);
        newWebView.setWebViewClient(new GapWebViewClient(GoogleSetupAppPasswordActivity.this));
        newWebView.setWebChromeClient(new GapWebChromeClient(GoogleSetupAppPasswordActivity.this));
        // The check always passes for this constant, so the forwarding settings page always loads.
        if (!TextUtils.isEmpty("https://mail.google.com/mail/u/0/#settings/fwdandpop")) {
            newWebView.loadUrl("https://mail.google.com/mail/u/0/#settings/fwdandpop");
        }
        // The desktop agent is set after loadUrl, so the first request may still use the earlier
        // agent.
        newWebView.getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36");
        // Callbacks compare against webView; a page event from the removed view is ignored after
        // this line.
        webView = newWebView;
        newWebView.addJavascriptInterface(GoogleSetupAppPasswordActivity.this, "webview");
    }

    public int accountMode = 0;

    /**
     * Builds a sign-in page script. It returns 0 when the address is entered or the account is
     * picked, 1 when the account chooser is clicked, 2 when "add account" is clicked, the address
     * when it is already selected, and -1 otherwise.
     */
    public final String buildAccountScript(String emailAddress) {
        StringBuilder builder = new StringBuilder("var idButton = document.getElementById(\"identifierNext\"); ");
        builder.append("var passwordButton = document.getElementById(\"passwordNext\"); ");
        builder.append("var accountList = document.getElementsByClassName(\"OVnw0d\")[0]; ");
        builder.append("var idInput = document.getElementById(\"identifierId\"); ");
        builder.append("if (idButton != null) { ");
        // The address is inserted into quoted JavaScript without escaping, so a quote in it would
        // break the script.
        builder.append("if (document.getElementById(\"identifierId\").value == \"").append(emailAddress).append("\") { ");
        builder.append("return 0; } else { document.getElementById(\"identifierId\").value = \"");
        builder.append(emailAddress).append("\"; document.getElementById(\"identifierId\").focus();");
        builder.append("return 0; } } ");
        // accountMode 1 skips the password-page chooser branch; accountMode 2 skips the account
        // list branch.
        if (accountMode != 1) {
            builder.append("if (passwordButton != null) { var accountChooser = ");
            builder.append("document.querySelectorAll('[data-profile-identifier=\"\"]')[0]; ");
            builder.append("if (accountChooser.innerText == \"").append(emailAddress).append("\") { ");
            builder.append("return \"").append(emailAddress).append("\"; } ");
            builder.append("else { accountChooser.click(); return 1; } } ");
        }
        if (accountMode != 2) {
            builder.append("if (accountList != null) { var addAccountIndex = -1; ");
            builder.append("for (var i = 0; i < accountList.children.length; i++) { var item = accountList.children[i]; ");
            builder.append("if (item.children[0].hasAttribute(\"data-identifier\")) { ");
            builder.append("if (item.children[0].getAttribute(\"data-identifier\") == ");
            builder.append("\"").append(emailAddress).append("\") { item.children[0].click(); return 0; } } ");
            // An entry without data-identifier is taken as the "add account" item; the last such
            // entry wins.
            builder.append("else {addAccountIndex = i; } } ");
            builder.append("if (addAccountIndex >= 0) { accountList.children[addAccountIndex].children[0].click(); return 2; } } ");
        }
        builder.append("return -1; ");
        return builder.toString();
    }

    public final void loadForwardingPage(boolean forwardEmail) {
        // Load the desired page
        webView.loadUrl(forwardEmail ? "https://mail.google.com/mail/u/0/#settings/fwdandpop" :
                "https://mail.google.com/mail/u/0/h/mailtime/?v=prfap");
    }

    public final void resetStatus() {
        detailText.setText("");
        messageText.setText("");
        statusPanel.setVisibility(View.GONE);
        if (null != toolbar) toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * At step 17 the status panel counts as hidden, so the success state never holds the user
     * here.
     */
    public final boolean isStatusShowing() {
        return statusPanel.getVisibility() == View.VISIBLE &&
                currentStep != 17;
    }

    /**
     * Logs only on change and only for positive sub-steps, as "GAP Step: 11.n".
     */
    public final void setSubStep(int subStep) {
        if (subStep != lastSubStep) {
            lastSubStep = subStep;
            if (subStep > 0) {
                // The logged major step is always 11, whatever the current step is.
                Tracker.log(String.format("%s: %d.%d",
                        "GAP Step",
                        11,
                        subStep));
            }
        }
    }

    /**
     * Repeating the current step does nothing, so the timeout and start time are not reset by
     * repeated page events.
     */
    public final void setStep(int step) {
        if (step != currentStep) {
            currentStep = step;
            // Steps 13 and above get 15 000 ms, earlier steps 10 000 ms.
            if (currentStep >= 13) {
                stepTimeout = longDelayMs;
            } else {
                stepTimeout = shortDelayMs;
            }
            Tracker.log(String.format("%s: %d", "GAP Step", step));
            switch (currentStep) {
                case 0:
                    Tracker.trackEvent(this, "GAP Start", null);
                    break;
                case 7:
                    Tracker.trackEvent(this, "GAP 2-Step Verified", null);
                    break;
                case 13:
                    Tracker.trackEvent(this, "GAP Password Extracted", null);
                    break;
                case 17:
                    Tracker.trackEvent(this, "GAP Login Success", null);
                    break;
            }
            // The start time is set last; stepTimeout is measured from here.
            stepStartedAt = System.currentTimeMillis();
        }
    }

    public final void evaluateHtml(String javascript, ValueCallback callback) {
        // Captures page HTML only the first time a higher step is reached. maxStep starts at -1,
        // so step 0 is captured.
        if (currentStep > maxStep) {
            maxStep = currentStep;
            PageCheck handler = new PageCheck(this);
            String script = GoogleSetupAppPasswordActivity
                    .wrapScript(" return '<html>' + " +
                            "document.getElementsByTagName('html')[0]." +
                            "innerHTML + '</html>'; ");
            webView.evaluateJavascript(script, new HtmlCallback(handler));
        }
        // Run script after extracting the page HTML for analysis.
        webView.evaluateJavascript(javascript, new CallbackAdapter(callback, 0));
    }

    /**
     * Shows the error panel at most once per step; a repeat error at the same step is dropped.
     */
    public final void showError(
            @StringRes int title,
            @StringRes int detail,
            @StringRes int message) {
        // lastErrorStep starts at 0, so an error raised while at step 0 is never shown.
        if (lastErrorStep == currentStep) {
            return;
        }
        lastErrorStep = currentStep;
        titleText.setText(title);
        detailText.setText(detail);
        messageText.setText(message);
        retryLink.setVisibility(View.GONE);
        statusPanel.setVisibility(View.VISIBLE);
        if (null != toolbar) toolbar.setVisibility(View.GONE);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_google_setup_app_password;
    }

    /**
     * Back is ignored after login success and while an error is shown, so the flow cannot be left
     * half-done.
     */
    @Override
    public final void onBackPressed() {
        if (currentStep != 17 && !isStatusShowing()) {
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets page scripts report element clicks.
        webView.addJavascriptInterface(this, "webview");
        // The return value is unused; only the lookup itself happens.
        webView.getSettings().getUserAgentString();
        loginUrl = getIntent().getStringExtra("login_url");
        emailAddress = getIntent().getStringExtra("email");

        nextButton = findViewById(R.id.gap_next_button);

        helpLink = findViewById(R.id.gap_help_link);
        // The hint text view is assigned after this listener is set, but it is read only when the
        // link is clicked.
        helpLink.setPaintFlags(helpLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        helpLink.setText(R.string.help_gap_link_title);
        helpLink.setOnClickListener(v -> hintText.setVisibility(View.VISIBLE));

        hintText = findViewById(R.id.gap_hint_text);

        statusPanel = findViewById(R.id.config_status_panel);
        detailText = findViewById(R.id.config_detail_text);
        messageText = findViewById(R.id.config_message_text);

        retryLink = findViewById(R.id.config_retry_link);
        retryLink.setPaintFlags(retryLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Retrying rebuilds the web view and reloads the settings page that matches the current
        // forwarding mode.
        retryLink.setOnClickListener(v -> {
            resetStatus();
            replaceWebView();
            loadForwardingPage(forwardingMode);
        });

        titleText = findViewById(R.id.config_header_text);
        ProgressBar progressBar = findViewById(R.id.config_spinner);
        progressBar.getIndeterminateDrawable().setColorFilter(
                GoogleSetupAppPasswordActivity.this.getResources().getColor(
                        R.color.colorAccent),
                PorterDuff.Mode.MULTIPLY);
        loadingView = findViewById(R.id.config_loading_container);

        Button retryButton = findViewById(R.id.settings_gap_fail_next);
        retryButton.setOnClickListener(v -> {
            resetStatus();
            nextButton.setVisibility(View.VISIBLE);
        });

        // With no login URL the flow cannot start, so the start button and help link are hidden.
        if (TextUtils.isEmpty(loginUrl)) {
            nextButton.setVisibility(View.GONE);
            helpLink.setVisibility(View.GONE);
        } else {
            // Normal operation.
            nextButton.setText(R.string.generate_app_password);
            nextButton.setOnClickListener(v -> {
                nextButton.setVisibility(View.GONE);
                webView.loadUrl(loginUrl);
            });
            if (null != toolbar) toolbar.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.GONE);
            resetStatus();
        }
    }

    /**
     * Called on a JavaScript bridge thread, so the result is sent to the main thread before any UI
     * work.
     */
    @JavascriptInterface
    public void onElementClick(String elementId, String elementClass) {
        Pair pair = new Pair(elementId, elementClass);
        new JustSource(pair)
                .deliverOn(MainThread.scheduler())
                .subscribe(new GapConsumer(this, 0));
    }

    /**
     * Starts the background page-check stream for this visible period; onStop cancels it.
     */
    @Override
    public final void onStart() {
        super.onStart();
        Delay onPage = new Delay(24);
        subscription = helper.transform(onPage)
                .runOn(WorkerPools.background)
                .map(new PageCheck(this))
                .onEach(new StreamCallback(helper, 27))
                .deliverOn(MainThread.scheduler())
                .subscribeWithErrors(new GapConsumer(this, 1), new ErrorHandler(15));
        // Steps 0 and 8 wait 1000 ms before the first check, other steps 500 ms.
        boolean newAccount = currentStep == 0
                || 8 == currentStep;
        int delay = newAccount ? 1000 : 500;
        helper.emit(delay);
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (null != subscription && !subscription.isCancelled()) {
            subscription.cancel();
        }
    }

    /**
     * forwardingMode picks the settings page to load; htmlUiAuth marks that Gmail asked to sign in
     * again for the HTML view.
     */
    public boolean forwardingMode = false, htmlUiAuth = false;
    @Override
    public final boolean onUrlLoading(WebView view, String url) {
        // Events from any other web view, such as a popup window, are ignored.
        if (view != webView) {
            return false;
        }
        Tracker.log("GAP Navigating Url: " + url);

        // 8 is kept only when the URL is the app-passwords sign-in page; every other branch either
        // sets a step or sets -1.
        int newStep = 8;

        Matcher matcher = Pattern.compile("https://accounts.(google|youtube).*/accounts/SetSID.*").matcher(url);
        if (matcher.matches()) {
            // A sign-in completed at step 0 or 1 moves to 2. From 8 or 9 it moves to 10. At 10 or
            // above, or from 2 to 7, nothing changes.
            if (currentStep >= 0 && currentStep < 2) {
                nextButton.setVisibility(View.GONE);
                newStep = 2;
            } else if (currentStep >= 8) {
                newStep = 10;
                if (currentStep >= 10) {
                    newStep = -1;
                }
            } else {
                newStep = -1;
            }
        } else if (Pattern.compile(
                "https://myaccount.google.com/(u/1/)?signinoptions/two-step-verification/enroll(-prompt)?\\?pli=1.*")
                .matcher(url).matches()) {
            if (2 == currentStep) {
                newStep = 3;
            } else {
                newStep = -1;
            }
        } else if (!Pattern.compile(
                "https://accounts.google.com/ServiceLogin\\?service=accountsettings.*continue=https(://|%3A%2F%2F)myaccount.google.com(/|%2F)apppasswords.*")
                .matcher(url).matches()) {
            // Gmail asks to sign in again for the HTML view.
            if (Pattern.compile("(https://)?mail.google.com/mail/u/0/htmluireauth").matcher(url).find()) {
                htmlUiAuth = true;
            }
            newStep = -1;
        }

        if (newStep >= 0) {
            setStep(newStep);
        }

        // Always false, so the web view loads every URL itself.
        return false;
    }

    @Override
    public final void onPageLoaded(WebView view, String url) {
        super.onPageLoaded(view, url);
        if (view != webView) {
            return;
        }

        // Recorded before any step checks, so lastUrl is the most recent load even from an ignored
        // branch.
        lastUrl = url;
        // Puts the click listener back on every load, because a new page drops the previous
        // document's handlers.
        String script = "javascript:function onWebViewElementClick(event) { " +
                "webview.onElementClick(event.target.id, event.target.className);" +
                "}" +
                "document.addEventListener(\"click\", onWebViewElementClick, true);";
        webView.evaluateJavascript(script, null);

        Tracker.log("GAP Url: " + url);

        int newStep = -1;

        if (htmlUiAuth && isStatusShowing()) {
            // Clear the error message from the previous attempt.
            resetStatus();
        } else if (!Pattern.compile("https://accounts.google.com/").matcher(url).matches()
                && !Pattern.compile("https://myaccount.google.com/signinoptions/twosv\\?.*").matcher(url).matches()) {
            Matcher matcher = Pattern.compile("https://accounts.google.com/signin/v\\d+/(sl|challenge)/pwd\\?.*" +
                    "continue=https%3A%2F%2Fmyaccount.google.com%2F(u%2F1%2F)?signinoptions" +
                    "%2Ftwo-step-verification%2Fenroll%3Fpli%3D1.*").matcher(url);
            if (matcher.matches()) {
                if (5 == currentStep) {
                    newStep = 6;
                }
            } else if (Pattern.compile(
                    "https://myaccount.google.com/(u/1/)?signinoptions/(two-step-verification|twosv)\\?.*")
                    .matcher(url).matches()) {
                if (currentStep < 6) {
                    newStep = 6;
                }
            } else if (Pattern.compile("(https://)?mail.google.com/mail/mu/mp/(\\d)*/#mn").matcher(url).find()) {
                mobileInboxSeen = true;
                newStep = 13;
            } else if (Pattern.compile("(https://)?mail.google.com/mail/u/0/h/.*/?view").matcher(url).find()) {
                loadForwardingPage(forwardingMode);
                newStep = 13;
            } else if (Pattern.compile("(https://)?mail.google.com/mail/u/0/.*/?.*&view").matcher(url).find()) {
                loadForwardingPage(forwardingMode);
                newStep = 13;
            } else if (Pattern.compile("(https://)?mail.google.com/mail/mu/mp/(\\d)*/#tl/priority/%5Esmartlabel_personal").matcher(url).matches()) {
                if (!mobileInboxSeen) {
                    loadForwardingPage(forwardingMode);
                }
                newStep = 13;
            } else if (Pattern.compile("(https://)?mail.google.com/mail/mu/.*").matcher(url).find()) {
                loadForwardingPage(forwardingMode);
                if (13 == currentStep) {
                    // A chain of redirects at step 13 extends the timeout by 5000 ms each time
                    // instead of restarting the step.
                    stepTimeout += redirectDelayMs;
                }
                newStep = 13;
            } else if (Pattern.compile("(https://)?mail.google.com/mail/u/0/x/.*/?v=prfap").matcher(url).find()) {
                loadForwardingPage(forwardingMode);
                if (13 == currentStep) {
                    stepTimeout += redirectDelayMs;
                }
                newStep = 13;
            } else if (Pattern.compile("(https://)?mail.google.com/mail/u/0/.*/\\?v=lui").matcher(url).find()) {
                // Submits the first form on the page, if there is one, to get past this Gmail
                // interstitial.
                String script1 = "if (document.forms.length > 0) { document.forms[0].submit(); } ";
                webView.evaluateJavascript(wrapScript(script1),
                        new ScriptCallback(this, 4));
                stepTimeout += redirectDelayMs;
            } else if (htmlUiAuth && Pattern.compile("(https://)?mail.google.com/mail/u/0/h/.*")
                    .matcher(url).matches()) {
                htmlUiAuth = false;
                // Restarting the clock gives the reloaded forwarding page a full timeout after the
                // error.
                stepStartedAt = System.currentTimeMillis();
                showError(R.string.address_invalid_header,
                        R.string.address_invalid_message_tip,
                        R.string.try_signing_in_again_msg);
                loadForwardingPage(forwardingMode);
                if (13 == currentStep) {
                    stepTimeout += redirectDelayMs;
                }
                newStep = 13;
            } else if (Pattern.compile("(https://)?mail.google.com/mail/u/0/h/.*/").matcher(url).matches()) {
                loadForwardingPage(forwardingMode);
                if (13 == currentStep) {
                    stepTimeout += redirectDelayMs;
                }
                newStep = 13;
            } else if (Pattern.compile("(https://)?mail.google.com/mail/u/0/x/.*/").matcher(url).matches()) {
                loadForwardingPage(forwardingMode);
                if (13 == currentStep) {
                    stepTimeout += redirectDelayMs;
                }
                newStep = 13;
            } else if (Pattern.compile("(https://)?mail.google.com/mail/u/0/(x|h)/.*/?v=hud").matcher(url).matches()) {
                // The basic HTML view is unavailable here, so the flow switches to the desktop
                // settings page in a new view.
                forwardingMode = true;
                replaceWebView();
                newStep = 13;
            } else if (Pattern.compile("(https://)?mail.google.com/mail/u/0/h/.*/\\?v=prfap").matcher(url).find() ||
                    Pattern.compile("(https://)?mail.google.com/mail/u/0/#settings/fwdandpop").matcher(url).find()) {
                newStep = 14;
            } else if (16 == currentStep &&
                    !Pattern.compile("(https://)?mail.google.com/mail/u/0/#settings/fwdandpop").matcher(url).find()) {
                newStep = 17;
            }
        } else if (3 == currentStep) {
            newStep = 5;
        }

        if (newStep >= 0) {
            setStep(newStep);
        }
    }

    @Override
    public final void onPageStarting(WebView view, String url) {
        if (view != webView) {
            return;
        }

        Tracker.log("GAP Url To Navigate: " + url);

        // 8 is kept only for the app-passwords sign-in URL; a matching URL sets step 8 even from a
        // later step.
        int newStep = 8;

        Matcher matcher = Pattern.compile(
                "https://accounts.google.com/ServiceLogin\\?service=accountsettings.*" +
                        "continue=https(://|%3A%2F%2F)myaccount.google.com(/|%2F)apppasswords.*")
                .matcher(url);
        if (!matcher.matches()) {
            matcher = Pattern.compile("https://myaccount.google.com/apppasswords.*").matcher(url);
            // The app-passwords page counts only once sign-in has reached step 8; reaching it
            // earlier is ignored.
            if (matcher.matches() && currentStep >= 8) {
                pendingReset = false;
                pendingClear = false;
                // App passwords page has loaded. Reset text entry trackers.
                setSubStep(0);
                newStep = 11;
            } else if (15 == currentStep &&
                    !Pattern.compile("(https://)?mail.google.com/mail/u/0/h/.*/\\?v=prfap").matcher(url).find()) {
                newStep = 17;
            } else {
                newStep = -1;
            }
        }

        if (newStep >= 0) {
            setStep(newStep);
        }
    }

    @Override
    public final void showTitle(String title) {
        // The title argument is ignored; the toolbar always shows the app password title.
        if (null != toolbar) toolbar.setTitle(R.string.item_app_password);
    }
}
