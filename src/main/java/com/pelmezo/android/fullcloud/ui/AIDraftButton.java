/*
 * A compound button that inflates its own layout, keeps references to its label, icon, container
 * and progress views, and restyles them for a draft type. setDraftType sets text, icon, background
 * and text colour for three type values, hasDraftFlag tests the low bit of the stored type, and
 * setProgressing swaps the icon for a progress indicator.
 */
package com.pelmezo.android.fullcloud.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmezo.android.R;

import app.account.callbacks.Analytics;

public class AIDraftButton extends RelativeLayout {
    public final TextView label;
    public final ImageView icon;
    public final View container;
    public final View progressView;
    public final Context context;

    /**
     * Read as a bit set by hasDraftFlag, while setDraftType restyles only for exact values.
     */
    public int draftType;

    public AIDraftButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // setup ai drafts container
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true makes the inflated views children of this layout, which the
        // findViewById calls below depend on.
        inflater.inflate(R.layout.ai_draft_button, this, true);

        this.container = findViewById(R.id.button_container);
        this.label = findViewById(R.id.button_label);
        this.icon = findViewById(R.id.button_icon);
        this.progressView = findViewById(R.id.button_progress_view);
        this.context = context;

        // Default look until setDraftType chooses another.
        container.setBackgroundResource(R.drawable.ai_draft_button_style_1);
    }

    public final boolean hasDraftFlag() {
        // Tests bit 0: 17 gives 17 & 1 = 1, so true; 16 gives 0, so false.
        return (draftType & 1) > 0;
    }

    public void setDraftType(int draftType) {
        this.draftType = draftType;

        // Any other value, including a combined one such as 17, is stored but leaves the current
        // appearance unchanged.
        switch (draftType) {
            case 32:
                // Logged on every call with 32, so repeated calls log the event repeatedly.
                Analytics.logEventWithParams(context, "Btn TLDR Showed", null);
                label.setText(R.string.ai_draft_tldr_status);
                label.setTextColor(context.getResources().getColor(R.color.white));
                icon.setImageResource(R.drawable.ic_ai_tldr_sparkle);
                container.setBackgroundResource(R.drawable.ai_draft_button_style_2);
                break;
            case 1:
                label.setText(R.string.ai_draft_mate_status);
                icon.setImageResource(R.drawable.ic_ai_mate_sparkle);
                container.setBackgroundResource(R.drawable.ai_draft_button_style_1);
                label.setTextColor(context.getResources().getColor(2131100572));
                break;
            case 16:
                label.setText(R.string.ai_draft_quick_status);
                icon.setImageResource(R.drawable.ic_ai_quick_sparkle);
                container.setBackgroundResource(R.drawable.ai_draft_button_style_1);
                label.setTextColor(context.getResources().getColor(2131100572));
                break;
        }
    }

    public void setProgressing(boolean progressing) {
        // INVISIBLE keeps the icon's space, so the label does not shift while the progress view
        // shows.
        icon.setVisibility(progressing ? INVISIBLE : VISIBLE);
        progressView.setVisibility(progressing ? VISIBLE : GONE);
    }
}
