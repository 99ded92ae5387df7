/*
 * onActivityCreated builds the adapter, the action-mode helper and the selection manager, then
 * load subscribes loadCallback to the store's first page. Every path that changes the list sends
 * threads through filterThreads into ListHelper, which keeps them deduplicated, newest first and
 * interleaved with day headers. updateList then copies its rows into the adapter. Older pages come
 * from onLoadMore, keyed by the oldest listed timestamp. Subclasses shape a list by overriding
 * filterThreads, getSectionType, createOptionsDialog and the click hooks. The fragment stays
 * registered on the event bus from onCreate until onDestroy.
 */
package app.conversation.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.ConversationActivity;
import com.pelmezo.android.fullcloud.MainActivity;
import com.pelmezo.android.fullcloud.library.DataStore;
import com.pelmezo.android.fullcloud.library.MailTimeStore;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.library.Util;
import com.pelmezo.android.fullcloud.network.retrofit.MailtimeAPIManager;

import app.conversation.ui.dialog.ChoiceDialogFragment;
import app.mail.list.items.DateHeaderItem;
import app.mail.list.items.ProgressItem;
import app.mail.list.items.SortableItem;
import app.mail.list.items.ThreadItem;
import app.mail.model.MailLabel;
import app.mail.model.MailThread;
import app.mail.model.UserProfile2;
import app.mail.ui.ThreadSelectionManager;
import app.storage.model.ThreadDB;
import app.threads.list.ThreadListAdapter;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.SelectableAdapter;
import eu.davidea.flexibleadapter.helpers.ActionModeHelper;
import h.h.a.a.tags.bus.BusHolder;
import h.h.a.a.tags.model.SyncMessage;
import h.h.a.a.tags.model.ThreadUpdate;
import h.h.a.a.tags.model.ToggleMessage;
import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Base of the thread lists (the inbox sections, a label, archive, trash): loads the threads of
 * its tag from the store (database first, then what the server has newer), shows them newest first
 * under day headers, loads older pages at the end of the list, and moves or flags threads. A tap
 * opens the thread; a long press or a tap on the avatar selects threads in action mode.
 */
public class ThreadListFragment extends LifecycleFragment implements ChoiceDialogFragment.ChoiceDialogListener,
        FlexibleAdapter.OnItemClickListener, FlexibleAdapter.OnItemLongClickListener,
        FlexibleAdapter.EndlessScrollListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * The current session user, read once in onCreate. Its account id scopes the database query,
     * the intents and the server calls.
     */
    public UserProfile2 user;
    /**
     * Never assigned in this class. While it is null, load and reload return without doing
     * anything.
     */
    public MailLabel tag;

    public View rootView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView recyclerView;
    public View loadingProgressBar;
    public View noDataView;

    public ThreadListAdapter adapter;
    /**
     * The single source of the list's contents. The adapter only ever receives copies of its
     * items.
     */
    public ListHelper listHelper = new ListHelper();
    public ActionModeHelper actionModeHelper;
    public ThreadSelectionManager selectionManager;

    /** Adapter position of the thread whose options dialog is open. */
    public int selectedListItem = -1;
    public boolean isUndoPending;
    /**
     * True from load until loadCallback finishes. It keeps the empty view hidden and makes
     * onLoadMore refuse pages during the first load.
     */
    public boolean isLoading;
    public boolean isLoadingMore;
    /**
     * Set when an older page adds at least one new thread, and cleared by finishLoadMore after its
     * redraw.
     */
    public boolean loadedMore;

    /** Receives the first page (database, then the server's newer threads). */
    public Observer<List<MailThread>> loadCallback = new Observer<List<MailThread>>() {
        @Override
        public void onNext(List<MailThread> threads) {
            // onNext can fire more than once (database, then server). Each emission is merged, so
            // a thread from both sources ends as one row holding the later copy.
            loadingProgressBar.setVisibility(View.GONE);
            listHelper.addThreads(filterThreads(threads));
            updateList();
        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
            // No redraw happens here, so the empty view keeps the state the last updateList gave
            // it.
            isLoading = false;
            loadingProgressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onCompleted() {
            // isLoading is cleared before updateList, so the empty view can appear when the tag
            // has no threads.
            isLoading = false;
            swipeRefreshLayout.setRefreshing(false);
            updateList();
            // Changes that the page does not show (moves, flags, deletions) come with the deltas.
            BusHolder.post(new SyncMessage());
        }
    };

    /** Receives an older page asked for by the end of the list. */
    public Observer<List<MailThread>> loadMoreCallback = new Observer<List<MailThread>>() {
        @Override
        public void onNext(List<MailThread> threads) {
            // Counting before and after separates a real page from one whose threads were all
            // already listed or filtered out. E.g. 20 listed and 3 returned, all duplicates, still
            // gives 20, so loadedMore stays false.
            int before = listHelper.threads.size();
            listHelper.addThreads(filterThreads(threads));
            // The |= keeps the flag true across several emissions of one page. The single redraw
            // waits for finishLoadMore.
            loadedMore |= listHelper.threads.size() > before;
        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
            // An error ends the page exactly as completion does, so the progress row and the
            // disabled refresh are never left behind.
            finishLoadMore();
        }

        @Override
        public void onCompleted() {
            finishLoadMore();
        }
    };

    /**
     * Ends a page: the progress row goes, and the list is redrawn only when the page brought older
     * threads (a redraw reaches the end of the list again, which asks for the next page).
     */
    public final void finishLoadMore() {
        isLoadingMore = false;
        // Swipe refresh was disabled in onLoadMore for the length of the page.
        swipeRefreshLayout.setEnabled(true);
        // Passing null hands the adapter no items of its own. Rows always arrive through
        // updateList.
        adapter.onLoadMoreComplete(null);
        if (loadedMore) {
            loadedMore = false;
            updateList();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = Session.getInstance().getCurrentUser();
        // Registered here and unregistered in onDestroy, so bus events reach the fragment even
        // while its view is destroyed.
        BusHolder.getBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_thread_list, container, false);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh);
        recyclerView = rootView.findViewById(R.id.conversation_list);
        loadingProgressBar = rootView.findViewById(R.id.loading_progress_bar);
        noDataView = rootView.findViewById(R.id.no_data_view);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts empty; load fills it asynchronously.
        adapter = new ThreadListAdapter(new ArrayList<SortableItem>(), this);
        // The ProgressItem is the row shown at the end of the list while a page loads.
        adapter.setEndlessScrollListener(this, new ProgressItem());
        // The host activity must implement ActionMode.Callback, or this cast throws
        // ClassCastException.
        actionModeHelper = new ActionModeHelper(adapter, R.menu.menu_thread_action, (ActionMode.Callback) getActivity());
        actionModeHelper.withDefaultMode(SelectableAdapter.Mode.MULTI);
        selectionManager = new ThreadSelectionManager(actionModeHelper);
        // Unregistered in onDestroy. The null check there covers a fragment destroyed before this
        // method ran.
        BusHolder.getBus().register(selectionManager);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Returns at once if tag is still null at this point.
        load();
    }

    @Override
    public void onDestroy() {
        BusHolder.getBus().unregister(this);
        // selectionManager is only created in onActivityCreated, so it may not exist yet.
        if (selectionManager != null) {
            BusHolder.getBus().unregister(selectionManager);
        }
        super.onDestroy();
    }

    /**
     * Loads the first page of the tag. Nothing is loaded before the tag is known.
     */
    public void load() {
        if (tag == null || adapter == null) {
            return;
        }
        isLoading = true;
        // Results are delivered on the main thread because the callbacks touch views.
        loadThreadsForTag(tag)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loadCallback);
    }

    /**
     * Reloads the list from the database.
     */
    public void reload() {
        if (tag == null || adapter == null) {
            return;
        }
        // Each row is turned into a MailThread while the Realm is open, so the list holds no live
        // database objects after close.
        Realm realm = Realm.getDefaultInstance();
        List<MailThread> threads = new ArrayList<>();
        // Sorted newest first by last message time, the same order ListHelper keeps.
        for (ThreadDB threadDB : createQuery().findAllSorted("lastMessageTimestamp", Sort.DESCENDING)) {
            threads.add(ThreadDB.toThread(threadDB));
        }
        realm.close();
        // Unlike load, reload clears first, so threads that are gone from the database also leave
        // the list.
        listHelper.clear();
        listHelper.addThreads(filterThreads(threads));
        updateList();
    }

    public Observable<List<MailThread>> loadThreadsForTag(MailLabel label) {
        // Overridable, so a list can take its first page from another store call.
        return MailTimeStore.getInstance().loadConcatedInitialThreads(user, label, false);
    }

    /**
     * The threads of this list's tag in the database.
     */
    public RealmQuery<ThreadDB> createQuery() {
        RealmQuery<ThreadDB> query = Realm.getDefaultInstance().where(ThreadDB.class);
        // Both filters are case-sensitive exact matches. "tags.id" matches a thread when any of
        // its tags has this list's tag id.
        query.equalTo("accountId", user.mAccount.mAccountId, Case.SENSITIVE);
        query.equalTo("tags.id", tag.mId, Case.SENSITIVE);
        return query;
    }

    public List<MailThread> filterThreads(List<MailThread> threads) {
        // Returns the threads unchanged. Every path into listHelper passes through here, so an
        // override decides what this list may show.
        return threads;
    }

    /**
     * The list type that MailTimeStore.getInitialThreadsFromDB reads for this list.
     */
    public int getThreadFilter() {
        return getSectionType();
    }

    public int getSectionType() {
        // openThreadAt compares this value with IMPORTANT_LIST_UI when it builds the conversation
        // intent.
        return MailTimeStore.HISTORY_LIST_UI;
    }

    public String getTagName() {
        return tag != null ? tag.mName : null;
    }

    public boolean canBeEmptied() {
        return false;
    }

    public ChoiceDialogFragment createOptionsDialog() {
        // A null dialog makes showOptionsDialog only record the position.
        return null;
    }

    /**
     * Shows the adapter's items as the helper holds them, the empty view when there are none, and
     * tells the main screen whether the list has threads.
     */
    public final void updateList() {
        // A copy is passed, so later changes to listHelper.items do not reach the adapter until
        // the next updateList.
        adapter.updateDataSet(new ArrayList<>(listHelper.items));
        // The empty view waits for loading to end, so it does not flash before the first page
        // arrives.
        noDataView.setVisibility(listHelper.threads.isEmpty() && !isLoading ? View.VISIBLE : View.GONE);
        BusHolder.post(new ToggleMessage(!listHelper.threads.isEmpty()));
    }

    @Override
    public void onRefresh() {
        // The spinner is turned off again by loadCallback's onCompleted or onError.
        swipeRefreshLayout.setRefreshing(true);
        load();
    }

    @Override
    public boolean onItemClick(View view, int position) {
        // In action mode a tap toggles the selection. The helper's onClick runs first, so
        // isSelected already shows the new state when the manager is told.
        if (actionModeHelper.getActionMode() != null) {
            boolean handled = actionModeHelper.onClick(position);
            // Header and progress rows give null and are not reported to the manager.
            MailThread thread = listHelper.getThread(position);
            if (thread != null) {
                selectionManager.setThreadSelected(adapter.isSelected(position), thread);
            }
            return handled;
        }
        onItemClick(position);
        return false;
    }

    /**
     * A tap outside action mode.
     */
    public void onItemClick(int position) {
        openThreadAt(position);
    }

    /**
     * A long press: selects the thread, as a tap on the avatar does.
     */
    @Override
    public void onItemLongClick(int position) {
        selectThreadAt(position);
    }

    /**
     * A tap on the avatar: starts action mode or changes the selection.
     */
    public void selectThreadAt(int position) {
        MailThread thread = listHelper.getThread(position);
        // Header and progress rows are ignored.
        if (thread == null) {
            return;
        }
        // The host must also be an AppCompatActivity. onLongClick starts action mode when needed
        // and toggles the row, so isSelected is read after it.
        actionModeHelper.onLongClick((AppCompatActivity) getActivity(), position);
        selectionManager.setThreadSelected(adapter.isSelected(position), thread);
    }

    public void openThreadAt(int position) {
        MailThread thread = listHelper.getThread(position);
        if (thread == null) {
            return;
        }
        if (thread.mUnRead) {
            // markAsRead changes the flag in memory and redraws at once, while the saves run in
            // the background.
            markAsRead(thread);
        }
        Intent intent = ConversationActivity.createIntent(getActivity(), thread.mSubject, null, false,
                thread.mThreadId, user.mAccount.mAccountId, getSectionType() == MailTimeStore.IMPORTANT_LIST_UI, false);
        // The result comes back through onActivityResult below, which forwards whatever it does
        // not handle.
        startActivityForResult(intent, 10);
    }

    /**
     * The conversation's archive, delete or move comes back as "tag" for "threadId": the thread
     * moves as this list's own archive moves it, and "move_folder_message" shows. Any other result
     * (a reply's "thread") goes on to the main screen, which started the conversation before.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MailLabel newTag = data != null ? data.<MailLabel>getParcelableExtra("tag") : null;
        if (resultCode != Activity.RESULT_OK || newTag == null) {
            ((MainActivity) getActivity()).onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Only a thread that is still listed is moved. If no listed thread matches the id, the
        // result is dropped without being forwarded.
        for (MailThread thread : listHelper.getThreads()) {
            if (thread.mThreadId.equals(data.getStringExtra("threadId"))) {
                // A one-thread ThreadUpdate reuses the action-mode move path, including its
                // snackbar text.
                moveThreadsToTag(new ThreadUpdate(newTag, user.mAccount.mAccountId,
                        Collections.singletonList(thread), data.getStringExtra("move_folder_message")));
                return;
            }
        }
    }

    public void showOptionsDialog(int position) {
        // The position is stored before the dialog exists, so a later option handler can find the
        // thread.
        selectedListItem = position;
        ChoiceDialogFragment dialog = createOptionsDialog();
        // isAdded keeps a detached fragment from using its fragment manager.
        if (dialog != null && isAdded()) {
            dialog.show(getFragmentManager(), null);
        }
    }

    /**
     * Empty here, so a choice does nothing unless a subclass overrides this.
     */
    @Override
    public void onDialogOptionSelected(DialogInterface dialog, int dialogId, int option, String value) {
    }

    /**
     * Re-applies this list's filter, so a thread that no longer belongs here (moved, flagged)
     * leaves it, and redraws the rows.
     */
    public void refreshSelectedItem() {
        // The filter runs on a copy because clear empties listHelper.threads itself.
        List<MailThread> kept = filterThreads(new ArrayList<>(listHelper.threads));
        listHelper.clear();
        listHelper.addThreads(kept);
        updateList();
    }

    public void markAsRead(MailThread thread) {
        updateUnreadState(thread, false);
    }

    public void markAsUnread(MailThread thread) {
        updateUnreadState(thread, true);
    }

    /**
     * Saves the unread flag in the database and on the server, and redraws the thread's row.
     */
    public void updateUnreadState(final MailThread thread, final boolean unread) {
        // The flag changes in memory first, so updateList redraws the row before either save
        // finishes.
        thread.mUnRead = unread;
        // The server call is chained after the database update, so it runs only if that update
        // succeeds. Errors from either step are only printed.
        DataStore.getInstance().updateThread(thread, false)
                .flatMap(mailThread -> {
                    Map<String, Object> body = new HashMap<>();
                    body.put("unread", unread);
                    return MailtimeAPIManager.getInstance().service.updateThread(
                            Util.getBasicAuthToken(user.mAccount.mAccountId), thread.mThreadId, body);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(__ -> {
                }, Throwable::printStackTrace);
        // adapter is null before onActivityCreated. The in-memory flag still shows at the first
        // later updateList.
        if (adapter != null) {
            updateList();
        }
    }

    /**
     * Gives the thread the tags it keeps plus newTag (a folder account keeps only the one folder),
     * moves it on the server and drops it from this list when it no longer belongs here.
     */
    public void queueThreadTagUpdate(UserProfile2 user, MailThread thread, boolean isFolder, MailLabel newTag, List<MailLabel> keptTags) {
        List<MailLabel> tags = new ArrayList<>();
        if (!isFolder) {
            tags.addAll(keptTags);
        }
        // The contains check keeps newTag from appearing twice. E.g. kept [Inbox, Work] plus Work
        // stays [Inbox, Work]. For a folder account the kept tags are skipped, so the result is
        // just [newTag].
        if (!tags.contains(newTag)) {
            tags.add(newTag);
        }
        // Cleared and refilled in place, so every holder of this MailThread sees the new tags.
        thread.mTags.clear();
        thread.mTags.addAll(tags);
        MailTimeStore.getInstance().updateThreadsTag(thread, newTag);
    }

    /**
     * The selected threads of action mode go to the update's tag; they leave this list's tag.
     */
    public void moveThreadsToTag(ThreadUpdate threadUpdate) {
        // Without a target tag nothing happens, and action mode stays open.
        if (threadUpdate.mailbox == null) {
            return;
        }
        boolean isFolder = user.isFolderAccount();
        for (MailThread thread : threadUpdate.messages) {
            // Passes the thread's tags other than this list's tag as the ones to keep.
            queueThreadTagUpdate(user, thread, isFolder, threadUpdate.mailbox, thread.getTagsExcluding(tag));
        }
        // Action mode closes first. refreshSelectedItem then runs filterThreads again and redraws.
        actionModeHelper.destroyActionModeIfCan();
        refreshSelectedItem();
        // folder is the snackbar text; when it is null, no snackbar shows.
        if (isAdded() && threadUpdate.folder != null) {
            Util.getSnackBarWithCustomizeColor(rootView, threadUpdate.folder).show();
        }
    }

    /**
     * A thread sent from this screen comes back with its new message: it replaces the listed one.
     */
    public void handleSentMessage(MailThread thread) {
        if (thread == null || adapter == null) {
            return;
        }
        List<MailThread> sent = new ArrayList<>();
        sent.add(thread);
        // addThreads replaces the listed copy with the same id and re-sorts, so a thread with a
        // newer message moves to the top.
        listHelper.addThreads(filterThreads(sent));
        updateList();
    }

    public long getLastThreadTime() {
        List<MailThread> threads = listHelper.getThreads();
        // Threads are kept newest first, so the last one holds the oldest timestamp, in seconds.
        // The 0 for an empty list is never requested by onLoadMore, which refuses to load when
        // nothing is listed.
        return threads.isEmpty() ? 0 : threads.get(threads.size() - 1).mLastMessageTimestamp;
    }

    @Override
    public void onLoadMore(int lastPosition, int currentPage) {
        // No page is loaded during action mode, during the first load, or before any thread is
        // listed. onLoadMoreComplete still removes the progress row in those cases.
        if (actionModeHelper.getActionMode() != null || isLoading || listHelper.getThreads().isEmpty()) {
            adapter.onLoadMoreComplete(null);
            return;
        }
        swipeRefreshLayout.setEnabled(false);
        isLoadingMore = true;
        // Pages are keyed by the oldest listed time, not by currentPage, and any overlap with
        // listed threads is absorbed by addThreads.
        MailTimeStore.getInstance()
                .loadMoreThreads(user, tag, false, getLastThreadTime())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loadMoreCallback);
    }

    @Override
    public void noMoreLoad(int newItemsSize) {
    }

    /**
     * The listed threads, newest first, and the rows that show them: a day header before the
     * threads of each day.
     */
    public static class ListHelper {
        /**
         * Newest first by mLastMessageTimestamp, with one entry per equal thread.
         */
        public final List<MailThread> threads = new ArrayList<>();
        /**
         * Rebuilt on every addThreads. Its indexes are adapter positions, because updateList
         * passes it whole.
         */
        public final List<SortableItem> items = new ArrayList<>();

        public void clear() {
            threads.clear();
            items.clear();
        }

        /**
         * Adds the threads, a thread already listed (same id) being replaced, and returns all rows.
         */
        public List<SortableItem> addThreads(List<MailThread> newThreads) {
            for (MailThread thread : newThreads) {
                // indexOf relies on MailThread.equals, so replacement works only as far as equals
                // matches the same thread.
                int index = threads.indexOf(thread);
                if (index >= 0) {
                    threads.set(index, thread);
                } else {
                    threads.add(thread);
                }
            }
            // A full re-sort on each call keeps the order right after a replaced thread's
            // timestamp changes.
            Collections.sort(threads, new Comparator<MailThread>() {
                @Override
                public int compare(MailThread lhs, MailThread rhs) {
                    return Long.compare(rhs.mLastMessageTimestamp, lhs.mLastMessageTimestamp);
                }
            });
            items.clear();
            DateHeaderItem header = null;
            for (MailThread thread : threads) {
                ThreadItem item = new ThreadItem(thread);
                // Threads are sorted, so each group key gets exactly one header. E.g. Mon 10:00,
                // Mon 08:00, Sun 22:00 give a Mon header, two threads, a Sun header, one thread.
                if (header == null || header.dayKey != item.getGroupKey()) {
                    // Timestamps are stored in seconds, and Date takes milliseconds.
                    header = new DateHeaderItem(new Date(thread.mLastMessageTimestamp * 1000L));
                    items.add(header);
                }
                items.add(item);
            }
            return items;
        }

        public List<MailThread> getThreads() {
            return threads;
        }

        /**
         * The thread shown at an adapter position, or null for a header or the progress row.
         */
        public MailThread getThread(int position) {
            if (position >= 0 && position < items.size() && items.get(position) instanceof ThreadItem) {
                return ((ThreadItem) items.get(position)).thread;
            }
            return null;
        }
    }
}
