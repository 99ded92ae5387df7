/*
 * Steps a WebView through the provider's web mail using a one-second poll on the main thread.
 * Page-finish events and poll scripts advance loginState, while callback classes read each
 * script's answer and call back into the public fields and methods here. The flow fills in the
 * login page, waits for the mailbox frame, opens the settings module, checks the switches, reads
 * the auth code dialog, and ends in finishExtraction. The poll runs only between onResume and
 * onPause, and pollPage stops acting once finished is set.
 */
package com.pelmezo.android.fullcloud;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.pelmezo.android.R;

import app.ui.callbacks.AuthStateCallback;
import app.ui.callbacks.EmailFillListener;
import app.ui.callbacks.NeteaseAuthCodeFetchCallback;
import app.ui.callbacks.NeteaseAuthCodeResultCallback;
import app.ui.callbacks.NeteaseLoginStatusCallback;

/**
 * Drives a Netease (163 / 126) web mail session from its login page to the POP3/SMTP/IMAP
 * settings and reads a new auth code there; the code goes back to LandingActivity (request 9011).
 * loginState: 0-login page; 1-address filled in; 2-mailbox page; 3-settings opened; 4-settings page
 * shown; 5-auth code dialog shown; 7-code read.
 */
public class NeteaseAuthCodeExtractionActivity extends SettingsWebViewActivity {

    /**
     * Answer of a page check: true when the element that the check looks for is on the page.
     */
    public interface AuthCheckCallback {
        void onResult(boolean result);
    }

    /**
     * getType returns these values and buildLoginUrl takes them.
     */
    public static final int TYPE_163 = 1;
    public static final int TYPE_126 = 2;

    public int loginState = 0;
    public int stage = 0;
    public int subStage = 0;
    /**
     * onCountChanged copies count into loginState, so count must hold a loginState value.
     */
    public int count = 0;
    public int lastCount = -1;
    /**
     * The low two bits of the settings flags (1 IMAP off, 2 POP3 off); zero means no switch is
     * left to turn on.
     */
    public int pendingSteps = 0;

    public int codeStatus;
    public boolean codeRequired;
    /**
     * needsReset and quotaFull keep pollPage watching the settings page even when no switch is
     * pending.
     */
    public boolean needsReset;
    public boolean quotaFull;

    /**
     * False from the start of each page load until handlePageFinished runs.
     */
    public boolean pageLoaded = false;
    public boolean authCodeRetrieved = false;
    public boolean autoFill = false;
    /**
     * Set only by finishExtraction; once true, pollPage returns at once.
     */
    public boolean finished = false;
    public boolean retrying = false;

    public String emailLoginAddr;
    public String email;
    public String userName;
    public String elementId;
    public String authCode;

    public Button nextButton;
    public TextView hintView;

    /**
     * The poll runs on the main thread once a second while the screen is in front.
     */
    public final Runnable poll = new Runnable() {
        @Override
        public void run() {
            pollPage();
            // Posted after pollPage returns, so ticks are one second plus the poll's own work
            // apart, and the chain continues until removeCallbacks.
            webView.postDelayed(this, 1000);
        }
    };

    /**
     * The provider name (or an address) picks the type: 126 is TYPE_126, anything else TYPE_163.
     */
    public static int getType(String provider) {
        // "126" gives TYPE_126; null, "163" or any other text gives TYPE_163, and the match is
        // case-sensitive.
        return provider != null && (provider.equals("126") || provider.endsWith("@126.com")) ? TYPE_126 : TYPE_163;
    }

    public static String buildLoginUrl(int type) {
        // Any value other than TYPE_126 gets the 163 login page.
        return type == TYPE_126 ? "https://mail.126.com/" : "https://mail.163.com/";
    }

    /**
     * Wraps the body in an immediately called function so that its return value comes back to
     * evaluateJavascript.
     */
    public static String wrapScript(String javascript) {
        // For example, "return 1;" becomes a function that hands 1 to the callback; a body without
        // a return hands over the JSON text "null", which the callbacks check for.
        return "javascript:( function() { " + javascript + " } )();";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_view_auto_auth_code_extraction;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handlePageFinished compares URLs against this value with startsWith, so the intent has
        // to supply it.
        emailLoginAddr = getIntent().getStringExtra("email_login_addr");
        email = getIntent().getStringExtra("com.pelmezo.android.extra.email");
        hintView = (TextView) findViewById(R.id.auth_code_hint);
        nextButton = (Button) findViewById(R.id.btn_next);
        // The first page is the tutorial; the button leaves it for the login page.
        nextButton.setText(R.string.setup_to_get_auth_code);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextButton.setVisibility(View.GONE);
                webView.loadUrl(emailLoginAddr);
            }
        });
        nextButton.setVisibility(View.VISIBLE);
        // Cache, history and cookies are dropped so that each run starts without a stored web
        // session.
        webView.clearCache(true);
        webView.clearHistory();
        clearCookies(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first tick comes one second after resume; onPause removes it, so the poll never runs
        // while the screen is hidden.
        webView.postDelayed(poll, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.removeCallbacks(poll);
    }

    @Override
    public void handlePageStarted(WebView view, String url, Bitmap favicon) {
        // Marks the page as not loaded until handlePageFinished sets the flag again.
        pageLoaded = false;
    }

    @Override
    public void handlePageFinished(WebView view, String url) {
        super.handlePageFinished(view, url);
        pageLoaded = true;
        // The mailbox check comes first. The loginState < 2 guard stops a later state from being
        // set back to 2 when the mailbox page finishes loading again.
        if (url.contains("/js6/main.jsp")) {
            // The mailbox page: the login went through.
            if (loginState < 2) {
                loginState = 2;
            }
        } else if (url.startsWith(emailLoginAddr) && loginState < 2 && Build.VERSION.SDK_INT >= 19) {
            // The login page: the address is filled in once its field is there.
            webView.evaluateJavascript(wrapScript("return document.getElementsByName(\"email\")[0];"),
                    new AuthStateCallback(this, new EmailFillListener(this)));
            autoFill = true;
            // State 1 is set at once, before the fill callback answers; a reload of the login page
            // fills the address again, because 1 is still below 2.
            loginState = 1;
        }
        // The code dialog was seen before the page had finished; it is read now.
        if (loginState == 5) {
            submitAuthCode();
        }
    }

    /**
     * One poll step: on the mailbox page it waits for the mail frame, on the settings page it asks
     * for the page state (4: settings shown, 5: the new auth code dialog shown).
     */
    public void pollPage() {
        // evaluateJavascript is missing before API 19, so on such devices the poll does nothing at
        // all.
        if (finished || Build.VERSION.SDK_INT < 19) {
            return;
        }
        switch (loginState) {
            case 2:
                // NeteaseLoginStatusCallback gets the iframe's display value, or null while the
                // frame is missing.
                webView.evaluateJavascript(wrapScript("var f = document.getElementsByClassName(\"frame-main-cont-iframe\")[0]; return f == null ? null : f.style.display;"),
                        new NeteaseLoginStatusCallback(this));
                break;
            case 3:
            case 4:
                // Once the switches are on and the code was asked for (no reset or full quota in the
                // way), only the dialog is awaited, so nothing on the page is pressed twice.
                boolean settingsDone = loginState == 4 && pendingSteps == 0 && !needsReset && !quotaFull;
                // With settingsDone the imap-switch check is left out, so the answer can only be 5
                // or null. For example, state 4 with pendingSteps 0, no reset and no full quota
                // gives a dialog-only check.
                webView.evaluateJavascript(wrapScript("var f = document.getElementsByClassName(\"frame-main-cont-iframe\")[0]; if (f == null || f.contentDocument == null) { return null; } var d = f.contentDocument; var dialog = d.getElementById(\"new-authcode-dialog\"); if (dialog != null && dialog.style.display != \"none\") { return 5; } "
                                + (settingsDone ? "" : "if (d.getElementById(\"imap-switch\") != null) { return 4; } ") + "return null;"),
                        new NeteaseAuthCodeResultCallback(this));
                break;
            case 5:
                // In state 5 the dialog is read on every tick until a callback moves the state on.
                submitAuthCode();
                break;
            default:
                break;
        }
    }

    /**
     * The mailbox is ready: the POP3/SMTP/IMAP settings are opened in it.
     */
    public void onLoginStatusReady() {
        // Only the first ready report in state 2 acts; later reports find state 3 or above and
        // return, so the settings are loaded once.
        if (loginState != 2) {
            return;
        }
        loginState = 3;
        String url = webView.getUrl();
        // Any existing fragment is cut off before the module fragment is appended; for example, a
        // URL ending in #inbox becomes the base plus #module=setting.PopModule.
        if (url != null && url.contains("#")) {
            url = url.substring(0, url.indexOf('#'));
        }
        if (url != null) {
            webView.loadUrl(url + "#module=setting.PopModule");
        }
    }

    /**
     * Reads the dialog's display; NeteaseAuthCodeFetchCallback reads the code when it is shown.
     */
    public void submitAuthCode() {
        if (Build.VERSION.SDK_INT >= 19) {
            // Unlike the check in pollPage, this script does not test for a missing frame or
            // dialog; the fetch callback decides from the display value whether the code can be
            // read.
            webView.evaluateJavascript(wrapScript("var iFrameDocument = document.getElementsByClassName(\"frame-main-cont-iframe\")[0].contentDocument; return iFrameDocument.getElementById(\"new-authcode-dialog\").style.display;"),
                    new NeteaseAuthCodeFetchCallback(this));
        }
    }

    /**
     * Hides the hint; NeteaseStatusCallback shows it again for a code that needs a reset or a full
     * quota.
     */
    public void updateUi() {
        hintView.setVisibility(View.GONE);
    }

    /**
     * The page went back to an earlier step: the flow starts over from it.
     */
    public static void onCountChanged(NeteaseAuthCodeExtractionActivity activity) {
        // count is taken as a loginState value; for example, count 2 sends the flow back to
        // waiting for the mailbox frame. authCodeRetrieved is cleared so that an earlier code does
        // not count as the result.
        activity.loginState = activity.count;
        activity.authCodeRetrieved = false;
    }

    /**
     * Presses the login form's button.
     */
    public static void submitEmail(NeteaseAuthCodeExtractionActivity activity) {
        if (Build.VERSION.SDK_INT >= 19) {
            // No callback is passed because the result of the click is not needed.
            activity.webView.evaluateJavascript(wrapScript("document.getElementById(\"dologin\").click();"), null);
        }
    }

    /**
     * Hands the auth code back to LandingActivity.
     */
    public static void finishExtraction(NeteaseAuthCodeExtractionActivity activity) {
        // finished is set and the poll removed before the result is sent, so no later tick runs
        // scripts on the closing page.
        activity.finished = true;
        activity.webView.removeCallbacks(activity.poll);
        Intent intent = new Intent();
        intent.putExtra("auth_code", activity.authCode);
        activity.setResult(RESULT_OK, intent);
        activity.finish();
    }
}
