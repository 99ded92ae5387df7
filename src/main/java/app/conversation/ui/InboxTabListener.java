/*
 * Keeps InboxFragment's tab icons, unread dots and pager in step with the tab bar: selection
 * brightens the tab and smoothly scrolls to its page, unselection dims it, and reselection does
 * nothing.
 */
package app.conversation.ui;

import com.google.android.material.tabs.TabLayout;

public class InboxTabListener implements TabLayout.OnTabSelectedListener {

  public final InboxFragment fragment;

  public InboxTabListener(final InboxFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onTabSelected(TabLayout.Tab tab) {
    final int position = tab.getPosition();
    InboxFragment.updateTabIcon(fragment, tab, position, true);
    fragment.viewPager.setCurrentItem(position, true);
  }

  @Override
  public void onTabUnselected(TabLayout.Tab tab) {
    InboxFragment.updateTabIcon(fragment, tab, tab.getPosition(), false);
  }

  @Override
  public void onTabReselected(TabLayout.Tab tab) {}
}
