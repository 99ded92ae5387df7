/*
 * Argument-free action that, when invoked, tells the main activity to stop refreshing its thread
 * lists.
 */
package app.ui.callbacks;

import com.pelmezo.android.fullcloud.MainActivity;

import rx.functions.Action0;

public class MainEmptyAction implements Action0 {
    public final MainActivity mainActivity;

    public MainEmptyAction(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void call() {
        MainActivity.stopRefreshingThreadLists(mainActivity);
    }
}
