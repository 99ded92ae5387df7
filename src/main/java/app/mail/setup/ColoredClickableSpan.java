/*
 * Span that draws its text in a fixed colour and typeface and forwards each click to a listener
 * set after construction.
 */
package app.mail.setup;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable span drawn in the given colour and typeface; a click goes to onClickListener.
 */
public class ColoredClickableSpan extends ClickableSpan {
    public final int color;
    public final Typeface typeface;
    public View.OnClickListener onClickListener;

    public ColoredClickableSpan(int color, Typeface typeface) {
        this.color = color;
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The superclass applies the link colour and underline first; the colour is then replaced
        // and the underline stays.
        super.updateDrawState(ds);
        ds.setColor(color);
        ds.setTypeface(typeface);
    }

    @Override
    public void onClick(View widget) {
        onClickListener.onClick(widget);
    }
}
