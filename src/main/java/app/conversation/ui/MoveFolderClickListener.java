/*
 * Finishes the host activity with the folder picked in a move-to dialog: the clicked index selects
 * a MailLabel from the adapter, and the result intent carries it plus a ready-made confirmation
 * text.
 */
package app.conversation.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.BaseAdapter;

import com.pelmezo.android.R;

import app.mail.model.MailLabel;

public class MoveFolderClickListener implements DialogInterface.OnClickListener {

    public final BaseAdapter adapter;
    public final MoveToDialogCallback owner;

    public MoveFolderClickListener(MoveToDialogCallback moveToDialogCallback, BaseAdapter baseAdapter) {

        this.owner = moveToDialogCallback;
        this.adapter = baseAdapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MailLabel targetFolder = (MailLabel) adapter.getItem(which);
        Intent intent = new Intent();
        // The threadId extra holds the callback's folderName value.
        intent.putExtra("threadId", owner.folderName);
        intent.putExtra("tag", targetFolder);
        // The confirmation fills the moved_to string with a count of 1 and the label's display
        // name.
        intent.putExtra("move_folder_message",
                owner.owner.getString(R.string.moved_to, Integer.valueOf(1), targetFolder.mDisplayName));
        owner.owner.getActivity().setResult(Activity.RESULT_OK, intent);
        owner.owner.getActivity().finish();
    }
}
