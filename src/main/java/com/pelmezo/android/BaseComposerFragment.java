/*
 * Drafts a mail message in one of four edit modes (reply, reply-all, forward, new), collects
 * picture attachments and turns the draft into a Message when the send button is pressed. The
 * arguments pick the first mode: reply-all when a thread is given, new mail otherwise.
 * onCreateView restores saved state, wires the buttons and the keyboard listener, and applies the
 * mode. updateComposerPanel then swaps the visible controls whenever the keyboard, the attachment
 * list or the files change. Recipients live in the host activity and are written and read through
 * OnContactListListener, so the fragment must be attached before setEditMode or createMessage
 * runs.
 */
package com.pelmezo.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelmezo.android.datastructure.ContactList;
import com.pelmezo.android.datastructure.MailFile;
import com.pelmezo.android.datastructure.MailThread;
import com.pelmezo.android.datastructure.Message;
import com.pelmezo.android.datastructure.Participant;
import com.pelmezo.android.library.ResizeRelativeLayout;
import com.pelmezo.android.library.Session;
import com.pelmezo.android.library.UploadManager;
import com.pelmezo.android.library.Util;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Base fragment for the mail composer screens. Child classes provide the layout and the contact list of the
 * current message.
 */
public abstract class BaseComposerFragment extends Fragment implements AddPictureDialogFragment.OnDialogChoiceListener, AttachmentListAdapter.OnRemoveAttachmentListener {
    /** Edit modes */
    protected static final int EDIT_MODE_REPLY = 0;
    protected static final int EDIT_MODE_REPLY_ALL = 1;
    protected static final int EDIT_MODE_FORWARD = 2;
    protected static final int EDIT_MODE_NEW = 3;

    /**
     * Argument keys read in onCreate; the thread is optional, but the arguments bundle itself is
     * dereferenced and so must be set.
     */
    protected static final String ARG_THREAD = "thread";
    protected static final String ARG_SUBJECT = "subject";
    public static final String EXTRA_NEW_THREAD = "new_thread";
    /**
     * Saved-state keys, written in onSaveInstanceState and read back in onCreateView.
     */
    private static final String EXTRA_CURRENT_URI = "current_uri";
    private static final String EXTRA_FILES = "files";
    private static final String EXTRA_EDITMODE = "editMode";
    /**
     * Holds one of the four EDIT_MODE_* values; setEditMode and createMessage throw
     * IllegalArgumentException for anything else.
     */
    protected int mEditMode;

    protected MailThread mThread;
    private String mSubject;
    /**
     * Read only through getLastMessage, which takes its final entry, so reply and forward bodies
     * need it to hold at least one message before send.
     */
    protected List<Message> mMessageList = new ArrayList<>();

    private EditText mDraftEditText;

    private ImageButton mLeftButton;
    private ImageButton mRightButton;

    private RelativeLayout mEditModeButtons;

    private ImageButton mPhotoButton;
    private ImageButton mSendButton;

    private RelativeLayout mButtonPanel;

    private ImageButton mAttachmentButton;

    private ListView mAttachmentListView;
    private AttachmentListAdapter mAttachmentListAdapter;

    private OnContactListListener mContactListListener;

    /**
     * Both flags are kept by the keyboard listener and read by updateComposerPanel, which clears
     * the list flag whenever there are no files.
     */
    private boolean mIsKeyboardVisible = false;
    private boolean mIsAttachmentListViewVisible = false;

    /**
     * Target URI returned when the camera intent is dispatched; it is saved across recreation
     * because the camera result (request 2) carries no data and the picture is found through this
     * field.
     */
    private Uri mCurrentUri;

    /**
     * Handed to the attachment adapter in onCreateView; the send guard and updateComposerPanel
     * test it for emptiness, and it is saved as a parcelable list.
     */
    private List<MailFile> mFiles = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mThread = getArguments().getParcelable(ARG_THREAD);
        // The starting mode depends only on whether a thread was passed; a mode restored from
        // saved state later overrides it in onCreateView.
        if (mThread == null) {
            mEditMode = EDIT_MODE_NEW;
        } else {
            mEditMode = EDIT_MODE_REPLY_ALL;
        }

        mSubject = getArguments().getString(ARG_SUBJECT);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_CURRENT_URI, mCurrentUri);
        // The cast holds because mFiles is only ever assigned an ArrayList, either by its
        // initializer or by getParcelableArrayList.
        outState.putParcelableArrayList(EXTRA_FILES, (ArrayList<? extends Parcelable>) mFiles);
        outState.putInt(EXTRA_EDITMODE, mEditMode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(getLayoutResourceId(), container, false);

        // Restoring here rather than in onCreate matters: the adapter built below takes mFiles,
        // and setEditMode(mEditMode) further down must see the restored mode.
        if (savedInstanceState != null) {
            mCurrentUri = savedInstanceState.getParcelable(EXTRA_CURRENT_URI);
            mFiles = savedInstanceState.getParcelableArrayList(EXTRA_FILES);
            mEditMode = savedInstanceState.getInt(EXTRA_EDITMODE);
        }

        mDraftEditText = (EditText) view.findViewById(R.id.send_message);

        mLeftButton = (ImageButton) view.findViewById(R.id.btn_left);
        mRightButton = (ImageButton) view.findViewById(R.id.btn_right);

        mEditModeButtons = (RelativeLayout) view.findViewById(R.id.btn_group_top);

        mButtonPanel = (RelativeLayout) view.findViewById(R.id.button_panel);

        mPhotoButton = (ImageButton) view.findViewById(R.id.photo_button);
        mPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog reports the user's choice back through onDialogChoice.
                AddPictureDialogFragment.newInstance()
                        .setOnDialogDoneListener(BaseComposerFragment.this)
                        .show(getFragmentManager(), "add_picture_dialog");
            }
        });

        mAttachmentButton = (ImageButton) view.findViewById(R.id.attachment_indicator);
        mAttachmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* If the list view is hidden, close the keyboard so that the list can show */
                if (mAttachmentListView.getVisibility() == View.GONE) {
                    /* If keyboard is visible, then close it */
                    if (mIsKeyboardVisible) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(mDraftEditText.getWindowToken(), 0);
                        view.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    }
                } else if (mAttachmentListView.getVisibility() == View.VISIBLE) {
                    if (!mIsKeyboardVisible) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(mDraftEditText, 0);
                    }
                }
            }
        });

        mSendButton = (ImageButton) view.findViewById(R.id.send);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending is refused only when both the text and the attachment list are empty; a
                // text-only or attachment-only message passes.
                if (TextUtils.isEmpty(mDraftEditText.getText()) && mFiles.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.empty_draft_note, Toast.LENGTH_SHORT).show();
                } else {
                    // createMessage clears the draft and the attachments before the subclass
                    // receives the built message.
                    onMessageSend(createMessage());
                }
            }
        });

        mAttachmentListView = (ListView) view.findViewById(R.id.upload_attachment_list);
        // The fragment itself is the remove listener, so onRemoveAttachment refreshes the panel
        // after each removal.
        mAttachmentListAdapter = new AttachmentListAdapter(getActivity().getApplicationContext(), mFiles, this);
        mAttachmentListView.setAdapter(mAttachmentListAdapter);

        /* Setup Forward button */
        mRightButton.setImageResource(R.drawable.forward);
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode switches before the contact picker opens; its result comes back as
                // request code 1 in onActivityResult.
                setEditMode(EDIT_MODE_FORWARD);
                ContactList contactList = new ContactList();
                startActivityForResult(ContactsActivity.createIntent(getActivity(), contactList),
                        1);
            }
        });

        // Reply modes call the contact listener and getCurrentMessageContactList here, so both
        // must be ready by the time the view is created.
        setEditMode(mEditMode);

        // Toggles between reply and reply-all. From forward or new, it falls back to reply-all
        // only when there is a thread, because reply-all needs mThread's messages.
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEditMode == EDIT_MODE_REPLY) {
                    setEditMode(EDIT_MODE_REPLY_ALL);
                } else if (mEditMode == EDIT_MODE_REPLY_ALL) {
                    setEditMode(EDIT_MODE_REPLY);
                } else if (mThread != null) {
                    setEditMode(EDIT_MODE_REPLY_ALL);
                }
            }
        });

        /* Register soft keyboard visibility change listener to trigger event to show attachment list and to change
         * the buttons
         */
        ((ResizeRelativeLayout) view).setOnSoftKeyboardVisibilityChangeListener(new ResizeRelativeLayout.SoftKeyboardVisibilityChangeListener() {
            @Override
            public void onSoftKeyboardShow() {
                // When files exist, the list and the keyboard are never shown together: the
                // keyboard hides the list and its dismissal shows it again.
                mIsKeyboardVisible = true;
                if (!mFiles.isEmpty()) {
                    mAttachmentListView.setVisibility(View.GONE);
                    mIsAttachmentListViewVisible = false;
                }
                updateComposerPanel();
            }

            @Override
            public void onSoftKeyboardHide() {
                mIsKeyboardVisible = false;
                if (!mFiles.isEmpty()) {
                    mAttachmentListView.setVisibility(View.VISIBLE);
                    mIsAttachmentListViewVisible = true;
                }
                updateComposerPanel();
            }
        });

        return view;
    }

    /**
     * Method to decide what to render in the main composer panel based on
     * 1. Soft Keyboard up?
     * 2. Attachment List showing?
     * 3. Attachment List accessible(i.e. contains items)?
     */
    private void updateComposerPanel() {
        // With no files, the attachment button and list are hidden and the list flag is cleared,
        // so only the keyboard flag decides the layout. Example: keyboard down and two files, so
        // the list is visible and the flag is true; the button panel with send and photo shows and
        // the edit-mode buttons hide.
        if (!mFiles.isEmpty()) {
            mAttachmentButton.setVisibility(View.VISIBLE);
        } else {
            mAttachmentButton.setVisibility(View.GONE);
            mAttachmentListView.setVisibility(View.GONE);
            mIsAttachmentListViewVisible = false;
        }
        // The edit-mode buttons appear only when neither the keyboard nor the list is showing;
        // otherwise send and photo take their place.
        if (!mIsKeyboardVisible && !mIsAttachmentListViewVisible) {
            mEditModeButtons.setVisibility(View.VISIBLE);
            mButtonPanel.setVisibility(View.GONE);

            mSendButton.setVisibility(View.GONE);
            mPhotoButton.setVisibility(View.GONE);
        } else {
            mEditModeButtons.setVisibility(View.GONE);
            mButtonPanel.setVisibility(View.VISIBLE);

            mSendButton.setVisibility(View.VISIBLE);
            mPhotoButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnContactListListener; any other host fails here at
            // attach time with a descriptive ClassCastException.
            mContactListListener = (OnContactListListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnContactListListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so setEditMode, createMessage and the contact result need an attached
        // host.
        mContactListListener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; a cancelled result, including one for an unknown
        // request code, is dropped without reaching super.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    /* Contact list received */
                    mContactListListener.onSetContactList((ContactList) data.getParcelableExtra("selected_contact_list"));
                    mSubject = data.getStringExtra("subject");
                    // Re-applying the mode keeps the contacts just set: forward and new mode never
                    // call onSetContactList, while reply modes would rebuild the recipients.
                    setEditMode(mEditMode);
                    break;
                case 2:
                    /* Picture taken with the camera */
                    if (mCurrentUri != null) {
                        Uri newUri = UploadManager.handleCameraPicture(this, mCurrentUri);
                        mAttachmentListAdapter.add(new MailFile(newUri, getActivity()));
                        updateComposerPanel();
                    }
                    break;
                case 3:
                    /* Picture chosen from the gallery */
                    Uri imageUri = data.getData();
                    // The gallery URI from the intent is passed through UploadManager, and its
                    // returned URI backs the new attachment.
                    Uri newUri = UploadManager.handleGalleryPicture(this, imageUri);
                    mAttachmentListAdapter.add(new MailFile(newUri, getActivity()));
                    updateComposerPanel();
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    /**
     * Layout inflated in onCreateView; its root must be a ResizeRelativeLayout holding every view
     * id looked up there.
     */
    public abstract int getLayoutResourceId();

    /**
     * Receives the message built by createMessage after the draft text and attachment list have
     * already been cleared.
     */
    public abstract void onMessageSend(Message messageToSend);

    @Override
    public void onDialogChoice(int choice) {
        /* 0: take a picture, 1: choose from the gallery */
        if (choice == 0) {
            // Kept so the camera result in onActivityResult can find the picture.
            mCurrentUri = UploadManager.dispatchTakePictureIntent(this);
        } else if (choice == 1) {
            UploadManager.dispatchChoosePictureIntent(this);
        }
    }

    @Override
    public void onRemoveAttachment() {
        // Removing the last file through the adapter hides the attachment button and list here.
        updateComposerPanel();
    }

    /** Sums the measured heights of all items of the list view */
    public static int getTotalHeightOfListView(ListView listView) {
        ListAdapter mAdapter = listView.getAdapter();

        int totalHeight = 0;

        // Each item view is created fresh (null convert view) and measured without constraints,
        // and the heights are summed; three rows of 48 px give 144.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View mView = mAdapter.getView(i, null, listView);

            mView.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            totalHeight += mView.getMeasuredHeight();
            Log.w("HEIGHT" + i, String.valueOf(totalHeight));

        }

        return totalHeight;
    }

    protected void setEditMode(int mEditMode) {
        // The parameter shadows the field, so the explicit this is what stores the new mode.
        this.mEditMode = mEditMode;

        // A fresh list is built on every call, so reply modes replace the host's recipients rather
        // than add to them.
        ContactList contactList = new ContactList();

        switch (mEditMode) {
            case EDIT_MODE_REPLY:
                /* Get the most recently received message */
                ContactList originalContactList = getCurrentMessageContactList();

                /* Check if current user sent it, if so then to will be set to the to of the most recently received
                 * message
                 */
                if (Session.getInstance().isMe(originalContactList.getFromList().get(0).getEmail())) {
                    contactList.getToList().addAll(originalContactList.getParticipantsExcept(Session.getInstance().getFromList().get(0), originalContactList.getToList()));
                } else {
                    contactList.getToList().add(originalContactList.getFromList().get(0));
                }

                mContactListListener.onSetContactList(contactList);

                // The icon shows the mode the left button switches to next, so reply mode shows
                // reply-all.
                mLeftButton.setImageResource(R.drawable.reply_all);
                mDraftEditText.setHint(R.string.reply);
                break;
            case EDIT_MODE_REPLY_ALL:
                /* Get the most recently received message */
                originalContactList = getCurrentMessageContactList();

                /* Remove the from and add participants to to list */
                contactList.getToList().addAll(originalContactList.getParticipantsExcept(Session.getInstance().getFromList().get(0), originalContactList.getParticipants()));
                mContactListListener.onSetContactList(contactList);

                mLeftButton.setImageResource(R.drawable.reply);
                mDraftEditText.setHint(R.string.reply_to_all);
                break;
            // Forward and new mode leave the recipients untouched, so contacts chosen in the
            // picker stay in place.
            case EDIT_MODE_FORWARD:
                mLeftButton.setImageResource(R.drawable.reply);
                mDraftEditText.setHint(R.string.forward);
                break;
            case EDIT_MODE_NEW:
                mLeftButton.setImageResource(R.drawable.reply);
                mDraftEditText.setHint("New email...");
                break;
            default:
                throw new IllegalArgumentException("Unexpected edit mode");
        }
    }

    private void showPopup(View anchor) {
        // Shows the host's current contacts in a popup whose bottom edge sits on the draft field's
        // top. Example: with the draft field at screen y 1200 and list items totalling 144 px, the
        // popup is placed at x 5, y 1056.
        Context context = getActivity();

        // inflate the layout of the popup window
        LayoutInflater inflater = LayoutInflater.from(context);
        View popupView = inflater.inflate(R.layout.popup, null);
        ListView listView = (ListView) popupView.findViewById(R.id.list_view);

        ContactList contactList = mContactListListener.onGetContactList();

        final AtContactsAdapter adapter = new AtContactsAdapter(context, contactList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                adapter.getItem(i);
            }
        });

        // The popup is a fixed 640 px wide, as tall as its content, and focusable.
        final PopupWindow popupWindow = new PopupWindow(popupView,
                640,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);

        popupWindow.setBackgroundDrawable(new ColorDrawable(R.color.transparent_gray));
        // show the popup window above the draft edit text
        popupView.measure(0, 0);
        int popupWidth = popupView.getMeasuredWidth();
        // The height comes from summing the item heights, not from measuring the whole popup, so
        // it tracks the number of contacts.
        int popupHeight = getTotalHeightOfListView(listView);

        int[] location = new int[2];

        // Get the draft edit text's location
        mDraftEditText.getLocationOnScreen(location);

        popupWindow.showAtLocation(mDraftEditText, 0, 5, location[1] - popupHeight );
    }

    private String constructNewMailBody(String userSignature) {
        // The template's arguments are the draft text and the signature, in that order.
        String newDraftFormat = getString(R.string.new_email_template_format);
        final String formattedBody = String.format(newDraftFormat, mDraftEditText.getText().toString(), userSignature);
        return formattedBody;
    }

    private String constructReplyBody(String userSignature) {
        Message msg = getLastMessage();
        // The quote header reads "On <date and time> <sender> wrote:", built from the last
        // message's time value through java.util.Date.
        String headers = "On " + DateFormat.getDateTimeInstance().format(new Date(msg.getAndroidDate())) + " " + msg.getFrom().getNameAndEmail(getResources()) + " wrote:";
        String replyTemplateFormat = getString(R.string.reply_template_format);
        // The template's arguments are draft, signature, quote header and the last message's body,
        // in that order.
        final String formattedBody = String.format(replyTemplateFormat, mDraftEditText.getText().toString(), userSignature, headers, getLastMessage().getBody());
        return formattedBody;
    }

    private String constructForwardBody(String userSignature) {
        Message msg = getLastMessage();
        String from = msg.getFrom().getNameAndEmail(getResources());
        String date = msg.getDateString();

        /* Get the to list */
        StringBuilder toBuilder = new StringBuilder();
        // The To and Cc names are appended with no separator between them.
        for (Participant participant : msg.getContactList().getToList()) {
            toBuilder.append(participant.getNameAndEmail(getResources()));
        }

        /* Get the cc list */
        StringBuilder ccBuilder = new StringBuilder();
        for (Participant participant : msg.getContactList().getCcList()) {
            ccBuilder.append(participant.getNameAndEmail(getResources()));
        }

        String forwardHeaderFormat = getString(R.string.forward_header_format);

        // The header arguments are sender, date string, current subject, To names and Cc names, in
        // that order.
        final String formattedHeader = String.format(forwardHeaderFormat, from, date, mSubject, toBuilder.toString(), ccBuilder.toString());

        String forwardTemplateFormat = getString(R.string.forwardTemplateFormat);
        final String formattedBody = String.format(forwardTemplateFormat, mDraftEditText.getText().toString(), userSignature, formattedHeader, getLastMessage().getBody());
        return formattedBody;
    }

    private Message getLastMessage() {
        // Throws IndexOutOfBoundsException when mMessageList is empty.
        return mMessageList.get(mMessageList.size() - 1);
    }

    private Message createMessage() {
        String defaultSignature = getString(R.string.default_signature);
        String messageBody;
        // Reply and reply-all share one body format; they differ only in the recipients that
        // setEditMode set.
        switch (mEditMode) {
            case EDIT_MODE_REPLY:
            case EDIT_MODE_REPLY_ALL:
                messageBody = constructReplyBody(defaultSignature);
                break;
            case EDIT_MODE_FORWARD:
                messageBody = constructForwardBody(defaultSignature);
                break;
            case EDIT_MODE_NEW:
                messageBody = constructNewMailBody(defaultSignature);
                break;
            default:
                throw new IllegalArgumentException("Unexpected edit mode");
        }

        // The body builders read mDraftEditText, so the text is cleared only after the body
        // exists.
        mDraftEditText.setText("");

        /* We have to check if mThread is null (new email) to set the thread id accordingly */
        ContactList contactList = mContactListListener.onGetContactList();
        // Passed through unchanged into the Message constructor.
        String threadId = (mThread == null ? null : mThread.getId());

        List<MailFile> files = new ArrayList<>();
        // Copying before the adapter is cleared keeps the message's attachment list separate from
        // whatever the clear empties.
        files.addAll(mFiles);

        mAttachmentListAdapter.clear();
        updateComposerPanel();

        // Recipients come from the host's current list, and the composed body is passed twice.
        return new Message(null, mSubject, contactList.getFromList(), contactList.getToList(), contactList.getCcList(), contactList.getBccList(), Util.getCurrentUnixTimeStamp(), threadId, files, messageBody, messageBody, false);
    }

    /**
     * Supplies the From and To participants of the message being replied to; reply and reply-all
     * read it in setEditMode and need a non-empty From list.
     */
    public abstract ContactList getCurrentMessageContactList();

    /**
     * The host activity owns the recipient lists: setEditMode and the contact picker result write
     * them, and createMessage and showPopup read them.
     */
    public interface OnContactListListener {
        void onSetContactList(ContactList contactList);

        ContactList onGetContactList();
    }
}
