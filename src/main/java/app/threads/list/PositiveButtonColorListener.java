/*
 * Recolours the dialog's positive button from the fragment's resources as soon as the dialog is
 * shown.
 */
package app.threads.list;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.pelmezo.android.R;

/**
 * Colours the empty-trash dialog's positive button red once the dialog shows.
 */
public class PositiveButtonColorListener implements DialogInterface.OnShowListener {
    public final TrashFragment fragment;
    public final AlertDialog dialog;

    public PositiveButtonColorListener(TrashFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface d) {
        // AlertDialog.getButton gives null before the dialog is shown, so this lookup has to stay
        // in onShow and not run at construction.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(fragment.getResources().getColor(R.color.mailtime_red));
    }
}
