package com.pelmezo.android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;

import com.pelmezo.android.datastructure.ContactList;
import com.pelmezo.android.datastructure.DrawerPeople;
import com.pelmezo.android.datastructure.Message;
import com.pelmezo.android.datastructure.Participant;
import com.pelmezo.android.library.SimpleDialogFragment;
import com.pelmezo.android.library.Util;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment implements SimpleDialogFragment.OnDialogDoneListener {

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * int used for tracking the current position. You can get this
     * position from your data source and pass it here.
     */
    private int mCurrentSelectedPosition = 0;

    /**
     * View container
     */
    private View mFragmentContainerView;

    /**
     * List view for people(right)
     */
    private ListView mDrawerListView;

    /**
     * Custom adapter for the right drawer.
     */
    private DrawerPeopleAdapter mAdapter;

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    private NavigationDrawerCallbacks mCallbacks;

    /**
     * Drawer Layout
     */
    private DrawerLayout mDrawerLayout;

    private ContactList mSelectedContactList;

    /* used to handle item clicks in ListView inside the drawer */
    private int mAdapterSelectedPosition;
    private String[] mParticipantActionArray;
    private String mSendANewEmail;
    private String mSwitchToTo;
    private String mSwitchToCc;
    private String mSwitchToBcc;

    public NavigationDrawerFragment() {
    }

    /**
     * The message argument is not stored; the returned fragment carries an empty arguments bundle.
     */
    public static NavigationDrawerFragment newInstance(Message message) {
        NavigationDrawerFragment fragment = new NavigationDrawerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the selection saved in onSaveInstanceState so rotation keeps the same item
            // checked.
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }

        // Select either the default item (0) or the last selected item.
        selectItem(mCurrentSelectedPosition);
        // These labels are compared by string equality in onDialogDone, so they must match the
        // entries of the participant action arrays exactly.
        mSendANewEmail = getString(R.string.send_a_new_email);
        mSwitchToTo = getString(R.string.switch_to_to);
        mSwitchToCc = getString(R.string.switch_to_cc);
        mSwitchToBcc = getString(R.string.switch_to_bcc);
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        Context context = getActivity();
        // setup() must run before any tab is added, because this TabHost is found in an inflated
        // layout rather than a TabActivity.
        TabHost mTabHost = (TabHost)view.findViewById(R.id.tab_host);
        mTabHost.setup();
        /* add Recipient : people tab */
        TabHost.TabSpec specPeople = mTabHost.newTabSpec("SelectablePeople");
        View peopleTabView = Util.createIndicatorView(context, R.string.people_tab);
        specPeople.setIndicator(peopleTabView);
        specPeople.setContent(R.id.people_tab);
        mTabHost.addTab(specPeople);

        // nothing happens on tab change
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {

            }
        });

        // The host must be a ConversationActivity; any other activity makes this cast throw
        // ClassCastException.
        Activity activity = getActivity();
        // get the existing or a new `ContactList` from `ConversationActivity`
        mSelectedContactList = ((ConversationActivity)activity).getOriginalContactList();

        // other button functionality
        View addContactView = view.findViewById(R.id.add_contact);
        addContactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 1 is matched in onActivityResult to replace the drawer's contact
                // list.
                startActivityForResult(ContactsActivity.createIntent(getActivity(), mSelectedContactList), 1);
            }
        });

        mDrawerListView = (ListView) view.findViewById(R.id.drawerPeople);

        // drawer items interaction
        // click in the list view
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                DrawerPeople drawerPeople = mAdapter.getItem(position);

                // Remembered so the dialog callback, which only receives the chosen row, can find
                // the person clicked.
                mAdapterSelectedPosition = position;

                int participantActionArrayResourceId;
                // Types 1, 2 and 3 select the To, Cc and Bcc action lists; any other type gets the
                // new-email actions.
                switch (drawerPeople.getType()) {
                    case 1:
                        participantActionArrayResourceId = R.array.to_participant_action;
                        break;
                    case 2:
                        participantActionArrayResourceId = R.array.cc_participant_action;
                        break;
                    case 3:
                        participantActionArrayResourceId = R.array.bcc_participant_action;
                        break;
                    default:
                        participantActionArrayResourceId = R.array.new_email_participant_action;
                        break;
                }
                mParticipantActionArray = getResources().getStringArray(participantActionArrayResourceId);
                // Dialog id 3 is what onDialogDone checks before acting on the choice.
                SimpleDialogFragment.newInstance(3)
                        .setItems(participantActionArrayResourceId)
                        .setNegativeButton(R.string.cancel)
                        .setOnDialogDoneListener(NavigationDrawerFragment.this)
                        .show(getFragmentManager());
            }

        });

        mAdapter = new DrawerPeopleAdapter(activity, mSelectedContactList);
        mDrawerListView.setAdapter(mAdapter);
        // Restores the checked row after mAdapter is set, since checking items needs an adapter.
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 comes from the add-contact button; request 7 comes from the send-a-new-email
        // action.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            setContactList((ContactList)data.getParcelableExtra("selected_contact_list"));
            // mDrawerLayout is only assigned in setUp, so setUp must have run before a result
            // arrives.
            if (!mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                mDrawerLayout.openDrawer(Gravity.RIGHT);
            }
        } else if (requestCode == 7 && resultCode == Activity.RESULT_OK) {
            String subject = data.getStringExtra("subject");
            ContactList contactList = (ContactList)data.getParcelableExtra("selected_contact_list");
            startActivity(ConversationActivity.createIntent(getActivity(), null, subject, contactList));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDialogDone(DialogInterface dialog, int id, int which, String value) {

        // which below 0 is a dialog button such as Cancel rather than a list row, so it is
        // ignored.
        if (id == 3 && mParticipantActionArray != null && mParticipantActionArray.length > 0 && which >= 0) {
            String action = mParticipantActionArray[which];
            if (action.equals(mSendANewEmail)) {
                // Starts a new contact list containing only the chosen person; request 7 later
                // opens a conversation with it.
                Participant participant = mAdapter.getItem(mAdapterSelectedPosition);
                ContactList contactList = new ContactList(participant);
                startActivityForResult(ContactsActivity.createIntent(getActivity(), contactList), 7);
            } else if (action.equals(mSwitchToTo)) {
                // Type numbers match the switch in onItemClick: 1 is To, 2 is Cc, 3 is Bcc.
                mAdapter.setType(mAdapterSelectedPosition, 1);
            } else if (action.equals(mSwitchToCc)) {
                mAdapter.setType(mAdapterSelectedPosition, 2);
            } else if (action.equals(mSwitchToBcc)) {
                mAdapter.setType(mAdapterSelectedPosition, 3);
            }
        }
    }

    public boolean isDrawerOpen() {
        // Returns false until setUp has supplied the DrawerLayout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // The fragment's own container view is what the DrawerLayout opens and closes.
        mFragmentContainerView = getActivity().findViewById(fragmentId);

        mDrawerLayout = drawerLayout;

        // set the drawer shadow on the start edge
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
    }

    /**
     * Records the position, checks it in the list and closes the drawer; each step is skipped
     * while its target is still null, as in onCreate before any view exists.
     */
    private void selectItem(int position) {
        mCurrentSelectedPosition = position;
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Rethrows with a clearer message so a host missing the interface fails right away on
            // attach.
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no callback reaches an activity after detachment.
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public static interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * Get the current list of people in the drawer
     * @return a `ContactList` of people in the drawer
     */
    public ContactList getContactList() {
        // Requires onCreateView to have run; mAdapter is null before that.
        return mAdapter.getContactList();
    }

    /**
     * Update the drawer with a new list of people
     * @param contactList A `ContactList` of people to place in the drawer
     */
    public void setContactList(ContactList contactList) {
        // notifyDataSetChanged must follow so the ListView redraws the new people.
        mAdapter.setPeopleList(contactList);
        mAdapter.notifyDataSetChanged();
        mSelectedContactList = contactList;
    }

    /**
     * Shows the app name as the action bar title
     */
    private void showGlobalContextActionBar() {
        // Requires the host to be an ActionBarActivity with a support action bar.
        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.app_name);
    }

    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }
}
