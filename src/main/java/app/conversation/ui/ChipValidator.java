package app.conversation.ui;

import com.pelmezo.android.fullcloud.library.Util;
import com.pelmezo.android.fullcloud.widget.MaterialChipsInput.ChipsInput;

import app.chips.model.Chip;

/**
 * Lets only a chip with a valid email address into the chips of the contact picker.
 */
public class ChipValidator implements ChipsInput.ChipValidator {
    public final ContactPickerFragment fragment;

    public ChipValidator(ContactPickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isValid(Chip chip) {
        return Util.isValidEmailAddress(chip.getInfo());
    }
}
