package com.pelmezo.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.pelmezo.android.library.Session;

/**
 * Creates a webview for logging in
 * @see com.pelmezo.android.MailTimeWebViewActivity
 */
public class SignInWebViewActivity extends MailTimeWebViewActivity {

    /**
     * Provides a standard way of getting an intent to start this activity
     * @param context The calling context
     * @param url A url to go to
     * @return A launchable intent for this activity
     */
    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, SignInWebViewActivity.class);
        intent.putExtra("url", url);
        return intent;
    }


    /**
     * After creating the Activity, set activity title, and handle all relevant
     * WebView actions
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the client from getWebViewClient after the base onCreate has run, and loads the
        // authorize page with JavaScript enabled.
        this.setTitle("Log In");
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl("https://www.nylas.com/oauth/authorize?redirect_uri=in-YOUR_CLIENT_ID://app/auth-response&response_type=code&client_id=YOUR_CLIENT_ID&scope=email");

        mWebView.setWebViewClient(new WebViewClient() {
            // authComplete stops the code from being handled twice if the redirect starts more
            // than once.
            boolean authComplete = false;
            Intent resultIntent = new Intent();

            String authCode;

            /**
             * When the page starts, check the authcode, and then set the result
             * @param view The webview starting the page
             * @param url The url of the page starting
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The OAuth redirect carries the code as a query parameter; the code goes into the
                // Session and the result intent before the activity closes.
                if (url.contains("?code=") && authComplete != true) {
                    Uri uri = Uri.parse(url);
                    authCode = uri.getQueryParameter("code");
                    Log.i("", "CODE received");
                    authComplete = true;
                    resultIntent.putExtra("code", authCode);
                    setResult(Activity.RESULT_OK, resultIntent);
                    Session.getInstance().setCode(authCode);

                    finish();

                } else if(url.contains("error=access_denied")){
                    resultIntent.putExtra("code", authCode);
                    authComplete = true;
                    setResult(Activity.RESULT_CANCELED, resultIntent);

                    Toast.makeText(getApplicationContext(), "Error Occured", Toast.LENGTH_SHORT).show();

                    finish();

                }

            }
        });
    }

    /**
     * Gets a new WebViewClient
     * @return A new WebViewClient
     */
    @Override
    protected WebViewClient getWebViewClient() {
        // A plain client, since onCreate installs its own client for the login redirect.
        return new WebViewClient();
    }

}
