/*
 * Receives a folder list from an Rx emission and offers it in a move-to alert dialog. Each row is
 * drawn from listview_item_dialog through an ArrayAdapter. Row clicks go to a
 * MoveFolderClickListener that gets this callback and the adapter. Cancel only dismisses.
 */
package app.conversation.ui;

import android.app.AlertDialog;
import android.widget.ArrayAdapter;

import app.mail.audio.ActivityChecks;

import com.pelmezo.android.R;

import java.util.List;

public class MoveToDialogCallback implements rx.functions.Action1 {

    public final ConversationFragment2 owner;
    public final String folderName;

    public MoveToDialogCallback(ConversationFragment2 owner, String folderName){
        this.owner = owner;
        this.folderName = folderName;
    }

    @Override
    public void call(Object o) {
        List folders = (List) o;
        final ArrayAdapter adapter = new ArrayAdapter(owner.getContext(), R.layout.listview_item_dialog,
                folders);
        final AlertDialog foldersDialog =
                new AlertDialog.Builder(owner.getContext(), R.style.MailtimeAlertDialog)
                        .setTitle(R.string.move_to)
                        .setAdapter(adapter,
                                new MoveFolderClickListener(this,
                                        adapter))
                        .setNegativeButton(R.string.cancel, null)
                        .create();
        // The dialog is always built but only shown while the owner is attached and its activity
        // alive, because a dialog needs a live activity window.
        if (owner.isAdded() && ActivityChecks.isActivityAlive(owner.getActivity())) {
            foldersDialog.show();
        }
    }
}
