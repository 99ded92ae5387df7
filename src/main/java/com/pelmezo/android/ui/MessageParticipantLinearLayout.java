/*
 * Shows one message participant as an avatar with initials next to the underlined name, and both
 * can be tapped. initParticipant must run after construction, because each constructor's init
 * inflates message_participant_layout and looks up the two child views that it fills. A tap on
 * either view builds a SimpleDialogFragment titled with the participant's address, with the
 * participant-action items and a cancel button. It passes the given done listener on to that
 * dialog and shows it through the caller's fragment manager.
 */
package com.pelmezo.android.ui;

import android.content.Context;
import androidx.fragment.app.FragmentManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.android.R;
import com.pelmezo.android.library.SimpleDialogFragment;

public class MessageParticipantLinearLayout extends LinearLayout {
    private ImageViewWithText mImageViewWithText;
    private TextView mNameTextView;

    public MessageParticipantLinearLayout(Context context) {
        super(context);
        init(null, 0);
    }

    public MessageParticipantLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public MessageParticipantLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * The name and the avatar each get their own listener instance, built from the same address,
     * listener and fragment manager, so either tap opens the same dialog. The whole name is
     * underlined, from 0 to its length. The avatar initials come from the name, not from the
     * address.
     */
    public void initParticipant(String name, String address, SimpleDialogFragment.OnDialogDoneListener listener,
                                FragmentManager fragmentManager) {
        SpannableString content = new SpannableString(name);
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        mNameTextView.setText(content);
        mNameTextView.setOnClickListener(getOnDialogDoneListener(address, listener, fragmentManager));
        mImageViewWithText.initAvatar(name);
        mImageViewWithText.setOnClickListener(getOnDialogDoneListener(address, listener, fragmentManager));
    }


    private void init(AttributeSet attrs, int defStyle) {
        inflate(getContext(), R.layout.message_participant_layout, this);
        mImageViewWithText = (ImageViewWithText) findViewById(R.id.message_avatar);
        mNameTextView = (TextView) findViewById(R.id.message_name);
    }

    /**
     * The title parameter receives the address from initParticipant. Each click builds a new
     * dialog and shows it, so nothing is kept between taps.
     */
    private OnClickListener getOnDialogDoneListener(final String title,
                                                    final SimpleDialogFragment.OnDialogDoneListener listener,
                                                    final FragmentManager fragmentManager) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleDialogFragment.newInstance(2)
                        .setTitle(title).setItems(R.array.new_email_participant_action)
                        .setNegativeButton(R.string.cancel)
                        .setOnDialogDoneListener(listener).show(fragmentManager);
            }
        };
    }
}
