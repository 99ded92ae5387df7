/*
 * Fragment that shows a conversation's participants and lets the user act on each one. onCreate
 * reads the recipient set from the arguments and builds the adapter, and onCreateView inflates the
 * list, toolbar and add button and attaches them to that adapter. Tapping a row opens a choice
 * dialog. The chosen label is matched against the localized labels to send a new email, open a
 * profile, move the recipient between To, Cc and Bcc, or delete it. Results from the compose
 * screen come back through onActivityResult, keyed by request code 1 for the add button and 7 for
 * a new email.
 */
package app.conversation.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.ComposeNewEmailActivity;
import com.pelmezo.android.fullcloud.ContactProfileActivity;
import com.pelmezo.android.fullcloud.ConversationActivity;
import com.pelmezo.android.fullcloud.library.Session;

import app.conversation.ui.dialog.ChoiceDialogFragment;
import app.mail.audio.ActivityChecks;
import app.mail.list.PeopleAdapter;
import app.mail.model.Contact;
import app.mail.model.Recipients;
import app.mail.model.TypedRecipient;

import androidx.fragment.app.Fragment;

public class ParticipantsFragment extends Fragment implements ChoiceDialogFragment.ChoiceDialogListener {

    /**
     * Labels of the last dialog shown, read back by the index the dialog reports.
     */
    public String[] actionItems;

    public ListView participantList;
    /**
     * The adapter's recipient rows are indexed by selectedPosition, so rows and contactList must
     * be edited together.
     */
    public PeopleAdapter participantAdapter;

    public ConversationActivity conversation;

    /**
     * Read from the arguments and passed to the adapter, which decides how it is used.
     */
    public boolean important;

    public View addContactButton;

    /**
     * The recipient set shown here. The move and delete actions change it in place.
     */
    public Recipients contactList;

    /**
     * These labels are compared by text with the dialog items, so the action arrays must hold
     * exactly these strings.
     */
    public String sendNewEmailLabel;
    public String viewProfileLabel;
    public String switchToLabel;
    public String switchToCcLabel;
    public String switchToBccLabel;
    public String deleteLabel;

    public Toolbar toolbar;

    /**
     * Checked list row, saved in onSaveInstanceState and restored in onCreate under the same key.
     */
    public int drawerPosition = 0;
    public int selectedPosition;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored, and super is not called for it.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    Recipients newContactList = data.getParcelableExtra("selected_contact_list");
                    // The conversation and the stored list are replaced only when the returned set
                    // differs from the one built for the compose screen. For example, returning
                    // unchanged recipients only updates the subject.
                    if (!buildRecipientList().equals(newContactList)) {
                        conversation.contactsOnly = true;
                        conversation.updateContacts(newContactList, true, true);
                        contactList = newContactList;
                    }
                    // The subject is copied every time, whether or not the recipients changed.
                    String subject = data.getStringExtra("subject");
                    conversation.subject = subject;
                    break;
                case 7:
                    String newSubject = data.getStringExtra("subject");
                    Recipients newRecipients = data.getParcelableExtra("selected_contact_list");
                    // The new email's result opens a fresh conversation for the current session
                    // user's account with the returned subject and recipients.
                    startActivity(ConversationActivity.createIntent(
                            getActivity(),
                            newSubject,
                            newRecipients,
                            false,
                            null,
                            Session.getInstance().getCurrentUser().mAccount.mAccountId,
                            true,
                            true));
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            drawerPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
        }

        if (getArguments() != null) {
            // A list that is already set is kept, so arguments only fill it in when none exists
            // yet.
            if (contactList == null) {
                contactList = getArguments().getParcelable("contact_list");
            }
            important = getArguments().getBoolean("important");
        }

        drawerPosition = drawerPosition;
        if (participantList != null) {
            participantList.setItemChecked(drawerPosition, true);
        }

        // The labels are loaded here so that onDialogOptionSelected can compare selected items
        // against the localized strings.
        sendNewEmailLabel = getString(R.string.send_a_new_email);
        viewProfileLabel = getString(R.string.view_profile);
        switchToLabel = getString(R.string.switch_to_to);
        switchToCcLabel = getString(R.string.switch_to_cc);
        switchToBccLabel = getString(R.string.switch_to_bcc);
        deleteLabel = getString(R.string.delete);

        participantAdapter = new PeopleAdapter(getActivity(), contactList, important);
        // On first creation onCreateView has not run yet, so the list is usually null here and
        // gets wired in onCreateView from this adapter.
        if (participantList != null) {
            participantList.setAdapter(participantAdapter);
            participantList.setItemChecked(drawerPosition, true);
            participantList.setOnItemClickListener(new ParticipantClickListener(this));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_participants, container, false);
        addContactButton = rootView.findViewById(R.id.add_contact);

        // The host must be a ConversationActivity, because this cast and the subject lookups below
        // depend on it.
        conversation = (ConversationActivity) getActivity();

        addContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Recipients recipients = buildRecipientList();
                String subject = ((ConversationActivity) getActivity()).subject;
                // Request code 1 is handled in onActivityResult, which compares the returned
                // recipients with buildRecipientList.
                startActivityForResult(ComposeNewEmailActivity.createIntent(getActivity(), recipients, subject), 1);
            }
        });

        participantList = (ListView) rootView.findViewById(R.id.drawerPeople);
        if (participantAdapter != null) {
            participantList.setAdapter(participantAdapter);
            participantList.setItemChecked(drawerPosition, true);
            // A ListView holds one item-click listener, so this one replaces any set in onCreate.
            // It stores the same selectedPosition and actionItems and opens the same dialog.
            participantList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TypedRecipient recipient = participantAdapter.recipients.get(position);
                    int arrayId;
                    selectedPosition = position;

                    // 1 = To, 2 = Cc, 3 = Bcc
                    switch (recipient.mType) {
                        case 1:
                            arrayId = R.array.to_participant_action;
                            break;
                        case 2:
                            arrayId = R.array.cc_participant_action;
                            break;
                        case 3:
                            arrayId = R.array.bcc_participant_action;
                            break;
                        default:
                            arrayId = R.array.new_email_participant_action;
                    }

                    actionItems = getResources().getStringArray(arrayId);

                    if (isAdded() && ActivityChecks.isActivityAlive(getActivity())) {

                        ChoiceDialogFragment choiceDialog = ChoiceDialogFragment.newInstance(3);
                        choiceDialog.setTitle(recipient.mEmail);
                        choiceDialog.setItems(arrayId);
                        choiceDialog.setNegativeButton(R.string.cancel);
                        // registers this fragment to handle dialog option selection
                        choiceDialog.listener = ParticipantsFragment.this;
                        choiceDialog.show(getFragmentManager(), null);
                    }
                }
            });
        }

        toolbar = (Toolbar) rootView.findViewById(R.id.conversation_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        toolbar.setNavigationOnClickListener(new BackClickListener2(this));
        TextView titleText = (TextView) toolbar.findViewById(R.id.conversation_title);
        titleText.setText(R.string.people_tab);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDialogOptionSelected(DialogInterface dialog, int dialogId, int position, String tag) {
        String selectedAction;
        Contact contact;

        // Only dialog id 3 is handled, which is the id the participant dialogs are created with.
        if (dialogId == 3) {

            // The position must also be below actionItems.length, because it indexes the array
            // directly.
            if (actionItems == null || actionItems.length <= 0
                    || position < 0)
                return;

            selectedAction = actionItems[position];
            // selectedPosition was stored when the row was tapped, before the dialog opened.
            contact = (Contact) participantAdapter.getItem(selectedPosition);

            if (TextUtils.equals(selectedAction, sendNewEmailLabel)) {
                Recipients recipient = new Recipients(contact);
                // Request code 7 sends the result to the branch that opens a new conversation.
                startActivityForResult(ComposeNewEmailActivity.createIntent(getActivity(), recipient, null), 7);
            } else if (TextUtils.equals(selectedAction, viewProfileLabel)) {
                startActivity(ContactProfileActivity.createIntent(
                        getActivity(),
                        contact));
            } else if (TextUtils.equals(selectedAction, switchToLabel)) {
                // Each switch updates both the recipient set and the adapter row, using the type
                // codes 1, 2 and 3 for To, Cc and Bcc.
                contactList.moveRecipient(contact.mEmail, 1);
                participantAdapter.changeRecipientType(selectedPosition, 1);
            } else if (TextUtils.equals(selectedAction, switchToCcLabel)) {
                contactList.moveRecipient(contact.mEmail, 2);
                participantAdapter.changeRecipientType(selectedPosition, 2);
            } else if (TextUtils.equals(selectedAction, switchToBccLabel)) {
                contactList.moveRecipient(contact.mEmail, 3);
                participantAdapter.changeRecipientType(selectedPosition, 3);
            } else if (TextUtils.equals(selectedAction, deleteLabel)) {
                String email = contact.mEmail;
                // removes the first recipient with this address, looking in To, then Cc, then Bcc
                removal:
                {
                    for (Contact toRecipient : contactList.mToList) {
                        if (toRecipient.mEmail.equals(email)) {
                            contactList.mToList.remove(toRecipient);
                            // Leaving the loops right after remove stops the for-each from
                            // advancing over a modified list, which would throw
                            // ConcurrentModificationException. If an address is in both To and Cc,
                            // only the To entry is removed.
                            break removal;
                        }
                    }
                    for (Contact ccRecipient : contactList.mCcList) {
                        if (ccRecipient.mEmail.equals(email)) {
                            contactList.mCcList.remove(ccRecipient);
                            break removal;
                        }
                    }
                    for (Contact bccRecipient : contactList.mBccList) {
                        if (bccRecipient.mEmail.equals(email)) {
                            contactList.mBccList.remove(bccRecipient);
                            break removal;
                        }
                    }
                }
                // The adapter row is removed by position whether or not any list had a match.
                participantAdapter.recipients.remove(selectedPosition);
                participantAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds the recipient set handed to the compose screen, with everyone placed in To. Both the
     * session's from list and contactList's from list must be non-empty, because index 0 is read
     * from each.
     */
    public Recipients buildRecipientList() {
        Recipients newContactList = contactList;
        Recipients recipientList = new Recipients();
        Session session = Session.getInstance();
        Contact currentUser = session.getFromList().get(0);
        Contact lastFrom = newContactList.mFromList.get(0);

        // All unique senders and recipients, minus the current user, go into To.
        recipientList.mToList.addAll(newContactList.excludeRecipient(currentUser, newContactList.getUniqueFromAndRecipients()));
        // The user is added back at the end only when the last sender is the user and the list
        // contains the user's address, so a thread the user started keeps the user as a recipient.
        if (session.isMe(lastFrom.mEmail)) {
            if (newContactList.containsEmail(currentUser.mEmail)) {
                recipientList.mToList.add(currentUser);
            }
        }
        return recipientList;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_navigation_drawer_position", drawerPosition);
    }
}
