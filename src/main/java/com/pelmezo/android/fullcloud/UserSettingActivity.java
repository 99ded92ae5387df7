/*
 * Edits the settings of one account picked by the "accountId" extra: display name, signature,
 * notification level, and removal. Every edit writes straight into the shared account object and
 * calls Session.storeUserSettings at once, so there is no save step. The notification level is
 * snapshotted when the screen opens, and finish compares against that snapshot to decide whether
 * the push token is re-registered. Logout removes the account, switches to the first remaining one
 * if any, and restarts MainActivity in a fresh task.
 */
package com.pelmezo.android.fullcloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.library.Session;

import app.push.PushManager;
import app.mail.model.UserProfile2;
import app.account.callbacks.Analytics;
import app.mail.audio.ActivityChecks;

import java.util.HashMap;
import java.util.Map;

public class UserSettingActivity extends Activity {

    /**
     * Looked up from the Session in onCreate; the text watchers, the radio listener, finish and
     * logout all read or change this same object.
     */
    public UserProfile2 account;

    /**
     * Keeps the "Edit Signature" analytics event to one per opening of the screen, however many
     * keystrokes follow.
     */
    public boolean signatureLogged = false;

    /**
     * Copy of mNotificationSettings taken in onCreate, before any listener can change it.
     */
    public int initialNotificationSetting;

    /**
     * Puts the id under "accountId", the key onCreate reads to find the account.
     */
    public static Intent createIntent(Context context, String accountId) {
        Intent intent = new Intent(context, UserSettingActivity.class);
        intent.putExtra("accountId", accountId);
        return intent;
    }

    @Override
    public void finish() {
        // only register the token when notification settings is changed.
        if(account.mNotificationSettings != initialNotificationSetting) {
            // The value at closing is compared with the value at opening, not with each change in
            // between. Example: opened at 1, set to 2, then back to 1 gives equal values, so
            // nothing is registered.
            PushManager.getInstance().registerToken(account.mAccount.mEmailAddress);
        }
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String accountId = getIntent().getStringExtra("accountId");
        this.account = Session.getInstance().getUserByAccountId(accountId);

        setContentView(R.layout.activity_user_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.settings_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        // The back arrow goes through the overridden finish, so the notification comparison still
        // runs.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserSettingActivity.this.finish();
            }
        });
        toolbar.setTitle(account.mAccount.mEmailAddress);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            int COLOR = getResources().getColor(R.color.mailtime_blue);
            // The status bar uses a darkened variant of the app color rather than the color
            // itself.
            int newColor = ActivityChecks.darkenColor(COLOR);
            getWindow().setStatusBarColor(newColor);
        }

        EditText editName = (EditText) findViewById(R.id.name);
        editName.setText(account.mUser.mName);
        editName.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String name = s.toString();
                // The name is kept in both the user and the account, and it is persisted on every
                // edit because afterTextChanged fires per change.
                account.mUser.mName = name;
                account.mAccount.mName = name;
                Session.getInstance().storeUserSettings();
            }
        });

        TextView textEmail = (TextView) findViewById(R.id.email);
        textEmail.setText(account.mAccount.mEmailAddress);


        EditText editSignature = (EditText) findViewById(R.id.signature);
        if (!TextUtils.isEmpty(account.mSignature)) {
            // The stored signature is rendered from HTML for display, but edits save the field's
            // plain text.
            editSignature.setText(Html.fromHtml(account.mSignature));
        }

        editSignature.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                account.mSignature = s.toString();

                Session.getInstance().storeUserSettings();

                // The flag is only reset by a new instance, so reopening the screen can log the
                // event again.
                if(!signatureLogged) {
                    Analytics.logEventWithParams(UserSettingActivity.this, "Edit Signature", null);
                    signatureLogged = true;
                }
            }
        });

        RadioGroup notificationSetting = (RadioGroup) findViewById(R.id.notification_settings);
        initialNotificationSetting = account.mNotificationSettings;
        // Stored values 0, 1 and 2 map to none, important-only and all; any other value leaves no
        // button checked.
        switch (initialNotificationSetting) {
            case 0:
                notificationSetting.check(R.id.no_notification);
                break;
            case 1:
                notificationSetting.check(R.id.important_notification);
                break;
            case 2:
                notificationSetting.check(R.id.all_notification);
                break;
        }

        // The listener is attached after the initial check() call, so the preselection neither
        // stores settings nor logs an event.
        notificationSetting.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Map<String, Object> params = new HashMap<String, Object>();
                switch (checkedId) {
                    case R.id.no_notification:
                        account.mNotificationSettings = 0;
                        Session.getInstance().storeUserSettings();
                        params.put("Notification Type", "Notification Off");
                        break;
                    case R.id.important_notification:
                        account.mNotificationSettings = 1;
                        Session.getInstance().storeUserSettings();
                        params.put("Notification Type", "Smart Notification");
                        break;
                    case R.id.all_notification:
                        account.mNotificationSettings = 2;
                        Session.getInstance().storeUserSettings();
                        params.put("Notification Type", "Show All Notification");
                        break;
                }
                // Logged on every change; params stays empty if checkedId matches none of the
                // three buttons.
                Analytics.logEventWithParams(UserSettingActivity.this, "Toggle Notification", params);
            }
        });

        Button logoutBtn = (Button) findViewById(R.id.logout);
        logoutBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Session.getInstance().logOut(account);
                // With no accounts left, nothing is switched and MainActivity opens with an empty
                // list.
                if(Session.getInstance().getRegisteredUserList().size() > 0) {
                    Session.getInstance().switchUser(0);
                }
                Analytics.logEventWithParams(UserSettingActivity.this, "Remove Account", null);
                Intent intent = new Intent(UserSettingActivity.this, MainActivity.class);
                // NEW_TASK together with CLEAR_TASK removes the existing back stack, so Back
                // cannot return to screens of the removed account.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                // Goes through the overridden finish, so a changed notification level still
                // triggers registerToken for this address.
                finish();
            }
        });

    }
}
