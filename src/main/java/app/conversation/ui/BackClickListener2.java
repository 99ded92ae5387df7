/*
 * Toolbar click handler that goes back by calling onBackPressed on the activity hosting the given
 * participants fragment.
 */
package app.conversation.ui;

import android.view.View;

public class BackClickListener2 implements View.OnClickListener {
    public final ParticipantsFragment fragment;

    public BackClickListener2(ParticipantsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getActivity().onBackPressed();
    }
}
