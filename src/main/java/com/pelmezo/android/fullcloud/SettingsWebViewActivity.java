/*
 * Shows a web page for the settings screens, in one of two modes. createIntent opens a plain page.
 * createControlIntent adds a bottom panel whose buttons finish with RESULT_OK and a
 * "result_positive" extra, which isPositiveResult reads back. getLayoutId and onCreate both check
 * the same "with_control" extra, so the chosen layout always holds the panel views that onCreate
 * looks up. With control_type 2 the panel stays hidden until onReachBottom reports the page was
 * scrolled to its end.
 */
package com.pelmezo.android.fullcloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.pelmezo.android.R;

import app.ui.callbacks.WebViewActivity;

public class SettingsWebViewActivity extends WebViewActivity {

    public boolean withControl;

    /**
     * Comes from the "control_type" extra and defaults to 0, which leaves the panel visible from
     * the start.
     */
    public int controlType;

    public Button positiveButton;

    public Button negativeButton;

    public View bottomControlPanel;

    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, SettingsWebViewActivity.class);
        intent.putExtra("url", url);
        return intent;
    }

    public static Intent createControlIntent(Context context, String url, int controlText) {
        Intent intent = new Intent(context, SettingsWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("with_control", true);
        intent.putExtra("control_text", controlText);
        return intent;
    }

    public static boolean isPositiveResult(Intent data) {
        // A missing extra counts as positive.
        return data.getBooleanExtra("result_positive", true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        withControl = getIntent().getBooleanExtra("with_control", false);
        if (withControl) {
            // -1 means "not given": the positive button keeps its layout text, and the negative
            // button is never set up.
            int controlText = getIntent().getIntExtra("control_text", -1);
            int negativeText = getIntent().getIntExtra("negative_control_text", -1);
            controlType = getIntent().getIntExtra("control_type", 0);

            bottomControlPanel = findViewById(R.id.bottom_control_panel);

            positiveButton = (Button) findViewById(R.id.btn_bottom_positive);
            if (controlText != -1) {
                positiveButton.setText(controlText);
            }
            // negativeButton stays null unless negative text was passed, and createControlIntent
            // never passes it.
            if (negativeText != -1) {
                negativeButton = (Button) findViewById(R.id.btn_bottom_negative);
                negativeButton.setText(negativeText);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent result = new Intent();
                        result.putExtra("result_positive", false);
                        // Both buttons return RESULT_OK, so a caller must read "result_positive"
                        // to tell them apart.
                        setResult(Activity.RESULT_OK, result);
                        finish();
                    }
                });
                negativeButton.setVisibility(View.VISIBLE);
            }

            // Any positive control type starts with the panel hidden; only type 2 shows it again,
            // in onReachBottom.
            if (controlType > 0) {
                bottomControlPanel.setVisibility(View.GONE);
            }

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent result = new Intent();
                    result.putExtra("result_positive", true);
                    setResult(Activity.RESULT_OK, result);
                    finish();
                }
            });
        }
    }

    @Override
    public void handlePageStarted(WebView view, String url, Bitmap favicon) {

    }

    @Override
    public void handlePageFinished(WebView view, String url) {
        // The toolbar title follows the loaded page's own title.
        setToolbarTitle(view.getTitle());
    }

    @Override
    public void onReachBottom() {
        // Plain pages have no panel, and any type other than 2 never reveals it here.
        if (withControl) {
            if (2 == controlType) {
                bottomControlPanel.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getLayoutId() {
        if (getIntent().getBooleanExtra("with_control", false)) {
            return R.layout.activity_web_view_with_control;
        }
        return R.layout.activity_web_view;
    }
}
