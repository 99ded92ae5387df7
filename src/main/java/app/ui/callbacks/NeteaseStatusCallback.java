/*
 * Parses a numeric status returned by a page script into flags on
 * NeteaseAuthCodeExtractionActivity. It then shows a reset or quota hint, or refreshes the UI, and
 * moves count to 7 when the code status is 0 and an auth code is already held.
 */
package app.ui.callbacks;

import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.NeteaseAuthCodeExtractionActivity;

public class NeteaseStatusCallback implements ValueCallback {
  public final NeteaseAuthCodeExtractionActivity activity;

  public NeteaseStatusCallback(NeteaseAuthCodeExtractionActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onReceiveValue(Object value) {
    String statusString = (String)value;
    // Non-numeric text other than these two makes parseInt throw NumberFormatException.
    if (!statusString.equals("null") && !statusString.equals("undefined")) {
      final int status = Integer.parseInt(statusString);
      // The low two bits are codeStatus, 0x04 is codeRequired, 0x08 is needsReset and 0x10 is
      // quotaFull. For example, 13 gives codeStatus 1, codeRequired and needsReset true, and
      // quotaFull false.
      if (status >= 0) {
        activity.codeStatus = status & 0x3;
        activity.codeRequired = (status & 0x04) > 0;
        activity.needsReset = (status & 0x08) > 0;
        activity.quotaFull = (status & 0x10) > 0;
        // The reset hint takes precedence over the quota hint, and the quota hint shows only while
        // no auth code is held.
        if (activity.needsReset) {
          activity.hintView.setText(R.string.hint_auth_code_need_reset);
          activity.hintView.setVisibility(View.VISIBLE);
        } else if (activity.quotaFull && TextUtils.isEmpty(activity.authCode)) {
          activity.hintView.setText(R.string.hint_auth_code_quota_full);
          activity.hintView.setVisibility(View.VISIBLE);
        } else {
          activity.updateUi();
        }

        // This check runs after whichever hint branch ran, so the UI can be refreshed twice on one
        // status.
        if (activity.codeStatus == 0 && !TextUtils.isEmpty(activity.authCode)) {
          activity.count = 7;
          NeteaseAuthCodeExtractionActivity.onCountChanged(activity);
          activity.updateUi();
        }
      }
    }
  }
}
