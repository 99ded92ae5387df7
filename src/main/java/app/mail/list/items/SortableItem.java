/*
 * A base for list rows that can be ordered by a millisecond time and grouped by a day key. Each
 * subclass supplies getSortTime and getGroupKey. Each item can also act as a Comparator for a list
 * of them, ordering by sort time, and by default two items are equal when their sort times match.
 */
package app.mail.list.items;

import androidx.recyclerview.widget.RecyclerView;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.Comparator;

public abstract class SortableItem<VH extends RecyclerView.ViewHolder> extends AbstractFlexibleItem<VH> implements Comparator<SortableItem> {
  public abstract long getSortTime();

  public abstract long getGroupKey();

  /**
   * Compare based on timestamps
   */
  @Override
  public int compare(SortableItem lhs, SortableItem rhs) {
    // The receiver is not used; only lhs and rhs are compared, in ascending time, so 5 against 9
    // gives -1. Explicit comparisons avoid the overflow that casting a long difference to int
    // could cause.
    long leftTime = lhs.getSortTime();
    long rightTime = rhs.getSortTime();
    if (leftTime < rightTime) {
      return -1;
    } else if (leftTime == rightTime) {
      return 0;
    } else {
      return 1;
    }
  }

  @Override
  public boolean equals(Object object) {
    if (object instanceof SortableItem) {
      SortableItem otherItem = (SortableItem) object;
      // Subclasses in this package replace this with key- or identity-based equality.
      return getSortTime() == otherItem.getSortTime();
    }
    return false;
  }
}
