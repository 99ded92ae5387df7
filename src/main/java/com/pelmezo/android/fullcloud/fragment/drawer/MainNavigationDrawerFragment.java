/*
 * Hosts the app's navigation drawer: a list of drawer items backed by DrawerItemAdapter, plus
 * fixed footer rows for settings, wallet, invite friends, promotions and help, and a version line.
 * Setup is spread over the lifecycle. onAttach takes the host activity as the
 * NavigationDrawerCallbacks listener, onCreate reads the starting position from Session,
 * onCreateView inflates the layout and wires the clicks, and onActivityCreated attaches the
 * adapter and selects the starting row. Every selection from a list row or from the settings,
 * wallet, invite friends or promotions row goes through selectItem, which records currentPosition,
 * checks the row, closes the drawer and tells the activity. reloadSubTags rebuilds the tag rows of
 * the list from DataStore for the current account.
 */
package com.pelmezo.android.fullcloud.fragment.drawer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.pelmezo.android.R;
import com.pelmezo.android.Mailtime;
import com.pelmezo.android.fullcloud.library.DataStore;
import com.pelmezo.android.fullcloud.library.Session;
import com.uservoice.uservoicesdk.activity.PortalActivity;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;

import app.mail.model.MailLabel;
import h.h.a.a.tags.bus.BusHolder;
import h.h.a.a.tags.model.ErrorMessage;
import app.mail.client.core.ui.drawer.DrawerItem;
import app.mail.client.core.ui.drawer.DrawerItemAdapter;
import app.mail.client.core.ui.drawer.TagDrawerItem;

import modules.platform.analytics.common.ChannelUtils;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

import java.util.Iterator;

public class MainNavigationDrawerFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach; selectItem checks it for null, so a selection made
     * while detached reaches no listener.
     */
    public NavigationDrawerCallbacks callbacks;

    /**
     * Used only by selectItem to close the drawer, which it does only when both this and
     * drawerLayout are non-null.
     */
    public View fragmentContainerView;
    public DrawerLayout drawerLayout;

    public ListView drawerListView;
    public View settingsView;
    public View walletView;
    public View inviteFriendsView;
    public View promotionsView;
    public View claimableIndicator;
    /**
     * Created in onActivityCreated, so reloadSubTags and any list selection need that step to have
     * run; its items list is edited directly and each change is followed by notifyDataSetChanged.
     */
    public DrawerItemAdapter drawerAdapter;

    /**
     * Zero or more for a list row, or -100 to -103 for the settings, promotions, invite friends
     * and wallet rows.
     */
    public int currentPosition = 0;

    public MainNavigationDrawerFragment() {
    }

    /**
     * Needs a current user in Session and an existing adapter, so call it after onActivityCreated.
     * Old tag rows are cleared when the load is subscribed, before any label arrives; new labels
     * are then appended on the main thread, and the list is refreshed once when the load
     * completes.
     */
    public void reloadSubTags() {
        String accountId = Session.getInstance().getCurrentUser().mAccount.mAccountId;

        Observable<MailLabel> subTags = DataStore.getInstance().loadSubTags(accountId).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                // remove the tag entries currently shown in the drawer
                Iterator<DrawerItem> iterator = drawerAdapter.items.iterator();
                // Removing through the iterator avoids the ConcurrentModificationException that
                // list.remove inside a for-each loop would raise; rows that are not tags keep
                // their order.
                while (iterator.hasNext()) {
                    if (iterator.next() instanceof TagDrawerItem) {
                        iterator.remove();
                    }
                }
                drawerAdapter.notifyDataSetChanged();
            }
        });

        // Distinct is keyed on the label id, so two labels that share an id but have different
        // display names yield only the first one.
        Func1<MailLabel, String> keySelector = new Func1<MailLabel, String>() {
            @Override
            public String call(MailLabel o) {
                return o.mId;
            }
        };

        // Each label is added only when the list does not already hold an equal item, which guards
        // against repeats the distinct key step does not catch. Errors are only printed, so on
        // failure the drawer keeps whatever rows remain.
        // emit each tag id only once
        subTags.distinct(keySelector).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                MailLabel mailLabel = (MailLabel) o;
                TagDrawerItem item = new TagDrawerItem(mailLabel.mId, mailLabel.mDisplayName);
                if (!drawerAdapter.items.contains(item)) {
                    drawerAdapter.items.add(item);
                }
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                Throwable throwable = (Throwable) o;
                throwable.printStackTrace();
                throwable.getMessage();
            }
        }, new Action0() {
            @Override
            public void call() {
                // A single refresh after every label has been added, rather than one per label.
                drawerAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list view exists by now because onCreateView has run, and the selectItem call below
        // needs the adapter when the position is a list row.
        drawerAdapter = new DrawerItemAdapter(this, getActivity());
        drawerListView.setAdapter(drawerAdapter);

        drawerListView.setItemChecked(currentPosition, true);

        // Applies the starting position the same way a tap would, so the drawer also closes and
        // the activity is told.
        selectItem(currentPosition);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here with a message naming the
            // interface, instead of failing at the first selection.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The starting selection is the Session's current user position.
        currentPosition = Session.getInstance().getCurrentUserPosition();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.cloneInContext(new ContextThemeWrapper(getActivity(), android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen));
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_main_navigation_drawer, container, false);
        drawerListView = (ListView) view.findViewById(R.id.drawer_list_view);
        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter position is passed straight through, so list selections are always
                // zero or more.
                selectItem(position);
            }
        });

        ((RelativeLayout) view.findViewById(R.id.help)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Help opens PortalActivity directly and skips selectItem, so currentPosition and
                // the checked row do not change.
                Context context = getActivity();
                context.startActivity(new Intent(context, PortalActivity.class));
            }
        });

        TextView textView = (TextView) view.findViewById(R.id.version_info);
        String versionName;
        try {
            versionName = Mailtime.getInstance().getPackageManager().getPackageInfo(Mailtime.getInstance().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package lookup fails, the footer shows "0.0" instead of leaving the text
            // empty.
            versionName = "0.0";
        }
        // The resource text and the version name are joined with no separator added here.
        textView.setText(getResources().getText(R.string.version_info) + versionName);

        settingsView = view.findViewById(R.id.settings);
        settingsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Footer rows use fixed negative positions so the activity can tell them apart
                // from list rows; -100 is settings.
                selectItem(-100);
            }
        });

        walletView = view.findViewById(R.id.mdt_wallet);
        walletView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(-103);
            }
        });
        boolean enableWallet = Session.getInstance().isEnableWallet();
        // The wallet row is hidden when the Session flag is off; its click listener is still set.
        walletView.setVisibility(enableWallet ? View.VISIBLE : View.GONE);

        claimableIndicator = view.findViewById(R.id.indicator_claimable);
        inviteFriendsView = view.findViewById(R.id.invite_friends);
        inviteFriendsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(-102);
            }
        });

        promotionsView = view.findViewById(R.id.promotions);
        String appStore = ChannelUtils.readChannelFromApk(getContext());

        // The promotions row is hidden for either of the two channel names checked; the listener
        // below is still attached, but a GONE view gets no clicks.
        if ("PlayStore".equals(appStore) || "Xiaomi".equals(appStore)) {
            promotionsView.setVisibility(View.GONE);
        }

        promotionsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(-101);
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference means the fragment no longer holds the detached activity.
        callbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current selection under this key, including a negative footer position.
        outState.putInt("selected_navigation_drawer_position", currentPosition);
    }

    /**
     * Steps run in order: record the position, check the row when the list exists, close the
     * drawer when it is known, notify the activity, then post to the bus for list rows.
     */
    public void selectItem(int position) {
        currentPosition = position;
        if (drawerListView != null) {
            drawerListView.setItemChecked(position, true);
        }
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(fragmentContainerView, true);
        }
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }

        // Only positions above -100 look up an adapter item, because the footer positions -100 to
        // -103 would not index the list. For example, selectItem(2) posts an ErrorMessage wrapping
        // the third row, while selectItem(-101) posts nothing.
        if (position > -100) {
            BusHolder.post(new ErrorMessage(drawerAdapter.items.get(position)));
        }

    }

    /**
     * Implemented by the host activity; it receives every selected position, including the
     * negative footer positions.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

}
