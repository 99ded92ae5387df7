/*
 * Applies a loaded typeface to a paint for both measuring and drawing, and emulates any style that
 * the paint's current typeface has but the new one lacks. The same static apply also works on any
 * plain Paint.
 */
package app.mail.setup;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A typeface span for a typeface object (a font loaded from the assets). Bold or italic asked for
 * by the text but missing from the typeface is drawn synthetically (fake bold, skew).
 */
public class SyntheticStyleSpan extends TypefaceSpan {
    public final Typeface typeface;

    public SyntheticStyleSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        apply(ds, typeface);
    }

    /**
     * Measuring and drawing apply the same change, so the measured text width matches what is
     * drawn.
     */
    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint, typeface);
    }

    public static void apply(Paint paint, Typeface typeface) {
        // TypefaceCache gives null for a font it can't load; the paint is then left as it is.
        if (typeface == null) {
            return;
        }
        Typeface old = paint.getTypeface();
        int oldStyle = old == null ? 0 : old.getStyle();
        // These are the styles the old typeface has that the new one lacks. An old BOLD_ITALIC (3)
        // with a BOLD font (1) gives 3 & ~1 = 2, so only italic is faked.
        int fake = oldStyle & ~typeface.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fake & Typeface.ITALIC) != 0) {
            // A negative horizontal skew slants the glyphs to the right, which imitates italic.
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(typeface);
    }
}
