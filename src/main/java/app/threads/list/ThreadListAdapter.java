package app.threads.list;

import app.mail.list.items.SortableItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class ThreadListAdapter extends FlexibleAdapter<SortableItem> {

    public ThreadListAdapter(List<SortableItem> items, Object listener) {
        super(items, listener);
    }

    /**
     * Adds an older page at the end (before the progress row) and ends the loading state; the
     * library's own handling.
     */
    @Override
    public void onLoadMoreComplete(List<SortableItem> newItems) {
        super.onLoadMoreComplete(newItems);
    }
}
