/*
 * Script-result callback for NeteaseAuthCodeExtractionActivity. It sets the activity's count to 4
 * only when the script returned exactly "true"; any other value, including null, leaves count
 * unchanged because TextUtils.equals accepts null.
 */
package app.ui.callbacks;

import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.pelmezo.android.fullcloud.NeteaseAuthCodeExtractionActivity;

public class NeteaseLoginCallback implements ValueCallback {
  public final NeteaseAuthCodeExtractionActivity activity;

  public NeteaseLoginCallback(NeteaseAuthCodeExtractionActivity activity) {

    this.activity = activity;
  }

  @Override
  public void onReceiveValue(Object value) {
    String data = (String)value;
    if (TextUtils.equals(data, "true")) {
      activity.count = 4;
    }
  }
}
