/*
 * Turns global layout passes into height-change events: each pass measures the window's visible
 * frame and calls onHeightChanged only when the height differs from the last pass. Nothing happens
 * until a caller adds layoutListener to a view tree observer; the constructor does not register
 * it.
 */
package app.mail.audio;

import android.app.Activity;
import android.graphics.Rect;
import android.view.ViewTreeObserver;

/**
 * Watches the activity's content for changes of its visible height (the soft keyboard showing or
 * hiding) and reports the new height to the voice listener.
 */
public class GlobalLayoutHelper {
    public final Activity activity;
    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public GlobalLayoutHelper(final Activity activity, final VoiceListener listener) {
        this.activity = activity;
        this.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // The value -1 means no pass has run yet, so the first layout only records a baseline
            // and reports nothing.
            private int lastHeight = -1;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visible);
                // The visible frame leaves out what the soft keyboard covers, so a drop from 1800
                // to 1100 reports 1100.
                int height = visible.height();
                if (lastHeight != -1 && lastHeight != height) {
                    listener.onHeightChanged(height);
                }
                lastHeight = height;
            }
        };
    }
}
