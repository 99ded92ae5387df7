/*
 * Opens the user settings screen for the drawer's profile. It builds the intent from the drawer
 * view's context and the profile's account id, which is read at tap time.
 */
package app.ui.callbacks;

import android.view.View;

import app.mail.model.UserProfile2;

import com.pelmezo.android.fullcloud.SettingsActivity;
import com.pelmezo.android.fullcloud.UserSettingActivity;

public class UserSettingClickListener implements View.OnClickListener {
    private final SettingsActivity.UserDrawerView drawerView;
    private final UserProfile2 profile;

    public UserSettingClickListener(SettingsActivity.UserDrawerView drawerView, UserProfile2 profile) {
        this.drawerView = drawerView;
        this.profile = profile;
    }

    @Override
    public void onClick(View v) {
        drawerView.getContext().startActivity(UserSettingActivity.createIntent(drawerView.getContext(), profile.mAccount.mAccountId));
    }
}
