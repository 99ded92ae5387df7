/*
 * Builds one chip's row: a text label followed by a delete icon, laid out left to right, with the
 * chip kept on the view so the row can be traced back to its data.
 */
package app.chips;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.chips.model.Chip;

/**
 * The view of one chip in the chips input: its label and a button that removes it.
 */
public class ChipView extends LinearLayout {
    /**
     * The same instance that getChip returns. It is fixed at construction, so a row always stands
     * for one chip.
     */
    public final Chip chip;
    public final TextView labelView;
    public final ImageView deleteButton;

    public ChipView(Context context, Chip chip) {
        super(context);
        this.chip = chip;
        // Horizontal orientation with vertical centring keeps the label and the icon on one line,
        // aligned even when their heights differ.
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        labelView = new TextView(context);
        // A chip with no name shows its address.
        labelView.setText(TextUtils.isEmpty(chip.getDisplayName()) ? chip.getInfo() : chip.getDisplayName());
        addView(labelView);
        deleteButton = new ImageView(context);
        deleteButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        // The icon is added after the label, so it always sits to the label's right.
        addView(deleteButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public Chip getChip() {
        return chip;
    }
}
