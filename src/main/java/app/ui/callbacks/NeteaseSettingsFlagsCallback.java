/*
 * Parses the flag number returned by a page script and keeps only the low two bits as the switches
 * still to turn on. It then moves the screen to state 4 and passes the same string on to
 * NeteaseStatusCallback.
 */
package app.ui.callbacks;

import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.pelmezo.android.fullcloud.NeteaseAuthCodeExtractionActivity;

/**
 * Takes the settings page's flags (1 IMAP off, 2 POP3 off, 4 auth code present, 8 needs reset, 16
 * quota full): the switches still to turn on stay pending, and NeteaseStatusCallback shows the hint
 * they call for.
 */
public class NeteaseSettingsFlagsCallback implements ValueCallback {
    private final NeteaseAuthCodeExtractionActivity activity;

    public NeteaseSettingsFlagsCallback(NeteaseAuthCodeExtractionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveValue(Object o) {
        String flagsString = (String) o;
        if (TextUtils.isEmpty(flagsString) || flagsString.equals("null") || flagsString.equals("undefined")) {
            return;
        }
        // A value that is not a plain integer string throws NumberFormatException here.
        int flags = Integer.parseInt(flagsString);
        // For example, flags 13 (1 + 4 + 8) leave pendingSteps at 1, so only IMAP is still off.
        activity.pendingSteps = flags & 0x3;
        activity.loginState = 4;
        new NeteaseStatusCallback(activity).onReceiveValue(flagsString);
    }
}
