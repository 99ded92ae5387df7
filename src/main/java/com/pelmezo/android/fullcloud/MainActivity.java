/*
 * Runs the main mail screen. It hosts a navigation drawer and a content frame that switches
 * between a per-account inbox, label lists, archive and trash, and it reacts to bus events posted
 * from elsewhere. onCreate stops early unless a registered user exists, runs the terms and GDPR
 * consent steps, wires the toolbar and drawer, fetches app config and account state, and builds a
 * debounced delta-sync pipeline that onRequestDeltas feeds. Sync results and network errors come
 * back through static helpers such as loadThreadsFromDb and showNetworkError, which act on the
 * thread lists getThreadListFragments finds in the content frame. Each startActivityForResult
 * request code maps to one branch of onActivityResult.
 */
package com.pelmezo.android.fullcloud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.view.GravityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.huawei.android.hms.agent.HMSAgent;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.uservoice.uservoicesdk.Config;
import com.uservoice.uservoicesdk.UserVoice;
import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.fragment.drawer.MainNavigationDrawerFragment;
import com.pelmezo.android.fullcloud.library.MailTimeStore;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.library.SharedPreferencesManager;
import com.pelmezo.android.fullcloud.library.Util;
import com.pelmezo.android.fullcloud.network.retrofit.MailtimeAPIManager;
import com.pelmezo.android.fullcloud.network.retrofit.response.GeneralError;
import com.pelmezo.android.fullcloud.network.selene.SeleneLoginRequest;
import com.pelmezo.android.fullcloud.parser.model.InvitationSummary;
import com.pelmezo.android.fullcloud.parser.model.MDTToken;

import app.ui.callbacks.BrowserLinkClickListener;
import app.ui.callbacks.ClaimableRewardCheck;
import app.ui.callbacks.GmailReauthErrorAction;
import app.ui.callbacks.LoginErrorCallback;
import app.ui.callbacks.MainConfigAction;
import app.ui.callbacks.MainEmptyAction;
import app.ui.callbacks.MainErrorAction;
import app.ui.callbacks.MainErrorLogAction;
import app.ui.callbacks.MainFinishClickListener;
import app.ui.callbacks.MainLoginCallback;
import app.ui.callbacks.MainWalletAction;
import app.ui.callbacks.PasswordDialogClickListener;
import app.ui.callbacks.PasswordTextWatcher;
import app.ui.callbacks.ProviderErrorHandler;
import app.ui.callbacks.ProviderResponseHandler;
import app.ui.callbacks.SeleneLoginListener;
import app.ui.callbacks.SessionErrorHandler;
import app.ui.callbacks.SessionRedirectErrorHandler;
import app.ui.callbacks.SplashActivityLauncher;
import app.ui.callbacks.SyncStateHandler;
import app.ui.callbacks.TokenCollector;
import app.account.callbacks.Analytics;
import app.mail.ui.GdprHelper;
import app.mail.ui.SignInHelper;
import app.mail.model.Account;
import app.mail.model.MailThread;
import app.mail.model.Recipients;
import app.mail.model.UserProfile2;
import app.push.ConnectListener;
import app.push.PushManager;
import app.sync.request.Callback;
import app.mail.setup.ImapSettingsDialog;
import h.h.a.a.tags.bus.BusHolder;
import h.h.a.a.tags.model.ErrorMessage;
import h.h.a.a.tags.model.EmptyMessage;
import h.h.a.a.tags.model.MenuActionMapper;
import h.h.a.a.tags.model.RefreshMessage;
import h.h.a.a.tags.model.SyncMessage;
import h.h.a.a.tags.model.StringMessage;
import h.h.a.a.tags.model.AccountMessage;
import h.h.a.a.tags.model.TextMessage;
import h.h.a.a.tags.model.ThreadListMessage;
import h.h.a.a.tags.model.ToggleMessage;
import app.conversation.ui.InboxFragment;
import app.conversation.ui.ThreadListFragment;
import app.conversation.ui.dialog.ChoiceDialogFragment;
import app.mail.client.core.ui.drawer.DrawerItemAdapter;
import app.mail.client.core.ui.drawer.DrawerItem;
import app.mail.client.core.ui.drawer.TagDrawerItem;
import app.threads.list.ArchiveFragment;
import app.threads.list.LabelThreadListFragment;
import app.threads.list.NoOpClickListener;
import app.threads.list.PositiveButtonColorListener;
import app.threads.list.ReloadTagClickListener;
import app.threads.list.ThreadListFragment2;
import app.threads.list.TrashFragment;
import app.mail.audio.ActivityChecks;
import modules.platform.analytics.common.ChannelUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.realm.Realm;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Actions;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * Acts as the drawer's selection callback, the contextual action mode callback and the choice
 * dialog listener. Views and state are public fields, so any class given this activity can read or
 * change them, including the helpers and callback objects it creates.
 */
public class MainActivity extends SplashActivityLauncher
        implements MainNavigationDrawerFragment.NavigationDrawerCallbacks,
        ActionMode.Callback,
        ChoiceDialogFragment.ChoiceDialogListener {

    public ImageView searchImageView;
    /**
     * Toolbar icon for emptying trash. onBaseThreadListFragmentUpdated shows or hides it, and its
     * click handler only acts while a TrashFragment fills the content frame.
     */
    public ImageView emptyTrashImageView;
    public FloatingActionButton composeButton;
    public TextView titleTextView;
    public TextView userNameTextView;
    public TextView userEmailTextView;
    public Toolbar toolbar;
    /**
     * True from onPause until the next onResume. While it is true, showInbox returns at once, so
     * no inbox fragment transaction is started in the background.
     */
    public boolean paused;
    /**
     * Application context set in onCreate. The compose click handler and result case 1 use it to
     * build their intents.
     */
    public Context appContext;
    public ActionBarDrawerToggle drawerToggle;
    public MainNavigationDrawerFragment navigationDrawerFragment;
    public AppBarLayout appBarLayout;
    /**
     * Color resource last passed to setToolbarColor. onDestroyActionMode applies it again to put
     * the toolbar back to the color of the current screen once action mode ends.
     */
    public int toolbarColorRes = R.color.mailtime_blue;
    /**
     * Inbox fragment last found or created by showInbox. removeInboxFragment removes this
     * instance, and onNewMessagesReceived reads its tab layout, so it can still point to a
     * fragment that is no longer shown.
     */
    public InboxFragment inboxFragment;

    /**
     * Each onRequestDeltas pushes the current time here. The debounce set up in onCreate turns a
     * burst into one sync. For example, ticks at 0 s, 0.4 s and 0.9 s cause a single sync about
     * 1.9 s in, and its results arrive one second later because of the extra delay.
     */
    public PublishSubject<Long> deltaSyncSubject = PublishSubject.create();

    /**
     * Set in onSessionExpired before the Google sign-in intent starts. Result case 11 dereferences
     * it, and onDestroy uses it to sign the client out.
     */
    public SignInHelper gmailAuthHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the intent asks to finish everything, return before any layout is set or any field
        // is assigned.
        if (isFinishAllRequested(getIntent())) {
            return;
        }

        // Inflate the layout before any findViewById call below. The toolbar, drawer and compose
        // button all come from this layout.
        setContentView(R.layout.activity_main);

        appContext = getApplicationContext();

        // Without a registered user there is no account to show, so hand off to the tutorial and
        // finish. The return is needed because everything below reads Session's current user.
        if (!Session.getInstance().hasRegisteredUser()) {
            startActivity(TutorialActivity.createIntent(this, false));
            finish();
            return;
        }

        // Start loading the current user's profile before the toolbar name and email views are
        // wired.
        Session.getInstance().getCurrentUser().loadProfile();

        Analytics.logEventWithBundle(this, "View Main", (Bundle) null);

        // Consent chain. In the EU, terms not yet accepted start request 9001, and its OK result
        // goes on to the GDPR screen (9002) if no decision exists. An EU user who accepted the
        // terms but made no GDPR decision goes straight to 9002. Anyone who declined earlier has
        // data sharing stopped again. Cancelling 9001 or 9002 finishes the activity.
        if (GdprHelper.isInEuropeanUnion(this) && !SharedPreferencesManager.getBoolean("com.pelmezo.android.preference.tnc_accepted", false)) {
            startActivityForResult(SettingsWebViewActivity.createControlIntent(this, getString(R.string.link_privacy), R.string.btn_accept_terms), 9001);
        } else if (GdprHelper.isInEuropeanUnion(this) && !GdprHelper.hasGdprDecision()) {
            startActivityForResult(buildGdprIntent(), 9002);
        } else if (GdprHelper.isGdprDeclined()) {
            stopSharingAllData2();
        }

        findViewById(R.id.root_view);

        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);

        // The title, user name, user email, search and empty-trash views sit inside the toolbar
        // layout, so they are looked up through the toolbar rather than the activity.
        titleTextView = (TextView) toolbar.findViewById(R.id.title_toolbar);
        userNameTextView = (TextView) toolbar.findViewById(R.id.user_name);
        userEmailTextView = (TextView) toolbar.findViewById(R.id.user_email);
        searchImageView = (ImageView) toolbar.findViewById(R.id.search);
        emptyTrashImageView = (ImageView) toolbar.findViewById(R.id.empty);
        composeButton = (FloatingActionButton) findViewById(R.id.fab_compose);

        searchImageView.setOnClickListener(v -> startActivity(new Intent(MainActivity.this, SearchActivity.class)));

        // Empties trash only when the content frame holds a TrashFragment whose adapter has items.
        // It asks first in a dialog, and the positive button hands the fragment to
        // ReloadTagClickListener. The dialog is shown only while the fragment's activity is still
        // alive.
        emptyTrashImageView.setOnClickListener(v -> {
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (f instanceof TrashFragment) {
                TrashFragment trashFragment = (TrashFragment) f;
                if (!trashFragment.adapter.isEmpty()) {
                    android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(trashFragment.getContext(),
                            R.style.MailtimeAlertDialog)
                            .setMessage(R.string.alert_empty_trash_message)
                            .setPositiveButton(R.string.dialog_button_positive, new ReloadTagClickListener(trashFragment))
                            .setNegativeButton(R.string.dialog_button_negative, new NoOpClickListener(trashFragment))
                            .create();
                    dialog.setOnShowListener(new PositiveButtonColorListener(trashFragment, dialog));
                    if (ActivityChecks.isActivityAlive((Activity) trashFragment.getActivity())) {
                        dialog.show();
                    }
                }
            }
        });

        // Compose starts with request code 1. On RESULT_OK, onActivityResult reads the subject and
        // recipients and opens the conversation with request code 10. REORDER_TO_FRONT brings a
        // running compose activity to the front instead of stacking a second one.
        composeButton.setOnClickListener(v -> {
            Intent intent = ComposeNewEmailActivity.createIntent(appContext, null, null);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivityForResult(intent, 1);

            Analytics.logEventWithParams(MainActivity.this, "Click Compose", (Map) null);
        });

        // The drawer fragment is declared in the layout and found by id. Its container view and
        // DrawerLayout are injected next, and that must happen before drawerToggle is built from
        // navigationDrawerFragment.drawerLayout.
        navigationDrawerFragment = (MainNavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.main_navigation_drawer);

        // Set up the drawer.
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_main);
        navigationDrawerFragment.fragmentContainerView = navigationDrawerFragment.getActivity().findViewById(R.id.nav_view);
        navigationDrawerFragment.drawerLayout = drawerLayout;
        Drawable shadow = ContextCompat.getDrawable(drawerLayout.getContext(), R.drawable.drawer_shadow);
        drawerLayout.setDrawerShadow(shadow, GravityCompat.START);

        // The toggle ties the toolbar's home icon to the drawer. Registering it as the drawer
        // listener keeps the icon in step while the drawer slides. onPostCreate and
        // onConfigurationChanged keep its state in sync.
        drawerToggle = new ActionBarDrawerToggle(this, navigationDrawerFragment.drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        navigationDrawerFragment.drawerLayout.setDrawerListener(drawerToggle);

        // The toolbar must become the support action bar before getSupportActionBar returns it.
        // The built-in title is hidden because titleTextView inside the toolbar shows the titles.
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        //fetch app config
        MailtimeAPIManager manager = MailtimeAPIManager.getInstance();
        // App config request. It passes the platform name, the channel read from the installed
        // APK, a fixed number and the version name, runs on the io scheduler, and hands the value,
        // the error and completion to the three main-thread handlers.
        String versionName = ActivityChecks.getVersionName();
        String channel = ChannelUtils.readChannelFromApk(this);
        manager.service
                .getAppConfig("android", channel, 290, versionName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MainConfigAction(this), new MainErrorLogAction(this), new MainWalletAction(this));

        PushManager pushManager = PushManager.getInstance();
        // Only the "huawei" platform needs an explicit connect here, and ConnectListener receives
        // the outcome. Any other platform value falls through the switch and nothing happens.
        String platform = pushManager.getPlatform(true);
        switch (platform) {
            case "huawei":
                HMSAgent.connect(this, new ConnectListener(pushManager));
                break;
        }

        Account account = Session.getInstance().getCurrentUser().mAccount;
        MailtimeAPIManager apiManager = MailtimeAPIManager.getInstance();
        // Account state request, authorised by a basic token built from the current account id.
        // SyncStateHandler receives the result on the main thread and SessionErrorHandler receives
        // failures.
        String basicToken = Util.getBasicAuthToken(account.mAccountId);
        apiManager.service
                .getAccount(basicToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SyncStateHandler(this), new SessionErrorHandler(this));

        //wait and check latest delta
        deltaSyncSubject
                .debounce(1L, TimeUnit.SECONDS, Schedulers.computation())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long tick) {
                        // Runs on the computation scheduler after the one-second quiet period. The
                        // account id is read from Session at tick time, so a user switched between
                        // the request and the tick gets the sync.
                        final MainActivity activity = MainActivity.this;
                        // The sync result waits one more second, then reaches loadThreadsFromDb on
                        // the main thread. Errors go to MainErrorAction and completion goes to
                        // MainEmptyAction.
                        Observable<List<MailThread>> syncObservable = MailTimeStore.getInstance()
                                .syncWithDeltas(Session.getInstance().getCurrentUser().mAccount.mAccountId);
                        // Binding to the PAUSE event ties the sync to the activity's lifecycle, so
                        // a sync still running when the activity pauses does not deliver results
                        // afterwards.
                        syncObservable
                                .compose(activity.<List<MailThread>>bindUntilEvent(ActivityEvent.PAUSE))
                                .delay(1L, TimeUnit.SECONDS, Schedulers.computation())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(threads -> MainActivity.loadThreadsFromDb(activity, threads),
                                        new MainErrorAction(activity), new MainEmptyAction(activity));
                    }
                });
    }

    /**
     * GDPR screen with an extra decline button. Result case 9002 uses
     * SettingsWebViewActivity.isPositiveResult to tell accept from decline. onCreate builds it
     * directly, and case 9001 builds it when it continues to the GDPR step.
     */
    public final Intent buildGdprIntent() {
        return SettingsWebViewActivity.createControlIntent(this, getString(R.string.link_gdpr), R.string.btn_accept_terms)
                .putExtra("negative_control_text", R.string.decline);
    }

    public void onCloseRequested() {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Signs the Google client out only when a helper with a client exists and Google still
        // reports a signed-in account. Otherwise destruction touches no auth state.
        if (gmailAuthHelper != null && gmailAuthHelper.signInClient != null && GoogleSignIn.getLastSignedInAccount(this) != null) {
            gmailAuthHelper.signInClient.signOut();
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Called after state restore, so the drawer icon matches whether the drawer came back open
        // or closed.
        drawerToggle.syncState();
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Negative positions are fixed drawer actions: -100 settings, -101 promotion page, -102
        // invite friends, -103 wallet. Each returns before the account logic below, which treats
        // the position as an index into the registered users.
        if (position == -100) {
            Analytics.logEventWithParams(this, "Open Settings", (Map) null);
            startActivity(new Intent(this, SettingsActivity.class));
            return;
        }

        if (position == -101) {
            openPromotionWebView();
            return;
        }

        if (position == -102) {
            startActivity(InviteFriendsActivity.createIntent(this));
            return;
        }

        if (position == -103) {
            shareInvitations();
            return;
        }

        //case user choose an account from list
        int accountListSize = Session.getInstance().getRegisteredUserList().size();
        // With no registered accounts the position cannot name an account, so nothing happens.
        if (0 == accountListSize) return;

        // The position right after the last account is not an account entry and is ignored here.
        if (position == accountListSize) {
            return;
        }

        // Switches users only when a different account was picked. The toolbar name and email are
        // updated here because showInbox later copies them into Crashlytics.
        if (position != Session.getInstance().getCurrentUserPosition()) {
            Session.getInstance().switchUser(position);

            String name = Session.getInstance().getCurrentUser().mAccount.mEmailAddress;
            String userName = Session.getInstance().getCurrentUser().getUserName();

            userNameTextView.setText(userName);
            userEmailTextView.setText(name);
        }

        // Only account rows reopen the inbox. For example, with 3 accounts, position 1 gives 1 - 3
        // + 1 = -1, so the inbox is rebuilt for that account. Positions above the account count
        // give 2 or more and skip this step.
        int customFolderCount = position - accountListSize + 1;
        if (customFolderCount <= 0) {
            removeInboxFragment();
            // The new inbox is shown after a 600 ms delay, giving the removal transaction and the
            // drawer time to settle first. A list that the user chose in the meantime stays.
            final Fragment shown = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Fragment now = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                    if (now == null || now == shown || now instanceof InboxFragment) {
                        MainActivity.openInbox(MainActivity.this);
                    }
                }
            }, 600L);
        }
    }

    @Override
    public void onDialogOptionSelected(DialogInterface dialog, int which, int position, String selectedFolderName) {
    }

    /**
     * Removes the remembered inbox only if one exists and the activity is alive. commit() runs
     * later, so callers delay openInbox rather than adding a new inbox at once.
     */
    public final void removeInboxFragment() {
        FragmentManager fm = getSupportFragmentManager();
        if (inboxFragment != null && ActivityChecks.isActivityAlive(this)) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(inboxFragment);
            ft.commit();
        }
    }

    public final void showInbox() {
        // Skipped while paused, so no fragment transaction is started after onPause.
        if (paused) return;

        Analytics.logEventWithParams(this, "Open Inbox", (Map) null);

        FragmentManager fm = getSupportFragmentManager();

        // The drawer's label entries are reloaded for the current account before its inbox is
        // shown.
        navigationDrawerFragment.reloadSubTags();

        // The tag includes the account id, so each account keeps its own inbox instance in the
        // FragmentManager. For example, account id 42 uses "inbox42", and showing it again reuses
        // that fragment.
        String inboxFragmentTag = "inbox" + Session.getInstance().getCurrentUser().mAccount.mAccountId;

        inboxFragment = (InboxFragment) fm.findFragmentByTag(inboxFragmentTag);
        if (null == inboxFragment) {
            inboxFragment = new InboxFragment();
        }

        // A fragment that is already added is left in place, so reopening the current inbox starts
        // no transaction, only the toolbar updates below.
        if (!inboxFragment.isAdded() && ActivityChecks.isActivityAlive(this)) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            ft.replace(R.id.content_frame, inboxFragment, inboxFragmentTag);
            ft.commit();
        }

        // The inbox shows the user's name and email in place of a title, the reverse of the label,
        // archive and trash screens.
        titleTextView.setVisibility(View.GONE);
        userNameTextView.setVisibility(View.VISIBLE);
        userEmailTextView.setVisibility(View.VISIBLE);

        // Crashlytics identity comes from the toolbar text views, so it reflects whatever account
        // was last written there, for example by a drawer user switch.
        FirebaseCrashlytics.getInstance().setUserId(userEmailTextView.getText().toString());
        FirebaseCrashlytics.getInstance().setCustomKey("email", userEmailTextView.getText().toString());
        FirebaseCrashlytics.getInstance().setCustomKey("username", userNameTextView.getText().toString());

        setToolbarColor(R.color.mailtime_blue);

        //remove shadow on v21 or above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Elevation is zero on the inbox. The label, archive and trash screens set it back to
            // default_elevation.
            appBarLayout.setElevation(0);
        }
    }

    /**
     * Static entry point that lets helper and callback objects ask this activity to show its
     * inbox.
     */
    public static void openInbox(MainActivity activity) {
        activity.showInbox();
    }

    /**
     * Static entry point that opens the wallet flow through shareInvitations.
     */
    public static void openWallet(MainActivity activity) {
        activity.shareInvitations();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // Handles only the home button, and only while the drawer indicator is enabled. A null
        // item or any other menu item goes to the superclass.
        handled = item != null && item.getItemId() == android.R.id.home && drawerToggle.isDrawerIndicatorEnabled();

        if (handled) {
            DrawerLayout drawerLayout = navigationDrawerFragment.drawerLayout;
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            } else {
                drawerLayout.openDrawer(Gravity.START);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cleared before the empty-frame check below, otherwise showInbox would still see the old
        // paused state and return without doing anything.
        paused = false;

        //precaution condition to show Inbox if left fragment is null
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // When nothing fills the content frame, for example on first start, the inbox is shown.
        if (null == fragment) {
            showInbox();
        }

        // Resets the stored count of queued notifications to zero each time the screen comes to
        // the front.
        SharedPreferencesManager.putInt("notification_in_queue", 0);

        // The UserVoice help-desk config is built and initialised again on every resume: forum 0,
        // no contact-us entry, knowledge base shown.
        Config config = new Config("helpdesk.example");
        config.setForumId(0);
        config.setShowContactUs(false);
        config.setShowKnowledgeBase(true);
        UserVoice.init(config, this);

        // Also checked on resume, because the last account can be removed while another screen is
        // in front. The welcome screen replaces this one.
        if (!Session.getInstance().hasRegisteredUser()) {
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
        }

        if (Session.getInstance().isEnableWallet()) {
            // The same list is handed to TokenCollector, which fills it per token, and to
            // ClaimableRewardCheck, which runs on completion. The check therefore sees every token
            // the store emitted. The subscription ends with the lifecycle.
            final ArrayList tokenList = new ArrayList<>();
            MailTimeStore.getInstance()
                    .getAllMDTTokens()
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new TokenCollector(this, tokenList), new SessionRedirectErrorHandler(this), new ClaimableRewardCheck(this, tokenList));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Set after super.onPause, and showInbox reads it to refuse work until the next onResume.
        paused = true;
    }

    @Override
    public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
        // Action mode colors the status bar with a darkened white, in the same darken step
        // setToolbarColor uses for toolbar colors.
        final int statusBarColor = getResources().getColor(R.color.white);

        // These layout flags let the content draw under the status bar while action mode is
        // active.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        navigationDrawerFragment.drawerLayout.setStatusBarBackgroundColor(ActivityChecks.darkenColor(statusBarColor));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ActivityChecks.darkenColor(statusBarColor));
        }

        // Tells bus subscribers that selection mode has started. Returning true lets the mode
        // begin.
        BusHolder.getBus().post(new EmptyMessage());

        return true;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
        // The tapped action goes out on the bus as a MenuActionMapper so the list that owns the
        // selection can act on it. Returning true marks the item as handled.
        BusHolder.post(new MenuActionMapper(item));
        return true;
    }

    @Override
    public void onDestroyActionMode(final ActionMode mode) {
        // Restores the toolbar color of the current screen from toolbarColorRes. The status bar is
        // made transparent only after 300 ms.
        setToolbarColor(toolbarColorRes);
        appBarLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(Color.TRANSPARENT);
                }
            }
        }, 300);

        // Subscribers are told to refresh once selection mode ends.
        BusHolder.post(new RefreshMessage());
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    /**
     * Stores the resource id before applying it, so onDestroyActionMode can restore it. The
     * DrawerLayout paints the status bar with the darkened toolbar color. For example, trash_red
     * yields a darker red status bar.
     */
    public final void setToolbarColor(int colorResId) {
        toolbarColorRes = colorResId;
        int toolbarColor = getResources().getColor(colorResId);
        toolbar.setBackgroundColor(toolbarColor);

        int statusBarColor = ActivityChecks.darkenColor(toolbarColor);
        navigationDrawerFragment.drawerLayout.setStatusBarBackgroundColor(statusBarColor);
    }

    //region UI Callback

    @Subscribe
    public void onShowSnackBar(TextMessage textMessage) {
        // The snack bar is anchored to the compose button. A message that carries a string
        // resource id uses it, otherwise its literal text is shown.
        if (textMessage.hasId) {
            Util.getSnackBarWithCustomizeColor(composeButton, textMessage.id).show();
        } else {
            Util.getSnackBarWithCustomizeColor(composeButton, textMessage.text).show();
        }
    }

    /**
     * Finds the list that is currently showing: a ThreadListFragment in the frame, or the inbox's
     * messages tab (page 0) or newsletters tab (page 1). Any other page or screen counts as no
     * list. The empty-trash icon shows only when that list can be emptied and the message flag is
     * true.
     */
    @Subscribe
    public void onBaseThreadListFragmentUpdated(ToggleMessage updatedMessage) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ThreadListFragment threadListFragment;
        if (fragment instanceof ThreadListFragment) {
            threadListFragment = (ThreadListFragment) fragment;
        } else if (fragment instanceof InboxFragment) {
            InboxFragment inbox = (InboxFragment) fragment;
            ViewPager viewPager = inbox.viewPager;
            if (viewPager != null) {
                int currentItem = viewPager.getCurrentItem();
                if (currentItem == 0) {
                    threadListFragment = inbox.getMessageFragment();
                } else if (currentItem == 1) {
                    threadListFragment = inbox.getNewsletterFragment();
                } else {
                    threadListFragment = null;
                }
            } else {
                threadListFragment = null;
            }
        } else {
            threadListFragment = null;
        }
        emptyTrashImageView.setVisibility(threadListFragment != null && threadListFragment.canBeEmptied()
                && updatedMessage.flag ? View.VISIBLE : View.GONE);
    }

    @Subscribe
    public void onDrawerItemClicked(ErrorMessage clickMessage) {
        DrawerItem item = clickMessage.item;
        if (item instanceof TagDrawerItem) {
            String label = item.name;
            FragmentManager fm = getSupportFragmentManager();
            // A new label fragment is created on every click, so isAdded is always false here and
            // only the liveness check gates the replace. The label name also serves as the
            // fragment tag.
            Fragment labelFragment = LabelThreadListFragment.newInstance(label);
            if (!labelFragment.isAdded() && ActivityChecks.isActivityAlive(this)) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.content_frame, labelFragment, label);
                ft.commit();
            }
            // Label screens show the label as the title in place of the user's name and email, and
            // restore the toolbar elevation that showInbox sets to zero.
            userNameTextView.setVisibility(View.GONE);
            userEmailTextView.setVisibility(View.GONE);
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(label);
            setToolbarColor(R.color.mailtime_blue);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                appBarLayout.setElevation(getResources().getDimensionPixelSize(R.dimen.default_elevation));
            }
            return;
        }

        switch (item.type) {
            case 0:
                // Type 0 rebuilds the inbox: remove it first, then show it again after 600 ms once
                // the removal has been committed.
                removeInboxFragment();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.openInbox(MainActivity.this);
                    }
                }, 600L);
                break;
            case 2: {
                // Whole days since first launch: (now - stored time) / 86,400,000 ms per day. For
                // example, a first launch 3.5 days ago gives 302,400,000 ms, which is 3. With no
                // stored value the -1 default makes this roughly the number of days since the
                // epoch.
                int daysAfterInstalled = (int) ((System.currentTimeMillis()
                        - SharedPreferencesManager.getLong("debut_launch_time", -1L)) / 86400000L);
                HashMap map = new HashMap();
                map.put("Add Account From", "Drawer");
                map.put("Account Count", Session.getInstance().getRegisteredUserList().size());
                map.put("Days after App Installed", daysAfterInstalled);
                Analytics.logEventWithParams(this, "Open Archive", map);
                Intent intent = TutorialActivity.createIntent(this, false);
                intent.putExtra("com.pelmezo.extra.isAddAccount", true);
                // The tutorial is opened in add-account mode with request code 5. On RESULT_OK,
                // onActivityResult finishes this activity.
                startActivityForResult(intent, 5);
                break;
            }
            case 4: {
                Analytics.logEventWithParams(this, "Open Archive", (Map) null);
                FragmentManager fm = getSupportFragmentManager();
                // An existing fragment tagged "archive" is reused, which also skips the replace if
                // it is already added. The cast means anything stored under that tag must be a
                // LabelThreadListFragment.
                Fragment archiveFragment = (LabelThreadListFragment) fm.findFragmentByTag("archive");
                if (archiveFragment == null) {
                    archiveFragment = ArchiveFragment.newInstance("archive");
                }
                if (!archiveFragment.isAdded() && ActivityChecks.isActivityAlive(this)) {
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.content_frame, archiveFragment, "archive");
                    ft.commit();
                }
                userNameTextView.setVisibility(View.GONE);
                userEmailTextView.setVisibility(View.GONE);
                titleTextView.setVisibility(View.VISIBLE);
                titleTextView.setText(R.string.archive);
                // Archive uses its own green toolbar. setToolbarColor records it so ending action
                // mode restores green rather than blue.
                setToolbarColor(R.color.archive_green);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    appBarLayout.setElevation(getResources().getDimensionPixelSize(R.dimen.default_elevation));
                }
                break;
            }
            case 5: {
                Analytics.logEventWithParams(this, "Open Trash", (Map) null);
                FragmentManager fm = getSupportFragmentManager();
                // Trash follows the same reuse-by-tag rule as archive, under the tag "trash", with
                // a red toolbar.
                Fragment trashFragment = (LabelThreadListFragment) fm.findFragmentByTag("trash");
                if (trashFragment == null) {
                    trashFragment = TrashFragment.newInstance("trash");
                }
                if (!trashFragment.isAdded() && ActivityChecks.isActivityAlive(this)) {
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.content_frame, trashFragment, "trash");
                    ft.commit();
                }
                userNameTextView.setVisibility(View.GONE);
                userEmailTextView.setVisibility(View.GONE);
                titleTextView.setVisibility(View.VISIBLE);
                setToolbarColor(R.color.trash_red);
                titleTextView.setText(R.string.trash);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    appBarLayout.setElevation(getResources().getDimensionPixelSize(R.dimen.default_elevation));
                }
                break;
            }
            case 6:
                // Type 6 opens the promotion page, the same page as drawer position -101. Unknown
                // types do nothing.
                openPromotionWebView();
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onRequestDeltas(SyncMessage requestDeltasMessage) {
        // Only records the request. The debounce in onCreate decides when the sync actually runs.
        deltaSyncSubject.onNext((System.currentTimeMillis()));
    }

    @Subscribe
    public void onTagUpdate(AccountMessage tagUpdateMessage) {
        MainNavigationDrawerFragment navDrawer = navigationDrawerFragment;
        // The drawer fragment may not be set yet when a tag update arrives, hence the null check.
        if (navDrawer != null) {
            navDrawer.reloadSubTags();
        }
    }

    @Subscribe
    public void onNewMessagesReceived(ThreadListMessage threadListMessage) {
        // Only unread threads matter. An archived thread marks the messages tab (index 0) and any
        // other marks the newsletters tab (index 1), each only when that tab is not selected. The
        // flag is also saved per account email, keyed by tab.
        List<MailThread> threadList = threadListMessage.messages;
        if (threadList == null) return;

        for (MailThread thread : threadList) {
            if (!thread.mUnRead) continue;

            InboxFragment inbox = inboxFragment;
            // Without an inbox there are no tabs to mark, so every thread is skipped.
            if (inbox == null) continue;

            boolean indicatorShown = true;
            TabLayout tabLayout = inbox.tabLayout;
            TabLayout.Tab tab;
            if (thread.mArchived) {
                if (tabLayout != null && !(tab = tabLayout.getTabAt(0)).isSelected()) {
                    ((ImageView) tab.getCustomView().findViewById(R.id.indicator_unread)).setVisibility(View.VISIBLE);
                    SharedPreferencesManager.putBoolean("message_tab_unread", true,
                            Session.getInstance().getCurrentUser().mAccount.mEmailAddress);
                } else {
                    indicatorShown = false;
                }
                // Stops after the first indicator is shown. If the tab was selected or the tab
                // layout was missing, scanning continues, so a later thread of the other kind can
                // still mark its tab.
                if (indicatorShown) return;
            } else {
                if (tabLayout != null && !(tab = tabLayout.getTabAt(1)).isSelected()) {
                    ((ImageView) tab.getCustomView().findViewById(R.id.indicator_unread)).setVisibility(View.VISIBLE);
                    SharedPreferencesManager.putBoolean("newsletter_tab_unread", true,
                            Session.getInstance().getCurrentUser().mAccount.mEmailAddress);
                } else {
                    indicatorShown = false;
                }
                if (indicatorShown) return;
            }
        }
    }

    @Subscribe
    public void onSessionExpired(StringMessage stringMessage) {
        // The message text names the expired account's email. Empty text means the current user.
        // An email that matches no registered account only shows a toast.
        UserProfile2 currentUser = null;

        if (!TextUtils.isEmpty(stringMessage.text)) {
            for (UserProfile2 user : Session.getInstance().getRegisteredUserList()) {
                if (TextUtils.equals(user.mAccount.mEmailAddress, stringMessage.text)) {
                    currentUser = user;
                    break;
                }
            }

            if (currentUser == null) {
                Toast.makeText(this, getString(R.string.account_not_found, stringMessage.text), Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            currentUser = Session.getInstance().getCurrentUser();
        }

        Toast.makeText(this, R.string.session_expired, Toast.LENGTH_SHORT).show();

        final Account account = currentUser.mAccount;
        if (account != null) {
            // The account's MDT token is invalidated before re-authorisation begins, whichever
            // provider it uses.
            Session.getInstance().invalidateMDTToken(account.mEmailAddress);

            // Gmail accounts sign in again through Google Sign-In with request code 11, which
            // result case 11 finishes using this helper. No intent means nothing is started.
            if ("gmail".equals(account.mProvider)) {
                gmailAuthHelper = new SignInHelper(this);

                gmailAuthHelper.configure(this);
                Intent signInIntent = gmailAuthHelper.getSignInIntent(this);
                if (signInIntent != null) {
                    startActivityForResult(signInIntent, 11);
                }
            } else {
                // Other providers first look up the provider for the email.
                // ProviderResponseHandler and ProviderErrorHandler continue the flow on the main
                // thread.
                final String email = currentUser.mAccount.mEmailAddress;
                gmailAuthHelper = new SignInHelper(MainActivity.this);
                MailtimeAPIManager.getInstance().service
                        .getProvider(email, "MT_ANDROID")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ProviderResponseHandler(this), new ProviderErrorHandler(this, email));
            }
        } else {
            // A user with no account record is sent back to the tutorial and this screen is
            // closed.
            startActivity(TutorialActivity.createIntent(this, false));
            finish();
        }
    }
    //endregion

    public final void stopSharingAllData2() {
        // A null observable means there is nothing to stop. Emitted values are ignored and errors
        // are only printed. The subscription is tied to the activity lifecycle through
        // bindToLifecycle.
        Observable<Void> observable = MailTimeStore.getInstance().stopSharingAllData();
        if (observable != null) {
            observable
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(__ -> {
                    }, Throwable::printStackTrace);
        }
    }

    public final void openPromotionWebView() {
        // Opens the promotion page for the current account's email, with the language taken from
        // the promo_lang string resource.
        startActivity(PromotionWebViewActivity.createIntent(this, Session.getInstance().getCurrentUser().mAccount.mEmailAddress, getString(R.string.promo_lang)));
    }

    //region network event
    public static void showForceUpgradeDialog(MainActivity activity, final String forceUpgradeMessage) {
        // Non-cancelable dialog, so the user must choose. The upgrade button passes the given text
        // to BrowserLinkClickListener, and the other button goes through MainFinishClickListener.
        // The dialog is shown only while the activity is alive.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MailtimeAlertDialog);
        builder.setTitle(R.string.new_version_found);
        builder.setMessage(R.string.force_upgrade_message);
        builder.setPositiveButton(R.string.upgrade, new BrowserLinkClickListener(activity, forceUpgradeMessage));
        builder.setNegativeButton(R.string.dialog_password_request_button_negative, new MainFinishClickListener(activity));
        builder.setCancelable(false);
        Dialog dialog = builder.create();

        if (ActivityChecks.isActivityAlive((Activity) activity)) {
            dialog.show();
        }
    }

    public static void showNetworkError(MainActivity activity, Throwable t) {
        // Chooses the snack bar text from the error. An IOException gives the network message.
        // Otherwise the HTTP code decides: 503 gives the generic try-again message, and 404 or
        // lower shows the throwable's own message.
        t.printStackTrace();

        TextMessage textMessage;
        if (t instanceof IOException) {
            textMessage = new TextMessage(R.string.network_error_try_again);
        } else {
            int errorCode = ChannelUtils.getHttpErrorCode(t);
            if (errorCode >= 500) {
                //server down
                textMessage = new TextMessage(R.string.error_message_try_again);
            } else if (errorCode >= 400) {
                textMessage = new TextMessage(t.getMessage());
            } else {
                textMessage = new TextMessage(t.getMessage());
            }
        }
        activity.onShowSnackBar(textMessage);

        // Any pull-to-refresh spinners on the visible lists are stopped so they do not keep
        // spinning after a failure.
        List<ThreadListFragment> list = activity.getThreadListFragments();
        for (ThreadListFragment f : list) {
            f.swipeRefreshLayout.setRefreshing(false);
        }
    }

    public static void showCustomErrorDialog(MainActivity activity, final String email, final GeneralError generalError) {
        // The IMAP settings dialog is prefilled with the email and empty fields and carries the
        // server error. SeleneLoginListener receives its result, and it cannot be dismissed by
        // back or outside taps.
        ImapSettingsDialog customDialog = ImapSettingsDialog.newInstance(email, "", "", "", generalError);
        customDialog.setCancelable(false);
        customDialog.listener = new SeleneLoginListener(activity, email);
        if (ActivityChecks.isActivityAlive(activity)) {
            customDialog.show(activity.getSupportFragmentManager(), "CustomDialog");
        }
    }

    public static void showReauthorizationSuccessToast(MainActivity activity) {
        Toast.makeText(activity, R.string.re_authorization_success, Toast.LENGTH_SHORT).show();
    }

    public static void showPasswordRequestDialog(MainActivity activity, final String email, final String cookie, final String providerCode, final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MailtimeAlertDialog);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.layout_password_request, null);

        String title = String.format("%s(%s)", activity.getString(R.string.dialog_password_request_title), email);
        builder.setTitle(title);
        builder.setMessage(R.string.dialog_password_request_message);
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.dialog_password_request_button_positive, new PasswordDialogClickListener(activity, dialogView, email, cookie, providerCode));
        builder.setNegativeButton(R.string.dialog_password_request_button_negative, null);

        AlertDialog dialog = builder.create();
        // A non-null message marks a retry: the title switches to the retry title and the message
        // replaces the default text.
        if (message != null) {
            dialog.setTitle(R.string.dialog_password_request_retry_title);
            dialog.setMessage(message);
        }
        if (ActivityChecks.isActivityAlive((Activity) activity)) {
            // The positive button and the input exist only after show(), so they are set up
            // afterwards. The button starts disabled and PasswordTextWatcher receives the dialog
            // to react to typing.
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            ((EditText) dialog.findViewById(R.id.password_input)).addTextChangedListener(new PasswordTextWatcher(activity, dialog));
        }
    }

    public static void loginWithSelene(MainActivity activity, final String account, final String token, final String providerCode, final String email) {
        // Queues a Selene login for the given account, token and provider. The remaining
        // parameters are fixed empties, and failures go to LoginErrorCallback.
        new SeleneLoginRequest(account, token, providerCode, email, "", null, null, new LoginErrorCallback(activity, email, account, providerCode))
                .addToQueue();
    }

    public static Callback createSeleneLoginCallback(MainActivity activity, String account, String providerCode, String email) {
        // Builds the same callback type that loginWithSelene attaches, for callers that queue
        // their own request.
        return new LoginErrorCallback(activity, email, account, providerCode);
    }

    public static void startReauthorizationSignIn(MainActivity activity, String url, String provider, String callbackUrlPattern, String account, String cookie) {
        Intent signInIntent = null;

        if (TextUtils.equals(provider, "yahoo")) {
            // Yahoo sign-in clears cookies only when exactly one Yahoo account is registered.
            // Other providers never clear them. Both are flagged as re-authorisation, and
            // RESULT_OK for request 12 shows a success toast.
            boolean singleYahooUser = (1 == Session.getInstance().getYahooUserCount()) ? true : false;
            signInIntent = SignInWebViewActivity.createIntent(activity, url, provider, callbackUrlPattern, account, cookie);
            signInIntent.putExtra("clear_cookies", singleYahooUser);
            signInIntent.putExtra("re-authorization", true);
        } else {
            signInIntent = SignInWebViewActivity.createIntent(activity, url, provider, callbackUrlPattern, account, cookie);
            signInIntent.putExtra("clear_cookies", false);
            signInIntent.putExtra("re-authorization", true);
        }

        activity.startActivityForResult(signInIntent, 12);
    }

    public static void stopRefreshingThreadLists(MainActivity activity) {
        // Stops the refresh spinner on each list that getThreadListFragments returns.
        List<ThreadListFragment> list = activity.getThreadListFragments();
        for (ThreadListFragment f : list) {
            f.swipeRefreshLayout.setRefreshing(false);
        }
    }

    public static void loadThreadsFromDb(MainActivity activity, List threads) {
        // Refreshes the visible lists from the local database. Lists with a pending undo or an
        // active selection mode are skipped, so a sync does not replace rows the user is still
        // acting on.
        List<ThreadListFragment> list = activity.getThreadListFragments();
        for (ThreadListFragment f : list) {
            if (f.isUndoPending) continue;
            if (f.actionModeHelper.getActionMode() != null) continue;
            // A label's list has no cursor slot in MailTimeStore: it reloads its own tag instead.
            if (f.getThreadFilter() >= MailTimeStore.THREAD_LIST_UI_COUNT) {
                f.reload();
                continue;
            }

            // Each list opens its own default Realm instance and closes it once its filtered
            // threads have been read.
            Realm realm = Realm.getDefaultInstance();
            List<MailThread> threadsFromDb = f.filterThreads(
                    MailTimeStore.getInstance().getInitialThreadsFromDB(
                            Session.getInstance().getCurrentUser().mAccount.mAccountId, f.getThreadFilter(), realm));
            realm.close();
            // The helper is cleared first so the reload replaces the old rows instead of appending
            // to them. The adapter receives a new list copied from the helper's result.
            f.listHelper.clear();//clear before add
            f.loadingProgressBar.setVisibility(View.GONE);
            f.adapter.updateDataSet(new ArrayList<>(
                    f.listHelper.addThreads(threadsFromDb)
            ));
            f.adapter.getItemCount();

            // The empty view is hidden only when rows exist. It is not made visible here when the
            // list is empty.
            if (f.adapter.getItemCount() > 0) {
                f.noDataView.setVisibility(View.GONE);
            }

            f.adapter.notifyDataSetChanged();
        }
    }

    public List<ThreadListFragment> getThreadListFragments() {
        List<ThreadListFragment> fragmentList = new ArrayList<>();
        Fragment activeFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);

        // A list in the content frame is returned alone. For an inbox, its messages and
        // newsletters tabs are returned if they exist, for example just one entry when only the
        // messages tab has been created. Any other screen gives an empty list.
        if (activeFragment instanceof ThreadListFragment) {
            fragmentList.add((ThreadListFragment) activeFragment);
        } else if (activeFragment instanceof InboxFragment) {
            InboxFragment inbox = (InboxFragment) activeFragment;
            List<ThreadListFragment> tabFragments = new ArrayList<>();
            ThreadListFragment2 messagesFragment = inbox.getMessageFragment();
            if (messagesFragment != null) {
                tabFragments.add(messagesFragment);
            }
            ThreadListFragment2 newslettersFragment = inbox.getNewsletterFragment();
            if (newslettersFragment != null) {
                tabFragments.add(newslettersFragment);
            }
            fragmentList.addAll(tabFragments);
        }

        return fragmentList;
    }

    //region Actitvity Result
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // RESULT_OK results are dispatched by request code, and unknown codes go to the
        // superclass. Other results only handle the wallet's invalid-account report and cancelled
        // consent screens.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // The OK result is expected to carry data, because the subject and recipients
                    // are read without a null check. The conversation then opens with request code
                    // 10.
                    String subject = data.getStringExtra("subject");
                    Recipients selectedList = data.getParcelableExtra("selected_contact_list");

                    Intent intent = ConversationActivity.createIntent(appContext, subject, selectedList, false, null,
                            Session.getInstance().getCurrentUser().mAccount.mAccountId, true, true);

                    startActivityForResult(intent, 10);
                    break;
                case 10:
                    // A sent thread is broadcast locally and posted on the bus as a one-element
                    // list after 500 ms. onNewMessagesReceived then handles it like newly received
                    // mail.
                    final MailThread thread = data.getParcelableExtra("thread");
                    if (thread != null) {
                        new Handler(getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(new Intent("com.pelmezo.intent.msgSent").putExtra("thread", thread));
                                BusHolder.post(new ThreadListMessage(Arrays.asList(thread)));
                            }
                        }, 500);
                    }
                    break;
                case 5:
                    finish();
                    break;

                case 11:
                    // gmailAuthHelper must have been set by onSessionExpired before request 11
                    // started. The sign-in result is handled off the main thread and reported to
                    // MainLoginCallback or GmailReauthErrorAction.
                    gmailAuthHelper
                            .handleSignInResult(data)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new MainLoginCallback(this), new GmailReauthErrorAction(this));
                    break;

                case 9001:
                    // Accepting the terms is recorded first. The GDPR screen follows only for EU
                    // users who have not yet decided.
                    GdprHelper.setTncAccepted();

                    if (GdprHelper.isInEuropeanUnion(this) && !GdprHelper.hasGdprDecision()) {
                        startActivityForResult(buildGdprIntent(), 9002);
                    }
                    break;

                case 9002:
                    // Decline also stops all data sharing right away, as onCreate does on later
                    // launches when the decline is stored.
                    if (SettingsWebViewActivity.isPositiveResult(data)) {
                        GdprHelper.setGdprAccepted();
                    } else {
                        GdprHelper.setGdprDeclined();

                        stopSharingAllData2();
                    }
                    break;

                case 12:
                    Toast.makeText(this, R.string.re_authorization_success, Toast.LENGTH_SHORT).show();
                    break;

                case 9003:
                    // The wallet may ask to send an email from one of the accounts. For the
                    // current account, compose opens at once with empty recipients.
                    boolean sendEmail = data.getBooleanExtra("send_email", false);
                    if (sendEmail) {
                        String senderEmail = data.getStringExtra("send_email_sender");
                        if (TextUtils.equals(Session.getInstance().getCurrentUser().mAccount.mEmailAddress, senderEmail)) {
                            Intent emailIntent = ComposeNewEmailActivity.createIntent(MainActivity.this, new Recipients(), "");
                            startActivityForResult(emailIntent, 1);
                        } else {
                            MainNavigationDrawerFragment navDrawer = navigationDrawerFragment;
                            if (navDrawer != null) {
                                // For another account, the drawer row is clicked in code to switch
                                // to it. Negative positions and a drawer that is not ready skip
                                // the switch. getView with null view arguments builds a new row
                                // just for the click.
                                int accountPosition = Session.getInstance().getAccountPosition(senderEmail);
                                ListView drawerListView = navDrawer.drawerListView;
                                if (drawerListView != null) {
                                    DrawerItemAdapter drawerAdapter = navDrawer.drawerAdapter;
                                    if (drawerAdapter != null && accountPosition >= 0) {
                                        View itemView = drawerAdapter.getView(accountPosition, null, null);
                                        drawerListView.performItemClick(itemView, accountPosition, accountPosition);
                                    }
                                }
                            }

                            // Compose opens after 800 ms, which gives the switch time to take
                            // effect before the new screen starts.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent emailIntent = ComposeNewEmailActivity.createIntent(MainActivity.this, new Recipients(), "");
                                    startActivityForResult(emailIntent, 1);
                                }
                            }, 800L);
                        }
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }

        } else {
            switch (requestCode) {
                case 9003:
                    // The wallet reports an invalid account even without RESULT_OK. Its email is
                    // handled as an expired session.
                    if (data != null) {
                        boolean accountInvalid = data.getBooleanExtra("account_invalid", false);
                        if (accountInvalid) {
                            String invalidAccountEmail = data.getStringExtra("invalid_account_email");
                            onSessionExpired(new StringMessage(invalidAccountEmail));
                        }
                    }
                    break;
                case 9001:
                // Cancelling the terms or GDPR screen closes the main screen, so it is never used
                // without the required decision.
                case 9002:
                    finish();
                    break;
            }
        }
    }

    public final void shareInvitations() {
        // Parallel lists: token i and email i come from the same MDTToken. The map steps fill the
        // lists as a side effect, so they are complete only when each stream completes.
        final List<String> tokenList = new ArrayList<>();
        final List<String> emailList = new ArrayList<>();
        final List<InvitationSummary> invitationSummaryList = new ArrayList<>();

        Observable<MDTToken> mdtTokenObservable = MailTimeStore
                .getInstance()
                .getAllMDTTokens()
                .map(new Func1<MDTToken, MDTToken>() {
                    @Override
                    public MDTToken call(MDTToken mdtToken) {
                        tokenList.add(mdtToken.getAccessToken());
                        emailList.add(mdtToken.getEmail());
                        return mdtToken;
                    }
                });

        //load referral list
        Observable<InvitationSummary> referralObservable = MailTimeStore
                .getInstance()
                .getAllReferralObservable()
                .map(new Func1<InvitationSummary, InvitationSummary>() {
                    @Override
                    public InvitationSummary call(InvitationSummary invitationSummary) {
                        invitationSummaryList.add(invitationSummary);
                        return invitationSummary;
                    }
                });

        // Nothing runs until this is subscribed. That happens only after the referral stream
        // completes or fails, so the invitation list is already filled, or partly filled, when the
        // wallet intent is built.
        final Observable observable = mdtTokenObservable
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        int size = emailList.size();
                        // With no token emails there is nothing to open the wallet with, so a
                        // try-again toast is shown instead.
                        if (size <= 0) {
                            Toast.makeText(MainActivity.this, R.string.error_message_try_again, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        for (int i = 0; i < size; i++) {
                            String accessToken = tokenList.get(i);
                            String email = emailList.get(i);
                        }

                        for (InvitationSummary invitationSummary : invitationSummaryList) {
                            if (invitationSummary != null) {
                                String summaryText = "!!! - invitationSummary - code: " + invitationSummary.getReferralCode() +
                                        ", url: " + invitationSummary.getReferralUrl() + ", email: " + invitationSummary.getEmails();
                            }
                        }

                        // Arrays sized to their lists, so toArray copies into them. The wallet
                        // screen receives the tokens, the emails and the invitation summaries, and
                        // its result comes back as request 9003.
                        String[] temp = new String[tokenList.size()];
                        String[] emails = new String[emailList.size()];
                        InvitationSummary[] invitations = new InvitationSummary[invitationSummaryList.size()];

                        startActivityForResult(MDTWebViewActivity.createWalletIntent(MainActivity.this, tokenList.toArray(temp), emailList.toArray(emails), invitationSummaryList.toArray(invitations)), 9003);
                    }
                });

        // The referral stream goes first. Completion or an error each start the token stream once,
        // so the wallet still opens when referrals cannot be loaded.
        referralObservable
                .compose(bindToLifecycle())
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        observable.subscribe(Actions.empty(), Actions.empty());
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        observable.subscribe(Actions.empty(), Actions.empty());
                    }
                })
                .subscribe(Actions.empty(), Actions.empty());
    }
    //endregion
    //endregion
}
