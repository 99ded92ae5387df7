/*
 * Shows the wallet web page in the shared web view screen and reacts to its mdtwallet scheme
 * links. createWalletIntent builds the autologin address from encoded tokens and emails, language,
 * device id and invite data, and passes it in the url extra. When the autologin page starts, the
 * web view is cleared, and the next finished page drops the history once. Exit and relogin links
 * close the screen when a page starts. Link navigation for the external browser, mail, token
 * expiry and sharing is caught in handleUrlLoading. Back steps through web history before closing.
 */
package com.pelmezo.android.fullcloud;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.library.SharedPreferencesManager;
import com.pelmezo.android.fullcloud.parser.model.InvitationSummary;

import app.ui.callbacks.WebViewActivity;
import app.mail.audio.ActivityChecks;
import app.sync.request.BaseRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MDTWebViewActivity extends WebViewActivity {
    public View progressBar;
    /**
     * Set when the autologin page starts and reset by the next finished page, so history is
     * cleared only once per autologin load.
     */
    public boolean clearHistoryOnFinish = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getString(R.string.wallet);
        toolbar.setVisibility(View.GONE);

        progressBar = findViewById(R.id.progress_bar);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview_mdt;
    }

    @Override
    public void showNetworkError(String url) {
        if (!url.startsWith("mdtwallet://exit") &&
                !url.startsWith("mdtwallet://relogin?email=") &&
                !url.startsWith("mdtwallet://open-external-browser?url=") &&
                !url.startsWith("mdtwallet://send-new-mail")) {
            // the app's own scheme urls never show the network error view
            webView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void handlePageStarted(WebView view, String url, Bitmap favicon) {
        // The prefix is resolved through BaseRequest.pointHost, as in createWalletIntent, so both
        // use the same host.
        if (url.startsWith(BaseRequest.pointHost("https://wallet.example/autologin?appid=YOUR_APP_ID"))) {
            WebViewActivity.clearWebView(this, webView);
            clearHistoryOnFinish = true;
        } else if (url.startsWith("mdtwallet://exit")) {
            finish();
        } else if (url.startsWith("mdtwallet://relogin?email=")) {
            String email = url.replace("mdtwallet://relogin?email=", "");
            Intent intent = new Intent();
            intent.putExtra("account_invalid", true);
            intent.putExtra("invalid_account_email", email);
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }

    @Override
    public void finish() {
        // Because the web view is cleared here, the exit, relogin, send-mail and share paths all
        // clear it too.
        WebViewActivity.clearWebView(this, webView);
        super.finish();
    }

    @Override
    public void handlePageFinished(WebView view, String url) {
        if (clearHistoryOnFinish) {
            clearHistoryOnFinish = false;
            webView.clearHistory();
        }

        progressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean handleUrlLoading(WebView view, String url) {
        // Uri.getQueryParameter throws UnsupportedOperationException on a non-hierarchical URI,
        // leaving argUrl null. Returning true keeps the web view from loading the scheme link
        // itself.
        if (url.startsWith("mdtwallet://open-external-browser?url=")) {
            String argUrl = null;
            try {
                Uri uri = Uri.parse(url);
                argUrl = uri.getQueryParameter("url");
            } catch (UnsupportedOperationException e) {
                e.toString();
            }
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(argUrl));
            try {
                startActivityForResult(intent, 9001);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(MDTWebViewActivity.this, R.string.browser_not_found, Toast.LENGTH_SHORT).show();
            }

            return true;
        }

        // Invite links are consumed with no further action.
        if (url.startsWith("mdtwallet://invite-friends")) {
            return true;
        }

        if (url.startsWith("mdtwallet://send-new-mail")) {
            String mailboxSender = null;
            try {
                Uri uri = Uri.parse(url);
                mailboxSender = uri.getQueryParameter("email");
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }

            Intent resultIntent = new Intent();
            resultIntent.putExtra("send_email", true);
            // The sender extra is only added when the email query parameter is present and
            // non-empty.
            if (!TextUtils.isEmpty(mailboxSender)) {
                resultIntent.putExtra("send_email_sender", mailboxSender);
            }

            setResult(RESULT_OK, resultIntent
            );
            finish();
            return true;
        }

        if (url.startsWith("mdtwallet://accesstoken-expired")) {
            // Reloads the autologin address from the launching intent; if that extra is missing,
            // the link is still consumed.
            String autoLoginUrl = getIntent().getStringExtra("url");
            if (!TextUtils.isEmpty(autoLoginUrl))
                webView.loadUrl(autoLoginUrl);

            return true;
        }

        if (url.startsWith("mdtwallet://share?url=")) {
            String shareUrl = url.substring(22);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT,shareUrl);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_link_title)));
            finish();
            return true;
        }

        // False lets the web view load every other address itself.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes one page back in web history while there is one; otherwise it closes the
        // screen. Either way the key is consumed.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }

                    return true;
            }

        }

        return super.onKeyDown(keyCode, event);
    }

    public static Intent createWalletIntent(Context context, String[] walletFlashAccessTokens, String[] walletFlashEmails, InvitationSummary[] invitationSummaries) {
        Intent intent = new Intent(context, MDTWebViewActivity.class);
        String url = BaseRequest.pointHost("https://wallet.example/autologin?appid=YOUR_APP_ID");

        String needexit = "&needexit=true";
        url += needexit;

        String needsetappsession = "";
        url += needsetappsession;

        // Each token and email is encoded with Uri.encode, leaving @ as is, then joined by commas.
        // A comma inside a value becomes %2C, so it cannot split the list.
        List<String> walletFlashAccessTokenList = Arrays.asList(walletFlashAccessTokens);
        String tokens = String.format("&tokens=%s", TextUtils.join(",", encodeAll(walletFlashAccessTokenList)));
        url += tokens;

        List<String> walletFlashEmailList = Arrays.asList(walletFlashEmails);
        String emails = String.format("&emails=%s", TextUtils.join(",", encodeAll(walletFlashEmailList)));
        url += emails;

        String lang = String.format("&lang=%s", context.getString(R.string.mdt_lang));
        url += lang;

        String deviceId = String.format("&deviceid=%s", ActivityChecks.getDeviceId());
        url += deviceId;

        String invitecodes = "&invitecodes=";
        String inviteurls = "&inviteurls=";
        String invitationSummaryCode;
        String invitationSummaryUrl;
        // Only summaries with a url or a code are used, and both lists get an entry for each, with
        // an empty string for the missing one, so positions match. For example, one summary with
        // code X and no url gives an empty url list, which is dropped, and invitecodes=X.
        for (InvitationSummary invitationSummary : invitationSummaries) {
            if (invitationSummary != null &&
                    (!TextUtils.isEmpty(invitationSummary.getReferralUrl()) ||
                            !TextUtils.isEmpty(invitationSummary.getReferralCode()))) {

                invitationSummaryUrl = invitationSummary.getReferralUrl() == null ? "" : invitationSummary.getReferralUrl();
                inviteurls = inviteurls + invitationSummaryUrl + ",";
                invitationSummaryCode = invitationSummary.getReferralCode() == null ? "" : invitationSummary.getReferralCode();
                invitecodes = invitecodes + invitationSummaryCode + ",";
            }
        }

        // cleaning queries
        if (inviteurls.endsWith(",")) {
            inviteurls = inviteurls.substring(0, inviteurls.length() - 1);
        }
        if (inviteurls.endsWith("="))
            inviteurls = "";
        url += inviteurls;

        if (invitecodes.endsWith(",")) {
            invitecodes = invitecodes.substring(0, invitecodes.length() - 1);
        }
        if (invitecodes.endsWith("=")) {
            invitecodes = "";
        }
        url += invitecodes;

        // The stored referral code is added only when non-empty, and it is not encoded.
        String referralCode = SharedPreferencesManager.getString("referral_code", "");
        url += !TextUtils.isEmpty(referralCode) ? "&invitercode=" + referralCode : "";

        intent.putExtra("url", url);
        return intent;
    }

    private static List<String> encodeAll(List<String> values) {
        List<String> encoded = new ArrayList<>();
        for (String value : values) {
            encoded.add(Uri.encode(value, "@"));
        }
        return encoded;
    }
}
