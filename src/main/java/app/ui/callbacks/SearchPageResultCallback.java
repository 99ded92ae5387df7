/*
 * Handles a page of cloud search results. The count is logged to analytics, an empty page shows
 * the empty state, and a non-empty page is appended to the results with the footer set to state 1.
 */
package app.ui.callbacks;

import com.pelmezo.android.fullcloud.SearchActivity;

import java.util.HashMap;
import java.util.List;

import app.account.callbacks.Analytics;
import app.sync.request.Callback;

public class SearchPageResultCallback implements Callback {
   private final SearchActivity activity;

   public SearchPageResultCallback(SearchActivity searchActivity) {
      this.activity = searchActivity;
   }

   public void onError(Exception e) {
      SearchActivity.showEmptyState(this.activity);
   }

   public void onSuccess(Object result) {
      List response = (List)result;
      HashMap<String, Object> params = new HashMap();
      params.put("Count", Integer.valueOf(response.size()));
      Analytics.logEventWithParams(this.activity, "Search Cloud", params);
      // Unlike SearchEmptyStateCallback, an empty page here leaves footerState unchanged.
      if(response.isEmpty()) {
         SearchActivity.showEmptyState(this.activity);
      } else {
         this.activity.results.addAll(response);
         this.activity.resultAdapter.footerState = 1;
         this.activity.resultAdapter.notifyDataSetChanged();
         this.activity.showResults();
         // page is incremented only after a non-empty page; empty pages and errors leave it
         // unchanged.
         ++this.activity.page;
      }
   }
}
