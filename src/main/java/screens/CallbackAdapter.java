/*
 * Forwards a WebView script result to an optional raw ValueCallback; with a null callback the
 * value is dropped.
 */
package screens;

import android.webkit.ValueCallback;

/**
 * Passes a script's result on to the caller's callback, when there is one. The int is the
 * shrinker's index of the merged callback; it is kept and not read.
 */
public class CallbackAdapter implements ValueCallback<String> {
    /**
     * Held raw, so any ValueCallback fits, and the String reaches it unchecked.
     */
    public final ValueCallback callback;
    public final int id;

    public CallbackAdapter(ValueCallback callback, int id) {
        this.callback = callback;
        this.id = id;
    }

    @Override
    public void onReceiveValue(String value) {
        if (callback != null) {
            callback.onReceiveValue(value);
        }
    }
}
