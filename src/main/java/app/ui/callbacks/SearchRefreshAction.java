/*
 * Refreshes the search screen when a search stream completes. If the adapter has items, it
 * notifies the adapter and shows results; otherwise it shows the no-data view.
 */
package app.ui.callbacks;

import com.pelmezo.android.fullcloud.SearchActivity;

import rx.functions.Action0;

public class SearchRefreshAction implements Action0 {
    private final SearchActivity activity;

    public SearchRefreshAction(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call() {
        if (!activity.flexAdapter.isEmpty()) {
            activity.flexAdapter.notifyDataSetChanged();
            activity.showResults();
        } else {
            activity.showNoDataView();
        }
    }
}
