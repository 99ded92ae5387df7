/*
 * Callback for a first page script in QQAuthCodeExtractionActivity's web view. When the script
 * returns anything other than "null", "undefined" or "false", it runs a second script in the same
 * web view. That script returns the inner text of the first element with a given class inside a
 * dialog element, and passes it to QQAuthTextCallback.
 */
package app.ui.callbacks;

import android.webkit.ValueCallback;

import com.pelmezo.android.fullcloud.QQAuthCodeExtractionActivity;

public class QQAuthScriptCallback2 implements ValueCallback {
  public final QQAuthCodeExtractionActivity activity;

  public QQAuthScriptCallback2(QQAuthCodeExtractionActivity activity) {
    this.activity = activity;
  }

  @Override public void onReceiveValue(Object scriptResult) {
    String result = (String)scriptResult;
    if (!result.equals("null") && !result.equals("undefined") && !result.equals("false")) {
      activity.webView.evaluateJavascript("javascript:( function() { return document.getElementById(\"security-dialog_QMDialog__body_\").getElementsByClassName(\"securePwd_cnt_left_num\")[0].innerText; } )();",
          new QQAuthTextCallback(this));
    }
  }
}
