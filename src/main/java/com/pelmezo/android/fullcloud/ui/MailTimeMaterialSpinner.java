/*
 * A non-typeable dropdown field that records whether the user picked an item during the latest
 * dropdown showing: showDropDown clears itemSelected and the wrapped item-click listener sets it
 * before forwarding the click.
 */
package com.pelmezo.android.fullcloud.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.pelmezo.android.R;

public class MailTimeMaterialSpinner extends AutoCompleteTextView {

    public boolean itemSelected = false;

    public MailTimeMaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.autoCompleteTextViewStyle, R.style.Widget_Design_AutoCompleteTextView);
        // Without focus the field is not edited through the keyboard and acts only as a picker.
        setFocusable(false);
    }

    @Override
    public void setOnDismissListener(final AutoCompleteTextView.OnDismissListener listener) {
        // Only forwards the dismiss; listener must be non-null by the time a dismiss fires.
        super.setOnDismissListener(new AutoCompleteTextView.OnDismissListener() {
            @Override
            public void onDismiss() {
                listener.onDismiss();
            }
        });
    }

    @Override
    public void setOnItemClickListener(final AdapterView.OnItemClickListener l) {
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before forwarding, so the caller's listener already sees true.
                itemSelected = true;
                l.onItemClick(parent, view, position, id);
            }
        });
    }

    @Override
    public final void showDropDown() {
        super.showDropDown();
        // Cleared after super.showDropDown so the flag reflects only clicks made in this showing.
        itemSelected = false;
    }
}
