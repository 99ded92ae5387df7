/*
 * Chip check for chip inputs: a chip passes only when Util.isValidEmailAddress accepts its info
 * string.
 */
package app.mail.client.core;

import com.pelmezo.android.fullcloud.library.Util;
import com.pelmezo.android.fullcloud.widget.MaterialChipsInput.ChipsInput;

import app.chips.model.Chip;

/**
 * Lets only a chip with a valid email address into the chips of the compose screen and of the
 * contact picker; owner is the screen that set it.
 */
public class ChipValidator implements ChipsInput.ChipValidator {
    public final Object owner;

    public ChipValidator(Object owner) {
        this.owner = owner;
    }

    @Override
    public boolean isValid(Chip chip) {
        // The chip's label plays no part; only getInfo() is checked.
        return Util.isValidEmailAddress(chip.getInfo());
    }
}
