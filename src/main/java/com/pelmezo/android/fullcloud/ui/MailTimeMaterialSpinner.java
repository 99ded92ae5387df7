package com.pelmezo.android.fullcloud.ui;

import K3.d_2;
import K3.e_2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.pelmezo.android.fullcloud.R;

/**
 * Non-focusable AutoCompleteTextView used as a dropdown picker; itemSelected tracks whether the
 * current dropdown ended in a pick.
 */
public class MailTimeMaterialSpinner extends AutoCompleteTextView {

    public boolean itemSelected = false;

    public MailTimeMaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.autoCompleteTextViewStyle, R.style.Widget_Design_AutoCompleteTextView);
        setFocusable(false);
    }

    /**
     * Listeners are wrapped before being passed to the superclass, so that the wrappers see
     * dismiss and item-click events along with this view.
     */
    @Override
    public void setOnDismissListener(AutoCompleteTextView.OnDismissListener listener) {
        super.setOnDismissListener(new e_2(this, listener));
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        super.setOnItemClickListener(new d_2(0, this, l));
    }

    @Override
    public final void showDropDown() {
        // The flag is cleared after each opening, so it only ever reflects the dropdown that is
        // currently showing.
        super.showDropDown();
        itemSelected = false;
    }
}
