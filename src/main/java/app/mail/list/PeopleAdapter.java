/*
 * Lists the people on a message, each tagged as from, to, cc or bcc, for a ListView. loadMail
 * flattens a Recipients object into TypedRecipient rows, and getView shows each row's avatar,
 * name, email and role tag. changeRecipientType changes one row's role, removes that row if it
 * then equals another one, re-sorts the list and refreshes the view.
 */
package app.mail.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.ui.ImageViewWithText;

import app.mail.model.Contact;
import app.mail.model.Recipients;
import app.mail.model.TypedRecipient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PeopleAdapter extends BaseAdapter {

    public final List<TypedRecipient> recipients = new ArrayList<>();
    public final LayoutInflater inflater;
    /**
     * When true, every row's avatar is highlighted; when false, only the current user's row is.
     */
    public final boolean highlightSelf;

    public PeopleAdapter(Context context, Recipients recipients, boolean highlightSelf) {
        this.inflater = LayoutInflater.from(context);
        // loadMail reads only the recipients, so it can run before highlightSelf is assigned.
        loadMail(recipients);
        this.highlightSelf = highlightSelf;
    }

    public void loadMail(final Recipients recipients) {
        // Clearing first makes a reload replace the rows, not add to them. Rows are added in from,
        // to, cc, bcc order, and a contact that is on two lists appears twice with different
        // types.
        this.recipients.clear();
        // types: 0 = from, 1 = to, 2 = cc, 3 = bcc
        for (Contact contact : recipients.mFromList) {
            this.recipients.add(new TypedRecipient(contact, 0));
        }
        for (Contact contact : recipients.mToList) {
            this.recipients.add(new TypedRecipient(contact, 1));
        }
        for (Contact contact : recipients.mCcList) {
            this.recipients.add(new TypedRecipient(contact, 2));
        }
        for (Contact contact : recipients.mBccList) {
            this.recipients.add(new TypedRecipient(contact, 3));
        }
    }

    @Override
    public int getCount() {
        return recipients.size();
    }

    public TypedRecipient getTypedRecipient(int position) {
        return recipients.get(position);
    }

    @Override
    public Object getItem(int position) {
        return recipients.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PeopleViewHolder holder = null;
        // A newly inflated row keeps its holder in the view tag, so a recycled row skips the
        // findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.drawer_people_item_layout, parent, false);
            holder = new PeopleViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PeopleViewHolder) convertView.getTag();
        }

        TypedRecipient recipient = recipients.get(position);
        boolean isCurrentUser = TextUtils.equals(recipient.mEmail, Session.getInstance().getCurrentUser().mAccount.mEmailAddress);
        // The current user's row is always highlighted; other rows follow highlightSelf.
        boolean shouldHighlight = isCurrentUser ? true : highlightSelf;
        holder.avatar.bindContactWithState(recipient, shouldHighlight, false);
        holder.nameView.setText(recipient.getDisplayName());
        holder.emailView.setText(recipient.mEmail);
        int typeStrId;
        switch (recipient.mType) {
            case 0:
                typeStrId = R.string.from_tag;
                break;
            case 1:
                typeStrId = R.string.to_tag;
                break;
            case 2:
                typeStrId = R.string.cc_tag;
                break;
            case 3:
                typeStrId = R.string.bcc_tag;
                break;
            // A type outside 0–3 throws here, so changeRecipientType must only be given one of
            // those four values.
            default:
                throw new IllegalArgumentException("Unknown type");
        }
        holder.typeView.setText(typeStrId);
        return convertView;
    }

    /**
     * position is an index into the current sorted list, the same order getView shows.
     */
    public void changeRecipientType(int position, int newType) {

        TypedRecipient recipient = recipients.get(position);
        recipient.mType = newType;
        for (int i = 0; i < recipients.size(); ++i) {
            if (i == position) continue;
            TypedRecipient other = recipients.get(i);
            if (other.equals(recipient)) {
                // The changed row is the duplicate, so it is removed once and the scan stops.
                recipients.remove(position);
                break;
            }
        }
        // Re-sorts with TypedRecipient's natural order, so the changed row can move to a new
        // position before the list is redrawn.
        Collections.sort(recipients);
        notifyDataSetChanged();
    }

    /**
     * Holds the four views found once per inflated row.
     */
    public static class PeopleViewHolder {
        public ImageViewWithText avatar;
        public TextView nameView;
        public TextView emailView;
        public TextView typeView;

        public PeopleViewHolder(final View v) {
            avatar = (ImageViewWithText)v.findViewById(R.id.people_avatar);
            nameView = (TextView)v.findViewById(R.id.people_name);
            emailView = (TextView)v.findViewById(R.id.people_email);
            typeView = (TextView)v.findViewById(R.id.people_type);
        }
    }
}
