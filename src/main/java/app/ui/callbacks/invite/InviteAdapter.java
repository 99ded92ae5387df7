/*
 * A FlexibleAdapter over mixed IFlexible items that passes the list and the listener straight to
 * its superclass.
 */
package app.ui.callbacks.invite;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

/**
 * The invitation history list: one InvitationHistoryItem a contact the account invited.
 */
public class InviteAdapter extends FlexibleAdapter<IFlexible> {

    /**
     * Declares no methods; it only serves as the listener type handed to the superclass.
     */
    public interface Listener {
    }

    public InviteAdapter(List<IFlexible> items, Listener listener) {
        super(items, listener);
    }
}
