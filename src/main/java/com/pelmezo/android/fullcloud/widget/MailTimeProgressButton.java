/*
 * Combines a Button and a ProgressBar, inflated from layout_progress_button, into one view whose
 * look comes from MailTimeProgressButton XML attributes. init reads those attributes and applies
 * them through the same setters callers use. Enabling, background color and click listeners go to
 * the inner button, not this container. While loading, the spinner shows and the button is blank
 * and disabled; the text field keeps the label so it returns when loading ends.
 */
package com.pelmezo.android.fullcloud.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pelmezo.android.R;


public class MailTimeProgressButton extends RelativeLayout {
    public Button button;
    public ProgressBar progressBar;
    /**
     * Current label, kept even while the button is blank so that setProgressBar(false) can restore
     * it.
     */
    public String text;
    public boolean enabled;
    /**
     * Set only from the XML attribute in init; isLoading checks the spinner's visibility instead.
     */
    public boolean loading;
    public int backgroundColor;
    public int textColor;
    public boolean fullWidth;
    public Drawable backgroundDrawable;

    public MailTimeProgressButton(Context context) {
        super(context);
        init(context, null);
    }

    public MailTimeProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * When attrs is null, as from the single-argument constructor, every attribute takes its
     * default: disabled, not loading, white background, mailtime_blue text, not full width.
     */
    public final void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_progress_button, this, true);
        button = (Button) findViewById(R.id.button);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.MailTimeProgressButton,
                0, 0
        );

        try {
            text = attributes.getString(R.styleable.MailTimeProgressButton_progressButtonText);
            enabled = attributes.getBoolean(R.styleable.MailTimeProgressButton_progressButtonEnabled, false);
            loading = attributes.getBoolean(R.styleable.MailTimeProgressButton_progressButtonLoading, false);
            backgroundDrawable = attributes.getDrawable(R.styleable.MailTimeProgressButton_progressButtonBackground);
            backgroundColor = attributes.getColor(R.styleable.MailTimeProgressButton_progressButtonBackgroundColor, getResources().getColor(R.color.white));
            textColor = attributes.getColor(R.styleable.MailTimeProgressButton_progressButtonTextColor, getResources().getColor(R.color.mailtime_blue));
            fullWidth = attributes.getBoolean(R.styleable.MailTimeProgressButton_progressButtonFullWidth, false);

        } finally {
            attributes.recycle();
        }
        // Order matters here: setText stores the label before setProgressBar can blank it, and
        // setEnabled runs after setProgressBar so the enabled attribute overrides the state
        // setProgressBar sets.
        setText(text);
        setProgressBar(loading);
        setEnabled(enabled);
        // A background drawable takes precedence over the background color.
        if (backgroundDrawable != null) {
            setBackgroundDrawerable(backgroundDrawable);
        } else
        {
            setBackgroundColor(backgroundColor);
        }
        setTextColor(textColor);
        if (fullWidth) {
            // The cast works because the inner button sits directly in this RelativeLayout.
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)button.getLayoutParams();
            rlp.width = LayoutParams.MATCH_PARENT;
            button.setLayoutParams(rlp);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        button.setBackgroundColor(color);
    }

    public void setBackgroundDrawerable(Drawable backgroundDrawerable) {
        button.setBackground(backgroundDrawerable);
    }

    @Override
    public void setEnabled(boolean enabled) {
        button.setEnabled(enabled);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        button.setOnClickListener(l);
    }

    public void setProgressBar(boolean inProgress) {
        // Turning progress off always re-enables the button, so a caller that wants it disabled
        // must call setEnabled(false) afterwards.
        progressBar.setVisibility(inProgress ? View.VISIBLE : View.GONE);
        if (inProgress) {
            button.setText("");
        }
        else {
            button.setText(text);
        }
        // the button is disabled when the progress bar is visible and enabled when it is gone
        button.setEnabled(!inProgress);
    }

    public void setText(int resId) {
        setText(getContext().getString(resId));
    }

    public void setTextColor(int color) {
        button.setTextColor(color);
    }

    /**
     * While the spinner shows, the new text is only stored, and it appears when loading ends.
     */
    public void setText(String text) {
        this.text = text;
        if (progressBar.getVisibility() != View.VISIBLE) {
            button.setText(text);
        }
    }

    public boolean isLoading() {
        return progressBar.getVisibility() == View.VISIBLE;
    }
}
