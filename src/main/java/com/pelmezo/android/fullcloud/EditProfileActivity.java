/*
 * Lets the user rename the account named by the account-id extra. On done, the typed name is
 * written to both the user profile and the account of the matching `UserProfile2`, then the
 * session's user settings are stored. Back presses do nothing, so the done button is the only exit
 * the screen provides. The button is enabled only while the field holds text.
 */
package com.pelmezo.android.fullcloud;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.widget.MailTimeProgressButton;

import app.ui.callbacks.SplashActivityLauncher;
import app.mail.model.UserProfile2;

public class EditProfileActivity extends SplashActivityLauncher {
	public TextInputEditText nameInput;
	public MailTimeProgressButton doneButton;
	public UserProfile2 currentUser;

	@Override
	public void onBackPressed() {
		// Back presses are ignored on this screen.
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_profile);
		// The account id picks which registered user in the session gets renamed.
		String accountId = getIntent().getStringExtra("com.pelmezo.android.extra.accountId");
		currentUser = Session.getInstance().getUserByAccountId(accountId);
		nameInput = (TextInputEditText) findViewById(R.id.et_username);
		doneButton = (MailTimeProgressButton) findViewById(R.id.btn_done);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = nameInput.getText().toString();
				// The same name goes to both `mUser` and `mAccount` before `storeUserSettings`
				// saves them, and only then does the screen finish.
				currentUser.mUser.mName = name;
				currentUser.mAccount.mName = name;
				Session.getInstance().storeUserSettings();
				finish();
			}
		});
		nameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty field disables done. Until the first edit, the button keeps whatever
				// enabled state the layout gives it.
				doneButton.setEnabled(!TextUtils.isEmpty(s.toString()));
			}
		});

	}
}
