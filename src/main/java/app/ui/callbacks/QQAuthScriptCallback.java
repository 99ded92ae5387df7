/*
 * Receives the result of the popup-click script run by QQAuthPopupCallback, ignores it, sets
 * loginState to 7 and refreshes the activity's next button.
 */
package app.ui.callbacks;

import android.webkit.ValueCallback;

public class QQAuthScriptCallback implements ValueCallback {
    public final QQAuthPopupCallback parent;

    public QQAuthScriptCallback(QQAuthPopupCallback parent) {
        this.parent  = parent;
    }

    @Override
    public void onReceiveValue(Object value) {
        String onClickValue = (String) value;
        parent.qqAuthActivity.loginState = 7;
        parent.qqAuthActivity.updateNextButton();
    }
}
