/*
 * Holds the server settings of a mail account as plain strings: the provider, a username for each
 * of the imap, eas and smtp groups, and a host and port for each group. It implements
 * Serializable, which AutoConfigError needs because it holds an instance of this class and its
 * parent, GeneralError, is Serializable.
 */
package com.pelmezo.android.fullcloud.network.retrofit.response;

import java.io.Serializable;

public class CustomConfig implements Serializable {
    /**
     * The fields use snake_case names, which match the keys used when the object is mapped to and
     * from JSON. The accessors use camelCase names instead, for example getImapServerHost for
     * imap_server_host.
     */
    public String provider;
    /**
     * Each group has its own username field. Nothing here copies one username into another, so any
     * of them can be null on its own.
     */
    public String imap_username;
    public String eas_username;
    public String smtp_username;
    public String imap_server_host;
    /**
     * Ports are strings, such as "993". They are not parsed or checked, so an empty or non-numeric
     * value passes through unchanged.
     */
    public String imap_server_port;
    public String smtp_server_host;
    public String smtp_server_port;
    /**
     * The eas group has a host and port like the other two groups. No field here shows which group
     * a given account uses.
     */
    public String eas_server_host;
    public String eas_server_port;

    /**
     * The getters return the stored values directly, so null means that the server did not send
     * that value.
     */
    public String getProvider() {
        return provider;
    }

    /* username */
    public String getImapUsername() {
        return imap_username;
    }

    public String getEasUsername() {
        return eas_username;
    }

    public String getSmtpUsername() {
        return smtp_username;
    }

    public String getImapServerHost() {
        return imap_server_host;
    }

    public String getImapServerPort() {
        return imap_server_port;
    }

    public String getSmtpServerHost() {
        return smtp_server_host;
    }

    public String getSmtpServerPort() {
        return smtp_server_port;
    }

    public String getEasServerHost() {
        return eas_server_host;
    }

    public String getEasServerPort() {
        return eas_server_port;
    }

    /**
     * The setters store their arguments without any checks.
     */
    public void setProvider(String provider) {
        this.provider = provider;
    }


    /* username */
    public void setImapUsername(String imap_username) {
        this.imap_username = imap_username;
    }

    public void setEasUsername(String eas_username) {
        this.eas_username = eas_username;
    }

    public void setSmtpUsername(String smtp_username) {
        this.smtp_username = smtp_username;
    }

    public void setImapServerHost(String imap_server_host) {
        this.imap_server_host = imap_server_host;
    }

    public void setImapServerPort(String imap_server_port) {
        this.imap_server_port = imap_server_port;
    }

    public void setSmtpServerHost(String smtp_server_host) {
        this.smtp_server_host = smtp_server_host;
    }

    public void setSmtpServerPort(String smtp_server_port) {
        this.smtp_server_port = smtp_server_port;
    }

    public void setEasServerHost(String eas_server_host) {
        this.eas_server_host = eas_server_host;
    }

    public void setEasServerPort(String eas_server_port) {
        this.eas_server_port = eas_server_port;
    }
}
