/*
 * A vertical layout with a flow of chip views that ends in the text field, and a suggestion list
 * under it. Each text change goes to every listener in chipsListenerList and then to filter, which
 * rebuilds filteredList and the adapter's labels in the same order. addChip and removeChip keep
 * chips and the flow's first children at matching positions, and removeChip relies on this to drop
 * a view by index. Only chipsListener hears when the suggestion list appears or goes.
 */
package com.pelmezo.android.fullcloud.widget.MaterialChipsInput;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmezo.android.fullcloud.ui.FlowLayout;

import java.util.ArrayList;
import java.util.List;

import app.chips.ChipView;
import app.chips.model.Chip;

/**
 * A field of chips followed by a text input. Typing filters the filterable list into suggestions
 * shown under the field; picking one, or adding a chip from code, adds a chip if the validator
 * accepts it. Each chip's button removes it.
 */
public class ChipsInput extends LinearLayout {

    public interface OnChipsListener {
        /**
         * position is the chip's index in chips. For an add it is the last index, and for a remove
         * it is the index the chip held before removal.
         */
        void onChipAdded(Chip chip, int position);

        void onChipRemoved(Chip chip, int position);

        void onTextChanged(CharSequence text);

        void onChipClicked(ChipView chipView);

        void onTextSubmitted();

        /** The suggestions are shown: the host hides its own list. */
        void hideList();

        /** The suggestions are gone: the host shows its own list again. */
        void showList();
    }

    public interface ChipValidator {
        boolean isValid(Chip chip);
    }

    /** Told of chips added and removed and of each change of the text. */
    public final List<OnChipsListener> chipsListenerList = new ArrayList<>();
    /** Told of chip clicks, of the text submitted and of the suggestions shown or hidden. */
    public OnChipsListener chipsListener;
    public ChipValidator chipValidator;
    /**
     * Chips in the order shown: index i matches child i of chipsLayout, because the text field
     * sits after all of them.
     */
    public final List<Chip> chips = new ArrayList<>();
    public final List<Chip> filterableList = new ArrayList<>();
    /**
     * Chips now suggested, matched by index to the labels in filterAdapter.
     */
    public final List<Chip> filteredList = new ArrayList<>();
    public final FlowLayout chipsLayout;
    public final EditText editText;
    public final ListView filterListView;
    public final ArrayAdapter<String> filterAdapter;

    public ChipsInput(Context context) {
        this(context, null);
    }

    public ChipsInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        chipsLayout = new FlowLayout(context);
        addView(chipsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // 120 dp turned into pixels with the screen density, for example 360 px at density 3, so
        // the field stays usable on a line beside chips.
        editText.setMinWidth((int) (120 * getResources().getDisplayMetrics().density));
        // The field starts as the flow's only child, and chips are later inserted before it.
        chipsLayout.addView(editText, new FlowLayout.FlowLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        filterListView = new ListView(context);
        filterAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        filterListView.setAdapter(filterAdapter);
        filterListView.setVisibility(GONE);
        addView(filterListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes filteredList because filter fills the list and the adapter
                // together.
                addChip(filteredList.get(position));
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Listeners are told over a copy, so a listener may add or remove listeners during
                // its callback without breaking the loop.
                for (OnChipsListener listener : new ArrayList<>(chipsListenerList)) {
                    listener.onTextChanged(s);
                }
                filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (chipsListener != null) {
                    chipsListener.onTextSubmitted();
                }
                // Returning true consumes every editor action, so the default handling of Done is
                // not performed.
                return true;
            }
        });
    }

    public void setChipValidator(ChipValidator validator) {
        chipValidator = validator;
    }

    public void setFilterableList(List<? extends Chip> list) {
        filterableList.clear();
        filterableList.addAll(list);
        // Filtering again with the current text refreshes the suggestions at once instead of at
        // the next keystroke.
        filter(editText.getText().toString());
    }

    /** Adds the chip unless the validator refuses it; the typed text is cleared. */
    public void addChip(final Chip chip) {
        // A refused chip leaves chips, views and the typed text unchanged, and no listener is
        // called.
        if (chipValidator != null && !chipValidator.isValid(chip)) {
            return;
        }
        final ChipView chipView = new ChipView(getContext(), chip);
        chipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chipsListener != null) {
                    chipsListener.onChipClicked(chipView);
                }
            }
        });
        chipView.deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal goes by the chip object, so its position is looked up at tap time and
                // stays correct after earlier chips are removed.
                removeChip(chip);
            }
        });
        chips.add(chip);
        // Chips come before the text input, in the order added.
        chipsLayout.addView(chipView, chips.size() - 1);
        // Clearing the text fires onTextChanged, which filters with an empty query and hides the
        // suggestions. The length check skips this when the field is already empty.
        if (editText.length() > 0) {
            editText.setText("");
        }
        for (OnChipsListener listener : new ArrayList<>(chipsListenerList)) {
            listener.onChipAdded(chip, chips.size() - 1);
        }
    }

    public void removeChip(Chip chip) {
        // indexOf goes by Chip's equals. A chip never added, or already removed, gives -1, and
        // nothing happens.
        int position = chips.indexOf(chip);
        if (position < 0) {
            return;
        }
        chips.remove(position);
        // The same index works for the view because chip views come before the text field, in the
        // order of chips.
        chipsLayout.removeViewAt(position);
        for (OnChipsListener listener : new ArrayList<>(chipsListenerList)) {
            listener.onChipRemoved(chip, position);
        }
    }

    /** Removes every chip that carries the address. */
    public void removeChipByEmail(String email) {
        // The loop runs over a copy because removeChip shrinks chips. A null email removes
        // nothing, and case is ignored, so addresses that differ only in case match.
        for (Chip chip : new ArrayList<>(chips)) {
            if (email != null && email.equalsIgnoreCase(chip.getInfo())) {
                removeChip(chip);
            }
        }
    }

    public void clearChips() {
        // A copy is used again. Chips go from the front, so listeners get one onChipRemoved per
        // chip, each at position 0.
        for (Chip chip : new ArrayList<>(chips)) {
            removeChip(chip);
        }
    }

    /** Suggests the filterable chips whose name or address holds the text and that aren't chips yet. */
    public void filter(String text) {
        filteredList.clear();
        filterAdapter.clear();
        // The query is trimmed and lowercased in the default locale, and an empty or blank query
        // suggests nothing. Example: typing " an" matches any display name or address that
        // contains "an".
        String query = text.trim().toLowerCase();
        if (!query.isEmpty()) {
            for (Chip chip : filterableList) {
                String name = chip.getDisplayName() == null ? "" : chip.getDisplayName();
                String info = chip.getInfo() == null ? "" : chip.getInfo();
                // A chip whose address is already added, compared without case, is never suggested
                // again.
                if ((name.toLowerCase().contains(query) || info.toLowerCase().contains(query)) && !hasChip(info)) {
                    filteredList.add(chip);
                    filterAdapter.add(name + " <" + info + ">");
                }
            }
        }
        // This is the visibility from before this call, so the host is told only on a change:
        // hideList when the list appears and showList when it goes.
        boolean shown = filterListView.getVisibility() == VISIBLE;
        if (!filteredList.isEmpty()) {
            filterListView.setVisibility(VISIBLE);
            if (!shown && chipsListener != null) {
                chipsListener.hideList();
            }
        } else {
            filterListView.setVisibility(GONE);
            if (shown && chipsListener != null) {
                chipsListener.showList();
            }
        }
    }

    /**
     * email must not be null, since equalsIgnoreCase is called on it; filter always passes a
     * non-null string.
     */
    public boolean hasChip(String email) {
        for (Chip chip : chips) {
            if (email.equalsIgnoreCase(chip.getInfo())) {
                return true;
            }
        }
        return false;
    }
}
