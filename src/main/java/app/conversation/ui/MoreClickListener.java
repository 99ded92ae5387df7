/*
 * Calls showParticipants on the fragment's host activity when the toolbar overflow icon is
 * clicked.
 */
package app.conversation.ui;

import android.view.View;

public class MoreClickListener implements View.OnClickListener {

    public final ConversationFragment fragment;

    public MoreClickListener(ConversationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.activity.showParticipants();
    }
}
