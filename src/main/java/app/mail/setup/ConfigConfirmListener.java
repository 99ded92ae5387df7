/*
 * Callback of the server settings dialog. Each confirmation calls exactly one method, chosen by
 * the selected server type, and passes every value as a string.
 */
package app.mail.setup;

/**
 * Receives the settings confirmed in ImapSettingsDialog. The arguments come in the order of the
 * SeleneLoginRequest constructors that the listeners build: Exchange as password, username, host,
 * port; custom IMAP/SMTP as username, password, host, port of IMAP, then the same of SMTP.
 */
public interface ConfigConfirmListener {
    void onSimpleConfirm(String password, String username, String host, String port);

    void onFullConfirm(String imapUsername, String imapPassword, String imapHost, String imapPort,
                       String smtpUsername, String smtpPassword, String smtpHost, String smtpPort);
}
