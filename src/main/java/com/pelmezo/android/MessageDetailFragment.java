/*
 * Shows one message from a list of messages, with its subject, time, sender, To and Cc
 * participants and HTML body, and lets the user step through the list with up and down arrows that
 * wrap around at either end. The message list and the starting position come from the arguments in
 * onCreate. Each step updates mCurrentMessageNumber and mCurrentMessage and refills the views
 * through updateDetailView. Replies sent through the inherited composer are handed to the host
 * activity's OnMessageRepliedListener. Choosing to send a new email from a participant dialog
 * opens the contacts picker, and its result starts a new conversation. The activity's action bar
 * is hidden while the view exists and shown again when the view is destroyed.
 */
package com.pelmezo.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.android.datastructure.ContactList;
import com.pelmezo.android.datastructure.MailThread;
import com.pelmezo.android.datastructure.Message;
import com.pelmezo.android.datastructure.Participant;
import com.pelmezo.android.library.MailtimeWebView;
import com.pelmezo.android.library.SimpleDialogFragment;
import com.pelmezo.android.ui.FlowLayout;
import com.pelmezo.android.ui.MessageParticipantLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MessageDetailFragment extends BaseComposerFragment {

  private static final String ARG_MESSAGE_LIST = "message list";
  private static final String ARG_POSITION = "position";

  /**
   * Dialog result index meaning the user chose to send a new email to the tapped participant.
   */
  private static final int INDEX_SEND_A_NEW_EMAIL = 0;
  /**
   * Index into mMessageList of the message shown; the wrap-around arrows keep it within 0 to size
   * - 1.
   */
  private int mCurrentMessageNumber;
  private Message mCurrentMessage;
  private View rootView;

  private TextView toolbarTextView;
  private TextView titleTextView;
  private TextView timeTextView;
  private MessageParticipantLinearLayout fromParticipantLayout;
  private LinearLayout toSectionLinearLayout;
  private LinearLayout ccsSectionLinearLayout;
  private MailtimeWebView webView;

  private OnMessageRepliedListener mOnMessageRepliedListener;

  /**
   * Implemented by the host activity, which onAttach enforces; receives each message sent from
   * this screen.
   */
  public interface OnMessageRepliedListener {
    public void onMessageReplied(Message message);
  }

  public MessageDetailFragment() {
  }

  /**
   * The position must be a valid index into messageList, because onCreate reads that element
   * directly.
   */
  public static MessageDetailFragment newInstance(MailThread mailThread, String subject, int position, List<Message> messageList) {
    MessageDetailFragment fragment = new MessageDetailFragment();
    Bundle args = new Bundle();
    args.putInt(ARG_POSITION, position);
    args.putParcelableArrayList(ARG_MESSAGE_LIST, (ArrayList<? extends Parcelable>) messageList);
    args.putParcelable("thread", mailThread);
    args.putString("subject", subject);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public int getLayoutResourceId() {
    return R.layout.fragment_message_detail;
  }

  @Override
  public void onMessageSend(Message message) {
    mOnMessageRepliedListener.onMessageReplied(message);
  }

  @Override
  public ContactList getCurrentMessageContactList() {
    return mCurrentMessage.getContactList();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setHasOptionsMenu(true);

    MailThread mailThread = getArguments().getParcelable("thread");
    mCurrentMessageNumber = getArguments().getInt(ARG_POSITION);
    mMessageList = getArguments().getParcelableArrayList(ARG_MESSAGE_LIST);
    // Throws if the position is outside the list; the list must also be non-empty, because the
    // arrow handlers take a modulo of its size.
    mCurrentMessage = mMessageList.get(mCurrentMessageNumber);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, final ViewGroup container,
      Bundle savedInstanceState) {
    rootView = super.onCreateView(inflater, container, savedInstanceState);

    ((ActionBarActivity) getActivity()).getSupportActionBar().hide();

    final Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.email_detail_toolbar);

    toolbar.setNavigationIcon(R.drawable.back);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        FragmentManager fragmentManager = ((MessageDetailFragment) MessageDetailFragment.this).getActivity().getSupportFragmentManager();
        // Removes the fragment tagged emailDetail and then pops the back stack, so this fragment
        // is expected to have been added under that tag.
        fragmentManager.beginTransaction().remove(fragmentManager.findFragmentByTag("emailDetail")).commit();
        fragmentManager.popBackStack();
      }
    });

    ImageView upButton = (ImageView) toolbar.findViewById(R.id.arrow_up);
    ImageView downButton = (ImageView) toolbar.findViewById(R.id.arrow_down);
    ImageView moreButton = (ImageView) toolbar.findViewById(R.id.more);

    upButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Adding the size before the modulo keeps the index non-negative: with 5 messages, going
        // up from 0 gives (-1 + 5) % 5 = 4, the last message.
        mCurrentMessageNumber = ((mCurrentMessageNumber - 1) + mMessageList.size()) % mMessageList.size();
        mCurrentMessage = mMessageList.get(mCurrentMessageNumber);
        updateDetailView();
        // Reapplies the inherited edit mode after the views are refilled for the new message.
        setEditMode(mEditMode);
      }
    });

    downButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Wraps forward: with 5 messages, going down from 4 gives 5 % 5 = 0.
        mCurrentMessageNumber = (mCurrentMessageNumber + 1) % mMessageList.size();
        mCurrentMessage = mMessageList.get(mCurrentMessageNumber);
        updateDetailView();
        setEditMode(mEditMode);
      }
    });

    moreButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
       ((ConversationActivity) getActivity()).toggleDrawer();
      }
    });

    toolbarTextView = (TextView) toolbar.findViewById(R.id.emailDetail);
    titleTextView = (TextView) rootView.findViewById(R.id.message_title);
    timeTextView = (TextView) rootView.findViewById(R.id.message_time);
    fromParticipantLayout = (MessageParticipantLinearLayout) rootView.findViewById(R.id.message_from);
    toSectionLinearLayout = (LinearLayout) rootView.findViewById(R.id.message_to_section);
    ccsSectionLinearLayout = (LinearLayout) rootView.findViewById(R.id.message_ccs_section);
    webView = (MailtimeWebView) rootView.findViewById(R.id.web_view);

    // The first fill runs only after every view field is looked up, because updateDetailView uses
    // all of them.
    updateDetailView();
    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    ((ActionBarActivity) getActivity()).getSupportActionBar().show();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // Fails fast with a ClassCastException if the host activity does not implement the reply
      // listener.
      mOnMessageRepliedListener = (MessageDetailFragment.OnMessageRepliedListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString()
          + " must implement OnMessageClickedListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Cleared on detach, so onMessageSend depends on the fragment being attached.
    mOnMessageRepliedListener = null;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // request code 1: contact picker started from a participant dialog
    if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
      // The picker result supplies the subject and the chosen contacts; a null thread is passed
      // because no existing thread is involved.
      String subject = data.getStringExtra("subject");
      ContactList contactList = data.getParcelableExtra("selected_contact_list");
      startActivity(ConversationActivity.createIntent(getActivity(), null, subject, contactList));
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  private void initSection(View rootView, List<Participant> participants, LinearLayout layout,
      FlowLayout participantLayout) {
    // An empty participant list hides the whole section; otherwise old chips are removed first,
    // because updateDetailView runs again on every arrow press and would otherwise add them twice.
    if (participants.size() > 0) {
      layout.setVisibility(View.VISIBLE);
      participantLayout.removeAllViews();
      for (final Participant participant : participants) {
        final MessageParticipantLinearLayout messageParticipantLinearLayout = new MessageParticipantLinearLayout(
            getActivity());
        messageParticipantLinearLayout.setLayoutParams(
            new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Each chip gets its own dialog listener that captures its participant, so choosing to
        // send a new email opens the contacts picker with a ContactList of just that person under
        // request code 1.
        messageParticipantLinearLayout.initParticipant(participant.getDescriptionName(),
            participant.getEmail(), new SimpleDialogFragment.OnDialogDoneListener() {
              @Override
              public void onDialogDone(DialogInterface dialog, int requestCode, int result,
                                       String tag) {
                if (result == INDEX_SEND_A_NEW_EMAIL) {
                  startActivityForResult(ContactsActivity
                          .createIntent(getActivity(), new ContactList(participant)),
                      1);
                }
              }
            }, getFragmentManager());
        participantLayout.addView(messageParticipantLinearLayout);
      }
    } else {
      layout.setVisibility(View.GONE);
    }
  }

  private void updateDetailView() {
    // The position label is 1-based, so index 2 of 5 messages reads "3 of 5".
    toolbarTextView.setText(String.valueOf(mCurrentMessageNumber + 1) + " of " + String.valueOf(mMessageList.size()));
    titleTextView.setText(mCurrentMessage.getSubject());
    timeTextView.setText(mCurrentMessage.getDateString());
    // The sender's listener reads mCurrentMessage when the dialog finishes, so it uses whichever
    // message is shown at that moment.
    fromParticipantLayout.initParticipant(mCurrentMessage.getFrom().getDescriptionName(), mCurrentMessage.getFrom().getEmail(),
        new SimpleDialogFragment.OnDialogDoneListener() {
          @Override
          public void onDialogDone(DialogInterface dialog, int requestCode, int result,
              String tag) {
            if (result == INDEX_SEND_A_NEW_EMAIL) {
              startActivityForResult(
                  ContactsActivity.createIntent(getActivity(),
                      new ContactList(mCurrentMessage.getFrom())),
                  1);
            }
          }
        }, getFragmentManager());
    // The same local variable is reused for the To flow layout and then the Cc flow layout.
    FlowLayout flowLayout = (FlowLayout) rootView.findViewById(R.id.message_tos);
    initSection(rootView, mCurrentMessage.getContactList().getToList(), toSectionLinearLayout,
        flowLayout);
    flowLayout = (FlowLayout) rootView.findViewById(R.id.message_ccs);
    initSection(rootView, mCurrentMessage.getContactList().getCcList(), ccsSectionLinearLayout,
        flowLayout);
    // The body is loaded as UTF-8 HTML with no base URL.
    webView.loadDataWithBaseURL(null, mCurrentMessage.getBody(), "text/html; charset=UTF-8", "UTF-8", null);
  }
}
