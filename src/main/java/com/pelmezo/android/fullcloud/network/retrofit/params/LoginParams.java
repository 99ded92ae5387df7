/*
 * Request body for an account login. Gson uses the snake_case field names directly as JSON keys,
 * because no field is renamed. The constructor fills only email, provider, account type and the
 * data-sharing flag. The server hosts, ports, password and code stay null until their setters are
 * called, so the caller must set whichever of them this login needs before sending. Getters and
 * setters keep the underscore names so that they match the keys.
 */
package com.pelmezo.android.fullcloud.network.retrofit.params;

import app.mail.ui.GdprHelper;

public class LoginParams {
    public String email;
    public String provider;
    public String password;
    /**
     * This is separate from the SMTP and IMAP host pairs below. Each of these fields is sent only
     * if the caller sets it.
     */
    public String server_host;
    public String smtp_server_host;
    /**
     * Ports are kept as strings and are never parsed or range-checked here. For example, "587" is
     * sent exactly as the caller set it.
     */
    public String smtp_server_port;
    public String imap_server_host;
    public String imap_server_port;
    public String account_type;
    /**
     * The constructor leaves this null; only setCode fills it.
     */
    public String code;
    /**
     * A primitive, so it is always sent as true or false, never as null.
     */
    public boolean share_data;

    /**
     * The type argument is stored as account_type. The other arguments are stored without any
     * checks.
     */
    public LoginParams(String email, String provider, String type) {
        this.email = email;
        this.provider = provider;
        account_type = type;
        // Evaluated once, at construction. A later change to the GDPR choice does not update an
        // existing instance.
        share_data = !GdprHelper.isGdprDeclined();
    }

    public String getAccount_type() {
        return account_type;
    }

    public String getCode() {
        return code;
    }

    public String getEmail() {
        return email;
    }

    public String getImap_server_host() {
        return imap_server_host;
    }

    public String getImap_server_port() {
        return imap_server_port;
    }

    public String getPassword() {
        return password;
    }

    public String getProvider() {
        return provider;
    }

    public String getServer_host() {
        return server_host;
    }

    public String getSmtp_server_host() {
        return smtp_server_host;
    }

    public String getSmtp_server_port() {
        return smtp_server_port;
    }

    public void setAccount_type(String account_type) {
        this.account_type = account_type;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setImap_server_host(String imap_server_host) {
        this.imap_server_host = imap_server_host;
    }

    public void setImap_server_port(String imap_server_port) {
        this.imap_server_port = imap_server_port;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setServer_host(String server_host) {
        this.server_host = server_host;
    }

    public void setSmtp_server_host(String smtp_server_host) {
        this.smtp_server_host = smtp_server_host;
    }

    public void setSmtp_server_port(String smtp_server_port) {
        this.smtp_server_port = smtp_server_port;
    }
}
