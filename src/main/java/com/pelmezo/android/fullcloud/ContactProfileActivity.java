/*
 * Shows one contact's profile, with name, address and avatar, above a list of mail threads that
 * involve both that contact and the current account. A button on the screen opens a new
 * conversation with the contact. The `threads` list starts empty and is given to
 * `MailThreadAdapter`. Thread loading is started through `MailTimeStore.getThreadsContainTwo`,
 * with a `ContactProfileCallback` built around this activity receiving the result. Tapping or
 * long-pressing a row opens that thread.
 */
package com.pelmezo.android.fullcloud;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.library.MailTimeStore;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.library.Util;
import com.pelmezo.android.fullcloud.ui.ImageViewWithText;

import app.ui.callbacks.ContactProfileCallback;
import app.mail.list.MailThreadAdapter;
import app.mail.list.ThreadActionListener;
import app.mail.model.Contact;
import app.mail.model.MailThread;
import app.mail.model.Recipients;
import app.mail.audio.ActivityChecks;
import modules.platform.analytics.common.ChannelUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactProfileActivity extends AppCompatActivity implements ThreadActionListener {
	public RecyclerView historyList;
	public ImageViewWithText avatarView;
	public TextView nameView;
	public TextView emailView;
	public View rootView;
	public TextView startChatButton;
	public Contact contact;
	public List<MailThread> threads;
	public MailThreadAdapter historyAdapter;
	/**
	 * Written by `createIntent` and read in `onCreate`. The contact is used there without a null
	 * check, so the extra is required.
	 */
	private static final String KEY_CONTACT = "contact";

	public static Intent createIntent(Context context, Contact contact) {
		Intent intent = new Intent(context, ContactProfileActivity.class);
		intent.putExtra(KEY_CONTACT, contact);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_profile);
		contact = getIntent().getParcelableExtra(KEY_CONTACT);
		// This same list object is handed to the adapter and indexed by `onItemLongClick`, so row
		// positions map straight into it.
		threads = new ArrayList<>();
		rootView = findViewById(R.id.root_view);
		nameView = (TextView) findViewById(R.id.people_name);
		emailView = (TextView) findViewById(R.id.people_email);
		startChatButton = (TextView) findViewById(R.id.start_chat);
		avatarView = (ImageViewWithText) findViewById(R.id.people_avatar);
		historyList = (RecyclerView) findViewById(R.id.history_messages);
		ChannelUtils.applyTypeface(startChatButton, "fonts/Roboto/Roboto-Medium.ttf");
		ChannelUtils.applyTypeface(nameView, "fonts/Roboto/Roboto-Light.ttf");
		ChannelUtils.applyTypeface(emailView, "fonts/Roboto/Roboto-Light.ttf");
		nameView.setText(contact.getShortName());
		emailView.setText(contact.mEmail);
		avatarView.bindContact(contact);
		historyAdapter = new MailThreadAdapter(this, threads, this);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		historyList.setLayoutManager(linearLayoutManager);
		historyList.setItemAnimator(new DefaultItemAnimator());
		historyList.setAdapter(historyAdapter);
		Toolbar toolbar = findViewById(R.id.profile_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(false);
		toolbar.setNavigationIcon(R.drawable.arrow_back_white);
		toolbar.setTitle(R.string.profile);
		toolbar.setTitleTextColor(getResources().getColor(R.color.white));
		startChatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new conversation goes from the current user's profile contact to this
				// contact, with empty Cc and Bcc. Its subject is the `chat_subject` format string
				// filled with the contact's short name.
				ArrayList<Contact> fromArray = new ArrayList<>();
				fromArray.add(Session.getInstance().getCurrentUser().mUser);
				ArrayList<Contact> toArrays = new ArrayList<>();
				toArrays.add(contact);
				Recipients selectedReceivers = new Recipients(fromArray, toArrays, new ArrayList<Contact>(), new ArrayList<Contact>());
				Intent chatIntent = ConversationActivity.createIntent(
						ContactProfileActivity.this,
						String.format(ContactProfileActivity.this.getString(R.string.chat_subject), contact.getShortName()),
						selectedReceivers,
						false, null,
						Session.getInstance().getCurrentUser().mAccount.mAccountId,
						true, true, true);
				startActivity(chatIntent);
				// The profile is finished once the conversation starts, so going back from the
				// chat does not return to it.
				finish();
			}
		});
		ContactProfileCallback loadThreadCallback = new ContactProfileCallback(this);
		// Requests the threads that contain both the contact's address and the current account's
		// address.
		MailTimeStore.getInstance().getThreadsContainTwo(contact.mEmail,
				Session.getInstance().getCurrentUser().mAccount.mEmailAddress,
				loadThreadCallback);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			int transColor = ActivityChecks.darkenColor(getResources().getColor(R.color.mailtime_blue));
			getWindow().setStatusBarColor(transColor);
		}
	}

	@Override
	public void onItemClick(int position) {
		// A tap behaves exactly like a long press.
		onItemLongClick(position);
	}

	@Override
	public void onItemLongClick(int position) {
		MailThread mailThread = threads.get(position);
		// A thread with no last message is not opened; a snackbar reports the invalid thread
		// instead.
		if (mailThread.getLastMessage() != null) {
			Intent intent = ConversationActivity.createIntent(this, mailThread.mThreadId, null);
			startActivity(intent);
		} else {
			Util.getSnackBarWithCustomizeColor(rootView, R.string.invalid_thread_id).show();
		}
	}
}
