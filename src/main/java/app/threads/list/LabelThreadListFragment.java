/*
 * Shows one tag's threads. onCreate resolves the tag from the label argument, directly from the
 * user for archive and trash or asynchronously from the DataStore otherwise, and filterThreads
 * keeps only the threads that carry it. Bus events for selection menus and thread moves reach the
 * fragment through busHandlers, which is registered in onCreate and unregistered in onDestroy.
 * Selected threads can be marked read or unread, archived or trashed, and swipe-to-refresh is off
 * while selection mode is active.
 */
package app.threads.list;

import android.os.Bundle;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.library.DataStore;

import app.conversation.ui.ThreadListFragment;
import app.mail.model.MailLabel;
import app.mail.model.MailThread;
import h.h.a.a.tags.bus.BusHolder;
import h.h.a.a.tags.model.EmptyMessage;
import h.h.a.a.tags.model.MenuActionMapper;
import h.h.a.a.tags.model.RefreshMessage;
import h.h.a.a.tags.model.ThreadUpdate;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

/**
 * The threads of one label or folder, named by its name or display name; "archive" and "trash"
 * are the account's own archive and trash tags.
 */
public class LabelThreadListFragment extends ThreadListFragment {

    /**
     * Set from the label argument in onCreate and also returned by getTagName.
     */
    public String labelName;

    /**
     * The bus finds only the handlers that a registered object's own class declares, so they are
     * declared once here, on an object registered for this fragment and each subclass.
     */
    public final Object busHandlers = new Object() {
        @Subscribe
        public void onActionItemClicked(MenuActionMapper menuActionMapper) {
            LabelThreadListFragment.this.onActionItemClicked(menuActionMapper);
        }

        @Subscribe
        public void beforeMoveToTag(ThreadUpdate threadUpdate) {
            LabelThreadListFragment.this.beforeMoveToTag(threadUpdate);
        }

        @Subscribe
        public void onCreateActionMode(EmptyMessage message) {
            LabelThreadListFragment.this.onCreateActionMode(message);
        }

        @Subscribe
        public void onDestoryActionMode(RefreshMessage message) {
            LabelThreadListFragment.this.onDestoryActionMode(message);
        }
    };

    public static LabelThreadListFragment newInstance(String label) {
        return withLabel(new LabelThreadListFragment(), label);
    }

    /**
     * Generic so that subclass factories such as ArchiveFragment.newInstance get their own type
     * back. onCreate reads the label from these arguments, so every instance must be built through
     * here.
     */
    public static <F extends LabelThreadListFragment> F withLabel(F fragment, String label) {
        Bundle args = new Bundle();
        args.putString("label", label);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any early return, so the unregister in onDestroy always has a matching
        // register.
        BusHolder.getBus().register(busHandlers);
        labelName = getArguments().getString("label");
        // Without a user the tag stays unset, and filterThreads returns the threads unfiltered.
        if (user == null) {
            return;
        }
        if (MailLabel.ARCHIVE.equals(labelName)) {
            tag = user.getArchiveTag();
        } else if (MailLabel.TRASH.equals(labelName)) {
            tag = user.getTrashTag();
        } else {
            // The tag is looked up in the database; the list loads once it is known.
            DataStore.getInstance().getTag(user.mAccount.mAccountId, labelName)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(label -> {
                        // Runs on the main thread because of observeOn, so tag is written on the
                        // same thread that reads it in filterThreads.
                        tag = label;
                        load();
                    }, Throwable::printStackTrace);
        }
    }

    @Override
    public void onDestroy() {
        BusHolder.getBus().unregister(busHandlers);
        super.onDestroy();
    }

    @Override
    public String getTagName() {
        return labelName;
    }

    @Override
    public List<MailThread> filterThreads(List<MailThread> threads) {
        // Until the tag is known, for example while the lookup is still running, every thread
        // passes.
        if (tag == null) {
            return threads;
        }
        List<MailThread> tagged = new ArrayList<>();
        for (MailThread thread : threads) {
            if (thread.hasTag(tag)) {
                tagged.add(thread);
            }
        }
        return tagged;
    }

    public void onActionItemClicked(MenuActionMapper menuActionMapper) {
        // count comes from the adapter, and it is the number used in the archive and trash
        // messages even if some positions yield no thread.
        List<Integer> positions = adapter.getSelectedPositions();
        int count = adapter.getSelectedItemCount();
        List<MailThread> threadsToChange = new ArrayList<>();
        for (int position : positions) {
            MailThread thread = listHelper.getThread(position);
            // Positions that have no thread in listHelper are skipped.
            if (thread != null) {
                threadsToChange.add(thread);
            }
        }

        switch (menuActionMapper.action) {
            case MARK_AS_READ:
            case MARK_AS_UNREAD: {
                boolean unread = menuActionMapper.action == MenuActionMapper.Action.MARK_AS_UNREAD;
                for (MailThread thread : threadsToChange) {
                    // Only threads whose state differs are updated, so marking an already read
                    // thread as read does nothing.
                    if (thread.mUnRead != unread) {
                        updateUnreadState(thread, unread);
                    }
                }
                break;
            }
            case ARCHIVE:
                // The message is formatted with count, so 3 selected threads give
                // R.string.archived filled with 3.
                moveThreadsToTag(new ThreadUpdate(user.getArchiveTag(), user.mAccount.mAccountId,
                        threadsToChange, getString(R.string.archived, count)));
                break;
            case TRASH:
                moveThreadsToTag(new ThreadUpdate(user.getTrashTag(), user.mAccount.mAccountId,
                        threadsToChange, getString(R.string.deleted, count)));
                break;
            default:
                break;
        }
    }

    public void beforeMoveToTag(ThreadUpdate threadUpdate) {
        // A ThreadUpdate posted on the bus goes down the same move path as the menu actions.
        moveThreadsToTag(threadUpdate);
    }

    public void onCreateActionMode(EmptyMessage message) {
        // Refresh is off while selection mode is shown and comes back on when it ends, through the
        // paired bus messages.
        swipeRefreshLayout.setEnabled(false);
    }

    public void onDestoryActionMode(RefreshMessage message) {
        swipeRefreshLayout.setEnabled(true);
    }
}
