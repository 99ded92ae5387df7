/*
 * A row view inflated from message_participant_layout that shows one Contact, with an underlined
 * short name and an avatar bound through ImageViewWithText. After construction, setParticipant
 * must be called to fill it. It gives both child views their own ParticipantClickListener, each
 * carrying the same fragment manager, email and listener, so a tap on either one behaves the same.
 */
package com.pelmezo.android.fullcloud.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.pelmezo.android.R;

import app.conversation.ui.dialog.ChoiceDialogFragment;
import app.mail.model.Contact;
import h.h.a.a.participants.ParticipantClickListener;

/**
 * One participant of the message detail: his avatar and underlined name. Tapping either opens the
 * participant actions (new_email_participant_action) for his address, answered to the listener.
 */
public class MessageParticipantLinearLayout extends LinearLayout {
    public ImageViewWithText avatarView;
    public TextView nameView;

    public MessageParticipantLinearLayout(Context context) {
        super(context);
        init();
    }

    public MessageParticipantLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors call this. inflate attaches the layout's children to this view itself, so
     * findViewById finds them directly. The method is final, so a subclass can't change it while
     * the constructor is still running.
     */
    public final void init() {
        inflate(getContext(), R.layout.message_participant_layout, this);
        avatarView = (ImageViewWithText) findViewById(R.id.message_avatar);
        nameView = (TextView) findViewById(R.id.message_name);
    }

    /**
     * important chooses whether the contact's own photo may be shown in the avatar.
     */
    public void setParticipant(Contact participant, boolean important,
                               ChoiceDialogFragment.ChoiceDialogListener listener, FragmentManager fragmentManager) {
        SpannableString content = new SpannableString(participant.getShortName());
        // The span covers the whole name, from 0 to its length, with no flags.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        nameView.setText(content);
        // A separate listener instance is built for the name and for the avatar, each holding the
        // participant's mEmail.
        nameView.setOnClickListener(new ParticipantClickListener(this, fragmentManager, participant.mEmail, listener));
        avatarView.bindContactWithState(participant, important, false);
        avatarView.setOnClickListener(new ParticipantClickListener(this, fragmentManager, participant.mEmail, listener));
    }
}
