/*
 * Hands any throwable it receives to the main activity's network-error display; a value that is
 * not a Throwable fails the cast.
 */
package app.ui.callbacks;

import com.pelmezo.android.fullcloud.MainActivity;

import rx.functions.Action1;

public class MainErrorAction implements Action1 {
    public final MainActivity mainActivity;

    public MainErrorAction(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void call(Object o) {
        Throwable error = (Throwable) o;
        MainActivity.showNetworkError(mainActivity, error);
    }
}
