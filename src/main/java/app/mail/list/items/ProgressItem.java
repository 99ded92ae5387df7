/*
 * A placeholder row that shows a progress bar layout with nothing to bind. It takes part in
 * SortableItem ordering with a fixed sort time and group key of zero.
 */
package app.mail.list.items;

import android.view.View;
import android.widget.ProgressBar;

import com.pelmezo.android.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class ProgressItem extends SortableItem<ProgressItem.ProgressHolder> {

    @Override
    public boolean equals(Object o) {
        // Identity equality is needed because every progress item has sort time 0, so the
        // inherited time-based equality would make any two of them equal.
        return this == o;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.progress_item;
    }

    @Override
    public ProgressItem.ProgressHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ProgressHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ProgressHolder holder, int position, List payloads) {

    }

    public static class ProgressHolder extends FlexibleViewHolder {

        public ProgressHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter, false);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        }
    }

    @Override
    public long getSortTime() {
        // Zero places this row below any item with a positive sort time in an ascending sort.
        return 0;
    }

    @Override
    public long getGroupKey() {
        return 0;
    }
}
