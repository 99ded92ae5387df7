/*
 * Builds its two children in code, without a layout file: a vertical, centred, clickable
 * container. The icon is added before the name so it sits on top, and both are left empty for the
 * caller to fill.
 */
package app.mail.setup;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One cell of the provider grid: the provider's logo above its name.
 */
public class EmailProviderItemView extends LinearLayout {
    public ImageView iconView;
    public TextView nameView;

    public EmailProviderItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        nameView = new TextView(context);
        nameView.setGravity(Gravity.CENTER);
        addView(nameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
