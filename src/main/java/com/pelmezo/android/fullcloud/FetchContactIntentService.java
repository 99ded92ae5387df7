/*
 * On `IntentService`'s worker thread, reads the user, contact list and blocked-address list extras
 * of each intent into fields, replacing the values from the previous intent.
 */
package com.pelmezo.android.fullcloud;

import android.app.IntentService;
import android.content.Intent;

import app.mail.model.ContactList;
import app.mail.model.UserProfile2;

import java.util.List;

public class FetchContactIntentService extends IntentService {
	public UserProfile2 user;
	public ContactList contacts;
	public List<String> blockedEmails;

	public FetchContactIntentService() {
		super("FetchContactIntentService");
	}

	@Override
	public void onHandleIntent(Intent intent) {
		user = intent.getParcelableExtra("mailtime_user");
		contacts = intent.getParcelableExtra("contacts");
		blockedEmails = intent.getStringArrayListExtra("blocked_emails");
	}
}
