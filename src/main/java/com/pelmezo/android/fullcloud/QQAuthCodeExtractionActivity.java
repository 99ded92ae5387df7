/*
 * Drives a WebView through a webmail sign-in and then its settings pages so the user can get an
 * authorization code, which is handed back to the caller as the "auth_code" result extra. The base
 * activity's page callbacks (commit-visible, finished, URL loading) advance the numeric
 * loginState, redirect known pages, and inject JavaScript that fills the login form or moves the
 * settings frame. The JavaScript callbacks report back through the static helpers, which relabel
 * and rewire the single next button. A repeating timer runs PollTimerTask against this activity;
 * it is built in onResume and cancelled in onPause, so it runs only while the activity is in the
 * foreground.
 */
package com.pelmezo.android.fullcloud;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.pelmezo.android.R;

import app.ui.callbacks.PollTimerTask;
import app.ui.callbacks.QQAuthCloseClickListener;
import app.ui.callbacks.QQAuthPopupCallback;
import app.ui.callbacks.QQAuthSecurityCallback;
import app.ui.callbacks.QQAuthStateCallback;
import app.ui.callbacks.QqAuthFirstClickListener;
import app.ui.callbacks.QqAuthSecondClickListener;
import app.ui.callbacks.SetupNextClickListener;

import java.util.Timer;
import java.util.TimerTask;

public class QQAuthCodeExtractionActivity extends SettingsWebViewActivity {

    /**
     * Values 5 and 7 are also handled by the button code, although the inline note lists only 0 to
     * 3.
     */
    public int loginState = 0; // 0-init; 1-login page is shown; 2-login page is loaded; 3-in own page
    /**
     * Starts at -1, which no shown code assigns to a login state, so the first updateNextButton or
     * applyLoginState call always applies its state.
     */
    public int lastLoginState = -1;
    /**
     * While pendingUrlCheck is false each finished URL is recorded here; while it is true,
     * finishing that same URL again resets loginState to 0 and clears qrCodeShown.
     */
    public String lastUrl = "";
    public boolean pendingUrlCheck = false;

    public String emailLoginAddr;
    public String email;
    public Timer pollTimer;
    public TimerTask pollTask;
    public String authCode;

    public Button nextButton;
    public boolean codeRequested;
    /**
     * Lets handleUrlLoading redirect from the rl host to the settings frame only once per activity
     * instance.
     */
    public boolean canRedirect = true;
    /**
     * Shared by checkImapSmtpSettings and checkPasswordTip, so only the first of those two calls
     * ever runs its script.
     */
    public boolean imapPageChecked = false;
    /**
     * Set by the switchToAccountLogin script callback when the script had to click the
     * password-login switcher.
     */
    public boolean qrCodeShown = false;

    /**
     * The email_login_addr and email extras are read back in onCreate under these same keys.
     */
    public static Intent createIntent(Context context, String url, String emailLoginAddr, String email) {
        Intent intent = new Intent(context, QQAuthCodeExtractionActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("email_login_addr", emailLoginAddr);
        intent.putExtra("com.pelmezo.android.extra.email", email);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_view_auto_auth_code_extraction;
    }

    @Override
    public void handlePageCommitVisible(WebView view, String url) {
        // The loginState < 1 guard keeps a later commit of the login page from moving state 2 or 3
        // back to 1.
        if (url.startsWith("https://xui.ptlogin2.qq.com/cgi-bin/xlogin?") && loginState < 1) {
            loginState = 1;
        }
    }

    @Override
    public void handlePageFinished(WebView view, String url) {
        // The title passed in is discarded by the override below, so the toolbar always shows the
        // fixed login string.
        setToolbarTitle(view.getTitle());
        if (!pendingUrlCheck) {
            lastUrl = url;

        } else if (TextUtils.equals(lastUrl, url)) {
            loginState = 0;
            qrCodeShown = false;
            updateNextButton();
        }
        // Every finished load of the login page fills the form again and sets state 2, even if the
        // state was higher.
        if (url.startsWith("https://xui.ptlogin2.qq.com/cgi-bin/xlogin?")) {
            switchToAccountLogin();
            loginState = 2;
        }
        // Example: ".../cgi-bin/mobile?sid=abc,def" gives the last segment "mobile?sid=abc,def",
        // which is cut at the comma to "mobile?sid=abc". substring(11) then drops the 11-character
        // "mobile?sid=" prefix, leaving "abc" for the frame page URL.
        if (!TextUtils.isEmpty(url) && url.contains("/")) {
            String[] parts = url.split("/");
            String lastPart = parts[parts.length - 1];
            if (lastPart.startsWith("mobile?sid=")) {
                if (lastPart.contains(",")) {
                    lastPart = lastPart.split(",")[0];
                }
                String sid = lastPart.substring(11);
                webView.loadUrl(String.format("https://mail.qq.com/cgi-bin/frame_html?f=html&sid=%s", sid));
            } else if (lastPart.startsWith("frame_html")) {
                // Reaching the frame page means the user is signed in. The script moves the main
                // frame to the bind settings and sends its result to QQAuthStateCallback, the same
                // as openBindSettings.
                loginState = 3;
                // evaluateJavascript exists only from API 19 (KITKAT), so on older devices these
                // page steps are skipped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript("javascript:goUrlMainFrm(T(\"/cgi-bin/setting4?fun=list&acc=1&sid=$sid$&go=bind\").replace({sid:getSid()}));",
                            new QQAuthStateCallback(this));
                }
            }
        }
    }

    @Override
    public boolean handleUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        String sid;
        // getQueryParameter throws UnsupportedOperationException for opaque URIs such as
        // "mailto:x", and in that case sid is treated as absent.
        try {
            sid = uri.getQueryParameter("sid");
        } catch (UnsupportedOperationException e) {
            e.toString();
            sid = null;
        }
        // Returning true tells the WebView this method handled the load, so the remote login page
        // is replaced by the bundled asset page.
        if (url.startsWith("https://mail.qq.com/cgi-bin/loginpage?") || url.startsWith("http://mail.qq.com/cgi-bin/loginpage?")) {
            view.loadUrl("file:///android_asset/qq.html");
            return true;
        } else if (url.startsWith("https://mail.qq.com/cgi-bin/readtemplate")) {
            view.loadUrl("https://mail.qq.com/cgi-bin/login?vt=passport&vm=wpt&ft=loginpage&target=");
            return true;
        } else if (url.startsWith("https://rl.mail.qq.com/") && !TextUtils.isEmpty(sid) && canRedirect) {
             canRedirect = false;
             view.loadUrl("https://set1.mail.qq.com/cgi-bin/frame_html?t=frame_html&url=/cgi-bin/setting4?fun=list&sid=" + sid);
             return true;
        }
        return false;
    }

    /**
     * Only state 7 has a case here. Any other state just records lastLoginState and keeps the
     * current text and listener, but the button is still made visible.
     */
    public final void updateNextButton() {
        if (lastLoginState != loginState) {
            lastLoginState = loginState;
            switch (loginState) {
                case 7:
                    nextButton.setText(R.string.send_sms);
                    nextButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sendSmsCode(QQAuthCodeExtractionActivity.this);
                        }
                    });
                    break;
            }
        }
        if (nextButton.getVisibility() != View.VISIBLE) {
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    public static void sendSmsCode(QQAuthCodeExtractionActivity self) {
        // ACTION_VIEW on an sms: URI opens the messaging app with the recipient and body
        // prefilled; the user still has to send it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:1069070069"));
        intent.putExtra("sms_body", "\u914d\u7f6e\u90ae\u4ef6\u5ba2\u6237\u7aef");
        self.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        emailLoginAddr = getIntent().getStringExtra("email_login_addr");
        email = getIntent().getStringExtra("com.pelmezo.android.extra.email");
        nextButton = findViewById(R.id.btn_next);
        // With an emailLoginAddr extra, the button starts in setup mode and the toolbar is hidden;
        // otherwise the button stays hidden until a login state makes it visible.
        if (!TextUtils.isEmpty(emailLoginAddr)) {
            nextButton.setText(R.string.setup_to_get_auth_code);
            nextButton.setOnClickListener(new SetupNextClickListener(this));
            if (toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }
            nextButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.GONE);
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // Cache and history are cleared and clearCookies is called here, so content from an
        // earlier visit is not reused by this sign-in.
        webView.clearCache(true);
        webView.clearHistory();
        clearCookies(this);
    }

    @Override
    public void setToolbarTitle(String title) {
        // The argument is overwritten, so every caller gets the same fixed title.
        title = getResources().getString(R.string.qq_mail_login);
        super.setToolbarTitle(title);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A cancelled Timer cannot schedule again, which is why onResume always creates a new
        // timer and task.
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        if (pollTask != null) {
            pollTask.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        pollTimer = new Timer();
        pollTask = new PollTimerTask(this);
        // The first poll runs after 500 ms and then repeats every 1000 ms until onPause.
        pollTimer.schedule(pollTask, 500, 1000);
    }

    public static void finishWithAuthCode(QQAuthCodeExtractionActivity self) {
        Intent intent = new Intent();
        // authCode holds whatever a callback stored in it, and is null if nothing was stored.
        intent.putExtra("auth_code", self.authCode);
        self.setResult(RESULT_OK, intent);
        self.finish();
    }

    /**
     * Works like updateNextButton but for states 2, 3 and 5, with the state passed in. It does not
     * write self.loginState, and any other value only makes the button visible.
     */
    public static void applyLoginState(QQAuthCodeExtractionActivity self, int loginState) {
        if (self.lastLoginState != loginState) {
            self.lastLoginState = loginState;
            switch (loginState) {
                case 2:
                    self.nextButton.setText(R.string.setup_to_get_auth_code);
                    self.nextButton.setOnClickListener(new QQAuthCloseClickListener(self));
                    break;
                case 3:
                    self.nextButton.setText(R.string.setup_up_imap_smtp);
                    self.nextButton.setOnClickListener(new QqAuthFirstClickListener(self));
                    break;
                case 5:
                    self.nextButton.setText(R.string.setup_to_get_auth_code);
                    self.nextButton.setOnClickListener(new QqAuthSecondClickListener(self));
                    break;
            }
        }
        if (self.nextButton.getVisibility() != View.VISIBLE) {
            self.nextButton.setVisibility(View.VISIBLE);
        }
    }

    public static void openBindSettings(QQAuthCodeExtractionActivity self) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            self.webView.evaluateJavascript("javascript:goUrlMainFrm(T(\"/cgi-bin/setting4?fun=list&acc=1&sid=$sid$&go=bind\").replace({sid:getSid()}));",
                    new QQAuthStateCallback(self));
        }
    }

    /**
     * Runs its script at most once per activity because of imapPageChecked. The script returns the
     * second child of the IMAP/SMTP block in the main frame to QQAuthSecurityCallback.
     */
    public static void checkImapSmtpSettings(QQAuthCodeExtractionActivity self) {
        boolean shouldPrompt;
        if (self.imapPageChecked) {
            shouldPrompt = false;
        } else {
           self.imapPageChecked = true;
           shouldPrompt = true;
        }
        if (shouldPrompt && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            self.webView.evaluateJavascript("javascript:(function() { return document.mainFrame.document.getElementById(\"div_imap_smtp\").children[1]; })();",
                    new QQAuthSecurityCallback(self));
        }
    }

    /**
     * Uses the same flag as checkImapSmtpSettings, so it does nothing if that method ran first.
     * Otherwise it sends the text of the password popup to QQAuthPopupCallback.
     */
    public static void checkPasswordTip(QQAuthCodeExtractionActivity self) {
        boolean shouldPrompt;
        if (self.imapPageChecked) {
            shouldPrompt = false;
        } else {
            self.imapPageChecked = true;
            shouldPrompt = true;
        }
        if (shouldPrompt && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            self.webView.evaluateJavascript("javascript:( function() { return document.mainFrame.document.getElementById(\"popneedpwd\").innerText; } )();",
                    new QQAuthPopupCallback(self));
        }
    }

    public final void switchToAccountLogin() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // escape the address so it stays inside the JavaScript string literal
            String safeEmail = email == null ? null : email.replace("\\", "\\\\").replace("\"", "\\\"");
            // If the switcher element exists and is not focused, the script clicks it to show
            // password login and reports true. In that case it also puts the address into field
            // "u" and hides the tips; the result is the boolean.
            String jsId = "javascript:(function(){var qrCodeShown = false;" +
                    "if (document.getElementById(\"switcher_plogin\") != null) {" +
                    "if (document.getElementById(\"switcher_plogin\").className != \"switch_btn_focus\") {" +
                    "document.getElementById(\"switcher_plogin\").click();" +
                    "qrCodeShown = true;" +
                    "}" +
                    "document.getElementById(\"u\").value=\"" + safeEmail + "\";" +
                    "document.getElementById(\"uin_tips\").setAttribute(\"style\", \"display: none\");" +
                    "}" +
                    "return qrCodeShown;" +
                    "})();";
            webView.evaluateJavascript(jsId, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    // evaluateJavascript delivers the result JSON-encoded, so a returned boolean
                    // true arrives as the string "true".
                    if (value.equals("true")) {
                        qrCodeShown = true;
                    }
                }
            });
        }
    }
}
