/*
 * Hosts the inbox's three paged lists (messages, newsletters, contacts) under a tab bar inside a
 * collapsing app bar. onCreateView inflates the layout and shows an initializing view;
 * onActivityCreated switches to the pager, builds the tabs and wires InboxTabListener, which calls
 * updateTabIcon to track selection and unread dots. Child list fragments are found by the tags
 * FragmentPagerAdapter gives them, so reloads from the new-message broadcast or from onResume
 * reach the live instances. While resumed, the fragment listens on the bus for action-mode start
 * and end, which hide and restore the app bar, and for a move action.
 */
package app.conversation.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.pelmezo.android.R;
import com.pelmezo.android.Mailtime;
import com.pelmezo.android.fullcloud.MainActivity;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.library.SharedPreferencesManager;
import com.pelmezo.android.fullcloud.library.ViewStateManager;
import com.pelmezo.android.fullcloud.widget.UnswipeableViewPager;

import app.account.callbacks.AdvertisingIdCallable;
import app.mail.model.Contact;
import app.push.PushManager;
import h.h.a.a.tags.bus.BusHolder;
import h.h.a.a.tags.model.EmptyMessage;
import h.h.a.a.tags.model.MenuActionMapper;
import h.h.a.a.tags.model.RefreshMessage;
import app.threads.list.ThreadListFragment2;
import app.threads.list.ImportantThreadListFragment;
import io.realm.Realm;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class InboxFragment extends LifecycleFragment {

  /**
   * Created in onCreate, registered in onActivityCreated and unregistered in onDestroy; it reloads
   * both thread lists when the current account's timeline is marked dirty.
   */
  public BroadcastReceiver timelineReceiver;
  public UnswipeableViewPager viewPager;
  /**
   * Opened in onCreate and closed in onDestroy; used to check whether the session already has
   * enough contacts.
   */
  public Realm realm;
  public CoordinatorLayout coordinatorLayout;
  public TabLayout tabLayout;
  /**
   * Switches which of the pager, network error and initializing views is shown.
   */
  public ViewStateManager stateManager;
  public AppBarLayout appBarLayout;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    realm = Realm.getDefaultInstance();
    timelineReceiver =
        new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
            // Broadcasts for other accounts are ignored; TextUtils.equals treats two nulls as
            // equal, and a null against a value as unequal.
            final String accountId = intent.getStringExtra("accountId");
            if (TextUtils.equals(
                accountId, Session.getInstance().getCurrentUser().mAccount.mAccountId)) {
              // Both lists must already exist; if either is missing, the dirty flag stays set so
              // onResume can retry the reload later.
              if (getNewsletterFragment() != null
                  && getMessageFragment() != null
                  && SharedPreferencesManager.getBoolean("dirty_timeline", false)) {
                getMessageFragment().reload();
                getNewsletterFragment().reload();
                SharedPreferencesManager.putBoolean("dirty_timeline", false);
              }
            }
          }
        };
  }

  /**
   * Page 1 of the pager; null until the fragment is attached and its view exists, or before the
   * adapter has created that page.
   */
  public ThreadListFragment2 getNewsletterFragment() {
    if (isAdded() && viewPager != null) {
      return (ThreadListFragment2)
          getChildFragmentManager()
              .findFragmentByTag(getFragmentTag(viewPager.getId(), 1));
    }
    return null;
  }

  /**
   * Builds the tag FragmentPagerAdapter assigns to each page's fragment, so lookups find the
   * adapter's own instances; for example, pager id 7 and position 1 give android:switcher:7:1.
   */
  public final String getFragmentTag(int viewPagerId, int position) {
    return "android:switcher:" + viewPagerId + ":" + position;
  }

  /**
   * Page 0 of the pager; the cast relies on that page's fragment being a ThreadListFragment2, and
   * the result is null when the page does not exist yet.
   */
  public ThreadListFragment2 getMessageFragment() {
    if (viewPager != null) {
      return (ThreadListFragment2)
          getChildFragmentManager()
              .findFragmentByTag(getFragmentTag(viewPager.getId(), 0));
    }
    return null;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    coordinatorLayout =
        (CoordinatorLayout)
            inflater.inflate(R.layout.fragment_inbox, container, false /* attachToRoot */);
    appBarLayout = coordinatorLayout.findViewById(R.id.appBarLayout);
    tabLayout = coordinatorLayout.findViewById(R.id.tabLayout);
    viewPager = coordinatorLayout.findViewById(R.id.pager);
    stateManager =
        new ViewStateManager(
            coordinatorLayout,
            R.id.pager,
            R.id.network_error,
            R.id.initializing_account_view);
    final SimpleDraweeView progress = coordinatorLayout.findViewById(R.id.loading_progress_bar);
    final PipelineDraweeControllerBuilder controllerBuilder =
        Fresco.newDraweeControllerBuilder();
    final Uri uri =
        Uri.parse(new StringBuilder("res://")
                .append(getContext().getPackageName())
                .append("/")
                .append(R.drawable.loading_24fps)
                .toString());
    controllerBuilder.setUri(uri);
    controllerBuilder.setAutoPlayAnimations(true);
    progress.setController(controllerBuilder.build());

    coordinatorLayout.findViewById(R.id.network_error_retry);
    // The initializing view shows first and is replaced by the pager in onActivityCreated.
    stateManager.show(R.id.initializing_account_view);

    return coordinatorLayout;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Local broadcasts for new messages trigger the dirty-timeline reload in timelineReceiver.
    LocalBroadcastManager.getInstance(getActivity())
        .registerReceiver(timelineReceiver, new IntentFilter("com.pelmezo.intent.newMsg"));
    final Session session = Session.getInstance();
    // A registered user with too few contacts gets the app team's address added as a contact.
    if (Session.getInstance().hasRegisteredUser()) {
      if (!Session.getInstance().hasEnoughContacts(realm)) {
        session.addContact(
            Contact.create(
                Mailtime.getInstance().getString(R.string.android_mailtime_email),
                Mailtime.getInstance().getString(R.string.mailtime_android_team)));
      }
    }
    // The cast assumes the host is MainActivity; its name and email views get the current user's
    // values.
    if (getActivity() != null) {
      MainActivity mainActivity = (MainActivity) getActivity();
      String userName = Session.getInstance().getCurrentUser().mUser.mName;
      String userEmail = Session.getInstance().getCurrentUser().mAccount.mEmailAddress;
      mainActivity.userNameTextView.setText(userName);
      mainActivity.userEmailTextView.setText(userEmail);
    }

    stateManager.show(R.id.pager);

    if (isAdded()) {
      final TabsPagerAdapter tabsPagerAdapter =
          new TabsPagerAdapter(getChildFragmentManager(), getActivity());
      viewPager = coordinatorLayout.findViewById(R.id.pager);
      viewPager.setAdapter(tabsPagerAdapter);
      // With three pages, a limit of 3 keeps every page's fragment alive, so tag lookups for all
      // tabs find them after first creation.
      viewPager.setOffscreenPageLimit(3);
      tabLayout = coordinatorLayout.findViewById(R.id.tabLayout);
      // setupWithViewPager creates one tab per adapter page, so tabs 0 to 2 exist for the custom
      // views set below.
      tabLayout.setupWithViewPager(viewPager);
      // Tab 0 keeps the icon's default alpha because it starts selected; tabs 1 and 2 get 153, the
      // unselected value updateTabIcon uses.
      tabLayout.getTabAt(0).setCustomView(R.layout.layout_tab_item_main);
      ((ImageView) tabLayout.getTabAt(0).getCustomView().findViewById(android.R.id.icon))
          .setImageResource(R.drawable.ic_chat_white);

      tabLayout.getTabAt(1).setCustomView(R.layout.layout_tab_item_main);

      ImageView newsletterIcon =
          (ImageView) tabLayout.getTabAt(1).getCustomView().findViewById(android.R.id.icon);
      newsletterIcon.setImageResource(R.drawable.ic_envelope_white);
      newsletterIcon.setImageAlpha(153);
      // The newsletter unread dot reads a flag stored per account email; updateTabIcon clears it
      // when tab 1 is selected.
      tabLayout
          .getTabAt(1)
          .getCustomView()
          .findViewById(R.id.indicator_unread)
          .setVisibility(
              SharedPreferencesManager.getBoolean(
                      "newsletter_tab_unread",
                      false,
                      Session.getInstance().getCurrentUser().mAccount.mEmailAddress)
                  ? View.VISIBLE
                  : View.GONE);
      tabLayout.getTabAt(2).setCustomView(R.layout.layout_tab_item_main);
      ImageView addressbookIcon =
          (ImageView) tabLayout.getTabAt(2).getCustomView().findViewById(android.R.id.icon);
      addressbookIcon.setImageResource(R.drawable.ic_contact_white);
      addressbookIcon.setImageAlpha(153);
      // Set after the custom views exist, since the listener reads them on every selection change.
      tabLayout.setOnTabSelectedListener(new InboxTabListener(this));
    }
    FragmentActivity activity = getActivity();
    AdvertisingIdCallable advertisingIdCallable = new AdvertisingIdCallable(activity);
    // Runs the advertising-id callable on an io thread; its value is not used, and push token
    // registration with null follows whether the callable completes or fails.
    Observable.fromCallable(advertisingIdCallable)
        .observeOn(Schedulers.io())
        .subscribeOn(Schedulers.io())
        .subscribe(new Action1() {
          @Override
          public void call(Object o) {
            String s = (String) o;
          }
        }, new Action1() {
          @Override
          public void call(Object o) {
            ((Throwable) o).printStackTrace();
            PushManager.getInstance().registerToken(null);
          }
        }, new Action0() {
          @Override
          public void call() {
            PushManager.getInstance().registerToken(null);
          }
        });
  }

  @Override
  public void onResume() {

    // Reload both lists only when the dirty flag is set and both pages exist; the flag is cleared
    // only after reloading.
    if (SharedPreferencesManager.getBoolean("dirty_timeline", false) && getNewsletterFragment() != null && getMessageFragment() != null) {
      getNewsletterFragment().reload();
      getMessageFragment().reload();
      SharedPreferencesManager.putBoolean("dirty_timeline", false);
    }
    super.onResume();
    // Bus events arrive only between onResume and onPause, where the registration is undone.
    BusHolder.getBus().register(this);
  }

  @Override
  public void onDestroy() {
    if (realm != null) {
      realm.close();
    }
    LocalBroadcastManager.getInstance(getActivity())
        .unregisterReceiver(timelineReceiver);
    super.onDestroy();
  }

  /**
   * Selected icons get full alpha 255 and others 153. Selecting a tab hides its unread dot and
   * clears that account's stored flag. The contacts tab has no flag, so selecting it calls
   * reloadContacts on its fragment.
   */
  public static void updateTabIcon(InboxFragment fragment, TabLayout.Tab tab, int position, boolean tabSelected) {
    // Tabs without a custom view are left untouched.
    if (tab.getCustomView() != null) {
      ((ImageView) tab.getCustomView().findViewById(android.R.id.icon))
          .setImageAlpha(tabSelected ? 255 : 153);

      ImageView unreadIndicator =
          tab.getCustomView().findViewById(com.pelmezo.android.R.id.indicator_unread);

      if (tabSelected) {
        unreadIndicator.setVisibility(View.GONE);

        // Pages 0 and 1 clear their per-account unread flag; page 2 instead refreshes the contacts
        // fragment if it has been created.
        switch(position) {
          case 0:
            SharedPreferencesManager.putBoolean("message_tab_unread", false, Session.getInstance().getCurrentUser().mAccount.mEmailAddress);
            break;
          case 1:
            SharedPreferencesManager.putBoolean("newsletter_tab_unread", false, Session.getInstance().getCurrentUser().mAccount.mEmailAddress);
            break;
          case 2:
            // Null when the pager is gone or the adapter has not created page 2 yet, in which case
            // nothing is reloaded.
            final ContactsFragment contactsFragment = fragment.viewPager != null ? (ContactsFragment) fragment.getChildFragmentManager().findFragmentByTag(fragment.getFragmentTag(fragment.viewPager.getId(), 2)) : null;
            if (contactsFragment != null) {
               contactsFragment.reloadContacts();
            }
         }
      }
    }
  }

  @Subscribe
  public void onActionItemClicked(MenuActionMapper menuActionMapper) {
    // Only action ordinal 5 is handled; on page 0 the folder name is important, elsewhere inbox,
    // and page 2 opens no dialog.
    switch (menuActionMapper.action.ordinal()) {
      case 5:
        String folderName =
            viewPager.getCurrentItem() == 0
                ? "important"
                : "inbox";
        switch (viewPager.getCurrentItem()) {
          case 0:
            getMessageFragment().showMoveDialog(folderName);
            break;
          case 1:
            getNewsletterFragment().showMoveDialog(folderName);
            break;
        }
    }
  }

  @Subscribe
  public void onCreateActionMode(EmptyMessage event) {
    // Collapse first, then zero the bar's height after 500 ms via HideToolbarRunnable, and lock
    // the pager so swipes cannot change tabs during action mode.
    this.appBarLayout.setExpanded(false);
    this.appBarLayout.postDelayed(new HideToolbarRunnable(this), 500);
    this.viewPager.setSwipeEnable(false);
  }

  @Subscribe
  public void onDestoryActionMode(RefreshMessage event) {
    final CoordinatorLayout.LayoutParams appBarLayoutParams =
        (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
    // Restores the toolbar_height dimension and the scroll and enter-always flags, reversing
    // HideToolbarRunnable, before expanding the bar again and re-enabling swipes.
    appBarLayoutParams.height = (int) getResources().getDimension(R.dimen.toolbar_height);
    appBarLayout.setLayoutParams(appBarLayoutParams);

    final AppBarLayout.LayoutParams tabLayoutParams =
        (AppBarLayout.LayoutParams) tabLayout.getLayoutParams();
    tabLayoutParams.setScrollFlags(
        AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
            | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
    tabLayout.setLayoutParams(tabLayoutParams);
    appBarLayout.setExpanded(true);
    viewPager.setSwipeEnable(true);
  }

  @Override
  public void onPause() {
    super.onPause();
    BusHolder.getBus().unregister(this);
  }

  /**
   * Supplies the three tab pages; FragmentPagerAdapter keeps each created fragment under the
   * switcher tag that getFragmentTag rebuilds.
   */
  public class TabsPagerAdapter extends FragmentPagerAdapter {
    public TabsPagerAdapter(FragmentManager fm, Context context) {
      super(fm);
    }

    @Override
    public int getCount() {
      // Must match the three tabs given custom views in onActivityCreated.
      return 3;
    }

    /**
     * Page 0 is the messages list (the important section), page 1 the newsletters list, page 2
     * the contacts.
     */
    @Override
    public androidx.fragment.app.Fragment getItem(int position) {
      switch (position) {
        case 0:
          return ImportantThreadListFragment.newInstance();
        case 1:
          return ThreadListFragment2.newInstance(1);
        // Position 2 and any larger index fall through to contacts.
        default:
          return new ContactsFragment();
      }
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return null;
    }
  }
}
