/*
 * Builds the settings screen and handles the account opt-out flow. onCreate wires the toolbar and
 * each row: add account, the promotion and invite rows gated by session flags, a privacy link
 * chosen by region, a feedback compose screen, a product video and an about page. onResume
 * rebuilds the account list from the session on every return, so accounts added elsewhere show up.
 * onActivityResult chains two SettingsWebViewActivity pages (request codes 9000 then 9001) and a
 * confirm dialog, then sends an opt-out call and, after it succeeds, a push-unregister call.
 * setLoading shows and hides a progress dialog through the shared progressDialog field.
 */
package com.pelmezo.android.fullcloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.library.SharedPreferencesManager;
import com.pelmezo.android.fullcloud.library.Util;
import com.pelmezo.android.fullcloud.network.retrofit.MailtimeAPIManager;
import com.pelmezo.android.fullcloud.network.retrofit.params.OptOutParams;
import com.pelmezo.android.fullcloud.network.retrofit.params.PushUnregisterAllParams;
import com.pelmezo.android.fullcloud.ui.ImageViewWithText;

import app.ui.callbacks.OptOutClickListener;
import app.ui.callbacks.OptOutFailureHandler;
import app.ui.callbacks.OptOutSuccessHandler;
import app.ui.callbacks.SettingsWebViewClickListener;
import app.ui.callbacks.SplashActivityLauncher;
import app.ui.callbacks.UserSettingClickListener;
import app.account.callbacks.Analytics;
import app.mail.model.Contact;
import app.mail.model.Recipients;
import app.mail.model.UserProfile2;
import app.mail.ui.GdprHelper;
import app.mail.audio.ActivityChecks;

import androidx.appcompat.app.AlertDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import modules.platform.analytics.common.ChannelUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SettingsActivity extends SplashActivityLauncher {

    /**
     * Container for one inflated UserDrawerView row per registered account; it is cleared and
     * refilled in onResume.
     */
    public LinearLayout mAccountsList;
    /**
     * Holds the dialog most recently created by setLoading(true); setLoading(false) only dismisses
     * this instance.
     */
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        toolbar.setTitle(R.string.settings);
        setSupportActionBar(toolbar);

        // Status bar colouring needs API 21, so older devices keep the default bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusBarColor = ActivityChecks.darkenColor(getResources().getColor(R.color.mailtime_blue));
            getWindow().setStatusBarColor(statusBarColor);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        mAccountsList = (LinearLayout) findViewById(R.id.accounts_list);

        findViewById(R.id.add_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whole days since the first launch time stored in preferences, using integer
                // division: 36 hours is 129600000 ms, and 129600000 / 86400000 = 1. If the key is
                // missing, the default -1 makes the count run from the epoch instead.
                long launchTime = SharedPreferencesManager.getLong("debut_launch_time", -1);
                int days = (int) ((System.currentTimeMillis() - launchTime) / (24 * 60 * 60 * 1000));
                HashMap map = new HashMap();
                map.put("Add Account From", "Settings");
                map.put("Account Count", Session.getInstance().getRegisteredUserList().size());
                map.put("Days after App Installed", days);
                Analytics.logEventWithParams(SettingsActivity.this, "Add Account", map);
                // The tutorial screen is reused for adding an account, and the extra marks that it
                // was opened for that purpose.
                Intent intent = TutorialActivity.createIntent(SettingsActivity.this, false);
                intent.putExtra("com.pelmezo.extra.isAddAccount", true);
                startActivity(intent);
            }
        });

        boolean enableInviteFriends = Session.getInstance().isEnableInviteFriends();
        boolean enablePromotion = Session.getInstance().isEnablePromotion();
        LinearLayout sectionPromotion = (LinearLayout) findViewById(R.id.section_promotion);
        // The section is only made visible here, when at least one of the two flags is on;
        // otherwise it keeps whatever visibility the layout gives it.
        if (enableInviteFriends || enablePromotion)
            sectionPromotion.setVisibility(View.VISIBLE);

        RelativeLayout inviteFriendsButton = (RelativeLayout) findViewById(R.id.layout_invite_friends);
        inviteFriendsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(InviteFriendsActivity.createIntent(SettingsActivity.this));
            }
        });

        if (enableInviteFriends) {
            inviteFriendsButton.setVisibility(View.VISIBLE);
            // When the promotion row will not be shown, the invite row's own divider is hidden.
            if (!enablePromotion)
                inviteFriendsButton.findViewById(R.id.divider).setVisibility(View.GONE);

        }

        RelativeLayout promotionButton = (RelativeLayout) findViewById(R.id.layout_promotion);
        promotionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current user's address is read at click time, not at onCreate, so it follows
                // any account switch made in between.
                String email = Session.getInstance().getCurrentUser().mAccount.mEmailAddress;
                String lang = getString(R.string.promo_lang);
                startActivity(PromotionWebViewActivity.createIntent(SettingsActivity.this, email, lang));
            }
        });

        if (enablePromotion)
            promotionButton.setVisibility(View.VISIBLE);

        RelativeLayout legal = (RelativeLayout) findViewById(R.id.legal);
        String url;
        // The China link takes precedence; otherwise EU users get the GDPR variant and everyone
        // else the default link.
        if (GdprHelper.isInChina(this)) {
            url = getString(R.string.link_privacy_cn);
        } else {
            url = getString(GdprHelper.isInEuropeanUnion(this) ? R.string.link_privacy_with_gdpr : R.string.link_privacy);
        }
        legal.setOnClickListener(new OptOutClickListener(this, url));

        RelativeLayout writeToMailtimeButton = (RelativeLayout) findViewById(R.id.write_to_mailtime_team);
        writeToMailtimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String subject = getString(R.string.to_mailtime_android_team);
                // Pre-fills the compose screen with a fixed subject and a single team contact,
                // sending from the current account.
                Recipients recipients = new Recipients(Contact.create(getString(R.string.android_mailtime_email),
                        getString(R.string.mailtime_android_team)));
                Intent intent = ConversationActivity.createIntent(SettingsActivity.this, subject, recipients,
                        false, null,
                        Session.getInstance().getCurrentUser().mAccount.mAccountId, true, true, true);
                startActivity(intent);
            }
        });

        RelativeLayout productOverviewButton = (RelativeLayout) findViewById(R.id.product_introduction);
        productOverviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingsActivity.this, VideoPlayerActivity.class));
            }
        });

        RelativeLayout about = (RelativeLayout) findViewById(R.id.about);

        String aboutUrl = getString(R.string.link_about_us);
        String countryCode = ChannelUtils.readChannelFromApk(this);
        // The install channel is added as the "c" query parameter. The base link must not already
        // hold a query string, or the URL ends up with two "?".
        aboutUrl = aboutUrl + "?c=" + countryCode;
        // Opens the about page in the settings web view with the channel-tagged URL built above.
        about.setOnClickListener(new SettingsWebViewClickListener(this, aboutUrl));

    }

    @Override
    public void onResume() {
        super.onResume();

        // Clearing first is what stops rows from piling up, because onResume runs on every return
        // to this screen.
        mAccountsList.removeAllViews();

        List<UserProfile2> userProfiles = Session.getInstance().getRegisteredUserList();

        for (UserProfile2 userProfile : userProfiles) {
            userProfile.getUserName();
            String email = userProfile.mAccount.mEmailAddress;
            userProfile.toString();

            // Each row inflates its own layout, so the icon, name, email and notification_box
            // lookups below search only this row.
            UserDrawerView view = new UserDrawerView(this);

            ImageViewWithText userAvatarImage = ((ImageViewWithText)view.findViewById(R.id.icon));
            userAvatarImage.bindContact(userProfile.mUser);

            ((TextView)view.findViewById(R.id.name)).setText(userProfile.mUser.getDisplayName());
            ((TextView)view.findViewById(R.id.email)).setText(userProfile.mUser.mEmail);

            ImageView notificationBox = (ImageView) view.findViewById(R.id.notification_box);
            // Any positive value shows the "on" icon; zero or a negative value shows "off".
            if (userProfile.mNotificationSettings > 0)
                notificationBox.setImageResource(R.drawable.notification_on);
            else
                notificationBox.setImageResource(R.drawable.notification_off);

            // The listener gets both the row view and the profile, so it can act on this specific
            // account.
            view.setOnClickListener(new UserSettingClickListener(view, userProfile));

            mAccountsList.addView(view);
        }
    }

    /**
     * Logs out every account and restarts at MainActivity. NEW_TASK together with CLEAR_TASK wipes
     * the back stack, so Back cannot return to settings after logout.
     */
    public static void logOut(SettingsActivity activity) {
        Session.getInstance().logOutAll();
        activity.startActivity(new Intent(activity, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.finish();
    }

    // Request codes: 1 composes a conversation, 9000 opens the opt-out page, 9001 confirms the opt-out.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are dropped for every request code, and super is not called
        // for them either.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // The subject and recipient list come from the returned data and are sent from
                    // the current account, as in the feedback row.
                    startActivity(ConversationActivity.createIntent(this, data.getStringExtra("subject"),
                            (Recipients) data.getParcelableExtra("selected_contact_list"),
                            false, null,
                            Session.getInstance().getCurrentUser().mAccount.mAccountId, true, true, true));
                    return;
                case 9000:
                    // Always true here because of the check above. Step one only leads to the
                    // confirm page, and control_type 2 keeps that page's buttons hidden until the
                    // page is scrolled to its bottom.
                    if (Activity.RESULT_OK == resultCode)
                        startActivityForResult(SettingsWebViewActivity.createControlIntent(this,
                                getString(R.string.link_opt_out),
                                R.string.opt_out_confirm).putExtra("control_type", 2),
                                9001);
                    return;
                case 9001:
                    if (Activity.RESULT_OK == resultCode) {
                        // Third and last confirmation: the opt-out runs only if the user taps yes
                        // here, after both web pages were accepted.
                        AlertDialog.Builder builder = new AlertDialog.Builder((Context) this, R.style.MailtimeAlertDialog);
                        builder.setTitle(R.string.opt_out_confirm);
                        builder.setMessage(R.string.opt_out_re_confirm);
                        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Analytics.logEventWithParams((Context) SettingsActivity.this, "Opt Out", (Map) null);
                                // The progress dialog goes up before the account list is read. If
                                // the list is null or empty, no request is sent.
                                SettingsActivity.setLoading(SettingsActivity.this, true);
                                List<UserProfile2> userList = Session.getInstance().getRegisteredUserList();
                                if (userList != null && !userList.isEmpty()) {
                                    // Collects every registered account id in list order, and the
                                    // same list is sent to both server calls.
                                    String[] accountIdStringArray = new String[userList.size()];
                                    int i = 0;
                                    Iterator<UserProfile2> it = userList.iterator();
                                    while (it.hasNext()) {
                                        accountIdStringArray[i] = it.next().mAccount.mAccountId;
                                        i++;
                                    }
                                    final List<String> accountIds = Arrays.asList(accountIdStringArray);
                                    MailtimeAPIManager manager = MailtimeAPIManager.getInstance();
                                    // The basic auth token is built from the first account id
                                    // only, even though all ids are sent in the params.
                                    String basicAuthToken = Util.getBasicAuthToken(accountIdStringArray[0]);
                                    OptOutParams params = new OptOutParams();
                                    params.setAccountIds(accountIds);
                                    // The network work runs on the IO scheduler and results come
                                    // back on the main thread, so the handlers can touch the UI
                                    // and dialogs.
                                    manager.service.optOut(basicAuthToken, params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
                                        @Override
                                        public void call(Object o) {
                                            // Push unregistration starts only after the opt-out
                                            // call succeeds, and its result goes to the shared
                                            // success and failure handlers.
                                            String deviceId = ActivityChecks.getDeviceId();
                                            MailtimeAPIManager pushManager = MailtimeAPIManager.getInstance();
                                            PushUnregisterAllParams pushParams = new PushUnregisterAllParams();
                                            pushParams.setDeviceId(deviceId);
                                            pushParams.setClientType("android");
                                            pushParams.setAccountIds(accountIds);
                                            pushManager.service.unregisterAllPush(pushParams)
                                                    .subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(new OptOutSuccessHandler(SettingsActivity.this), new OptOutFailureHandler(SettingsActivity.this));
                                        }
                                    }, new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable o) {
                                            Throwable throwable = o;
                                            // An opt-out failure hides the progress dialog, logs
                                            // an analytics event and asks the user to try again;
                                            // push unregistration is never attempted.
                                            SettingsActivity.setLoading(SettingsActivity.this, false);
                                            throwable.printStackTrace();
                                            Analytics.logEventWithParams((Context) SettingsActivity.this, "Opt Out Failed", (Map) null);
                                            Toast.makeText(SettingsActivity.this, R.string.error_message_try_again, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, (DialogInterface.OnClickListener) null);
                        // The dialog is shown only if the activity still passes the liveness
                        // check, since showing a dialog on a finishing activity fails.
                        if (ActivityChecks.isActivityAlive((Activity) this))
                            builder.show();
                        return;
                    }
                    return;
                default:
                    // Request codes not listed above go to the base class.
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
            }
        }
    }

    /**
     * true creates and shows a new indeterminate, untitled dialog and stores it in the field.
     * false dismisses the stored dialog only if it exists and is showing, so calling false first
     * does nothing.
     */
    public static void setLoading(SettingsActivity activity, boolean isLoading) {
        if (isLoading) {
            activity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            activity.progressDialog.setMessage("Loading");
            activity.progressDialog.setIndeterminate(true);
            activity.progressDialog.show();
        } else if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }

    }

    /**
     * A row that inflates setting_drawer_user into itself (attachToRoot is true), so the row is
     * the parent of every view it looks up.
     */
    public class UserDrawerView extends RelativeLayout {
        public UserDrawerView(Context context) {
            super(context);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.setting_drawer_user, this, true);
        }
    }
}
