/*
 * Hosts one mail conversation: it shows an existing thread, opens one that a notification points
 * to, or starts a new thread when no thread id arrives. onCreate reads the launch extras,
 * registers three receivers and starts loading the thread; the loaded thread reaches
 * onThreadLoaded, which sets up the composer and then fetches the last message body. The
 * activity's messages list is the shared source for the conversation adapter: addMessage, the
 * receivers and the dialogs change it or the thread, then call refreshMessages to copy it into the
 * adapter. Detail, participant and image preview fragments are stacked over the container with
 * back stack entries, and the composer is hidden or has its keyboard closed while they show.
 */
package com.pelmezo.android.fullcloud;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.fragment.ComposerFragment;
import com.pelmezo.android.fullcloud.library.DataStore;
import com.pelmezo.android.fullcloud.library.MailTimeStore;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.library.SharedPreferencesManager;

import app.account.callbacks.Analytics;
import app.account.callbacks.FileDownloader;
import app.account.callbacks.MessageUtils;
import app.account.callbacks.PermissionCallback;
import app.mail.audio.ActivityChecks;
import app.mail.audio.VoiceListener;
import app.conversation.ui.ComposerFocusRunnable;
import app.conversation.ui.ConversationFragment;
import app.conversation.ui.ConversationFragment2;
import app.conversation.ui.ImagePreviewFragment;
import app.conversation.ui.ParticipantsFragment;
import app.conversation.ui.ReplyCallback;
import app.conversation.ui.dialog.ChoiceDialogFragment;
import app.mail.list.ConversationAdapter;
import app.mail.model.Attachment;
import app.mail.model.Contact;
import app.mail.model.MailLabel;
import app.mail.model.MailThread;
import app.mail.model.MessageDetail;
import app.mail.model.Recipients;
import app.sync.request.MessageRequest;
import app.sync.request.ThreadRequest;
import app.ui.callbacks.ConversationErrorAction2;
import app.ui.callbacks.ConversationLoadCallback;
import app.ui.callbacks.ConversationLoadedAction;
import app.ui.callbacks.ConversationNotificationCallback;
import app.ui.callbacks.EmptyConversationAction;
import app.ui.callbacks.ConversationErrorAction;
import app.ui.callbacks.ConversationNoopAction;
import app.ui.callbacks.SplashActivityLauncher;
import modules.platform.analytics.common.ChannelUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import io.realm.Realm;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import retrofit2.adapter.rxjava.HttpException;

/**
 * Acts as the listener for the conversation list, the message detail navigation, pull to refresh
 * and choice dialogs, and holds the thread, messages and fragment references those callbacks
 * share.
 */
public class ConversationActivity extends SplashActivityLauncher implements ActivityCompat.OnRequestPermissionsResultCallback,
    ConversationFragment.ConversationListener, SwipeRefreshLayout.OnRefreshListener, ConversationFragment2.MessageNavigationListener,
    ChoiceDialogFragment.ChoiceDialogListener {

  /**
   * Realm instance opened in onCreate and closed in onDestroy; ensureSessionUser passes it on when
   * it sets the session user.
   */
  public Realm subscriptions;

  /**
   * Empty or null threadId means a new thread is being composed; onResume then rebuilds it through
   * initNewThread.
   */
  public String threadId;
  /**
   * Taken from the intent only on the notification path, and otherwise filled from the current
   * session user in onCreate.
   */
  public String accountId;
  public String subject;
  public boolean fromNotification;
  public boolean isNewCompose;
  public Recipients contacts;
  public boolean isComposeAction;
  public boolean isComposeFromContact;
  public MailLabel tag;

  public ParticipantsFragment participantsFragment;
  public ConversationFragment conversationFragment;
  public ComposerFragment composerFragment;
  public ImagePreviewFragment imagePreviewFragment;
  public ConversationFragment2 emailDetailFragment;

  public View conversationView;

  /**
   * The placeholder thread built for a notification, the thread set up by initNewThread, or the
   * thread the load callbacks assign.
   */
  public MailThread thread;

  /**
   * The list refreshMessages copies into the adapter; onThreadLoaded and initNewThread set it to
   * the same list object as thread.mMessages, so messages appended to the thread also appear here.
   */
  public List<MessageDetail> messages = new ArrayList<>();

  /**
   * Runs for every system download completion, not only this screen's downloads, and looks up the
   * finished download by the id in the broadcast.
   */
  public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      Bundle extras = intent.getExtras();
      DownloadManager.Query q = new DownloadManager.Query();
      q.setFilterById(extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID));
      DownloadManager downloadManager =
          (DownloadManager) ConversationActivity.this.getSystemService(DOWNLOAD_SERVICE);
      Cursor c = downloadManager.query(q);

      // An unknown id gives an empty cursor, and this block is skipped.
      if (c.moveToFirst()) {
        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

        if (status == DownloadManager.STATUS_SUCCESSFUL) {
          String downloadFilePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));
        }
      }
      // The refresh runs whether or not the cursor had a row and whatever the status was.
      refreshMessages();
    }
  };

  /**
   * Created in onCreate; for a new message in the open thread it requests that message by id.
   */
  public BroadcastReceiver newMessageReceiver;
  // 手机来回切换wifi与4g时reconnect 需要刷新 messages
  public BroadcastReceiver wifiStateReceiver;

  /**
   * When true, showParticipants always lists contacts and does not use the current message's
   * contact list.
   */
  public boolean contactsOnly = false;

  /**
   * When set, onBackPressed returns it with RESULT_OK and finishes.
   */
  public Intent resultIntent = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Three filters apply in order: the broadcast must name the session user's account, must name
    // the open thread, and must carry a message id not already in messages.
    newMessageReceiver = new BroadcastReceiver() {
      @Override public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra("message");
        String accountId = intent.getStringExtra("accountId");

        if (!TextUtils.equals(accountId, Session.getInstance().getCurrentUser().mAccount.mAccountId)) {
          return;
        }
        String threadId = intent.getStringExtra("threadId");

        // With no thread yet, the comparison is against null, so a broadcast without a threadId
        // passes this check.
        if (!TextUtils.equals(threadId, thread != null ? thread.mThreadId : null)) {
          return;
        }
        Log.d("dev", "Got message: " + message);

        // Nothing is requested while no conversation fragment has been attached.
        if (conversationFragment != null) {
          String messageId = intent.getStringExtra("messageId");

          for (MessageDetail existingMsg : messages) {
            if (TextUtils.equals(existingMsg.mMessageId, messageId)) {
              return;
            }
          }
          final ConversationNotificationCallback callback =
              new ConversationNotificationCallback(ConversationActivity.this, messageId);
          new MessageRequest(messageId, callback).addToQueue();
        }
      }
    };

    // Any wifi state broadcast only redraws the list from messages; no new data is requested here.
    wifiStateReceiver = new BroadcastReceiver() {
      @Override public void onReceive(Context context, Intent intent) {
        refreshMessages();
      }
    };

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      int color = ActivityChecks.darkenColor(getResources().getColor(R.color.mailtime_blue));
      getWindow().setStatusBarColor(color);
    }

    // Both local receivers are registered before the extras are read, and onDestroy unregisters
    // them.
    LocalBroadcastManager.getInstance(this)
        .registerReceiver(newMessageReceiver, new IntentFilter("com.pelmezo.intent.newMsg"));
    LocalBroadcastManager.getInstance(this)
        .registerReceiver(wifiStateReceiver, new IntentFilter("com.pelmezo.intent.wifiStateChanged"));
    final Intent intent = getIntent();

    threadId = intent.getStringExtra("threadId");

    tag = intent.getParcelableExtra("tag");

    fromNotification = intent.getBooleanExtra("from_notification", false);

    isComposeAction = intent.getBooleanExtra("isComposeAction", false);
    isComposeFromContact = intent.getBooleanExtra("isComposeFromContact", false);

    // A notification launch has only the id, account and subject, so a placeholder thread with
    // zero timestamps and empty label and message lists is built while the full thread loads.
    if (fromNotification) {
      ArrayList<MailLabel> labels = new ArrayList<>();
      ArrayList<MessageDetail> messages = new ArrayList<>();

      // Opening from a notification resets the stored queued notification counter to 0.
      SharedPreferencesManager.putInt("notification_in_queue", 0);

      accountId = intent.getStringExtra("accountId");
      subject = intent.getStringExtra("subject");

      this.thread = new MailThread(threadId, accountId, subject, 0L, 0L, null, null, labels, messages,
          false, false, false, 0);

      // The indeterminate progress dialog is handed to the load callback along with this activity.
      ProgressDialog dialog = ProgressDialog.show(this, "Loading Thread", subject, true);
      ConversationLoadCallback callback = new ConversationLoadCallback(this, dialog);
      new ThreadRequest(threadId, callback).addToQueue();
    }

    // Opened before ensureSessionUser, which passes this instance to Session.initUserByAccountId.
    subscriptions = Realm.getDefaultInstance();

    // Outside the notification path accountId is still null here, so the current session user's
    // account is used.
    if (TextUtils.isEmpty(accountId)) {
      accountId = Session.getInstance().getCurrentUser().mAccount.mAccountId;
    }
    ensureSessionUser();

    if (!TextUtils.isEmpty(threadId)) {
      String loadThreadId = threadId;

      if (!TextUtils.isEmpty(loadThreadId)) {
        // Loads the thread as an observable bound to this activity's lifecycle and delivers it on
        // the main thread, passing loaded, error and completion handlers as the three subscribe
        // actions.
        MailTimeStore.getInstance()
            .loadThread(loadThreadId)
            .compose(this.<MailThread>bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new ConversationLoadedAction(this), new ConversationErrorAction2(this),
                new EmptyConversationAction(this));
      }
    } else {
      // No thread id means composing: contacts and subject come from the extras, and isNewCompose
      // makes initNewThread add the conversation fragment.
      this.contacts = intent.getParcelableExtra("contacts");
      this.subject  = intent.getStringExtra("subject");
      isNewCompose = true;
    }

    // Registered with the activity context, unlike the two local receivers, so onDestroy uses
    // unregisterReceiver for it.
    registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

    setContentView(R.layout.activity_conversation);

    conversationView = findViewById(R.id.conversation);
  }

  /**
   * Releases the Realm and removes all three receivers registered in onCreate before the
   * superclass teardown.
   */
  @Override public void onDestroy() {
    if (subscriptions != null) {
      subscriptions.close();
    }

    unregisterReceiver(downloadReceiver);

    LocalBroadcastManager.getInstance(this).unregisterReceiver(newMessageReceiver);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(wifiStateReceiver);

    super.onDestroy();
  }

  /**
   * Request codes 2 and 4 are passed to the composer fragment when it exists; code 8 is the
   * storage permission requested in onMessageMenuItem.
   */
  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    switch (requestCode) {
      case 2: {
        if (composerFragment != null) {
          composerFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
      }
      break;

      case 4: {
        if (composerFragment != null) {
          composerFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
      }
      break;

      case 8: {
        boolean granted = true;

        // Granted only when every result is PERMISSION_GRANTED; an empty result array leaves
        // granted true.
        for (int i : grantResults) {
          if (i != PackageManager.PERMISSION_GRANTED) {
            granted = false;
            break;
          }
        }

        if (!granted) {
          refreshMessages();
        } else {
          // Uses the attachment stored in FileDownloader.mailFile before the permission
          // request was made.
          openAttachment(FileDownloader.mailFile);
        }
      }
      break;
      default: {
        // do nothing
      }
    }
  }

  /**
   * Starts a download of the attachment to the path ChannelUtils builds from its file name;
   * completion comes back through downloadReceiver.
   */
  public final void openAttachment(final Attachment attachment) {
    if (FileDownloader.isExternalStorageMounted()) {
      FileDownloader.enqueueDownload(this, attachment, true,
          new File(ChannelUtils.getAttachmentPath(attachment.mFileName)));
    } else {
      // Without mounted external storage nothing is downloaded; the list is redrawn and a short
      // toast shown.
      refreshMessages();
      Toast.makeText(this, R.string.external_storage_not_mounted, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Only threadId and tag are saved; onRestoreInstanceState reads these two keys.
   */
  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putString("threadId", threadId);
    outState.putParcelable("tag", tag);
  }

  /**
   * Does not rebuild state in place: it starts a fresh screen with FLAG_ACTIVITY_CLEAR_TOP and
   * finishes this one, going to MainActivity when no thread id was saved, else to this activity
   * with the saved id and tag.
   */
  @Override public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);

    threadId = savedInstanceState.getString("threadId");
    tag = savedInstanceState.getParcelable("tag");

    Intent intent;

    if (TextUtils.isEmpty(threadId)) {
      intent = new Intent(this, MainActivity.class);
    } else {
      intent = ConversationActivity.createIntent(this, threadId, tag);
    }

    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    finish();
  }

  /**
   * On each resume the session user is checked again, and a screen with no thread id gets a new
   * empty thread from initNewThread.
   */
  @Override public void onResume() {
    super.onResume();

    ensureSessionUser();

    if (TextUtils.isEmpty(threadId)) {
      initNewThread();
    }
  }

  /**
   * Looks the composer up by container id, so it must already be in the layout set by
   * setContentView.
   */
  public final void setupComposer() {
    composerFragment = (ComposerFragment) getSupportFragmentManager().findFragmentById(R.id.composer);

    // Voice input scrolls the conversation list: to the bottom when recording starts and by the
    // given delta while it moves.
    composerFragment.voiceListener = new VoiceListener() {
      @Override public boolean isVoiceEnabled() {
        return true;
      }

      @Override public void onVoiceStarted(int expandAmount) {
        if (conversationFragment != null) {
          conversationFragment.scrollToBottom(true);
        }
      }

      @Override public void onVoiceScrolled(int dy) {
        if (conversationFragment != null && conversationFragment.recyclerView != null) {
          conversationFragment.recyclerView.scrollBy(0, dy);
        }
      }

      @Override public void onVoiceStopped(int shrinkAmount) {

      }
    };

    // A compose launch marks the composer as submitting and posts a focus runnable 400 ms later.
    composerFragment.isSubmitting = isComposeAction;
    if (isComposeAction) {
      new Handler().postDelayed(new ComposerFocusRunnable(composerFragment), 400);
    }

    // A notification launch points the composer back at this activity and forces edit mode 1;
    // otherwise the composer's existing mode is applied again.
    if (fromNotification) {
      composerFragment.conversationActivity = (ConversationActivity) composerFragment.getActivity();
      composerFragment.editMode = 1;
      composerFragment.setEditMode(1);
    } else if (!composerFragment.conversationActivity.fromNotification) {
      composerFragment.setEditMode(composerFragment.editMode);
    }
  }

  /**
   * Composer setup comes first; the thread's messages replace the list only when there is at least
   * one, and the last body is fetched afterwards.
   */
  public final void onThreadLoaded() {
    setupComposer();
    if (thread != null && thread.mMessages != null && !thread.mMessages.isEmpty()) {
      messages = thread.mMessages;
      if (conversationFragment != null) {
        conversationFragment.scrollToBottom(false);
      }
    }

    loadMessageBody();
  }

  /**
   * The session user is reinitialised when there is none or when its account differs from
   * accountId, using the Realm opened in onCreate.
   */
  public final void ensureSessionUser() {
    if (Session.getInstance().getCurrentUser() == null || !TextUtils.equals(
        Session.getInstance().getCurrentUser().mAccount.mAccountId, accountId)) {
      Session.getInstance().initUserByAccountId(accountId, subscriptions);
    }
  }

  /**
   * Only the thread's last message is considered, and only when its body is null and it has a
   * message id.
   */
  public final void loadMessageBody() {
    if (this.thread != null && this.thread.mMessages != null && !this.thread.mMessages.isEmpty()) {
      final MessageDetail lastMessage = this.thread.getLastMessage();
      if (lastMessage != null && lastMessage.mBody == null && !TextUtils.isEmpty(lastMessage.mMessageId)) {
        // Load the body
        //参数，accountId; lastMessage
        MailTimeStore.getInstance()
            .fetchMessageBody(Session.getInstance().getCurrentUser().mAccount.mAccountId, lastMessage)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<MessageDetail>() {
              @Override public void call(MessageDetail o) {
                MessageDetail messageWithBody = o;
                lastMessage.mBody = messageWithBody.mBody;
              }
            }, new Action1<Throwable>() {
              @Override public void call(Throwable o) {
                Throwable throwable = o;
                throwable.printStackTrace();

                // On HTTP 404 the body becomes an empty string and is stored, so it is no longer
                // null and later calls skip the fetch; other errors leave it null, so the next
                // call tries again.
                if (throwable instanceof HttpException && 404 == ((HttpException) throwable).code()) {
                  lastMessage.mBody = "";
                  DataStore.getInstance().updateMessageAsync(lastMessage);
                }
              }
            });
      }
    }
  }

  /**
   * Requires a non-null thread with participants, messages and message id lists. Updates the
   * thread, appends to the adapter with a smooth scroll, saves the message asynchronously and
   * fetches the body if needed.
   */
  public void addMessage(MessageDetail newEmail) {
    MailThread thread = this.thread;
    thread.mLastMessageTimestamp = newEmail.mDate;
    // Participants are deduplicated by email: with a@x and b@x present, recipients b@x and c@x add
    // only c@x.
    HashSet<String> participantEmails = new HashSet<>();
    for (Contact participant : thread.mParticipants) {
      participantEmails.add(participant.mEmail);
    }
    for (Contact contact : newEmail.getRecipients()) {
      if (participantEmails.add(contact.mEmail)) {
        thread.mParticipants.add(contact);
      }
    }
    // The snippet check looks at the last message before the new one is appended; a failed or
    // pending last message keeps the current snippet.
    List<MessageDetail> threadMessages = thread.mMessages;
    if (threadMessages.isEmpty()
        || !MessageUtils.isFailedOrPending(threadMessages.get(threadMessages.size() - 1))) {
      thread.updateSnippet(newEmail);
    }
    thread.mMessages.add(newEmail);
    thread.mMessageIdList.add(newEmail.mMessageId);

    if (conversationFragment != null) {
      ConversationAdapter adapter = conversationFragment.adapter;
      if (adapter != null && conversationFragment.recyclerView != null) {
        adapter.messages.add(newEmail);
        adapter.notifyItemInserted(adapter.getItemCount() - 1);
        conversationFragment.recyclerView
            .smoothScrollToPosition(conversationFragment.adapter.getItemCount() - 1);
        conversationFragment.updateHeader();
      }
    }
    if (composerFragment != null) {
      composerFragment.applyEditMode();
    }
    // Clears the compose flag after the first added message and refreshes the header once more.
    if (conversationFragment != null && isComposeAction) {
      isComposeAction = false;
      conversationFragment.updateHeader();
    }

    // The save runs after the in-memory update; success is ignored and errors are printed and
    // recorded.
    DataStore.getInstance()
        .insertMessage(newEmail, this.thread)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<MessageDetail>() {
          @Override public void call(MessageDetail o) {
          }
        }, new Action1<Throwable>() {
          @Override public void call(Throwable o) {
            Throwable e = o;

            e.printStackTrace();
            Analytics.recordException2(e);
          }
        });

    if (newEmail.needsBodyFetch()) {
      loadMessageBody();
    }
  }

  /**
   * Builds a thread with no id and empty label and message lists, with participants taken from the
   * unique recipients in contacts, or null when contacts is null.
   */
  public final void initNewThread() {
    ArrayList<MailLabel> labels = new ArrayList<>();
    ArrayList<MessageDetail> messages = new ArrayList<>();

    thread = new MailThread(null, accountId, subject, 0L, 0L,
        contacts != null ? contacts.getUniqueRecipients() : null, null, labels, messages,
        false, false, false, 0);

    // The activity and the thread share this list, so messages addMessage appends to the thread
    // are seen by refreshMessages.
    this.messages = messages;
    if (isNewCompose) {
      ensureConversationFragment();
    }
    setupComposer();
  }

  /**
   * Chooses the contacts: contacts when contactsOnly is set or no current message exists,
   * otherwise the current message's contact list.
   */
  public void showParticipants() {
    Recipients contactList = contactsOnly ? contacts
        : getCurrentMessage() == null ? contacts : getCurrentMessage().mContactList;
    // The important flag is true when there is no thread or the thread is archived.
    boolean important = thread == null || thread.mArchived;
    ParticipantsFragment fragment = participantsFragment;
    if (fragment == null) {
      fragment = new ParticipantsFragment();
      Bundle args = new Bundle();
      args.putParcelable("contact_list", contactList);
      args.putBoolean("important", important);
      fragment.setArguments(args);
      participantsFragment = fragment;
    } else {
      participantsFragment.contactList = contactList;
      if (participantsFragment.participantAdapter != null) {
        participantsFragment.participantAdapter.loadMail(contactList);
        participantsFragment.participantAdapter.notifyDataSetChanged();
      }
    }

    // Shown once, over the container, with a back stack entry so Back removes it; the composer is
    // hidden and its keyboard closed.
    if (!participantsFragment.isAdded() && ActivityChecks.isActivityAlive(this)) {
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.hide(composerFragment);
      transaction.add(R.id.container, participantsFragment, "participants");
      transaction.addToBackStack(null);
      transaction.commit();

      if (composerFragment != null) {
        composerFragment.hideKeyboard();
      }
    }
  }

  public void updateSubjectFromThread() {
    if (thread != null) {
      this.subject = thread.mSubject;
    }
  }

  /**
   * The flags choose whether the participants view and the composer draft get the new list; the
   * activity's contacts field is always replaced.
   */
  public void updateContacts(Recipients recipients, boolean updateParticipants,
      boolean updateComposer) {
    contacts = recipients;

    if (participantsFragment != null && updateParticipants) {
      participantsFragment.contactList = recipients;
      if (participantsFragment.participantAdapter != null) {
        participantsFragment.participantAdapter.loadMail(recipients);
        participantsFragment.participantAdapter.notifyDataSetChanged();
      }
    }

    if (composerFragment != null && updateComposer) {
      composerFragment.draftContactList = recipients;
    }
  }

  /**
   * A message not found in messages by equals is left unchanged; the refresh is posted to the UI
   * thread so this can be called from any thread.
   */
  public void markFailedToSend(MessageDetail msg) {
    int indexOfMsg = messages.indexOf(msg);
    if (indexOfMsg >= 0) {
      msg.failToSend = true;
      runOnUiThread(new Runnable() {
        @Override public void run() {
          refreshMessages();
        }
      });
    }
  }

  /**
   * Uses the tag "conversionFragment", the same one showConversationFragment looks up, so both
   * find the same fragment; the commit here is not executed immediately.
   */
  public final void ensureConversationFragment() {
    conversationFragment = (ConversationFragment) getSupportFragmentManager()
        .findFragmentByTag("conversionFragment");
    if (conversationFragment == null) {
      conversationFragment = new ConversationFragment();
      if (!conversationFragment.isAdded() && ActivityChecks.isActivityAlive(this)) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, conversationFragment, "conversionFragment");
        transaction.commit();
      }
    }
  }

  /**
   * Actions 0 and 1 set the matching edit mode and can close the keyboard, 2 starts a forward
   * compose, and other values do nothing.
   */
  public void onComposerAction(int action, boolean closeKeyboard) {
    if (composerFragment == null)
      return;

    switch (action) {
      case 0:
        composerFragment.setEditMode(0);
        if (closeKeyboard) {
          ActivityChecks.hideSoftKeyboard(composerFragment.getContext());
        }
        break;

      case 2:
        composerFragment.startForwardCompose();
        break;
      case 1:
        composerFragment.setEditMode(1);
        if (closeKeyboard) {
          ActivityChecks.hideSoftKeyboard(composerFragment.getContext());
        }
        break;
    }
  }

  @Override
  public void openMessage(String str) {
    if (composerFragment != null) {
      composerFragment.resetVoicePanel();
    }
  }

  @Override
  public void onListTouched() {
    if (composerFragment != null) {
      composerFragment.resetVoicePanel();
    }
  }

  @Override public void detach() {
  }

  @Override public void onAutoScrollDue() {
  }

  /**
   * Pull to refresh only closes the composer keyboard here.
   */
  @Override public void onRefresh() {
    if (composerFragment != null) {
      composerFragment.hideKeyboard();
    }
  }

  @Override public void onMessageAction(Attachment attachment, MessageDetail message) {
  }

  /**
   * itemId is an index into the message's visible files; an index past the end does nothing and
   * returns false.
   */
  @Override public boolean onMessageMenuItem(int itemId, MessageDetail message) {
    List<Attachment> attachmentList = message.getVisibleFiles();
    if (attachmentList.size() > itemId) {
      final Attachment attachment = attachmentList.get(itemId);

      if (MessageUtils.isImageAttachment(attachment)) {
        imagePreviewFragment = (ImagePreviewFragment) getSupportFragmentManager().findFragmentByTag("imagePreview");
        if (imagePreviewFragment == null) {
          imagePreviewFragment = new ImagePreviewFragment();
        }

        // The message is found first with indexOf and then by message id, so a different object
        // for the same message still gets its position.
        int idx = messages.indexOf(message);

        if (idx < 0) {
          for (int i = 0; i < messages.size(); i++) {
            MessageDetail messageDetail = messages.get(i);
            if (TextUtils.equals(message.mMessageId, messageDetail.mMessageId)) {
              idx = i;
              break;
            }
          }
        }

        // When the message is not in the list, the preview opens at message 0, attachment 0.
        if (idx >= 0 && itemId >= 0) {
          imagePreviewFragment.attachmentPosition = itemId;
          imagePreviewFragment.messagePosition = idx;
        } else {
          imagePreviewFragment.attachmentPosition = 0;
          imagePreviewFragment.messagePosition = 0;
        }

        if (ActivityChecks.isActivityAlive(this)) {
          FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
          transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

          transaction.add(R.id.container, imagePreviewFragment, "imagePreview");

          transaction.hide(composerFragment);

          transaction.addToBackStack(null);
          transaction.commit();
        }

        if (composerFragment != null) {
          composerFragment.hideKeyboard();
        }
      } else {
        String filePath = ChannelUtils.getAttachmentPath(attachment.mFileName);
        File downloadedFile = new File(filePath);

        // The content URI uses the authority built from the package name plus ".provider".
        final Uri uriToFile = FileProvider.getUriForFile(this,
            getApplicationContext().getPackageName() + ".provider", downloadedFile);

        // For a file not yet downloaded, the attachment is stored in FileDownloader.mailFile for
        // onRequestPermissionsResult, and storage permission is requested with code 8; this is the
        // only path that returns true.
        if (!downloadedFile.exists()) {
          FileDownloader.mailFile = attachment;
          ChannelUtils.requestPermissionsWithRationale(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
              8, new PermissionCallback() {
                @Override public void onConfirm() {
                  openAttachment(attachment);
                }

                @Override public void onCancel() {
                  refreshMessages();
                }
              });
          return true;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The MIME type is looked up from the file extension; if no app can handle the view
        // intent, the exception is printed and nothing else happens.
        String mimeType =
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(ChannelUtils.getFileExtension(filePath));
        intent.setDataAndType(uriToFile, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
          startActivity(intent);
        } catch (ActivityNotFoundException e) {
          e.printStackTrace();
        }
      }
    }
    return false;
  }

  @Override
  public void onMessageStarred(final MessageDetail message) {
    if (message.mMessageId == null) {
      return;
    }
    AlertDialog.Builder builder =
        new AlertDialog.Builder(this, R.style.MailtimeAlertDialog);

    final ArrayAdapter<String> adapter =
        new ArrayAdapter<>(this, R.layout.listview_item_dialog,
            Arrays.asList(getResources().getStringArray(R.array.message_long_click_dialog)));

    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        String strAction = adapter.getItem(which);

        // Picks the edit mode from the chosen label: reply gives 0, forward gives 2, and any other
        // label gives 1, the same numbers onComposerAction uses.
        int editMode = strAction.equals(ConversationActivity.this.getString(R.string.reply)) ? 0
            : strAction.equals(ConversationActivity.this.getString(R.string.forward)) ? 2 : 1;

        emailDetailFragment =
            (ConversationFragment2) getSupportFragmentManager().findFragmentByTag("emailDetail");
        // The edit mode is written only when a new detail fragment is created; a detail fragment
        // found by tag is reused without it.
        if (emailDetailFragment == null) {
          ConversationFragment2 fragment = ConversationFragment2.newInstance(message.mMessageId, true);
          fragment.getArguments().putInt("edit_mode", editMode);
          emailDetailFragment = fragment;
          fragment.navigationListener = ConversationActivity.this;
        }

        if (!emailDetailFragment.isAdded() && ActivityChecks.isActivityAlive(ConversationActivity.this)) {
          FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
          transaction.add(R.id.container, emailDetailFragment, "emailDetail");

          transaction.addToBackStack(null);
          transaction.commit();
        }

        if (composerFragment != null) {
          composerFragment.hideKeyboard();
        }
      }
    };

    builder.setAdapter(adapter, listener);

    if (ActivityChecks.isActivityAlive(this)) {
      builder.show();
    }
  }

  @Override
  public void onMessageDeleted(MessageDetail message) {
    if (message.mMessageId == null) {
      return;
    }
    emailDetailFragment = (ConversationFragment2) getSupportFragmentManager().findFragmentByTag("emailDetail");
    if (emailDetailFragment == null) {
      emailDetailFragment = ConversationFragment2.newInstance(message.mMessageId, true);
      emailDetailFragment.navigationListener = this;
    }

    if (!emailDetailFragment.isAdded() && ActivityChecks.isActivityAlive(this)) {
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.add(R.id.container, emailDetailFragment, "emailDetail");
      transaction.addToBackStack(null);
      transaction.commit();
    }

    if (composerFragment != null) {
      composerFragment.hideKeyboard();
    }
  }

  @Override
  public void onMessageOpened(final MessageDetail message) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MailtimeAlertDialog);
    builder.setMessage(R.string.resend_dialog_message);
    builder.setPositiveButton(R.string.resend_dialog_positive_btn, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        ComposerFragment composer = composerFragment;
        if (composer != null) {
          // Resends with the thread of the activity the composer refers to, and the reply callback
          // holds the composer and message.
          MessageUtils.sendMessage(message, composer.conversationActivity.thread,
              new ReplyCallback(composer, message));
        }
      }
    });
    builder.setNegativeButton(R.string.resend_dialog_negative_btn, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        // Discarding removes the message from the thread and redraws the list before the stored
        // copy is deleted.
        thread.mMessages.remove(message);
        refreshMessages();
        DataStore.getInstance()
            .deleteMessage(message, thread)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new ConversationNoopAction(ConversationActivity.this),
                new ConversationErrorAction(ConversationActivity.this));
      }
    });

    final AlertDialog alertDialog = builder.create();

    // The negative button is coloured in the show listener because the dialog creates its buttons
    // only when it is shown.
    alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override public void onShow(DialogInterface dialog) {
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
            .setTextColor(ConversationActivity.this.getResources().getColor(R.color.mailtime_red));
      }
    });

    if (ActivityChecks.isActivityAlive(this)) {
      alertDialog.show();
    }
  }

  /**
   * Copies messages into the adapter's list in place: overlapping positions are overwritten, extra
   * entries appended, and surplus entries trimmed from the end. With 3 messages and 5 adapter
   * entries, positions 0 to 2 are set and index 3 is removed twice, leaving 3.
   */
  public void refreshMessages() {
    if (conversationFragment != null) {
      List<MessageDetail> messages = this.messages;
      ConversationAdapter conversationAdapter = conversationFragment.adapter;
      if (conversationAdapter != null) {
        for (int i = 0; i < messages.size(); i++) {
          if (i < conversationAdapter.messages.size()) {
            conversationAdapter.messages.set(i, messages.get(i));
          } else {
            conversationAdapter.messages.add(messages.get(i));
          }
        }

        while (conversationAdapter.messages.size() > messages.size()) {
          conversationAdapter.messages.remove(messages.size());
        }

        conversationAdapter.notifyDataSetChanged();
      }
    }
  }

  public void showConversationFragment() {
    // A shown detail fragment is removed and its back stack entry popped.
    emailDetailFragment = (ConversationFragment2) getSupportFragmentManager()
        .findFragmentByTag("emailDetail");
    if (emailDetailFragment != null && emailDetailFragment.isAdded() && ActivityChecks.isActivityAlive(this)) {
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.remove(emailDetailFragment);
      transaction.commit();

      getSupportFragmentManager().popBackStack();
    }

    conversationFragment = (ConversationFragment) getSupportFragmentManager()
        .findFragmentByTag("conversionFragment");
    if (conversationFragment == null) {
      conversationFragment = new ConversationFragment();
    }
    // Adds the conversation fragment if it is missing and runs the pending transactions at once,
    // so it is attached when this returns.
    if (!conversationFragment.isAdded() && ActivityChecks.isActivityAlive(this)) {
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.add(R.id.container, conversationFragment, "conversionFragment");
      transaction.commit();

      getSupportFragmentManager().executePendingTransactions();
    }
  }

  /**
   * The default back handling runs first; a prepared resultIntent is then returned with RESULT_OK.
   */
  @Override public void onBackPressed() {
    super.onBackPressed();
    if (resultIntent != null) {
      setResult(Activity.RESULT_OK, resultIntent);
      finish();
    }
  }

  /**
   * With a detail fragment shown, gives its message, or the list entry with its message id, or
   * null, and never falls back to the last message. Otherwise gives the last message, or null for
   * an empty list.
   */
  public MessageDetail getCurrentMessage() {
    if (emailDetailFragment != null && emailDetailFragment.isAdded()) {
      if (emailDetailFragment.message != null) {
        return emailDetailFragment.message;
      }

      for (MessageDetail messageDetail : messages) {
        if (TextUtils.equals(messageDetail.mMessageId, emailDetailFragment.messageId)) {
          return messageDetail;
        }
      }
    } else if (!messages.isEmpty()) {
      return messages.get(messages.size() - 1);
    }

    return null;
  }

  /**
   * Only request code 1 with the positive button and a non-empty value renames the subject and the
   * title.
   */
  @Override public void onDialogOptionSelected(DialogInterface dialogInterface, int requestCode,
      int option, String value) {
    if (requestCode == 1
        && option == DialogInterface.BUTTON_POSITIVE) {
      String newTitle = value;

      if (!TextUtils.isEmpty(newTitle)) {
        this.subject = newTitle;

        if (conversationFragment != null) {
          conversationFragment.setConversationTitle(newTitle);
        }
      }
    }
  }

  /**
   * 创建跳转的Intent实例
   *
   * @param caller        调用者上下文
   * @param threadId      消息线程ID
   * @param mailListTag   邮件分类标签
   * @return Intent实例
   */
  public static Intent createIntent(Context caller, String threadId, MailLabel mailListTag) {
    // Sets only threadId and tag, so onCreate takes the load path with the session user's account.
    Intent intent = new Intent(caller, ConversationActivity.class);

    intent.putExtra("threadId", threadId)
            .putExtra("tag", mailListTag);

    return intent;
  }

  /**
   * 创建跳转的Intent实例
   *
   * @param context             调用者上下文
   * @param subject             消息主题
   * @param contacts            邮件联系人
   * @param fromNotification    调用意图是否来自通知
   * @param threadId            消息线程ID
   * @param accountId           账号ID
   * @param isImportant         是否重要
   * @param isComposeAction     是否根据消息创建
   * @return Intent实例
   */
  public static Intent createIntent(Context context, String subject, Recipients contacts,
                                    boolean fromNotification, String threadId, String accountId,
                                    boolean isImportant, boolean isComposeAction) {
    // Delegates with isComposeFromContact set to false.
    return createIntent(context, subject, contacts, fromNotification, threadId, accountId,
            isImportant, isComposeAction, false);
  }

  public static Intent createIntent(Context context, String subject, Recipients contacts,
                                    boolean fromNotification, String threadId, String accountId,
                                    boolean isImportant, boolean isComposeAction, boolean isComposeFromContact) {
    // Writes the extras under the keys onCreate reads.
    Intent intent = new Intent(context, com.pelmezo.android.fullcloud.ConversationActivity.class);

    intent.putExtra("subject", subject)
            .putExtra("contacts", contacts)
            .putExtra("from_notification", fromNotification)
            .putExtra("threadId", threadId)
            .putExtra("accountId", accountId)
            .putExtra("isImportant", isImportant)
            .putExtra("isComposeAction", isComposeAction)
            .putExtra("isComposeFromContact", isComposeFromContact);

    return intent;
  }
}
