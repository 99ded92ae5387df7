/*
 * Handles one page of cloud search results. It logs the result count to analytics, then either
 * shows the empty state or appends the page and shows the results. An error shows the empty state
 * without touching the adapter.
 */
package app.ui.callbacks;

import com.pelmezo.android.fullcloud.SearchActivity;

import java.util.HashMap;
import java.util.List;

import app.account.callbacks.Analytics;
import app.sync.request.Callback;

public class SearchEmptyStateCallback implements Callback {
   private final SearchActivity activity;

   public SearchEmptyStateCallback(SearchActivity searchActivity) {
      this.activity = searchActivity;
   }

   public void onError(Exception exception) {
      SearchActivity.showEmptyState(this.activity);
   }

   public void onSuccess(Object result) {
      List data = (List)result;
      HashMap<String, Object> params = new HashMap();
      params.put("Count", Integer.valueOf(data.size()));
      Analytics.logEventWithParams(this.activity, "Search Cloud", params);
      // The server found nothing: the footer goes to state 3 and the empty view shows.
      if(data.isEmpty()) {
         this.activity.resultAdapter.footerState = 3;
         this.activity.resultAdapter.notifyDataSetChanged();
         SearchActivity.showEmptyState(this.activity);
      } else {
         // New results are appended and the footer goes to state 1. page is incremented, so the
         // next request asks for the following page.
         this.activity.results.addAll(data);
         this.activity.resultAdapter.footerState = 1;
         this.activity.resultAdapter.notifyDataSetChanged();
         this.activity.showResults();
         ++this.activity.page;
      }
   }
}
