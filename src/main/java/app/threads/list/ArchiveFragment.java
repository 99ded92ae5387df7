package app.threads.list;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.pelmezo.android.fullcloud.library.MailTimeStore;

import h.h.a.a.tags.model.EmptyMessage;
import h.h.a.a.tags.model.MenuActionMapper;
import h.h.a.a.tags.model.RefreshMessage;
import h.h.a.a.tags.model.ThreadUpdate;

/**
 * The account's archive. Re-declares the bus handlers so that the bus finds them on this class.
 */
public class ArchiveFragment extends LabelThreadListFragment {

    public static ArchiveFragment newInstance(String label) {
        return withLabel(new ArchiveFragment(), label);
    }

    @Override
    public int getSectionType() {
        return MailTimeStore.ARCHIVE_LIST_UI;
    }

    @Override
    @Subscribe
    public void onActionItemClicked(MenuActionMapper menuActionMapper) {
        super.onActionItemClicked(menuActionMapper);
    }

    @Override
    @Subscribe
    public void beforeMoveToTag(ThreadUpdate threadUpdate) {
        super.beforeMoveToTag(threadUpdate);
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
}
