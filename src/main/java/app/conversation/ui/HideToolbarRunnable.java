/*
 * Collapses the inbox app bar once action mode starts: InboxFragment posts it 500 ms after
 * collapsing the bar, and onDestoryActionMode undoes both layout changes.
 */
package app.conversation.ui;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class HideToolbarRunnable implements Runnable {
    public final InboxFragment fragment;

    public HideToolbarRunnable(InboxFragment inboxFragment) {
        this.fragment = inboxFragment;
    }

        @Override
    public void run() {
      // The casts hold only while the app bar sits in a CoordinatorLayout and the tabs sit inside
      // the AppBarLayout.
      final CoordinatorLayout.LayoutParams layoutParams =
          (CoordinatorLayout.LayoutParams) this.fragment.appBarLayout.getLayoutParams();
      layoutParams.height = 0;
      this.fragment.appBarLayout.setLayoutParams(layoutParams);
      final AppBarLayout.LayoutParams tabLayoutParams =
          (AppBarLayout.LayoutParams)this.fragment.tabLayout.getLayoutParams();
      tabLayoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED);
      this.fragment.tabLayout.setLayoutParams(tabLayoutParams);
    }
}
