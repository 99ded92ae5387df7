/*
 * Shows one message of a conversation (subject, time, sender, recipients, attachments and HTML
 * body) and lets the user step through the thread, archive, delete or move it. onCreate reads the
 * arguments, onCreateView looks up the views, and onActivityCreated registers the download
 * receiver, wires the toolbar, binds any cached copy from the activity's message list and asks
 * MailTimeStore for a fresh copy. bindMessage fills every view, and visibleBodyShown keeps a later
 * local bind from replacing a remote one. The receiver and handleAttachment share
 * FileDownloader.downloadIds, so finished downloads re-render the body and icons. Archive and
 * delete hand the thread id and target tag back to the caller as the activity result.
 */
package app.conversation.ui;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.ConversationActivity;
import com.pelmezo.android.Mailtime;
import com.pelmezo.android.fullcloud.library.DataStore;
import com.pelmezo.android.fullcloud.library.MailTimeStore;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.ui.FlowLayout;
import com.pelmezo.android.fullcloud.ui.MailtimeWebView;
import com.pelmezo.android.fullcloud.ui.MessageParticipantLinearLayout;

import app.account.callbacks.FileDownloader;
import app.conversation.AttachmentClickListener;
import app.account.callbacks.MessageUtils;
import app.mail.audio.ActivityChecks;
import app.mail.audio.ContactStatus;
import app.mail.model.Attachment;
import app.mail.model.Contact;
import app.mail.model.MailThread;
import app.mail.model.MessageDetail;
import modules.platform.analytics.common.ChannelUtils;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;

import rx.android.schedulers.AndroidSchedulers;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Must be hosted by ConversationActivity, because several lifecycle methods cast getActivity() to
 * it, and should be built with newInstance so that getArguments() is never null in onCreate.
 */
public class ConversationFragment2 extends LifecycleFragment
        implements PopupMenu.OnMenuItemClickListener
{


    /**
     * Set in onActivityCreated and used again in onDestroy, so the receiver is unregistered from
     * the same activity it was registered on.
     */
    public ConversationActivity activity;

    /**
     * The id and flag go into the arguments so they survive re-creation. "edit_mode" is not set
     * here, so onCreate reads its default of -1.
     */
    public static ConversationFragment2 newInstance(String messageId, boolean important){
        ConversationFragment2 f = new ConversationFragment2();
        Bundle args = new Bundle();
        args.putString("message_id", messageId);
        args.putBoolean("important", important);
        f.setArguments(args);
        return f;
    }

    /**
     * openMessage is called with the new id after an arrow click, and detach is called from
     * onDetach.
     */
    public interface MessageNavigationListener {
        void openMessage(String messageId);
        void detach();
    }

    /**
     * May stay null; every call site checks it first.
     */
    public MessageNavigationListener navigationListener;
    public ScrollView scrollView;

    public TextView titleView;
    public TextView timeView;
    public MessageParticipantLinearLayout fromView;
    public LinearLayout toSection;
    public LinearLayout ccSection;
    public LinearLayout bccSection;
    public MailtimeWebView bodyView;
    public View attachmentSection;
    public TextView attachmentCountView;
    public LinearLayout attachmentList;

    /**
     * Null until a cached or fetched copy is assigned. getBodyHtml and bindMessage dereference it
     * without a check, so they must only run after it is set.
     */
    public MessageDetail message;
    /**
     * Replaced by the arrow handlers before each fetch, so the field always names the message
     * being loaded.
     */
    public String messageId;
    /**
     * Passed to participant views for everyone except the current user's own address.
     */
    public boolean important;

    public ImageView arrowUpButton;
    public ImageView arrowDownButton;
    public ImageView archiveButton;
    public ImageView deleteButton;
    public TextView positionText;
    public ImageView moreButton;
    public Toolbar toolbar;

    public MailThread threadModel;

    public View rootView;

    /**
     * -1 means no "edit_mode" argument, in which case onActivityCreated falls back to
     * onComposerAction(1, false).
     */
    public int editMode;
    /**
     * Reset in onCreate, so the composer action in onActivityCreated runs only once per fragment
     * instance.
     */
    public boolean loaded;

    public String downloadAction = DownloadManager.ACTION_DOWNLOAD_COMPLETE;
    /**
     * Matches only the download-complete broadcast, which onReceive checks again.
     */
    public IntentFilter downloadFilter = new IntentFilter(downloadAction);
    // Drops finished downloads, then reloads the body and refreshes the attachment icons
    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // Values are destination paths. An entry is removed once its file exists, so the
                // map keeps only pending downloads. Removing through the iterator avoids a
                // ConcurrentModificationException while walking the map.
                Iterator<Map.Entry<String,String>> iterator = FileDownloader.downloadIds.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    String s = entry.getValue();
                    File destinationFile = new File(s);

                    if (destinationFile.exists()) {
                        iterator.remove();
                    }
                }

                // The broadcast can arrive before a message is loaded or after the activity is
                // gone, and getBodyHtml needs message to be non-null.
                if (bodyView != null && getActivity() != null && message != null) {
                    bodyView.loadDataWithBaseURL("file://" + ChannelUtils.getAttachmentDirPath(), getBodyHtml(), "text/html", "UTF-8", null);
                }

                // Every item built by bindMessage carries its Attachment as the tag. The icon is
                // recomputed from whether the file now exists at the path keyed by the plain file
                // name.
                for (int i = 0, count = attachmentList.getChildCount(); i < count; i++ ) {
                    View view = attachmentList.getChildAt(i);
                    Attachment file = (Attachment) view.getTag();
                    if (file != null) {
                        ImageView imageView = (ImageView) view.findViewById(R.id.attachment_image);
                        File destinationFileInExternalRoot = new File(ChannelUtils.getAttachmentPath(file.mFileName));
                        imageView.setImageResource(ChannelUtils.getAttachmentIconRes(file.getContentType(), destinationFileInExternalRoot.exists() ? ContactStatus.EXISTS : ContactStatus.NOT_FOUND));
                    }
                }

            }
        }
    };

    /**
     * Becomes true after a remote bind. It then blocks later local binds and lets getBodyHtml fall
     * back to mVisibleBody.
     */
    public boolean visibleBodyShown = false;

    // Points inline "cid:" images at their attachment file names
    public final String getBodyHtml() {
        String result;
        // mVisibleBody is used only when mBody is empty and a remote bind has happened. Otherwise
        // mBody is used, and an empty mBody is returned unchanged without parsing.
        if (TextUtils.isEmpty(message.mBody) && visibleBodyShown) {
            result = message.mVisibleBody;
        } else {
            MessageDetail detail = message;
            result = detail.mBody;
            if (!TextUtils.isEmpty(result)) {
                Document doc = Jsoup.parse(result);
                // Makes sure a folder named after the package exists under external storage. mkdir
                // creates only that last level.
                File dir = new File(Environment.getExternalStorageDirectory() + "/" + Mailtime.getInstance().getPackageName());
                if (!dir.exists()) {
                    dir.mkdir();
                }
                Elements media = doc.select("img");
                for (Element el : media) {
                    String name = el.attr("src");
                    // For "cid:logo1", split gives ["cid", "logo1"], so imgName is "logo1". A bare
                    // "cid:" splits to one element and is skipped. For "cid:a:b" only "a" is used.
                    if (name.startsWith("cid:") && name.split(":").length > 1) {
                        String imgName = name.split(":")[1];
                        Attachment file = null;
                        // The first attachment with a matching content id wins. If none matches,
                        // the src is left as it was.
                        for (Attachment f : detail.mFiles) {
                            if (TextUtils.equals(f.mContentId, imgName)) {
                                file = f;
                                break;
                            }
                        }

                        if (file != null) {
                            // This relative name is the same mMailFileId + mFileName under which
                            // handleAttachment saves inline files, so it resolves against the web
                            // view's base URL.
                            el.attr("src", file.mMailFileId + file.mFileName);
                        }
                    }
                }

                // Jsoup.parse wraps the body in html, head and body elements, so the returned
                // markup is a full document.
                result = doc.html();
            }
        }

        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast throws if the host is not a ConversationActivity.
        activity = (ConversationActivity) getActivity();
        // Paired with unregisterReceiver in onDestroy on the same activity.
        activity.registerReceiver(downloadReceiver, downloadFilter);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click can still be delivered after the fragment has been removed.
                if (!isAdded()) {
                    return;
                }
                ConversationActivity conversationActivity = activity;
                MailThread listView = conversationActivity.thread;
                // For archived threads only this fragment is removed, found by the tag
                // "emailDetail", so it must have been added under that tag.
                // executePendingTransactions applies the removal at once.
                if (listView.mArchived) {
                    if (ActivityChecks.isActivityAlive(getActivity())) {
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        fragmentManager.beginTransaction().remove(fragmentManager.findFragmentByTag("emailDetail")).commit();
                        fragmentManager.executePendingTransactions();
                    }
                }
                else {
                    // For other threads the back arrow closes the whole activity.
                    conversationActivity.finish();
                }
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup sends the chosen item to onMenuItemClick on this fragment.
                PopupMenu popup = new PopupMenu(getActivity(), v);
                popup.setOnMenuItemClickListener(ConversationFragment2.this);
                popup.getMenuInflater().inflate(R.menu.menu_message_detail_more, popup.getMenu());
                popup.show();
            }
        });

        if (!loaded) {
            loaded = true;
            if (editMode != -1) {
                ((ConversationActivity) getActivity()).onComposerAction(editMode, true);
            } else {
                ((ConversationActivity) getActivity()).onComposerAction(1, false);
            }
        }

        // The cached copy is the first entry in the activity's list with the same id. It is bound
        // with remote=false so the screen fills before the store answers.
        String messageId = this.messageId;
        ConversationActivity conversationActivity2 = (ConversationActivity) getActivity();
        List<MessageDetail> list = conversationActivity2.messages;
        MessageDetail threadMessage = null;
        for (MessageDetail msg : list) {
            if (TextUtils.equals(msg.mMessageId, messageId)) {
                threadMessage = msg;
                break;
            }
        }
        if (threadMessage != null) {
            this.message = threadMessage;
            bindMessage(conversationActivity2, false);
        }
        MessageLoadCallback callback = new MessageLoadCallback(this, activity);
        this.messageId = messageId;
        // The fetched message is delivered to MessageLoadCallback, which holds this fragment and
        // the activity.
        MailTimeStore.getInstance().getMessageAsync(messageId, callback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // "edit_mode" falls back to -1 when absent, which is always the case for newInstance.
        messageId = getArguments().getString("message_id");
        important = getArguments().getBoolean("important");
        editMode = getArguments().getInt("edit_mode", -1);
        loaded = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_message_detail, container, false);

        toolbar = (Toolbar)rootView.findViewById(R.id.email_detail_toolbar);
        // Toolbar buttons are looked up inside the toolbar, and message views inside the scroll
        // view.
        arrowUpButton = (ImageView)toolbar.findViewById(R.id.arrow_up);
        arrowDownButton = (ImageView)toolbar.findViewById(R.id.arrow_down);

        archiveButton = (ImageView)toolbar.findViewById(R.id.action_archive);
        deleteButton = (ImageView)toolbar.findViewById(R.id.action_delete);
        moreButton = (ImageView)toolbar.findViewById(R.id.more);
        positionText = (TextView)toolbar.findViewById(R.id.emailDetail);

        scrollView = (ScrollView)rootView.findViewById(R.id.scroll_view);
        titleView = (TextView)scrollView.findViewById(R.id.message_title);
        timeView = (TextView)scrollView.findViewById(R.id.message_time);
        fromView = (MessageParticipantLinearLayout)scrollView.findViewById(R.id.message_from);
        toSection = (LinearLayout)scrollView.findViewById(R.id.message_to_section);
        ccSection = (LinearLayout)scrollView.findViewById(R.id.message_ccs_section);
        bccSection = (LinearLayout)scrollView.findViewById(R.id.message_bccs_section);
        bodyView = (MailtimeWebView)scrollView.findViewById(R.id.web_view);


        // Without a wide viewport the web view lays the body out at its own width instead of a
        // wide desktop width.
        bodyView.getSettings().setUseWideViewPort(false);

        attachmentSection = scrollView.findViewById(R.id.attachment_layout);
        attachmentList = (LinearLayout)scrollView.findViewById(R.id.attachments_linear_layout);
        attachmentCountView = (TextView)scrollView.findViewById(R.id.attachment_count);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must match the registerReceiver call in onActivityCreated.
        activity.unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (navigationListener != null) {
            navigationListener.detach();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // "Move to" offers the account's folders; the chosen one goes back to the caller with the
        // thread, as archive and delete do.
        if (item.getItemId() == R.id.action_move && message != null) {
            // Loads all tags of the current account, gathers them into one list and delivers it on
            // the main thread together with the thread id. Errors go to ErrorCallback.
            DataStore.getInstance()
                    .loadAllTags(Session.getInstance().getCurrentUser().mAccount.mAccountId)
                    .toList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MoveToDialogCallback(this, message.mThreadId), new ErrorCallback(this));
        }
        // Returns true for every item, so all clicks count as handled.
        return true;
    }

    /**
     * An empty list hides the whole section. Otherwise the flow layout is cleared first so a
     * rebind does not duplicate chips. The current user's own address is always marked true, and
     * others get the important flag. -2 is WRAP_CONTENT for both dimensions.
     */
    public final void showParticipants(List<Contact> contacts, LinearLayout to,
                                         FlowLayout participantList, final ConversationActivity activity) {
        if (contacts.size() > 0) {
            to.setVisibility(View.VISIBLE);
            participantList.removeAllViews();
            for (Contact participant : contacts) {
                MessageParticipantLinearLayout toLL = new MessageParticipantLinearLayout(activity);
                FlowLayout.FlowLayoutParams layoutParams = new FlowLayout.FlowLayoutParams(-2, -2);
                toLL.setLayoutParams(layoutParams);
                toLL.setParticipant(participant, TextUtils.equals(participant.mEmail, Session.getInstance().getCurrentUser().mAccount.mEmailAddress) ? true : important, new ParticipantActionListener(this, participant), getFragmentManager());
                participantList.addView(toLL);
            }
        } else {
            to.setVisibility(View.GONE);
        }
    }

    /**
     * A local bind after a remote one returns at once, so a cached copy cannot overwrite fetched
     * data. A remote bind always proceeds and sets visibleBodyShown.
     */
    public final void bindMessage(final ConversationActivity activity, final boolean remote) {
        if (visibleBodyShown && !remote) {
            return;
        }
        visibleBodyShown = remote;

        // messageCount drives the wrap-around in the arrow handlers.
        final int messageCount = (threadModel = activity.thread).getMessageCount();

        String currentId = message.mMessageId;

        // The position is found by message id. If the id is not in the thread, the method returns
        // before any button, header or body is bound.
        int indexOf = -1;
        if (activity.thread != null && activity.thread.mMessages != null) {
            for (MessageDetail msg : activity.thread.mMessages) {
                if (TextUtils.equals(currentId, msg.mMessageId)) {
                    indexOf = activity.thread.mMessages.indexOf(msg);
                    break;
                }
            }
        }
        if (indexOf == -1) return;

        final int position = indexOf;
        arrowUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps backwards: at position 0 of 5, (0 - 1 + 5) % 5 = 4, the last message.
                // Adding messageCount keeps the dividend non-negative.
                String id = activity.thread.mMessages.get(((position - 1) + messageCount) % messageCount).mMessageId;
                MessageLoadCallback callback = new MessageLoadCallback(ConversationFragment2.this, activity);
                // Updated before the fetch so the listener receives the new id.
                messageId = id;
                MailTimeStore.getInstance().getMessageAsync(id, callback);
                if (navigationListener != null) {
                    navigationListener.openMessage(messageId);
                }
            }
        });

        arrowDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps forwards: at position 4 of 5, (4 + 1 + 5) % 5 = 0, the first message.
                String id = activity.thread.mMessages.get(((position + 1) + messageCount) % messageCount).mMessageId;
                MessageLoadCallback callback = new MessageLoadCallback(ConversationFragment2.this, activity);
                messageId = id;
                MailTimeStore.getInstance().getMessageAsync(id, callback);
                if (navigationListener != null) {
                    navigationListener.openMessage(messageId);
                }
            }
        });

        archiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns RESULT_OK with the thread id, the archive tag and a message for one
                // item, then finishes. An empty thread id does nothing.
                String threadId = message.mThreadId;
                if (!TextUtils.isEmpty(threadId)) {
                    Intent i = new Intent();
                    i.putExtra("threadId", threadId);
                    i.putExtra("tag", Session.getInstance().getCurrentUser().getArchiveTag());
                    i.putExtra("move_folder_message", getString(R.string.archived, 1));
                    getActivity().setResult(Activity.RESULT_OK, i);
                    getActivity().finish();
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as archive but with the trash tag and the deleted message.
                String threadId = message.mThreadId;
                if (!TextUtils.isEmpty(threadId)) {
                    Intent i = new Intent();
                    i.putExtra("threadId", threadId);
                    i.putExtra("tag", Session.getInstance().getCurrentUser().getTrashTag());
                    i.putExtra("move_folder_message", getString(R.string.deleted, 1));
                    getActivity().setResult(Activity.RESULT_OK, i);
                    getActivity().finish();
                }
            }
        });

        // Evaluated left to right, so the numbers are added before the concatenation: index 2 of 5
        // shows "3 of 5".
        positionText.setText(position + 1 + " of " + messageCount);
        titleView.setText(message.mSubject);
        // Formatted in the device's default locale and time zone.
        timeView.setText(DateFormat.getDateTimeInstance().format(new Date(message.getDateInMillis())));

        if (message.getFirstSender() != null) {
            // The sender always gets the important flag, even when it is the current user, unlike
            // the recipients in showParticipants.
            fromView.setParticipant(message.getFirstSender(), important, new ParticipantActionListener(ConversationFragment2.this, message.getFirstSender()), getFragmentManager());
        }

        FlowLayout participantList = (FlowLayout)rootView.findViewById(R.id.message_tos);
        showParticipants(message.mContactList.mToList, toSection, participantList, activity);
        participantList = (FlowLayout)rootView.findViewById(R.id.message_ccs);
        showParticipants(message.mContactList.mCcList, ccSection, participantList, activity);
        participantList = (FlowLayout)rootView.findViewById(R.id.message_bccs);
        showParticipants(message.mContactList.mBccList, bccSection, participantList, activity);

        MessageDetail detail = message;
        // Cleared before rebuilding so a rebind does not stack items.
        attachmentList.removeAllViews();
        // Inflating and getString need an attached fragment. When detached, the attachment section
        // is left unchanged but the body is still loaded.
        if (isAdded()) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int count = 0;
            for (Attachment file : detail.mFiles) {
                // Only attachments not embedded in the body are listed and counted.
                if (TextUtils.isEmpty(file.mEmbeddedIn)) {
                    count++;

                    String folder = file.getContentType();

                    View itemView = inflater.inflate(R.layout.mail_attachment_detail_item, attachmentList, false);
                    ImageView imageView = (ImageView) itemView.findViewById(R.id.attachment_image);
                    File destinationFileInExternalRoot = new File(ChannelUtils.getAttachmentPath(file.mFileName));
                    // The available icon is shown when the file exists at its plain-name path or
                    // when MessageUtils treats it as an image.
                    imageView.setImageResource(ChannelUtils.getAttachmentIconRes(folder, destinationFileInExternalRoot.exists() || MessageUtils.isImageAttachment(file) ? ContactStatus.EXISTS : ContactStatus.NOT_FOUND));
                    TextView titleText = (TextView)itemView.findViewById(R.id.attachment_title);
                    SpannableString spannableString = new SpannableString(file.mFileName);
                    UnderlineSpan underlineSpan = new UnderlineSpan();
                    // Underlines the whole file name.
                    spannableString.setSpan(underlineSpan, 0, spannableString.length(), 0);
                    titleText.setText(spannableString);

                    TextView sizeText = (TextView)itemView.findViewById(R.id.attachment_size);
                    sizeText.setText(getString(R.string.parenthesis, file.getSizeText()));

                    itemView.setOnClickListener(new AttachmentClickListener(ConversationFragment2.this, file, activity, detail));
                    // Tagged so the download receiver can refresh this item's icon.
                    itemView.setTag(file);
                    attachmentList.addView(itemView);
                } else {
                    // Inline attachments are downloaded in the background when missing
                    File destinationFileInExternalRoot = new File(ChannelUtils.getAttachmentPath(file.mMailFileId + file.mFileName));
                    // Skipped when a download is already queued under mMailFileId or the inline
                    // file already exists, so rebinding does not queue the same file again.
                    if (!FileDownloader.downloadIds.containsKey(file.mMailFileId) && !destinationFileInExternalRoot.exists()) {
                        handleAttachment(file, true);
                    }
                }

            }

            // Only non-inline attachments count. For example, one listed file plus two inline
            // images gives 1.
            if (count != 0) {
                attachmentSection.setVisibility(View.VISIBLE);
                if (isAdded()) {
                    attachmentCountView.setText(getActivity().getResources().getQuantityString(R.plurals.num_of_attachment, count, count));
                }
            } else {
                attachmentSection.setVisibility(View.GONE);
            }
        }

        // The body loads last, after any missing inline images are queued. The receiver reloads it
        // as they finish.
        bodyView.loadDataWithBaseURL("file://" + ChannelUtils.getAttachmentDirPath(), getBodyHtml(), "text/html", "UTF-8", null);
    }

    /**
     * Inline files are saved as mMailFileId + mFileName to match the rewritten img sources, and
     * others are saved as mFileName. Without mounted storage nothing is queued, and only a
     * non-inline request shows a toast.
     */
    public final void handleAttachment(Attachment file, boolean isInline) {
        if (isAdded()) {
            if (FileDownloader.isExternalStorageMounted()) {
                if (isInline) {
                    String contentId = file.mContentId;

                    File destination = new File(ChannelUtils.getAttachmentPath(file.mMailFileId + file.mFileName));
                    // Nothing is queued when the resolved path falls outside the attachment
                    // directory, for example through a file name containing "../".
                    if (isInAttachmentDir(destination)) {
                        FileDownloader.enqueueDownload(getActivity(), file, false, destination);
                    }

                } else {
                    File destination = new File(ChannelUtils.getAttachmentPath(file.mFileName));
                    if (isInAttachmentDir(destination)) {
                        FileDownloader.enqueueDownload(getActivity(), file, true, destination);
                    }
                }

            } else {
                if (!isInline) {
                    Toast.makeText(getActivity(), R.string.external_storage_not_mounted, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Both paths are made canonical, which resolves "." and ".." segments. The base gets a
     * trailing separator, so "/x/att2/f" does not pass a prefix test against "/x/att". Any
     * IOException gives false, so nothing is downloaded.
     */
    private static boolean isInAttachmentDir(File target) {
        try {
            String base = new File(String.valueOf(ChannelUtils.getAttachmentDirPath())).getCanonicalPath();
            String path = target.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
