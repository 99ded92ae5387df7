/*
 * A java.util.Timer task whose run moves to the UI thread, where poll dispatches on the activity's
 * loginState: 4 checks the settings, 6 opens the password tip, 7 runs two page scripts and 8
 * closes the dialog. The callbacks handed to the WebView read the answers and move loginState on,
 * so each tick only acts on the state the earlier ones left behind.
 */
package app.ui.callbacks;

import android.os.Build;

import com.pelmezo.android.fullcloud.QQAuthCodeExtractionActivity;

import java.util.TimerTask;

/**
 * The QQ screen's poll: it runs on the timer thread and hands each step to the UI thread, where
 * the page is asked for what the current login state waits on.
 */
public class PollTimerTask extends TimerTask {
    public final QQAuthCodeExtractionActivity activity;

    public PollTimerTask(QQAuthCodeExtractionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The WebView may only be used from the UI thread, and the timer's own thread is not it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                poll();
            }
        });
    }

    public void poll() {
        // evaluateJavascript exists only from API 19, so older devices do nothing here, and
        // neither does a screen that is finishing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || activity.isFinishing()) {
            return;
        }
        switch (activity.loginState) {
            case 4:
                // The bind settings page: is IMAP/SMTP already on?
                QQAuthCodeExtractionActivity.checkImapSmtpSettings(activity);
                break;
            case 6:
                // IMAP/SMTP is on: open the security dialog that makes the auth code.
                QQAuthCodeExtractionActivity.checkPasswordTip(activity);
                break;
            // Both scripts run on every tick in this state; the first answers null while the
            // dialog is open, so only the second reports the dialog then.
            case 7:
                // The page state (3: not on the settings page, 4: IMAP/SMTP off, 6: on) while no
                // dialog is open, so a closed dialog brings the matching button back.
                activity.webView.evaluateJavascript("javascript:( function() { if (document.getElementById(\"security-dialog_QMDialog__body_\") != null) { return null; }"
                                + " var frame = document.mainFrame == null ? null : document.mainFrame.document;"
                                + " var imap = frame == null ? null : frame.getElementById(\"div_imap_smtp\");"
                                + " if (imap == null) { return 3; }"
                                + " var onClick = imap.children[1].getAttribute('onClick');"
                                + " if (onClick == null || onClick == \"\" || onClick.indexOf(\"closeSecurityDialog\") == 0) { return 6; }"
                                + " return 4; } )();",
                        new QQAuthWebValueCallback(activity));
                // The security dialog, once the SMS is sent, shows the auth code.
                activity.webView.evaluateJavascript("javascript:( function() { return document.getElementById(\"security-dialog_QMDialog__body_\") != null; } )();",
                        new QQAuthScriptCallback2(activity));
                break;
            case 8:
                // The code is read: the dialog is closed and the screen finishes with the code.
                activity.loginState = 9;
                // The script answers false when the close button is missing and true after
                // clicking it; QQAuthResultCallback receives that boolean.
                activity.webView.evaluateJavascript("javascript:( function() { var close = document.getElementById(\"security-dialog_QMDialog_btnClose\"); if (close == null) { return false; } close.click(); return true; } )();",
                        new QQAuthResultCallback(activity));
                break;
            // Every other state waits on page loads or callbacks, so the tick does nothing.
            default:
                break;
        }
    }
}
