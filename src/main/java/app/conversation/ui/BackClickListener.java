/*
 * Closes the host activity when the toolbar navigation button is clicked, reaching it through the
 * stored fragment.
 */
package app.conversation.ui;

import android.view.View;

public class BackClickListener implements View.OnClickListener {

    public final ConversationFragment fragment;

    public BackClickListener(ConversationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getActivity().finish();
    }
}
