/*
 * Hosts one mail conversation. It reads the thread, subject and contact list from its launching
 * intent, puts a ConversationFragment in the container, and sets up the toolbar and a navigation
 * drawer that opens from the right. Fragments call back into it through the listener interfaces it
 * implements. Contact-list reads and writes go to the drawer fragment. A tapped message swaps in a
 * MessageDetailFragment on the back stack. A reply is handed to the conversation fragment before
 * the detail view is dropped. initToolbar needs the intent fields already read, and the fragments
 * depend on the toolbar being installed first.
 */
package com.pelmezo.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmezo.android.datastructure.ContactList;
import com.pelmezo.android.datastructure.MailThread;
import com.pelmezo.android.datastructure.Message;

import java.util.List;

public class ConversationActivity extends ActionBarActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks, BaseComposerFragment.OnContactListListener, ConversationFragment.OnMessageClickedListener, MessageDetailFragment.OnMessageRepliedListener{

    /**
     * Tags used to find the fragments again later; onCreate and onMessageReplied both look them
     * up, so the tag used when adding must match.
     */
    public final static String TAG_CONVERSATION = "conversionFragment";
    public static final String TAG_DETAIL = "emailDetail";
    private Toolbar mToolbar;

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Extra keys shared by createIntent and onCreate; changing one side only would leave the
     * matching field null.
     */
    private static final String EXTRA_THREAD = "thread";
    private static final String EXTRA_SUBJECT = "subject";
    private static final String EXTRA_CONTACT_LIST = "contacts";
    private MailThread mThread;
    private String mSubject;
    private ContactList mContactList;

    /**
     * The thread and contact list travel as Parcelables and are rebuilt with getParcelableExtra in
     * onCreate. A null thread is accepted, and the toolbar title then falls back to the subject.
     */
    public static Intent createIntent(Context context, MailThread thread, String subject, ContactList contactList){

        Intent intent = new Intent(context, ConversationActivity.class);
        intent.putExtra(EXTRA_THREAD, thread);
        intent.putExtra(EXTRA_SUBJECT, subject);
        intent.putExtra(EXTRA_CONTACT_LIST, contactList);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // These are read before initToolbar runs, because the toolbar title is taken from the
        // thread or the subject.
        this.mSubject = intent.getStringExtra(EXTRA_SUBJECT);
        this.mContactList = intent.getParcelableExtra(EXTRA_CONTACT_LIST);
        this.mThread = intent.getParcelableExtra(EXTRA_THREAD);


        setContentView(R.layout.activity_conversation);

        View view = findViewById(R.id.drawer_layout);

        initToolbar(view);

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager restores the earlier fragment under this tag, so a
        // new one is added only when none exists; replacing it would throw away the restored
        // fragment and its saved message list.
        Fragment frag = fm.findFragmentByTag(TAG_CONVERSATION);

        if(frag == null) {
            fm.beginTransaction()
                    .replace(R.id.container, ConversationFragment.newInstance(mThread, mSubject), TAG_CONVERSATION)
                    .commit();
        }


        // The drawer fragment comes from the layout. setUp binds it to the DrawerLayout, which
        // toggleDrawer later gets back from it.
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
    }

    public void onSectionAttached(int number) {
        switch (number) {
        }
    }

    /**
     * Installs the toolbar as the action bar with a back icon and hides the built-in title, using
     * a custom TextView for the title instead. The "more" image toggles the drawer. Clicks only
     * happen after onCreate has set the drawer fragment.
     */
    public void initToolbar(View parent){

        View view =  parent;
        mToolbar = (Toolbar) view.findViewById(R.id.conversation_toolbar);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setNavigationIcon(R.drawable.back);


        TextView title = (TextView) view.findViewById(R.id.conversation_title_activity);
        final ImageView imageView = (ImageView) view.findViewById(R.id.more);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDrawer();
            }
        });
        // The thread's own subject wins; the subject extra is used for a conversation that has no
        // thread yet.
        if(mThread != null) {
            title.setText(mThread.getSubject());
        }
        else{
            title.setText(mSubject);
        }
    }
    /**
     * ConversationFragment reads the subtitle view through this toolbar, so initToolbar must run
     * before that fragment's view is created, as it does in onCreate.
     */
    public Toolbar getToolbar(){
        return mToolbar;
    }

    /**
     * The drawer fragment holds the working contact list; the composer fragments read and write it
     * through these two callbacks.
     */
    @Override
    public ContactList onGetContactList() {
        return mNavigationDrawerFragment.getContactList();
    }

    @Override
    public void onSetContactList(ContactList contactList) {
        mNavigationDrawerFragment.setContactList(contactList);
    }

    /**
     * The detail fragment gets the whole message list plus the tapped position. It replaces the
     * conversation, and the transaction goes on the back stack so Back returns to it.
     */
    @Override
    public void onMessageClicked(int pos, List<Message> messages) {
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction()
                .replace(R.id.container, MessageDetailFragment.newInstance(mThread, mSubject, pos, messages), TAG_DETAIL)
                .addToBackStack(null)
                .commit();
    }

    /**
     * The reply goes to the conversation fragment, which appends it and starts sending. The detail
     * fragment is then removed and the back stack popped to show the conversation again.
     */
    @Override
    public void onMessageReplied(Message newMessage) {
        FragmentManager fm = getSupportFragmentManager();
        ConversationFragment conversationFrag = (ConversationFragment) fm.findFragmentByTag(TAG_CONVERSATION);
        conversationFrag.onMessageSend(newMessage);

        Fragment detailFrag = fm.findFragmentByTag((TAG_DETAIL));
        fm.beginTransaction().remove(detailFrag).commit();
        fm.popBackStack();
    }

    /**
     * Returns the contact list exactly as it came in the intent; onSetContactList changes only the
     * drawer's copy.
     */
    public ContactList getOriginalContactList(){
        return mContactList;
    }
    /**
     * Opens or closes the drawer at the right edge depending on its current state.
     */
    public void toggleDrawer(){
        DrawerLayout drawer = mNavigationDrawerFragment.getDrawerLayout();
        if(drawer.isDrawerOpen(Gravity.RIGHT)){
            drawer.closeDrawer(Gravity.RIGHT);
        }
        else{
            drawer.openDrawer(Gravity.RIGHT);
        }
    }
}
