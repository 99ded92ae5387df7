/*
 * On a search stream error, prints the stack trace. It then shows whatever results the flexible
 * adapter already holds, or the no-data view when the adapter holds none.
 */
package app.ui.callbacks;

import com.pelmezo.android.fullcloud.SearchActivity;

import rx.functions.Action1;

public class SearchErrorHandler implements Action1 {
   private final SearchActivity activity;

   public SearchErrorHandler(SearchActivity activity) {
      this.activity = activity;
   }

   public void call(Object throwable) {
      ((Throwable)throwable).printStackTrace();
      if(!this.activity.flexAdapter.isEmpty()) {
         this.activity.flexAdapter.notifyDataSetChanged();
         this.activity.showResults();
      } else {
         this.activity.showNoDataView();
      }

   }
}
