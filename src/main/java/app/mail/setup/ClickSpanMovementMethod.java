package app.mail.setup;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Movement method shared by the message bubbles: a tap on a clickable span runs that span, any
 * other touch is left to the text view, so its own click and long-click listeners still work.
 */
public class ClickSpanMovementMethod extends LinkMovementMethod {
    public static ClickSpanMovementMethod sInstance;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // Touch coordinates become layout coordinates: padding is subtracted and scroll added,
            // so x 120 with left padding 20 and no scroll gives 100.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] spans = buffer.getSpans(offset, offset, ClickableSpan.class);
            // The down over a span is consumed as well, so the matching up reaches this method;
            // the span runs only on up.
            if (spans.length > 0) {
                if (action == MotionEvent.ACTION_UP) {
                    spans[0].onClick(widget);
                }
                return true;
            }
        }
        // Other actions, and touches off any span, return false without calling the superclass, so
        // this method does no link selection or scrolling.
        return false;
    }
}
