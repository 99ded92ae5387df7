/*
 * Turns a confirmed server configuration into a queued login request for the main activity. There
 * are separate paths for a simple host pair and for a full IMAP and SMTP setup.
 */
package app.ui.callbacks;

import app.mail.setup.ConfigConfirmListener;

import com.pelmezo.android.fullcloud.MainActivity;
import com.pelmezo.android.fullcloud.network.selene.SeleneLoginRequest;

public class SeleneLoginListener implements ConfigConfirmListener {
    private final MainActivity activity;
    private final String accountType;

    public SeleneLoginListener(MainActivity activity, String accountType) {
        this.activity = activity;
        this.accountType = accountType;
    }

    @Override
    public void onSimpleConfirm(String username, String password, String incomingHost, String outgoingHost) {
        // Here the username comes before the callback, whereas the full-setup request takes the
        // callback second, so the two calls are not interchangeable.
        new SeleneLoginRequest(accountType,
                username,
                MainActivity.createSeleneLoginCallback(activity, accountType, "eas", "eas"),
                password,
                incomingHost,
                outgoingHost,
                null,
                null)
                .addToQueue();
    }

    @Override
    public void onFullConfirm(
            String sender,
            String username,
            String password,
            String imapHost,
            String imapPort,
            String imapSecurity,
            String smtpHost,
            String smtpPort) {
        // This callback is built with an empty string and "custom", while the simple path uses
        // "eas" twice. Both requests end with two nulls and are sent only when addToQueue is
        // called.
        new SeleneLoginRequest(
                accountType,
                MainActivity.createSeleneLoginCallback(activity, accountType, "", "custom"),
                sender,
                username,
                password,
                imapHost,
                imapPort,
                imapSecurity,
                smtpHost,
                smtpPort,
                null,
                null)
                .addToQueue();
    }
}
