package app.threads.list;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.library.DataStore;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.library.Util;

import app.conversation.ui.InboxFragment;

import app.account.callbacks.Analytics;

import modules.platform.analytics.common.ChannelUtils;

import app.mail.audio.ActivityChecks;

import app.mail.model.MailLabel;
import app.mail.model.MailThread;
import app.mail.model.UserProfile2;

import app.storage.model.ThreadDB;
import app.storage.model.ThreadFlagTask;

import h.h.a.a.tags.bus.BusHolder;

import h.h.a.a.tags.model.EmptyMessage;
import h.h.a.a.tags.model.MenuActionMapper;
import h.h.a.a.tags.model.ParticipantsMessage;
import h.h.a.a.tags.model.RefreshMessage;
import h.h.a.a.tags.model.ThreadUpdate;

import app.conversation.ui.dialog.ChoiceDialogFragment;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Inbox list fragment split into sections by sectionNumber: 0 is the important section, any other
 * value is the other section.
 */
public class ThreadListFragment2 extends app.conversation.ui.ThreadListFragment {

    public int sectionNumber;

    public static ThreadListFragment2 newInstance(int sectionNumber) {
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        ThreadListFragment2 fragment = new ThreadListFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDialogOptionSelected(DialogInterface dialog, int dialogId, int which, String item) {
        MailThread threadInQuestion = listHelper.getThread(selectedListItem);
        switch (dialogId) {
            // Dialog id 4 is created by createOptionsDialog for section 0; the "which" indexes
            // follow the order of R.array.important_thread_action.
            case 4: { // options of the important section
                UserProfile2 user = Session.getInstance().getCurrentUser();
                boolean isFolder = user.isFolderAccount();
                switch (which) {

                    case 0: { // mark as unimportant
                        if (getContext() != null) {
                            Analytics.logEventWithParams(getContext(), "Mark Unimportant", null);
                        }

                        // The local thread is changed and the list row is refreshed right away,
                        // while ThreadFlagTask writes the flag in the background.
                        threadInQuestion.mArchived = false;
                        String id = threadInQuestion.mThreadId;
                        new ThreadFlagTask(id, false).execute();

                        refreshSelectedItem();

                        // Only when attached, because the snackbar needs the fragment's root view.
                        if (isAdded()) {
                            Util.getSnackBarWithCustomizeColor(rootView, R.string.mark_not_chat_snack).show();
                        }

                        break;
                    }

                    case 1: { // archive
                        if (getContext() != null) {
                            Analytics.logEventWithParams(getContext(), "Mark Archive", null);
                        }

                        updateThreadTags(user, threadInQuestion, isFolder);

                        break;
                    }

                    case 2: { // move to trash
                        // Trash keeps the thread's current tags as they are, unlike archive, which
                        // drops the inbox tag.
                        this.queueThreadTagUpdate(user, threadInQuestion, isFolder, user.getTrashTag(), threadInQuestion.mTags);
                        refreshSelectedItem();

                        break;
                    }

                    case 3: {
                        if (threadInQuestion.mUnRead) {
                            // its already unread and ready to mark as read.
                            this.markAsRead(threadInQuestion);
                        } else {
                            this.markAsUnread(threadInQuestion);
                        }
                        break;
                    }
                }
                break;
            }

            // Dialog id 7 belongs to the other section; its indexes follow
            // R.array.all_thread_action, which orders the actions differently from id 4.
            case 7: { // options of the other section
                UserProfile2 user = Session.getInstance().getCurrentUser();
                boolean isFolder = user.isFolderAccount();
                switch (which) {
                    case 1: {
                        if (getContext() != null) {
                            Analytics.logEventWithParams(getContext(), "Mark Trash", null);
                        }

                        this.queueThreadTagUpdate(user, threadInQuestion, isFolder, user.getTrashTag(), threadInQuestion.mTags);
                        refreshSelectedItem();
                        break;
                    }

                    case 0: {
                        if (getContext() != null) {
                            Analytics.logEventWithParams(getContext(), "Mark Archive", null);
                        }

                        this.updateThreadTags(user, threadInQuestion, isFolder);
                        break;
                    }
                    case 2: {
                        if (getContext() != null) {
                            Analytics.logEventWithParams(getContext(), "Toggle Unread", null);
                        }

                        if (threadInQuestion.mUnRead) {
                            // its already unread and ready to mark as read.
                            this.markAsRead(threadInQuestion);
                        } else {
                            this.markAsUnread(threadInQuestion);
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    @Override
    public void markAsRead(MailThread mailThread) {
        super.markAsRead(mailThread);
    }

    /**
     * Handles moves posted to the "inbox" topic; a subclass re-declares it with its own tag.
     */
    @SuppressWarnings("unused")
    @Subscribe(tags = {
            @Tag("inbox")
    })
    public void beforeMoveToTag(ThreadUpdate threadUpdate) {
        moveThreadsToTag(threadUpdate);
    }

    @Override
    public String getTagName() {
        return "inbox";
    }

    @Override
    public int getSectionType() {
        // Any non-zero section number maps to type 1.
        if (sectionNumber == 0) {
            return 0;
        }

        return 1;
    }

    @Override
    public ChoiceDialogFragment createOptionsDialog() {
        if (sectionNumber == 0) {
            ChoiceDialogFragment dialog = ChoiceDialogFragment.newInstance(4);
            dialog.setItems(R.array.important_thread_action);
            dialog.setNegativeButton(R.string.cancel);
            dialog.listener = this;
            return dialog;
        } else {
            ChoiceDialogFragment dialog = ChoiceDialogFragment.newInstance(7);
            dialog.setItems(R.array.all_thread_action);
            dialog.setNegativeButton(R.string.cancel);
            dialog.listener = this;
            return dialog;
        }
    }

    @Override
    public RealmQuery<ThreadDB> createQuery() {
        // Account matches and the thread is tagged inbox or sent, limited to threads that are not
        // important, which is the complement of the important section's query.
        Realm transaction = Realm.getDefaultInstance();

        RealmQuery<ThreadDB> query = transaction.where(ThreadDB.class);

        // account matches and the thread is tagged either inbox or sent
        query.equalTo("accountId", user.mAccount.mAccountId, Case.SENSITIVE);
        query.beginGroup();
        query.equalTo("tags.id", user.getInboxTag().mId, Case.SENSITIVE);
        query.or();
        query.equalTo("tags.id", user.getSentTag().mId, Case.SENSITIVE);
        query.endGroup();
        query.equalTo("isImportant", false);

        return query;
    }

    @Subscribe
    public void onActionItemClicked(MenuActionMapper menuActionMapper) {
        if (getParentFragment() != null && getParentFragment() instanceof InboxFragment) {
            InboxFragment fragment = ((InboxFragment) getParentFragment());

            // Only the fragment on pager page 1 handles the shared menu event; page 0 is handled
            // by the important subclass.
            if (fragment.viewPager.getCurrentItem() != 1) {
                return;
            }
        }

        List<Integer> positions = adapter.getSelectedPositions();
        int count = adapter.getSelectedItemCount();

        ArrayList<MailThread> threadsToChange = new ArrayList<>();

        for (int position : positions) {
            MailThread thread = listHelper.getThread(position);
            threadsToChange.add(thread);
        }

        switch (menuActionMapper.action) {
            case MARK_AS_READ: {

                for (int position : positions) {
                    MailThread item = listHelper.getThread(position);
                    if (item.mUnRead) {
                        updateUnreadState(listHelper.getThread(position), false);
                    }
                }
                break;
            }

            case MARK_AS_UNREAD: {
                for (int position : positions) {
                    MailThread item = listHelper.getThread(position);
                    if (!item.mUnRead) {
                        updateUnreadState(listHelper.getThread(position), true);
                    }
                }
                break;
            }

            case ARCHIVE: {
                BusHolder.postToTopic("inbox", new ThreadUpdate(user.getArchiveTag(),
                        user.mAccount.mAccountId, threadsToChange, getString(R.string.archived, count)));
                break;
            }

            case TRASH: {
                BusHolder.postToTopic("inbox", new ThreadUpdate(user.getTrashTag(),
                        user.mAccount.mAccountId, threadsToChange, getString(R.string.deleted, count)));
                break;
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // If no arguments were set, getArguments() returns null and this call throws. newInstance
        // sets an empty Bundle, so sectionNumber then reads as 0.
        sectionNumber = args.getInt("section_number");

        // The tag stays unset when there is no user; the queries and loads that use it assume it
        // was set here.
        if (user != null) {
            this.tag = user.getInboxTag();
        }
    }

    @Subscribe
    public void onCreateActionMode(EmptyMessage message) {
        swipeRefreshLayout.setEnabled(false);
    }

    @Subscribe
    public void onDestoryActionMode(RefreshMessage message) {
        swipeRefreshLayout.setEnabled(true);
    }

    @Subscribe
    public void onNewMessageReceived(ParticipantsMessage message) {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Subscribe(tags = {
            @Tag("inbox")
    })
    public void onNewMessageSent(ParticipantsMessage message) {
        handleSentMessage(message.message);
    }

    @Override
    public void markAsUnread(MailThread threadInQuestion) {
        super.markAsUnread(threadInQuestion);
    }

    @Override
    public void onItemLongClick(int position) {
        openThreadAt(position);
    }

    @Override
    public List<MailThread> filterThreads(List<MailThread> threads) {
        // Inbox filtering runs first, then the section split, so a thread in neither section is
        // dropped.
        List inboxThreads = Util.filterInboxThreads((List) threads);
        if (sectionNumber == 0) { // important
            return Util.filterImportantThreads(inboxThreads);
        }
        return Util.filterNewsletterThreads(inboxThreads);
    }

    /**
     * Archiving removes only the inbox tag and adds the archive tag. It does nothing when the
     * account has no archive tag.
     */
    public final void updateThreadTags(UserProfile2 user, MailThread threadInQuestion, boolean isFolder) {
        MailLabel archive = user.getArchiveTag();
        if (archive == null) return;

        List<MailLabel> updatedTags = threadInQuestion.getTagsExcluding(user.getInboxTag());

        this.queueThreadTagUpdate(user, threadInQuestion, isFolder, archive, updatedTags);
        refreshSelectedItem();
    }

    @Override
    public void onItemClick(int position) {
        showOptionsDialog(position);
    }

    public void showMoveDialog(final String tagName) {

        // The count and threads are captured now, because the dialog opens only after tags load
        // asynchronously and the selection may change by then.
        final int selectedCount = adapter.getSelectedItemCount();

        final List<MailThread> selectedThreads = new ArrayList<>();

        for (int position : adapter.getSelectedPositions()) {
            selectedThreads.add(listHelper.getThread(position));
        }

        DataStore.getInstance()
                .loadAllTags(Session.getInstance().getCurrentUser().mAccount.mAccountId)
                .filter(new Func1<MailLabel, Boolean>() {
                    @Override
                    public Boolean call(MailLabel mailLabel) {
                        // System labels are hidden, so the move list only offers the user's other
                        // labels.
                        return  !mailLabel.mName.equals("inbox") &&
                                !mailLabel.mName.equals("trash") &&
                                !mailLabel.mName.equals("archive") &&
                                !mailLabel.mName.equals("important") &&
                                !mailLabel.mName.equals("all");
                    }
                }).toList().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<MailLabel>>() {
                    @Override
                    public void call(List<MailLabel> mailLabels) {
                        final ArrayAdapter<MailLabel> adapter = new ArrayAdapter<MailLabel>(getContext(), R.layout.listview_item_dialog, mailLabels);

                        // build the dialog
                        AlertDialog dialog = ChannelUtils.createMoveToDialog(getContext(), tagName, adapter,
                                Session.getInstance().getCurrentUser().mAccount.mAccountId, selectedThreads, selectedCount);

                        // The result may arrive after the fragment is detached or the activity is
                        // finished; showing the dialog then would fail.
                        if (isAdded() && ActivityChecks.isActivityAlive(getActivity())) {
                            dialog.show();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        Analytics.recordException2(throwable);
                    }
                });
    }

}
