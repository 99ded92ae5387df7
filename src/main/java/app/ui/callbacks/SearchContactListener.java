package app.ui.callbacks;

import com.pelmezo.android.fullcloud.SearchActivity;

import app.search.contacts.ContactSearchResultsItem;

/**
 * Contact click handler for search results that holds the search activity and adds no methods of
 * its own.
 */
public class SearchContactListener implements ContactSearchResultsItem.ContactClickHandler {
  public final SearchActivity activity;

  public SearchContactListener(SearchActivity activity) {
    this.activity = activity;
  }
}
