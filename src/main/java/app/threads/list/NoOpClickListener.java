/*
 * Gives the empty-trash dialog's negative button a listener that does nothing, so a click only
 * closes the dialog.
 */
package app.threads.list;

import android.content.DialogInterface;

/**
 * The negative button of the empty-trash dialog: the dialog closes and nothing else happens.
 */
public class NoOpClickListener implements DialogInterface.OnClickListener {
    public NoOpClickListener(TrashFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
