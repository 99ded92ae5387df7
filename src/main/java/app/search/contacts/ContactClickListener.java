/*
 * Opens the contact profile screen when a contact in the horizontal search results is tapped. It
 * reads the click handler from the adapter at tap time, so a handler assigned after binding is
 * still used.
 */
package app.search.contacts;

import android.app.Activity;
import android.view.View;

import com.pelmezo.android.fullcloud.ContactProfileActivity;

import app.ui.callbacks.SearchContactListener;
import app.mail.model.Contact;

public class ContactClickListener implements View.OnClickListener {
    public final Contact contact;
    public final ContactSearchResultsItem.ContactAdapter adapter;

    public ContactClickListener(ContactSearchResultsItem.ContactAdapter adapter, Contact contact) {
        this.adapter = adapter;
        this.contact = contact;
    }

    @Override
    public void onClick(View view) {
        ContactSearchResultsItem.ContactClickHandler clickHandler = adapter.listener;
        // With no handler set on the adapter, the tap does nothing.
        if (clickHandler != null) {
            // The cast only succeeds when the handler is a SearchContactListener; any other
            // ContactClickHandler throws ClassCastException here.
            Activity activity = ((SearchContactListener) clickHandler).activity;
            activity.startActivity(ContactProfileActivity.createIntent(activity, contact));
        }
    }
}
