/*
 * Hands the dialog's positive click to the fragment's emptyTrash, which does the server call and
 * the list refresh; the dialog and the button index are not used.
 */
package app.threads.list;

import android.content.DialogInterface;

/**
 * The positive button of the empty-trash dialog: empties the trash.
 */
public class ReloadTagClickListener implements DialogInterface.OnClickListener {
    public final TrashFragment fragment;

    public ReloadTagClickListener(TrashFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.emptyTrash();
    }
}
