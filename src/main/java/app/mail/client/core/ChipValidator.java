package app.mail.client.core;

import com.pelmezo.android.fullcloud.ComposeNewEmailActivity;
import com.pelmezo.android.fullcloud.library.Util;
import com.pelmezo.android.fullcloud.widget.MaterialChipsInput.ChipsInput;

import app.chips.model.Chip;

/**
 * Lets only a chip with a valid email address into the chips of the compose screen.
 */
public class ChipValidator implements ChipsInput.ChipValidator {
    public final ComposeNewEmailActivity activity;

    public ChipValidator(ComposeNewEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isValid(Chip chip) {
        return Util.isValidEmailAddress(chip.getInfo());
    }
}
