/*
 * Shows a drawable resource inline in text, resolved through the given context and bottom-aligned
 * by the ImageSpan default.
 */
package app.mail.setup;

import android.content.Context;
import android.text.style.ImageSpan;

/**
 * An icon span for a drawable resource; the drawable is loaded on first draw and then held
 * through the weak cache of DynamicDrawableSpan.
 */
public class WeakDrawableSpan extends ImageSpan {
    public WeakDrawableSpan(Context context, int resourceId) {
        super(context, resourceId);
    }
}
