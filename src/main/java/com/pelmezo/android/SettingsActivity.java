/*
 * Builds the settings screen from the current session's namespace and connects each row to an
 * action. The legal, support and about rows share one listener factory, getOnClickListener, which
 * opens SettingsWebViewActivity at a fixed page. The team row opens the contacts picker with
 * request code 1, and onActivityResult turns a successful result into a new ConversationActivity.
 * The intro row plays the video, and logout ends the session and closes the screen. Session must
 * already hold a namespace, because its getters are called without a null check.
 */
package com.pelmezo.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelmezo.android.datastructure.ContactList;
import com.pelmezo.android.datastructure.Namespace;
import com.pelmezo.android.datastructure.Participant;
import com.pelmezo.android.library.Session;
import com.pelmezo.android.ui.ImageViewWithText;

public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // The namespace is read once, so the name, avatar and email below stay as they were when
        // the screen opened.
        Namespace namespace = Session.getInstance().getNamespace();

        ImageViewWithText icon = (ImageViewWithText) findViewById(R.id.icon);
        // The avatar is built from the same display name that fills the name row.
        icon.initAvatar(namespace.getName());

        TextView nameTextView = (TextView) findViewById(R.id.name);
        nameTextView.setText(namespace.getName());

        TextView emailTextView = (TextView) findViewById(R.id.email);
        emailTextView.setText(namespace.getEmailAddress());

        TextView legalTextView = (TextView) findViewById(R.id.legal);
        legalTextView.setOnClickListener(
                getOnClickListener("http://app-vendor.example/legal"));

        TextView supportTextView = (TextView) findViewById(R.id.support);
        supportTextView.setOnClickListener(
                getOnClickListener("http://support.app-vendor.example"));

        TextView writeToMailTimeTeamTextView = (TextView) findViewById(R.id.write_to_mailtime_team);
        writeToMailTimeTeamTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A one-person ContactList is built from two string resources, so the contacts
                // screen opens with the team address already chosen.
                String name = getString(R.string.mailtime_team);
                String email = getString(R.string.support_mailtime);
                Participant participant = new Participant(name, email);
                ContactList contactList = new ContactList(participant);
                // Request code 1 is the only code onActivityResult handles.
                startActivityForResult(ContactsActivity.createIntent(SettingsActivity.this, contactList), 1);
            }
        });

        TextView productIntroductionTextView = (TextView) findViewById(R.id.product_introduction);
        productIntroductionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingsActivity.this, VideoPlayerActivity.class));
            }
        });

        TextView aboutTextView = (TextView) findViewById(R.id.about);
        aboutTextView.setOnClickListener(
                getOnClickListener("http://app-vendor.example/aboutus"));

        TextView logoutTextView = (TextView) findViewById(R.id.logout);
        logoutTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The session is ended first, then this screen closes; nothing else is cleared
                // here.
                Session.getInstance().logout();
                SettingsActivity.this.finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 1 is handled. The subject and contact list come back as
        // intent extras, and every other result goes to the superclass.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String subject = data.getStringExtra("subject");
            ContactList contactList = (ContactList)data.getParcelableExtra("selected_contact_list");
            startActivity(ConversationActivity.createIntent(this, null, subject, contactList));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Each call makes a new listener that captures the given url, so one method serves all three
     * web-page rows.
     */
    public View.OnClickListener getOnClickListener(final String url) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SettingsWebViewActivity.createIntent(SettingsActivity.this, url));
            }
        };
    }
}
