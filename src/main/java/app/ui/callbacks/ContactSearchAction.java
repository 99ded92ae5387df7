/*
 * Rebuilds the search screen's list from the session contacts whose short name contains the
 * activity's query, ignoring case. It clears both the activity's item list and its adapter, then
 * appends header 0 and one results item holding every match. Header 1 is appended after them, and
 * it is appended even when nothing matched. The no-data view is hidden only when at least one
 * contact matched.
 */
package app.ui.callbacks;

import android.text.TextUtils;
import android.view.View;

import com.pelmezo.android.fullcloud.SearchActivity;
import com.pelmezo.android.fullcloud.library.Session;

import java.util.ArrayList;

import app.mail.model.Contact;
import app.search.contacts.ContactSearchResultsItem;
import app.search.contacts.HeaderItem;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import rx.functions.Action0;

public class ContactSearchAction implements Action0 {
  public final SearchActivity activity;

  public ContactSearchAction(SearchActivity activity) {
    this.activity = activity;
  }

  @Override public void call() {
    this.activity.flexItems.clear();
    this.activity.flexAdapter.clear();

    ContactSearchResultsItem contactItem = new ContactSearchResultsItem();
    ArrayList<Contact> contactsResults = new ArrayList<>();
    // An empty or null query keeps every session contact, so opening search with no text lists
    // them all.
    if (TextUtils.isEmpty(activity.query)) {
      contactsResults.addAll(Session.getInstance().getContacts());
    } else {
      for (Contact contact : Session.getInstance().getContacts()) {
        // Both sides are upper-cased, so the query "ann" matches a short name "Joanna".
        if (contact.getShortName().toUpperCase().contains(activity.query.toUpperCase())) {
          contactsResults.add(contact);
        }
      }
    }
    contactItem.contacts = contactsResults;
    contactItem.listener = new SearchContactListener(activity);
    HeaderItem header;
    FlexibleAdapter flexAdapter;
    // The assignment stores in hasMore whether any contact matched, and that same value decides
    // whether the first header and the results item are added.
    if (activity.hasMore = !contactsResults.isEmpty()) {
      header = new HeaderItem(0);
      flexAdapter = this.activity.flexAdapter;
      flexAdapter.addItem(this.activity.flexAdapter.getItemCount(), header);
      flexAdapter = this.activity.flexAdapter;
      flexAdapter.addItem(this.activity.flexAdapter.getItemCount(), contactItem);
      this.activity.noDataView.setVisibility(View.GONE);
    }
    // This header is appended on every call: after the results when there are any, and alone
    // otherwise.
    header = new HeaderItem(1);
    flexAdapter = this.activity.flexAdapter;
    flexAdapter.addItem(this.activity.flexAdapter.getItemCount(), header);
  }
}
