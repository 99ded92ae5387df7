/*
 * Takes the text read by QQAuthScriptCallback2's second script. When the text is not empty,
 * "null", "undefined" or an empty JSON string, it stores it as the activity's authCode, clears
 * imapPageChecked, hides the next button and sets loginState to 8.
 */
package app.ui.callbacks;

import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;

public class QQAuthTextCallback implements ValueCallback {
  public final QQAuthScriptCallback2 parent;

  public QQAuthTextCallback(QQAuthScriptCallback2 parent) {
    this.parent = parent;
  }

  @Override
  public void onReceiveValue(Object value) {
    String data = (String)value;
    if (!TextUtils.isEmpty(data) &&
        !data.equals("null") && !data.equals("undefined") && !data.equals("\"\"")) {
      // evaluateJavascript returns a JSON value, so a string arrives wrapped in quotes; every
      // double quote is removed, so "\"123\"" becomes 123.
      parent.activity.authCode = data.replace("\"","");
      parent.activity.imapPageChecked = false;
      parent.activity.nextButton.setVisibility(View.GONE);
      parent.activity.loginState = 8;
    }
  }
}
