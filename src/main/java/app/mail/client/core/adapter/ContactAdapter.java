/*
 * Builds Recipient rows from contacts once, in the constructor. The flags come from the previous
 * To, Cc and Bcc lists, the caller's selectedRecipients list is filled, and the rows are sorted,
 * copied into displayedRecipients and indexed into sections. The sticky-header calls and the
 * SectionIndexer calls both derive from headerLetter. The section lists describe only the list
 * last passed to updateSections, so code that changes displayedRecipients must call updateSections
 * with it and then notify the adapter.
 */
package app.mail.client.core.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelmezo.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.conversation.ContactViewHolder;
import app.mail.model.Contact;
import app.mail.model.Recipient;
import app.mail.model.Recipients;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The compose screen's recipients, sorted by name under sticky letter headers, with a section
 * index for fast scrolling. allRecipients holds every recipient; displayedRecipients is what the
 * list shows (the filtered rows), and positions, headers and sections refer to it.
 */
public class ContactAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

    public interface RecipientSelectionListener {
        void onRecipientSelected(Recipient recipient);

        void onRecipientDeselected(Recipient recipient);
    }

    public final LayoutInflater inflater;
    public final RecipientSelectionListener listener;
    /**
     * The caller's own list, shared: the constructor appends to it and every view holder receives
     * it.
     */
    public final List<Recipient> selectedRecipients;
    public final List<Recipient> allRecipients = new ArrayList<>();
    public final List<Recipient> displayedRecipients = new ArrayList<>();
    /**
     * Parallel lists in ascending order: sectionLetters.get(i) is section i's letter and
     * sectionIndices.get(i) is its first position.
     */
    public final List<Character> sectionLetters = new ArrayList<>();
    public final List<Integer> sectionIndices = new ArrayList<>();

    /**
     * Makes a recipient of each contact; those in the To, Cc or Bcc of the previous recipients
     * start selected there and are added to the selected list.
     */
    public ContactAdapter(Context context, List<Contact> contacts, RecipientSelectionListener listener,
                          Recipients previousRecipients, List<Recipient> selectedRecipients) {
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.selectedRecipients = selectedRecipients;
        for (Contact contact : contacts) {
            Recipient recipient = new Recipient(contact);
            if (previousRecipients != null) {
                // Each flag comes from the matching previous list; with no previous recipients the
                // flags stay as the Recipient constructor left them.
                recipient.mToSelected = containsEmail(previousRecipients.mToList, recipient.mEmail);
                recipient.mCcSelected = containsEmail(previousRecipients.mCcList, recipient.mEmail);
                recipient.mBccSelected = containsEmail(previousRecipients.mBccList, recipient.mEmail);
            }
            // The contains check avoids a second entry when the caller's list already holds an
            // equal recipient.
            if (recipient.isSelected() && !selectedRecipients.contains(recipient)) {
                selectedRecipients.add(recipient);
            }
            allRecipients.add(recipient);
        }
        // Sorting must come before the copy and the section pass, because headers and sections
        // both assume that rows sharing an initial sit together.
        Collections.sort(allRecipients, new ContactComparator(this));
        displayedRecipients.addAll(allRecipients);
        updateSections(displayedRecipients);
    }

    /**
     * TextUtils.equals is null-safe, so a null address matches a contact whose address is also
     * null; an empty list gives false.
     */
    public static boolean containsEmail(List<Contact> contacts, String email) {
        for (Contact contact : contacts) {
            if (TextUtils.equals(contact.mEmail, email)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        return displayedRecipients.size();
    }

    @Override
    public Object getItem(int position) {
        return displayedRecipients.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it does not follow a recipient when filtering moves it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        // A recycled row reuses the holder stored in its tag; only a new row inflates the layout
        // and builds a holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.contact_recipient_item_layout, parent, false);
            holder = new ContactViewHolder(convertView, selectedRecipients, listener);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }
        Recipient recipient = displayedRecipients.get(position);
        // Data and listeners are bound on every call because a recycled holder still carries the
        // previous recipient.
        holder.bindContact(recipient, false);
        holder.bindListeners(recipient);
        return convertView;
    }

    public static char headerLetter(Recipient recipient) {
        // First character of the short name, upper-cased, so 'anna' gives 'A'. The short name
        // needs at least one character.
        return recipient.getShortName().substring(0, 1).toUpperCase().charAt(0);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.contact_header, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.contact_header)).setText(String.valueOf(headerLetter(displayedRecipients.get(position))));
        return convertView;
    }

    /**
     * The letter's char value serves as the id, so 'A' gives 65.
     */
    @Override
    public long getHeaderId(int position) {
        // Rows sharing an initial share one header.
        return headerLetter(displayedRecipients.get(position));
    }

    @Override
    public Object[] getSections() {
        return sectionLetters.toArray();
    }

    @Override
    public int getPositionForSection(int section) {
        // With no rows there are no sections, and every section maps to position 0.
        if (sectionIndices.isEmpty()) {
            return 0;
        }
        // Out-of-range sections are clamped: with 3 sections, section 5 maps to section 2's first
        // row and -1 maps to section 0's.
        if (section >= sectionIndices.size()) {
            section = sectionIndices.size() - 1;
        } else if (section < 0) {
            section = 0;
        }
        return sectionIndices.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the section just before the first one that starts past the position. With
        // sectionIndices [0, 2, 3], position 1 stops at i=1 (1 < 2) and returns 0, and position 5
        // passes them all and returns 2.
        for (int i = 0; i < sectionIndices.size(); i++) {
            if (position < sectionIndices.get(i)) {
                return i - 1;
            }
        }
        return sectionIndices.size() - 1;
    }

    /** Each change of initial along the (sorted) list opens a section. */
    public void updateSections(List<Recipient> recipients) {
        // Both lists are cleared first, so each call replaces the old sections instead of adding
        // to them.
        sectionLetters.clear();
        sectionIndices.clear();
        // For example, Alex, Anna, Bob and Carl give letters [A, B, C] and indices [0, 2, 3]. Only
        // the last letter is compared, so an unsorted list would open a repeat section for a
        // letter seen earlier.
        for (int i = 0; i < recipients.size(); i++) {
            char letter = headerLetter(recipients.get(i));
            if (sectionLetters.isEmpty() || sectionLetters.get(sectionLetters.size() - 1) != letter) {
                sectionLetters.add(letter);
                sectionIndices.add(i);
            }
        }
    }
}
