package app.ui.callbacks;

import com.pelmezo.android.fullcloud.MainActivity;

import rx.functions.Action1;

/**
 * Action that prints the stack trace of an error
 */
public class MainErrorLogAction implements Action1 {
    /**
     * Prints the error and does nothing more.
     */
    public MainErrorLogAction(MainActivity mainActivity) {
    }

    @Override
    public void call(Object o) {
        Throwable error = (Throwable) o;
        error.printStackTrace();
    }
}
