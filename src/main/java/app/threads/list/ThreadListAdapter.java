package app.threads.list;

import app.mail.list.items.SortableItem;

import app.mail.audio.ActivityChecks;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.Payload;

import java.util.List;

public class ThreadListAdapter extends FlexibleAdapter<SortableItem> {

    public ThreadListAdapter(List<SortableItem> items, Object listener) {
        super(items, listener);
    }

    public void onLoadMoreComplete(List<SortableItem> newItems) {
        int newItemsSize = (newItems == null ? 0 : newItems.size());

        // Item count after this page is added, compared below against the max item limit.
        int currentItems = j() + newItemsSize;

        if (newItemsSize > 0) {
            ActivityChecks.logFormat("onLoadMore     performing adding %s new items on page=%s", newItemsSize, i());
            // New items go at the end of the list, or at the footer's position when one is
            // present, so the footer stays last.
            a(s0 ? O.size() : b(t0), newItems);
        }

        // Here you can determine if we have definitely reached the end or not

        // By page size
        if (p0 > 0 && newItemsSize < p0) {
            // for example page size = 10, we load 5 new normal items, so we reached the end!
            i(null);

            // By max number of items
        } else if (o0 > 0 && currentItems >= o0) {
            // for example max = 10, we load 10 normal items, so we reached the end!
            i(null);
        }
        l();

        // Clears the loading flag before reporting, so another load may start.
        q0 = false;
        // When nothing was added or more loading is off, the footer is changed to the no-more-load
        // state and the listener gets the count.
        if (newItemsSize == 0 || !r0) {
            ActivityChecks.log("noMoreLoad!");
            int footerPos = b(t0);
            if (footerPos >= 0) {
                notifyItemChanged(footerPos, Payload.NO_MORE_LOAD);
            }
            if (z0 != null)
                z0.d(newItemsSize);
        }
        getItemCount();
    }

    @Override
    public void f() {
        super.f();
    }
}
