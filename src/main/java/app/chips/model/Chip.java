/*
 * Declares the two strings a chip exposes; ChipView falls back from the first to the second.
 */
package app.chips.model;

/**
 * One chip of the chips input: the label it shows and the address it carries
 * (app.mail.setup.chips.data.ContactSource, which app.conversation.ContactItem implements).
 */
public interface Chip {
    String getDisplayName();

    String getInfo();
}
