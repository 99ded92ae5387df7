package app.threads.list;

import android.os.Bundle;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.library.MailTimeStore;

import app.conversation.ui.InboxFragment;

import app.mail.model.MailLabel;
import app.mail.model.MailThread;

import app.storage.model.ThreadDB;

import h.h.a.a.tags.bus.BusHolder;

import h.h.a.a.tags.model.EmptyMessage;
import h.h.a.a.tags.model.MenuActionMapper;
import h.h.a.a.tags.model.ParticipantsMessage;
import h.h.a.a.tags.model.RefreshMessage;
import h.h.a.a.tags.model.ThreadUpdate;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Thread list for the important section of the inbox; it reuses the parent fragment but filters on
 * isImportant = true and listens on the "important" bus topic instead of "inbox".
 */
public class ImportantThreadListFragment extends ThreadListFragment2 {

    public static ImportantThreadListFragment newInstance() {
        Bundle args = new Bundle();
        ImportantThreadListFragment fragment = new ImportantThreadListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Observable<List<MailThread>> loadThreadsForTag(MailLabel label) {
        // Passes true to the store as the third argument, where the base inbox list would not, so
        // the initial page is limited to this section's threads.
        return MailTimeStore.getInstance().loadConcatedInitialThreads(user, tag, true);
    }

    /**
     * Re-declared only to carry the "important" tag, so thread updates posted to that topic reach
     * this instance and not the inbox section.
     */
    @Override
    @Subscribe(tags = {
            @Tag("important")
    })
    public void beforeMoveToTag(ThreadUpdate threadUpdate) {
        super.beforeMoveToTag(threadUpdate);
    }

    /**
     * Same account and inbox-or-sent grouping as the parent query; only the final isImportant
     * filter differs.
     */
    @Override
    public RealmQuery<ThreadDB> createQuery() {
        Realm transaction = Realm.getDefaultInstance();

        RealmQuery<ThreadDB> query = transaction.where(ThreadDB.class);

        // account matches and the thread is tagged either inbox or sent
        query.equalTo("accountId", user.mAccount.mAccountId, Case.SENSITIVE);
        // Opens a group so the two tag conditions are OR-ed together, then the group is closed
        // before the isImportant condition is AND-ed on.
        query.beginGroup();
        query.equalTo("tags.id", user.getInboxTag().mId, Case.SENSITIVE);
        query.or();
        query.equalTo("tags.id", user.getSentTag().mId, Case.SENSITIVE);
        query.endGroup();
        // Keeps this query disjoint from the parent's, which matches isImportant = false, so a
        // thread shows in exactly one section.
        query.equalTo("isImportant", true);

        return query;
    }

    @Override
    @Subscribe
    public void onActionItemClicked(final MenuActionMapper menuActionMapper) {

        // Both sections receive every MenuActionMapper; only the fragment on pager page 0 acts, so
        // one menu tap is not applied twice.
        if(getParentFragment() != null && getParentFragment() instanceof InboxFragment) {
            InboxFragment fragment = ((InboxFragment) getParentFragment());

            if(fragment.viewPager.getCurrentItem() != 0) {
                return;
            }
        }

        // Threads are collected before the switch, while the selected positions still map to the
        // same list entries.
        List<Integer> positions = adapter.getSelectedPositions();
        int count = adapter.getSelectedItemCount();

        ArrayList<MailThread> threadsToChange = new ArrayList<>();

        for (int position : positions) {
            MailThread thread = listHelper.getThread(position);
            threadsToChange.add(thread);
        }

        switch (menuActionMapper.action) {
            case TRASH: {
                // The move is posted to the "important" topic, which this fragment itself
                // subscribes to through beforeMoveToTag, rather than applied directly.
                BusHolder.postToTopic("important", new ThreadUpdate(user.getTrashTag(),
                        user.mAccount.mAccountId, threadsToChange, getString(R.string.deleted, count)));
                break;
            }

            case MARK_AS_READ: {
                for (int position : positions) {
                    MailThread item = listHelper.getThread(position);
                    // Only threads whose state actually changes are updated, so already-read items
                    // trigger no extra work.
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
                BusHolder.postToTopic("important", new ThreadUpdate(user.getArchiveTag(),
                        user.mAccount.mAccountId, threadsToChange, getString(R.string.archived, count)));
                break;
            }

        }

    }

    @Override
    @Subscribe
    public void onCreateActionMode(EmptyMessage message) {
        super.onCreateActionMode(message);
    }

    @Override
    @Subscribe
    public void onDestoryActionMode(RefreshMessage message) {
        super.onDestoryActionMode(message);
    }

    @Override
    @Subscribe
    public void onNewMessageReceived(ParticipantsMessage message) {
        super.onNewMessageReceived(message);
    }

    /**
     * Tagged "important" so a sent message only reaches this section's handler.
     */
    @Override
    @Subscribe(tags = {
            @Tag("important")
    })
    public void onNewMessageSent(ParticipantsMessage message) {
        super.onNewMessageSent(message);
    }

    @Override
    public void onLoadMore(int lastPosition, int currentPage) {
        int totalItemCount = listHelper.getThreads().size();

        // No paging while action mode is open; positions of the selection would shift as items are
        // added.
        if (actionModeHelper.getActionMode() != null) {
            adapter.onLoadMoreComplete(null);
            return;
        }

        // An empty list has no last thread time to page from, so loading more is skipped until the
        // first load fills it.
        if (!isLoading && totalItemCount > 0) {
            swipeRefreshLayout.setEnabled(false);
            isLoadingMore = true;
            long lastTime = getLastThreadTime();

            MailTimeStore
                    .getInstance()
                    .loadMoreThreads(user, tag, true, lastTime)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(loadMoreCallback);

        } else {
            // The progress row the adapter added is taken away again, or it would stay.
            adapter.onLoadMoreComplete(null);
        }
    }

}
