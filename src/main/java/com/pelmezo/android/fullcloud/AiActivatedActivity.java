package com.pelmezo.android.fullcloud;

import com.pelmezo.android.R;

import tracking.Tracker;

import android.os.Bundle;

import screens.BaseActivity;

/**
 * Screen shown after the AI feature is turned on; its only control closes it.
 */
public class AiActivatedActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ai_activated);
        findViewById(R.id.ai_activated_continue).setOnClickListener(v -> finish());
        // Logged once per creation, so a rotation or recreation logs it again.
        Tracker.track(this, "AI Tutorial Prompt");
    }
}
