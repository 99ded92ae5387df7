/*
 * A people row for a past invitation, built from an account option instead of a contact. It wraps
 * the account name in a Contact so the inherited PeopleItem binding fills the avatar, name and
 * email. It supplies its own layout and a holder subclass that also finds a bonus text view, which
 * is hidden after the shared binding runs.
 */
package app.mail.list.items;

import android.view.View;
import android.widget.TextView;

import com.pelmezo.android.R;

import app.mail.model.Contact;
import app.mail.model.OptionItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class InvitationHistoryItem extends PeopleItem {
    public final OptionItem account;

    public InvitationHistoryItem(OptionItem account) {
        // The account name becomes the contact, with null as the second argument to
        // Contact.create.
        super(Contact.create(account.name, null));
        this.account = account;
    }

    @Override
    public PeopleHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new InvitationHistoryHolder(view, adapter);
    }

    @Override
    public PeopleHolder newHolder(View view, FlexibleAdapter adapter) {
        // Both factory methods are overridden, so whichever the adapter or PeopleItem calls
        // returns the holder that has bonusView.
        return new InvitationHistoryHolder(view, adapter);
    }

    @Override
    public void bindHolder(FlexibleAdapter adapter, PeopleHolder holder, int position, List payloads) {
        super.bindHolder(adapter, holder, position, payloads);
        // The check guards the cast, since bindHolder accepts any PeopleHolder.
        if (holder instanceof InvitationHistoryHolder) {
            ((InvitationHistoryHolder) holder).bonusView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.invitation_history_item_layout;
    }

    public static class InvitationHistoryHolder extends PeopleHolder {
        public final TextView bonusView;

        public InvitationHistoryHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            bonusView = (TextView) view.findViewById(R.id.tv_bonus);
        }


    }
}
