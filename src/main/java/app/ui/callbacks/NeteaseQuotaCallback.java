/*
 * Script-result callback that reads a numeric quota from the page and can only lower
 * NeteaseAuthCodeExtractionActivity's count to it, notifying and refreshing the activity when it
 * does.
 */
package app.ui.callbacks;

import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.pelmezo.android.fullcloud.NeteaseAuthCodeExtractionActivity;

public class NeteaseQuotaCallback implements ValueCallback {
  public final NeteaseAuthCodeExtractionActivity activity;

  public NeteaseQuotaCallback(NeteaseAuthCodeExtractionActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onReceiveValue(Object value) {
    int currentCount;
    String quotaString = (String)value;
    currentCount = activity.count;

    // Empty, "null" and "undefined" results are skipped; any other non-numeric text makes parseInt
    // throw NumberFormatException.
    if (!TextUtils.isEmpty(quotaString) &&
        !quotaString.equals("null") && !quotaString.equals("undefined")) {
      int quota = Integer.parseInt(quotaString);
      // With count 5 and quota 3, both count and lastCount become 3. A quota of 5 or more, or a
      // negative quota, changes nothing.
      if (quota >= 0 && currentCount > quota) {
        activity.lastCount = quota;
        activity.count = quota;
        NeteaseAuthCodeExtractionActivity.onCountChanged(activity);
        activity.updateUi();
      }
    }
  }
}
