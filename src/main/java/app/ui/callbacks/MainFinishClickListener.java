/*
 * Dialog button handler that finishes the main activity; the dialog and button index are ignored,
 * so any button wired to it closes the screen.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

import com.pelmezo.android.fullcloud.MainActivity;

public class MainFinishClickListener implements DialogInterface.OnClickListener {
    public final MainActivity mainActivity;

    public MainFinishClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        mainActivity.finish();
    }
}
