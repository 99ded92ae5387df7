/*
 * Script-result callback that sets NeteaseAuthCodeExtractionActivity's count to 3 whenever a
 * result arrives, whatever the result's value.
 */
package app.ui.callbacks;

import android.webkit.ValueCallback;

import com.pelmezo.android.fullcloud.NeteaseAuthCodeExtractionActivity;

public class NeteaseStateCallback implements ValueCallback {
  public final NeteaseAuthCodeExtractionActivity activity;

  public NeteaseStateCallback(NeteaseAuthCodeExtractionActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onReceiveValue(Object value) {
    String data = (String)value;
    activity.count = 3;
  }
}
