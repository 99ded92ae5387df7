/*
 * Runs the message composer of a conversation screen. It turns typed text, picked or captured
 * attachments and press-and-hold voice mail into a MessageDetail, which it adds to the host
 * ConversationActivity and sends through MessageUtils. onCreateView binds the views first.
 * onActivityCreated then chooses the starting edit mode, restores saved state and wires the
 * buttons. setEditMode rebuilds the draft recipients and input hint for reply, reply all, forward
 * or new email, and buildOutgoingMessage later formats the body for that same mode. Text and
 * attachment changes refresh the send, voice and counter views, while VoiceTouchListener and the
 * static helpers drive the recorder and the record-state hints.
 */
package com.pelmezo.android.fullcloud.fragment;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.ComposeNewEmailActivity;
import com.pelmezo.android.fullcloud.ConversationActivity;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.library.UploadManager;
import com.pelmezo.android.fullcloud.library.Util;

import androidx.core.content.FileProvider;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.fragment.app.Fragment;

import modules.platform.analytics.common.ChannelUtils;

import app.account.callbacks.Analytics;
import app.account.callbacks.MessageUtils;
import app.account.callbacks.PermissionCallback;
import app.conversation.ui.ComposerAnimatorListener;
import app.conversation.ui.ComposerFadeListener;
import app.conversation.ui.ComposerListener;
import app.conversation.ui.ComposerScaleListener;
import app.conversation.ui.ComposerSlideListener;
import app.conversation.ui.ComposerSlideListener2;
import app.conversation.ui.ReplyCallback;
import app.mail.audio.ActivityChecks;
import app.mail.audio.GlobalLayoutHelper;
import app.mail.audio.RecordInfoListener;
import app.mail.audio.RecordTimer;
import app.mail.audio.VoiceListener;
import app.mail.audio.VoiceMessageManager;
import app.mail.list.AttachmentAdapter;
import app.mail.list.attachment.AttachmentActionListener;
import app.mail.model.Attachment;
import app.mail.model.Contact;
import app.mail.model.MailLabel;
import app.mail.model.MailMessage;
import app.mail.model.MessageDetail;
import app.mail.model.Recipients;
import app.mail.model.UserProfile2;
import app.mail.setup.WeakDrawableSpan;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ComposerFragment extends Fragment implements AttachmentActionListener, VoiceListener {
    /**
     * Request codes passed to permission requests and startActivityForResult; onActivityResult and
     * onRequestPermissionsResult switch on them to route each result.
     */
    private static final int REQUEST_CAMERA_CAPTURE = 2;
    private static final int REQUEST_FILE_CHOOSER = 3;
    /**
     * Package-private so VoiceTouchListener can reuse it for its own microphone permission
     * request.
     */
    static final int REQUEST_VOICE_RECORD = 4;
    private static final int REQUEST_NEW_EMAIL = 8;
    private static final int REQUEST_PHOTO_CHOSER = 9;
    /**
     * Length in milliseconds of one pass of countDownAnimator, which runs 0 to 1 and then
     * reverses, repeating until it is cancelled on release.
     */
    private static final int COUNT_DOWN_MILLIS = 5000;

    // Edit modes
    private static final int MODE_REPLY = 0;
    /**
     * Edit modes kept in editMode and saved across recreation. getEditModeName, setEditMode and
     * buildOutgoingMessage throw IllegalArgumentException for any other value.
     */
    private static final int MODE_REPLY_ALL = 1;
    private static final int MODE_FORWARD = 2;
    private static final int MODE_NEW_EMAIL = 3;

    public EditText messageInput;
    public ImageButton leftButton;
    public ImageButton rightButton;
    public TextView attachmentCountText;
    public TextView sendText;
    public RelativeLayout buttonGroupTop;
    public ImageButton cameraButton;
    public ImageButton photoButton;
    public ImageButton voiceButton;
    public ImageButton fileButton;
    public View voiceButtonView;
    public RecyclerView attachmentList;
    /**
     * Hint state of the voice panel while the record button is held: NORMAL shows release-to-send,
     * OUT_OF_RANGE shows release-to-cancel with the warning circle, and COUNTING_DOWN shows the
     * seconds left.
     */
    public enum RecordState {
        NORMAL,
        OUT_OF_RANGE,
        COUNTING_DOWN}
    /**
     * One of the MODE_ constants; chosen or restored in onActivityCreated and changed afterwards
     * through setEditMode.
     */
    public int editMode;
    public ConversationActivity conversationActivity;
    public View voicePanel;
    public View expandPanel;
    public View rootView;
    /**
     * True between onRecordingStarted and onRecordingEnded; while set, canStartRecording reports
     * false and toggleVoicePanel defers showing the panel.
     */
    public boolean isVoiceSending = false;

    public AttachmentAdapter attachmentAdapter;
    /**
     * Uri handed to the camera capture intent; saved in instance state so onActivityResult can
     * still read the picture after the activity is recreated.
     */
    public Uri cameraImageUri;
    /**
     * Recipients built by setEditMode for the current mode and pushed to the activity by
     * applyDraftRecipients.
     */
    public Recipients draftContactList;
    /**
     * Picked, captured or recorded files waiting to be sent; its size drives the counter,
     * hasContent and so the send and voice buttons.
     */
    public List<Attachment> attachments = new ArrayList<>();
    public boolean isSubmitting = false;
    /**
     * Whether the voice panel currently replaces expandPanel; the back key closes it while this is
     * true.
     */
    public boolean isVoicePanelOpen = false;
    /**
     * Set when the voice panel is requested during a recording; onRecordingEnded then shows the
     * panel and clears it.
     */
    public boolean pendingVoiceStart = false;
    /**
     * Optional delegate for the VoiceListener callbacks; while null, canExit returns true and the
     * other callbacks do nothing.
     */
    public VoiceListener voiceListener;
    public GlobalLayoutHelper globalLayoutHelper;

    // Voice recording hints
    public TextView recordingHintText;
    public TextView voiceHintText;
    public TextView countDownText;
    /**
     * Built once in onActivityCreated, started by startVoiceRecording and cancelled on release in
     * VoiceTouchListener.
     */
    public ValueAnimator countDownAnimator;

    // Voice panel
    public View voiceWrapper;

    // Voice expand animation
    public SpringAnimation circleSpring;

    // Voice reside panel
    public View recordingWarningPanel;
    public TextView countDownCancelText;
    public TextView cancelHintText;
    public View outerCircleView;
    public View innerCircleView;

    // Voice touch event
    public boolean isOutOfRange = false;
    /**
     * Last state applied by updateRecordState, so repeated requests for the same state can be
     * skipped.
     */
    public RecordState recordState = RecordState.NORMAL;
    /**
     * Read by setOutOfRangeState to pick COUNTING_DOWN instead of NORMAL when the finger returns
     * inside the button.
     */
    public boolean isCountingDown = false;
    /**
     * Number formatted into the COUNTING_DOWN hint text.
     */
    public int countDownSeconds;
    /**
     * Chooses which release branch VoiceTouchListener takes.
     */
    public boolean isCountdownEnabled = false;
    public ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    /**
     * Output file of the current recording; it is set by startVoiceRecording and reset to null
     * when prepare or start fails, and sendVoiceMail acts only when it is non-null and the file
     * exists.
     */
    public String recordingPath;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        float indicatorSize = getResources().getDimension(R.dimen.edit_mode_indicator_size);

        conversationActivity = (ConversationActivity) getActivity();

        // A screen opened from a notification or with a thread id replies to all by default;
        // otherwise a new email is being composed.
        if (conversationActivity.fromNotification || !TextUtils.isEmpty(conversationActivity.threadId)) {
            editMode = MODE_REPLY_ALL;
        } else {
            editMode = MODE_NEW_EMAIL;
        }

        // Saved state overrides the default mode and brings back the camera uri, the attachment
        // list and the typed text. Replacing the attachments here, before the adapter is built
        // below, lets the adapter receive the restored list.
        if (savedInstanceState != null) {
            cameraImageUri = savedInstanceState.getParcelable("current_uri");
            attachments = savedInstanceState.getParcelableArrayList("files");
            editMode = savedInstanceState.getInt("editMode");
            messageInput.setText(savedInstanceState.getString("editText"));
        }

        // Listens to layout changes of the activity's content view; onDestroy removes the same
        // listener through this helper.
        globalLayoutHelper = new GlobalLayoutHelper(conversationActivity, this);
        globalLayoutHelper.activity.getWindow().getDecorView().findViewById(android.R.id.content).getViewTreeObserver()
                .addOnGlobalLayoutListener(globalLayoutHelper.layoutListener);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getActivity is null once the fragment is detached, so clicks arriving then are
                // ignored.
                if (isAdded()) {
                    PackageManager packageManager = getActivity().getPackageManager();
                    if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                        // Asks for camera and storage permission. On confirmation
                        // startCameraCapture launches the camera, and the picture comes back in
                        // onActivityResult under REQUEST_CAMERA_CAPTURE.
                        ChannelUtils.requestPermissionsWithRationale(getActivity(),
                                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_CAMERA_CAPTURE,
                                new PermissionCallback() {
                                    @Override
                                    public void onConfirm() {
                                        startCameraCapture(ComposerFragment.this);
                                    }

                                    @Override
                                    public void onCancel() {}
                                });
                    } else {
                        Toast.makeText(getActivity(), R.string.camera_not_found, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UploadManager.dispatchChoosePictureIntent(ComposerFragment.this);
            }
        });

        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAdded()) {
                    // On confirmation of the microphone permission, the voice panel is toggled
                    // open or closed.
                    ChannelUtils.requestPermissionsWithRationale(getActivity(),
                            new String[]{Manifest.permission.RECORD_AUDIO},
                            REQUEST_VOICE_RECORD,
                            new PermissionCallback() {
                                @Override
                                public void onConfirm() {
                                    onVoicePermissionGranted(ComposerFragment.this);
                                }

                                @Override
                                public void onCancel() {}
                            });
                }
            }
        });

        fileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UploadManager.dispatchFileChooserIntent(ComposerFragment.this);
            }
        });

        attachmentCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Analytics parameters for the send. Success is 0 for an empty draft and 1 only
                // when a non-forward message was built. A forward never sets it, and the early
                // return below skips logging entirely.
                HashMap<String,Object> param = new HashMap<>();
                param.put("Message Type","Normal");
                param.put("Mode",getEditModeName());
                param.put("Compose Type",getComposeType());
                if (!canSend()) {
                    Util.getSnackBarWithCustomizeColor(rootView, R.string.empty_draft_note).show();
                    param.put("Success",0);
                } else {
                    // Replies and forwards quote the current message, so without one the click is
                    // dropped without feedback or analytics.
                    if (conversationActivity.getCurrentMessage() == null && editMode != MODE_NEW_EMAIL) {
                        return;
                    }
                    MessageDetail messageDetail;
                    // In forward mode the recipients come from activity.contacts, which the
                    // compose screen filled, so draftContactList is replaced by them before being
                    // applied.
                    if (MODE_FORWARD == editMode) {
                        String subject = conversationActivity.subject;
                        Recipients contact = conversationActivity.contacts;
                        String msgContent = messageInput.getText().toString();

                        draftContactList = contact;
                        applyDraftRecipients();

                        // Writes back the subject read before the recipients were applied;
                        // buildOutgoingMessage reads conversationActivity.subject for the new
                        // message.
                        conversationActivity.subject = subject;
                        messageDetail = buildOutgoingMessage(msgContent, false);
                        conversationActivity.showConversationFragment();
                        // buildOutgoingMessage returns null after showing a snackbar when the
                        // sender or recipients are missing; nothing is then added or sent.
                        if (messageDetail != null) {
                            conversationActivity.addMessage(messageDetail);
                            MessageUtils.sendMessage(messageDetail, conversationActivity.thread, new ReplyCallback(ComposerFragment.this, messageDetail));
                        }
                    } else {
                        applyDraftRecipients();
                        messageDetail = buildOutgoingMessage(messageInput.getText().toString(), false);
                        conversationActivity.showConversationFragment();
                        if (messageDetail != null) {
                            conversationActivity.addMessage(messageDetail);
                            MessageUtils.sendMessage(messageDetail, conversationActivity.thread, new ReplyCallback(ComposerFragment.this, messageDetail));
                            if(isVoiceSending){
                                hideKeyboard();
                            }
                            param.put("Success",1);
                        }
                    }
                }
                if(ComposerFragment.this.getContext() != null){
                    Analytics.logEventWithParams(ComposerFragment.this.getContext(),"Send Message",param);
                }
            }


        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        attachmentList.setLayoutManager(layoutManager);
        Context applicationContext = getActivity().getApplicationContext();
        // At this point the field holds either the fresh empty list or the list restored from
        // saved state.
        List<Attachment> attachments = this.attachments;
        attachmentAdapter = new AttachmentAdapter(applicationContext,
                attachments,
                this);
        attachmentList.setAdapter(attachmentAdapter);

        // The right button always starts a forward, which first opens the compose screen to pick
        // recipients.
        rightButton.setImageResource(R.drawable.forward);
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startForwardCompose();
            }

        });
        // From reply all the left button switches to reply and hides the keyboard; from reply,
        // forward or new email it goes back to reply all through resetEditMode.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode != MODE_REPLY) {
                    if (editMode == MODE_REPLY_ALL) {
                        setEditMode(MODE_REPLY);
                        ActivityChecks.hideSoftKeyboard(getContext());
                    } else {
                        resetEditMode(true);
                    }
                } else {
                    resetEditMode(true);
                }
            }
        });

        // Every text edit can change canSend and hasContent, so both buttons are refreshed on each
        // change.
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSendButton();
                updateVoiceButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Voice button touch listener
        voiceWrapper.setOnTouchListener(new VoiceTouchListener(this));

        // Init animators
        countDownAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(COUNT_DOWN_MILLIS);
        countDownAnimator.setRepeatMode(ValueAnimator.REVERSE);
        countDownAnimator.setRepeatCount(ValueAnimator.INFINITE);
        countDownAnimator.addListener(new ComposerAnimatorListener(this));
        countDownAnimator.addUpdateListener(new ComposerFadeListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CAMERA_CAPTURE:
                    // Only handle when cameraImageUri is valid
                    if (cameraImageUri != null) {
                        Uri uri = UploadManager.handleCameraPicture(this, cameraImageUri);
                        attachmentAdapter.items.add(new Attachment(uri));
                        attachmentAdapter.notifyDataSetChanged();

                        attachmentList.setVisibility(View.VISIBLE);
                        updateAttachmentViews();
                    }
                    break;
                case REQUEST_PHOTO_CHOSER:
                case REQUEST_FILE_CHOOSER:
                    // A multi-select picker returns its uris in ClipData, and a single pick
                    // returns one uri in getData. Each item becomes an Attachment and the list is
                    // shown.
                    if (data.getClipData() != null) {
                        ClipData clipData = data.getClipData();
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);

                            final Uri uri = item.getUri();

                            // Taking a persistable read/write grant keeps access to the picked
                            // document after the grant that came with the result ends; this is
                            // only available from KitKat on.
                            if (isAdded() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                ContentResolver cr = getActivity().getContentResolver();
                                cr.takePersistableUriPermission(
                                        uri,
                                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            }

                            attachmentAdapter.items.add(new Attachment(uri));
                            attachmentAdapter.notifyDataSetChanged();
                        }
                        attachmentList.setVisibility(View.VISIBLE);
                        updateAttachmentViews();
                    } else if (data.getData() != null) {
                        Uri uri = data.getData();
                        if (isAdded() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            ContentResolver cr = getActivity().getContentResolver();
                            cr.takePersistableUriPermission(
                                    uri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }

                        attachmentAdapter.items.add(new Attachment(uri));
                        attachmentAdapter.notifyDataSetChanged();

                        attachmentList.setVisibility(View.VISIBLE);
                        updateAttachmentViews();
                    }
                    break;
                // The compose screen started by startForwardCompose returns the chosen recipients
                // and subject here.
                case REQUEST_NEW_EMAIL:
                    if (conversationActivity.getCurrentMessage() == null) {
                        return;
                    }
                    Recipients contact = data.getParcelableExtra("selected_contact_list");
                    String subject = data.getStringExtra("subject");

                    // setEditMode resets contactsOnly to false, so the mode is switched before
                    // contactsOnly is set to true for the forward.
                    setEditMode(MODE_FORWARD);

                    conversationActivity.contactsOnly = true;
                    conversationActivity.updateContacts(contact, true, true);
                    conversationActivity.subject = subject;

                    // The hint starts with two spaces, and the forward icon span replaces the
                    // first character (0 to 1), followed by the subject.
                    WeakDrawableSpan drawableSpan = new WeakDrawableSpan(getContext(), R.drawable.forward_gray);
                    SpannableString spannable = new SpannableString(new StringBuilder("  ")
                            .append(conversationActivity != null ? conversationActivity.subject : getString(R.string.forward))
                            .toString());
                    spannable.setSpan(drawableSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    messageInput.setHint(spannable);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_composer, container, false);
        expandPanel = rootView.findViewById(R.id.exp);
        messageInput = (EditText) rootView.findViewById(R.id.send_message);
        leftButton = (ImageButton) rootView.findViewById(R.id.btn_left);
        rightButton = (ImageButton) rootView.findViewById(R.id.btn_right);
        buttonGroupTop = (RelativeLayout) rootView.findViewById(R.id.btn_group_top);
        final RelativeLayout buttonPanel = (RelativeLayout) rootView.findViewById(R.id.button_panel);
        cameraButton = (ImageButton) rootView.findViewById(R.id.camera_button);
        photoButton = (ImageButton) rootView.findViewById(R.id.photo_button);
        voiceButton = (ImageButton) rootView.findViewById(R.id.voice_button);
        fileButton = (ImageButton) rootView.findViewById(R.id.file);
        attachmentCountText = (TextView) rootView.findViewById(R.id.attachment_indicator);
        sendText = (TextView) rootView.findViewById(R.id.send);
        attachmentList = (RecyclerView) rootView.findViewById(R.id.upload_attachment_list);
        voicePanel = rootView.findViewById(R.id.voice_panel);
        voiceWrapper = rootView.findViewById(R.id.btn_voice_wrapper);
        // Voice panel hints
        countDownText = (TextView) rootView.findViewById(R.id.tv_count_down);
        recordingHintText = (TextView) rootView.findViewById(R.id.tv_recording_hint);
        voiceHintText = (TextView) rootView.findViewById(R.id.tv_btn_voice_hint);
        voiceButtonView = rootView.findViewById(R.id.btn_voice);
        recordingWarningPanel = rootView.findViewById(R.id.layout_voice_recording_warning);
        countDownCancelText = (TextView) rootView.findViewById(R.id.tv_count_down_cancel);
        cancelHintText = (TextView) rootView.findViewById(R.id.tv_cancel_recording_hint);
        outerCircleView = recordingWarningPanel.findViewById(R.id.voice_recording_warning_layout_outer_circle);
        innerCircleView = recordingWarningPanel.findViewById(R.id.voice_recording_warning_layout_inner_circle);

        // Tracks the height of messageInput. The first layout only records it (lastHeight -1), and
        // later changes are reported; for example 120 then 180 calls onHeightChanged(180) once.
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private int lastHeight = -1;

            @Override
            public void onGlobalLayout() {
                if (lastHeight != messageInput.getHeight()) {
                    if (lastHeight != -1) {
                        // Notify height changed
                        onHeightChanged(messageInput.getHeight());
                    }

                    lastHeight = messageInput.getHeight();
                }
            }
        };

        // Removed again in onDestroyView, since the listener refers to this fragment's views.
        messageInput.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GlobalLayoutHelper helper = globalLayoutHelper;
        helper.activity.getWindow().getDecorView().findViewById(android.R.id.content).getViewTreeObserver()
                .removeGlobalOnLayoutListener(helper.layoutListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        messageInput.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA_CAPTURE:
                for (int result : grantResults) {
                    if (PackageManager.PERMISSION_GRANTED != result) {
                        return;
                    }
                }
                try {
                    cameraImageUri = UploadManager.dispatchTakePictureIntent(this);
                } catch (SecurityException e) { }
                break;
            case REQUEST_VOICE_RECORD:
                for (int result : grantResults) {
                    if (PackageManager.PERMISSION_GRANTED != result) {
                        return;
                    }
                }
                toggleVoicePanel();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Back pressed listener
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On back key release with the voice panel open, the panel is closed and the event
                // consumed; otherwise false lets the activity handle back.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // Handle voice panel on back pressed
                    if (isVoicePanelOpen) {
                        resetVoicePanel();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("current_uri", cameraImageUri);
        outState.putParcelableArrayList("files", (ArrayList<? extends Parcelable>) attachments);
        outState.putInt("editMode", editMode);
        outState.putString("editText", messageInput.getText().toString());
    }

    @Override
    public void onAttachmentClicked(Attachment attachment) {
        attachmentAdapter.items.remove(attachment);
        attachmentAdapter.notifyDataSetChanged();
        updateAttachmentViews();
    }

    public void hideKeyboard() {
        // Hides the soft keyboard for messageInput. During a voice recording it also dispatches a
        // pre-IME back key release to the conversation view.
        if (isAdded()) {
            InputMethodManager mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            mInputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
            if(isVoiceSending){
                conversationActivity.conversationView.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        }
    }

    @Override
    public boolean canExit() {
        if (voiceListener != null) {
            return voiceListener.canExit();
        }
        return true;
    }

    @Override
    public void onHeightChanged(int newHeight) {
        if (voiceListener != null) {
            voiceListener.onHeightChanged(newHeight);
        }
    }

    @Override
    public void onRecordingStarted(int duration) {
        // Marks the recording as active so updateAttachmentViews hides the top buttons through
        // canStartRecording.
        isVoiceSending = true;
        updateAttachmentViews();
        if (voiceListener != null) {
            voiceListener.onRecordingStarted(duration);
        }
    }

    @Override
    public void onRecordingEnded(int duration) {
        isVoiceSending = false;
        // A panel open requested while recording is shown now that the recording has ended.
        if(pendingVoiceStart){
            pendingVoiceStart = false;
            voiceButton.setImageResource(R.drawable.attach_record_blue);
            expandPanel.setVisibility(View.GONE);
            voicePanel.setVisibility(View.VISIBLE);
        }
        updateAttachmentViews();
        if (voiceListener != null) {
            voiceListener.onRecordingEnded(duration);
        }
    }

    /**
     * Whether there're contents to send
     */
    public boolean canSend() {
        // A forward can be sent with empty text and no attachments, because the forwarded message
        // supplies the content.
        return hasContent() || editMode == MODE_FORWARD;
    }

    /**
     * Re-applies the edit mode; new email and forward fall back to reply all
     */
    public void applyEditMode() {
        // New email and forward both fall back to reply all, and reply is re-applied to rebuild
        // its recipients and hint.
        if (editMode == MODE_NEW_EMAIL) {
            setEditMode(MODE_REPLY_ALL);
        } else if (editMode == MODE_FORWARD) {
            setEditMode(MODE_REPLY_ALL);
        } else {
            setEditMode(editMode);
        }
    }

    /**
     * Hands the draft recipients to the activity unless composing a new email
     */
    public final void applyDraftRecipients() {
        if(!isAdded()) {
            return;
        }

        // In new email mode the activity's recipients are left unchanged; otherwise the recipients
        // built by setEditMode replace them.
        if (editMode != MODE_NEW_EMAIL) {
            conversationActivity.updateContacts(draftContactList, true, false);
        }
    }

    /**
     * Starts forwarding flow for a conversation.
     */
    public void startForwardCompose() {
        // Opens the compose screen with no recipients and the subject prefixed by forward_prefix;
        // the result returns under REQUEST_NEW_EMAIL.
        conversationActivity.updateSubjectFromThread();
        Recipients emptyRecipients = new Recipients();

        Intent intent = ComposeNewEmailActivity.createIntent(
                getActivity(),
                emptyRecipients,
                getString(R.string.forward_prefix) + conversationActivity.subject);
        startActivityForResult(intent, REQUEST_NEW_EMAIL);
    }

    /**
     * toggle voice button
     */
    public final void toggleVoicePanel() {
        try {
            // Closes the panel if it is open. Otherwise it marks it open and shows it at once, or,
            // while a recording is running, hides the keyboard and leaves onRecordingEnded to show
            // it.
            if (isVoicePanelOpen) {
                resetVoicePanel();
            } else {
                isVoicePanelOpen = true;
                if(isVoiceSending) {
                    pendingVoiceStart = true;
                    hideKeyboard();
                }else{
                    voiceButton.setImageResource(R.drawable.attach_record_blue);
                    expandPanel.setVisibility(View.GONE);
                    voicePanel.setVisibility(View.VISIBLE);
                }
            }
        } catch (SecurityException e) { }
    }

    /**
     *  reset voice button
     */
    public final void resetVoicePanel() {
        // Restores the gray icon and swaps the voice panel back for the expand panel.
        voiceButton.setImageResource(R.drawable.attach_record_gray);
        voicePanel.setVisibility(View.GONE);
        expandPanel.setVisibility(View.VISIBLE);
        isVoicePanelOpen = false;
    }

    /**
     * show or hide top button and attachment counter
     */
    public final void updateAttachmentViews() {
        // With 3 attachments the counter shows "3". With none, both the counter and the attachment
        // list are hidden.
        if (!attachments.isEmpty()) {
            attachmentCountText.setText(Integer.toString(attachments.size()));
            attachmentCountText.setVisibility(View.VISIBLE);
        } else {
            attachmentCountText.setVisibility(View.GONE);
            attachmentList.setVisibility(View.GONE);
        }

        // The top button group is shown only when canStartRecording allows it.
        buttonGroupTop.setVisibility(canStartRecording() ? View.VISIBLE : View.GONE);
        updateSendButton();
        updateVoiceButtonState();
    }

    /**
     * if there is a message, then we are enabled to start record voice mail
     */
    public final boolean canStartRecording() {
        // Recording needs a current message, no recording already running and empty text;
        // attachments do not prevent it.
        if (conversationActivity.getCurrentMessage() == null) {
            return false;
        }

        if (isVoiceSending) {
            return false;
        }

        if (!messageInput.getText().toString().isEmpty()) {
            return false;
        }

        return true;
    }

    /**
     * according to the current content to enable or disable voice button
     */
    public final void updateVoiceButtonState() {
        // The voice button is disabled and drawn at half opacity while there is text or any
        // attachment.
        if (hasContent()) {
            voiceButton.setEnabled(false);
            voiceButton.setAlpha(0.5f);
        } else {
            voiceButton.setEnabled(true);
            voiceButton.setAlpha(1f);
        }
    }

    /**
     * @return true if has text or attachments
     */
    public final boolean hasContent() {
        return !TextUtils.isEmpty(messageInput.getText()) || !attachments.isEmpty();
    }

    /**
     * update text send button according to current status
     */
    public final void updateSendButton() {
        // Colour and enabled state follow canSend, so an empty reply shows a gray, disabled send
        // button.
        if (canSend()) {
            sendText.setTextColor(getResources().getColor(R.color.send_button_blue));
            sendText.setEnabled(true);
        } else {
            sendText.setTextColor(getResources().getColor(R.color.send_button_gray));
            sendText.setEnabled(false);
        }
    }

    /**
     * Switches to reply all mode
     *
     * @param forceHideKeyboard whether to dismiss the keyboard afterwards
     */
    public void resetEditMode(boolean forceHideKeyboard) {
        // Always lands in reply all, whatever the current mode.
        setEditMode(MODE_REPLY_ALL);
        if (forceHideKeyboard) {
            ActivityChecks.hideSoftKeyboard(getContext());
        }
    }

    /**
     * finish a voice record
     * @param context used for the file provider uri and analytics, may be null
     */
    public final void sendVoiceMail(Context context) {
        // Nothing happens without a recording path or when the file does not exist.
        if(recordingPath != null) {
            File voiceFile = new File(recordingPath);
            if (voiceFile.exists()) {
                applyDraftRecipients();
                Uri result = null;
                // With a context the file is shared through FileProvider under the authority
                // package name plus ".provider", which has to match the provider declared for the
                // app; without a context a plain file uri is used.
                if (context == null) {
                    result = Uri.fromFile(voiceFile);
                } else {
                    result = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", voiceFile);
                }
                // Add attachment
                Attachment attachment = new Attachment(result);
                attachment.mOutgoingVoice = true;
                attachmentAdapter.items.add(attachment);
                attachmentAdapter.notifyDataSetChanged();

                // isVoiceOnly makes buildOutgoingMessage use the voice_body text with the duration
                // of the first attachment's file instead of typed text.
                MessageDetail messageDetail = buildOutgoingMessage("", true);
                conversationActivity.showConversationFragment();
                if (messageDetail != null) {
                    // Analytics need a context, so they are logged only when one was given; the
                    // message is sent either way.
                    if (context != null) {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("Message Type", "Voice Mail");
                        params.put("Success", 1);
                        params.put("Mode", getEditModeName());
                        params.put("Compose Type", getComposeType());
                        Analytics.logEventWithParams(context, "Send Message", params);
                    }
                    conversationActivity.addMessage(messageDetail);
                    MessageUtils.sendMessage(messageDetail, conversationActivity.thread, new ReplyCallback(ComposerFragment.this, messageDetail));
                }
            }
        }
    }

    /**
     * hide voice hint and change the voice panel
     */
    public final void hideCancelHints() {
        // Hides both cancel texts and springs the warning circle back to 0 if it was ever created.
        countDownCancelText.setVisibility(View.GONE);
        cancelHintText.setVisibility(View.GONE);
        if(circleSpring != null) {
            circleSpring.cancel();
            circleSpring.animateToFinalPosition(0f);
        }
    }

    /**
     * change voice panel according to different state
     * @param state new record state
     * @param forceUpdate apply even if the state did not change
     */
    public final void updateRecordState(RecordState state, boolean forceUpdate) {
        // Check if updated
        if (!(forceUpdate | state != recordState)) {
            return;
        }

        // Recorded before the views change, so later calls compare against the new state.
        recordState = state;

        switch (state) {
            case NORMAL:
                recordingHintText.setText(R.string.voice_recording_hint_release_to_send);
                recordingHintText.setTextColor(getResources().getColor(R.color.text_voice_hint));
                hideCancelHints();
                break;
            case OUT_OF_RANGE:
                recordingHintText.setText(R.string.voice_recording_hint_release_to_cancel);
                recordingHintText.setTextColor(getResources().getColor(R.color.text_voice_hint_warning));
                recordingHintText.setAlpha(1f);
                // Stops any spring still running, for example a return to 0 started by
                // hideCancelHints, before springing towards 1.
                if (circleSpring != null) {
                    circleSpring.cancel();
                }
                cancelHintText.setVisibility(View.VISIBLE);
                countDownCancelText.setVisibility(View.VISIBLE);
                recordingWarningPanel.setVisibility(View.VISIBLE);
                // The spring and its listeners are created once.
                if (circleSpring == null) {
                    circleSpring = new SpringAnimation(innerCircleView, DynamicAnimation.SCROLL_Y);
                    circleSpring.addUpdateListener(new ComposerSlideListener(this));
                    circleSpring.addEndListener(new ComposerSlideListener2(this));
                }
                // Springs the warning circle towards 1 with stiffness 200; the spring's listeners
                // receive each step and the end.
                circleSpring.animateToFinalPosition(1f);
                circleSpring.getSpring().setStiffness(200);
                break;
            case COUNTING_DOWN:
                // The hint is formatted with countDownSeconds, for example 5 fills the string's
                // placeholder with 5.
                recordingHintText.setText(getString(R.string.voice_recording_hint_counting_down, countDownSeconds));
                recordingHintText.setTextColor(getResources().getColor(R.color.text_voice_hint_warning));
                recordingHintText.setAlpha(1f);
                hideCancelHints();
                break;
        }
    }

    /**
     * @return compose type name for analytics
     */
    public String getComposeType() {
        // Only new emails report a compose type, From Contact or Normal; every other mode reports
        // None.
        if (MODE_NEW_EMAIL == this.editMode) {
            return conversationActivity.isComposeFromContact ? "From Contact" : "Normal";
        }
        return "None";
    }

    /**
     * @return current edit mode name
     */
    public String getEditModeName() {
        // Maps editMode to the analytics name; any other value throws.
        String ret;
        switch (this.editMode){
            case MODE_REPLY:
                ret = "Reply Mode";
                break;
            case MODE_REPLY_ALL:
                ret = "Reply To All Mode";
                break;
            case MODE_FORWARD:
                ret = "Forward Mode";
                break;
            case MODE_NEW_EMAIL:
                ret = "New email Mode";
                break;
            default:
                throw new IllegalArgumentException("Unexpected edit mode");
        }
        return  ret;
    }

    /**
     * setEditMode
     *
     * @param newMode edit mode to switch to
     */
    public final void setEditMode(int newMode) {
        // Does nothing while detached, since the views and resources it uses need the fragment
        // attached.
        if(!isAdded()){
            return;
        }
        // Cleared on every mode change; the forward result sets it again afterwards.
        conversationActivity.contactsOnly = false;

        this.editMode = newMode;

        // Refresh the send button right away except when forwarding
        if (newMode != MODE_FORWARD) {
            updateSendButton();
        }

        // Recipients are rebuilt from scratch on every call, so switching modes drops the previous
        // draft list.
        draftContactList = new Recipients();

        // Takes the first entry of the session's from list as the user's own contact, so that list
        // must not be empty.
        Contact contactSelf = Session.getInstance().getFromList().get(0);

        // Recipients are taken from the current message when there is one, otherwise from the
        // activity's contacts. Either list needs at least one sender for the line below.
        Recipients listToUse = null;
        MailMessage currentMessage = conversationActivity.getCurrentMessage();
        if (currentMessage != null) {
            listToUse = currentMessage.mContactList;
        } else {
            listToUse = conversationActivity.contacts;
        }
        Contact contactOfLastEmail = listToUse.mFromList.get(0);

        switch (newMode) {
            case MODE_REPLY:
                // When the last message came from the user, reply addresses its To list without
                // the user, and adds the user back only if the user was among those recipients.
                // Otherwise reply goes to the sender alone.
                if (Session.getInstance().isMe(contactOfLastEmail.mEmail)) {
                    // Reply to all but not cc self
                    draftContactList.mToList.addAll(listToUse.excludeRecipient(contactSelf, listToUse.mToList));
                    // Add self to draft contacts
                    String selfEmail = contactSelf.mEmail;
                    boolean returnToSelf = false;
                    for (Contact c : listToUse.mToList) {
                        if (TextUtils.equals(selfEmail, c.mEmail)) {
                            returnToSelf = true;
                            break;
                        }
                    }
                    if (returnToSelf) {
                        draftContactList.mToList.add(contactSelf);
                    }
                } else {
                    // reply to the sender
                    draftContactList.mToList.add(contactOfLastEmail);
                }

                leftButton.setImageResource(R.drawable.reply_all);
                // The hint reads " Reply <name>", with the reply icon over the leading space; with
                // no recipient the name is empty.
                final String replyMessage = draftContactList.firstRecipient() == null ? "" : draftContactList.firstRecipient().getShortName();
                WeakDrawableSpan drawableSpan = new WeakDrawableSpan(getContext(), R.drawable.reply_gray);
                SpannableString spannable = new SpannableString(new StringBuilder(" ")
                        .append(getResources().getText(R.string.reply))
                        .append(" ")
                        .append(replyMessage)
                        .toString());
                spannable.setSpan(drawableSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                messageInput.setHint(spannable);
                conversationActivity.updateSubjectFromThread();
                break;
            case MODE_REPLY_ALL:
                // Reply all addresses every unique sender and recipient except the user. The user
                // is added back only when the user sent the last message and appears in its
                // contacts.
                draftContactList.mToList.addAll(listToUse.excludeRecipient(contactSelf, listToUse.getUniqueFromAndRecipients()));

                if (Session.getInstance().isMe(contactOfLastEmail.mEmail) && listToUse.containsEmail(contactSelf.mEmail)) {
                    draftContactList.mToList.add(contactSelf);
                }

                leftButton.setImageResource(R.drawable.reply);
                drawableSpan = new WeakDrawableSpan(getContext(), R.drawable.replyall_gray);

                // Two leading spaces, the first of which is covered by the reply-all icon span.
                spannable = new SpannableString(new StringBuilder("  ")
                        .append(getString(R.string.reply_to_all))
                        .toString());

                spannable.setSpan(drawableSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                messageInput.setHint(spannable);
                conversationActivity.updateSubjectFromThread();
                break;
            case MODE_FORWARD:
                leftButton.setImageResource(R.drawable.reply_all);
                break;
            case MODE_NEW_EMAIL:
                leftButton.setImageResource(R.drawable.reply);
                // New email builds no recipients here; the activity keeps its own.
                messageInput.setHint(R.string.new_email);
                break;
            default:
                throw new IllegalArgumentException("Unexpected edit mode");
        }
    }

    /**
     * @param text typed message text
     * @param isVoiceOnly if true means voice without content
     * @return the outgoing message, or null if it cannot be built
     */
    public final MessageDetail buildOutgoingMessage(String text, boolean isVoiceOnly) {
        // Create local message UUID
        long localUUID = MessageUtils.nextLocalMessageId();
        // The user's signature is formatted into signature_format and added to every template
        // below.
        String signature = String.format(getString(R.string.signature_format), Session.getInstance().getCurrentUser().mSignature);
        String formattedMessage = null;

        MessageDetail targetMessage = null;
        Contact targetContact = null;
        // Every mode except new email quotes the current message and its first sender.
        if (editMode != MODE_NEW_EMAIL) {
            targetMessage = conversationActivity.getCurrentMessage();
            targetContact = targetMessage.getFirstSender();
        }

        switch (editMode) {
            case MODE_REPLY_ALL:
            case MODE_REPLY:
                if (targetContact == null) {
                    Util.getSnackBarWithCustomizeColor(rootView, R.string.missing_field).show();
                    return null;
                }
                // Quote header such as "On <date and time> <sender> wrote:", with the date in the
                // default locale's format.
                formattedMessage = new StringBuilder("On ")
                        .append(DateFormat.getDateTimeInstance().format(new Date(targetMessage.getDateInMillis())))
                        .append(" ")
                        .append(targetContact.getFormattedName(getResources()))
                        .append(" wrote:")
                        .toString();
                // Typed or voice text is HTML-escaped before going into the reply template with
                // the signature, header and quoted body.
                String msgContent = isVoiceOnly ? getString(R.string.voice_body, VoiceMessageManager.getAudioDuration(VoiceMessageManager.getVoiceFilePath(attachments.get(0).mFileName))) : text;
                String content = String.format(getString(R.string.reply_template_format), Html.escapeHtml(msgContent), signature, formattedMessage, targetMessage.mBody);
                formattedMessage = content;
                break;
            case MODE_FORWARD:
                if (targetContact == null) {
                    Util.getSnackBarWithCustomizeColor(rootView, R.string.missing_field).show();
                    return null;
                }

                String sender = targetContact.getFormattedName(getResources());
                String date = DateFormat.getDateTimeInstance().format(new Date(targetMessage.getDateInMillis()));
                StringBuilder toRecip = new StringBuilder();
                // The formatted names of the original To and Cc recipients are appended in order
                // to build the forward header.
                for (Contact contact : targetMessage.mContactList.mToList) {
                    toRecip.append(contact.getFormattedName(getResources()));
                }

                StringBuilder ccRecip = new StringBuilder();
                for (Contact contact : targetMessage.mContactList.mCcList) {
                    ccRecip.append(contact.getFormattedName(getResources()));
                }

                String forwardHeader = String.format(getString(R.string.forward_header_format), sender, date, conversationActivity.subject, toRecip.toString(), ccRecip.toString());

                String forwardTemplate = String.format(getString(R.string.forwardTemplateFormat), Html.escapeHtml(text), signature, forwardHeader, targetMessage.mBody);
                formattedMessage = forwardTemplate;
                break;
            case MODE_NEW_EMAIL:
                formattedMessage = String.format(getString(R.string.new_email_template_format), Html.escapeHtml(isVoiceOnly ? getString(R.string.voice_body, VoiceMessageManager.getAudioDuration(VoiceMessageManager.getVoiceFilePath(attachments.get(0).mFileName))) : text), signature);

                break;
            default:
                throw new IllegalArgumentException("Unexpected edit mode");
        }

        Recipients currentContacts = conversationActivity.contacts;

        // The recipients are checked before the input is cleared, so a failed send keeps the typed
        // draft.
        if (currentContacts.getUniqueRecipients().isEmpty()) {
            Util.getSnackBarWithCustomizeColor(rootView, R.string.missing_receiver).show();
            return null;
        }

        // Remove draft text
        messageInput.setText("");

        String threadId = conversationActivity.threadId;
        List<Attachment> targetAttachments = new ArrayList<>();
        // A forward carries all files of the original message. A reply carries only those whose
        // mEmbeddedIn is not EMBEDDED_IN_NA.
        if (targetMessage != null && targetMessage.mFiles != null && !targetMessage.mFiles.isEmpty()) {
            if (MODE_FORWARD == editMode) {
                targetAttachments.addAll(targetMessage.mFiles);
            } else {
                for (Attachment attachment : targetMessage.mFiles) {
                    if (attachment.mEmbeddedIn != Attachment.EMBEDDED_IN_NA) {
                        targetAttachments.add(attachment);
                    }
                }
            }
        }

        // Add upload files
        targetAttachments.addAll(attachments);

        // The attachments were already copied into targetAttachments, so clearing the adapter
        // empties the composer without emptying the outgoing list.
        attachmentAdapter.items.clear();
        attachmentAdapter.notifyDataSetChanged();
        updateAttachmentViews();

        UserProfile2 userProfile = Session.getInstance().getCurrentUser();
        // The message is labelled with the sent tag when the profile has one, otherwise with no
        // labels.
        List<MailLabel> labels = userProfile.getSentTag() != null ? Arrays.asList(userProfile.getSentTag()) : new ArrayList<MailLabel>();

        String debugMessage;
        MessageDetail messageDetail = new MessageDetail(localUUID, null, userProfile.mAccount.mAccountId, conversationActivity.subject, labels,
                currentContacts.mFromList, currentContacts.mToList, currentContacts.mCcList, currentContacts.mBccList,
                Util.getCurrentUnixTimeStamp(), threadId, targetAttachments, text, formattedMessage, text, false, true);

        debugMessage = "message: " + messageDetail;

        return messageDetail;
    }

    /**
     * Updates the record state after the touch moved in or out of the voice button
     * @param composerFragment fragment to update
     * @param isOutOfRange whether the touch left the voice button
     */
    public static void setOutOfRangeState(ComposerFragment composerFragment, boolean isOutOfRange) {
        // Leaving the button shows OUT_OF_RANGE. Returning shows COUNTING_DOWN while a countdown
        // runs and NORMAL otherwise. Not forced, so a repeated state is skipped.
        composerFragment.updateRecordState(
                isOutOfRange ? RecordState.OUT_OF_RANGE : (composerFragment.isCountingDown ? RecordState.COUNTING_DOWN : RecordState.NORMAL),
                false);
    }

    /**
     * Refreshes the send button state
     * @param composerFragment fragment to update
     */
    public static void refreshSendButton(ComposerFragment composerFragment) {
        composerFragment.updateSendButton();
    }

    /**
     * start to start camera to capture
     * @param composerFragment fragment that receives the result
     */
    public static void startCameraCapture(ComposerFragment composerFragment) {
        // Stores the capture uri for onActivityResult; a SecurityException leaves the previous
        // value in place.
        try {
            composerFragment.cameraImageUri = UploadManager.dispatchTakePictureIntent(composerFragment);
        } catch (SecurityException e) {

        }
    }

    /**
     * start recording a voice mail
     * @param composerFragment fragment that shows the recording
     */
    public static void startVoiceRecording(ComposerFragment composerFragment) {
        // A null path means no recording is started and recordingPath stays null.
        String path = VoiceMessageManager.newRecordingPath();
        composerFragment.recordingPath = path;
        if(path != null) {
            VoiceMessageManager.recordingCallback = new ComposerListener(composerFragment);
            // MediaRecorder needs the source, then the output format, then the encoder and the
            // file before prepare. This records from the microphone into a 3GPP file with AMR-NB,
            // capped at 60000 ms (60 s).
            VoiceMessageManager.recorder = new MediaRecorder();
            VoiceMessageManager.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            VoiceMessageManager.recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            VoiceMessageManager.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            VoiceMessageManager.recorder.setOutputFile(path);
            VoiceMessageManager.recorder.setMaxDuration(60000);
            VoiceMessageManager.recorder.setOnInfoListener(new RecordInfoListener());
            // The parent folder is created before prepare so the recorder can open the output
            // file.
            new File(path).getParentFile().mkdirs();
            try {
                // If prepare or start fails, the recorder is released and both the static recorder
                // and recordingPath are cleared. sendVoiceMail then has nothing to send.
                VoiceMessageManager.recorder.prepare();
            } catch (IOException e) {
                e.getLocalizedMessage();
                VoiceMessageManager.recorder.release();
                VoiceMessageManager.recorder = null;
                composerFragment.recordingPath = null;
                return;
            }
            try {
                VoiceMessageManager.recorder.start();
                // The timer is created once, for 60000 ms with a 500 ms tick, and restarted for
                // each recording.
                if (VoiceMessageManager.recordTimer == null) {
                    VoiceMessageManager.recordTimer = new RecordTimer(60000L, 500L);
                }
                VoiceMessageManager.recordTimer.start();
            } catch (Exception e) {
                e.getLocalizedMessage();
                VoiceMessageManager.recorder.release();
                VoiceMessageManager.recorder = null;
                composerFragment.recordingPath = null;
                return;
            }

            // Show recording hint and countdown
            composerFragment.recordingHintText.setVisibility(View.VISIBLE);
            composerFragment.countDownText.setVisibility(View.VISIBLE);
            composerFragment.voiceHintText.setVisibility(View.GONE);

            composerFragment.countDownAnimator.start();

            // Springs a value on the voice button towards 1 with stiffness 200, feeding each step
            // to ComposerScaleListener.
            SpringAnimation voiceScale = new SpringAnimation(composerFragment.voiceButtonView, DynamicAnimation.SCROLL_Y);
            voiceScale.addUpdateListener(new ComposerScaleListener(composerFragment));
            voiceScale.animateToFinalPosition(1f);
            voiceScale.getSpring().setStiffness(200);
        }
    }

    /**
     * start voice panel show
     * @param composerFragment fragment whose voice panel is toggled
     */
    public static void onVoicePermissionGranted(ComposerFragment composerFragment) {
        composerFragment.toggleVoicePanel();
    }
}
