/*
 * Builds the form parameters for a login call to the auth service. Three constructors cover a
 * password or code login, a custom IMAP/SMTP login and an Exchange (EAS) login; the last two call
 * the first and then fill their own field group. All three hand an ErrorJsonParser and the
 * caller's Callback to BaseRequest. addParams reads every field and writes only non-empty strings
 * into the inherited mParams map, so unused groups add no keys, while share_data is written in
 * every case.
 */
package com.pelmezo.android.fullcloud.network.selene;

import android.text.TextUtils;

import app.api.parsers.ErrorJsonParser;
import app.mail.ui.GdprHelper;
import app.sync.request.BaseRequest;
import app.sync.request.Callback;

public class SeleneLoginRequest extends BaseRequest {

  public final String email;
  public final String password;
  public final String provider;
  public final String host;
  public final String accountType;
  public final String clientId;
  public final String redirectUri;
  /**
   * Set in the first constructor, which every path runs, to the inverse of
   * GdprHelper.isGdprDeclined(); being public and non-final, callers can overwrite it.
   */
  public boolean shareData;
  // Custom IMAP and SMTP
  public String imapUsername;
  public String imapPassword;
  public String imapHost;
  public String imapPort;
  public String smtpUsername;
  public String smtpPassword;
  public String smtpHost;
  public String smtpPort;
  // Exchange
  public String easUsername;
  public String easPassword;
  public String easHost;
  public String easPort;

  /**
   * Stores each argument as given, with no null or empty check; addParams later skips any that are
   * empty.
   */
  public SeleneLoginRequest(final String email, final String password,
                            final String accountType, final String provider, final String host,
                            final String clientId, final String redirectUri,
                            final Callback callback) {
    // method 1: POST
    super(1, "https://api.service.example/auth/login", new ErrorJsonParser(), callback, 60);
    this.email = email;
    this.password = password;
    this.accountType = accountType;
    this.host = host;
    this.provider = provider;
    this.clientId = clientId;
    this.redirectUri = redirectUri;
    this.shareData = !GdprHelper.isGdprDeclined();
  }

  public SeleneLoginRequest(final String email, final Callback callback,
                            final String imapUsername, final String imapPassword,
                            final String imapHost, final String imapPort,
                            final String smtpUsername, final String smtpPassword,
                            final String smtpHost, final String smtpPort,
                            final String clientId, final String redirectUri) {
    // Custom login: the password is null, so neither code nor password is sent, and host is empty,
    // so server_host is left out; with IMAP port 993 the map gets imap_server_port=993,
    // provider=custom and account_type=custom.
    this(email, null, "custom", "custom", "", clientId, redirectUri, callback);
    this.imapUsername = imapUsername;
    this.imapPassword = imapPassword;
    this.imapHost = imapHost;
    this.imapPort = imapPort;
    this.smtpUsername = smtpUsername;
    this.smtpPassword = smtpPassword;
    this.smtpHost = smtpHost;
    this.smtpPort = smtpPort;
  }

  public SeleneLoginRequest(final String email, final String password,
                            final Callback callback,
                            final String username, final String host, final String port,
                            final String clientId, final String redirectUri) {
    // Exchange login: the password and host arguments go to easPassword and easHost, while the
    // base password and host get null and an empty string, so eas_password and eas_server_host are
    // sent instead of password or server_host.
    this(email, null, "eas", "eas", "", clientId, redirectUri, callback);
    this.easUsername = username;
    this.easPassword = password;
    this.easHost = host;
    this.easPort = port;
  }

  @Override
  public void addHeaders() {
    super.addHeaders();
  }

  @Override
  public void addParams() {
    // TextUtils.isEmpty is true for both null and a zero-length string, so each check here drops
    // either one.
    if (!TextUtils.isEmpty(email)) {
      mParams.put("email", email);
    }
    if (!TextUtils.isEmpty(imapPassword)) {
      mParams.put("imap_password", imapPassword);
    }
    if (!TextUtils.isEmpty(smtpPassword)) {
      mParams.put("smtp_password", smtpPassword);
    }
    if (!TextUtils.isEmpty(easPassword)) {
      mParams.put("eas_password", easPassword);
    }
    // accountType may be null here when the provider lookup named no type; the password is then
    // sent as a password.
    if (!TextUtils.isEmpty(password)) {
      // Only the exact strings auth and gmail switch the key: with accountType gmail and password
      // xyz the map gets code=xyz, while any other value gives password=xyz.
      if ("auth".equals(accountType) || "gmail".equals(accountType)) {
        mParams.put("code", password);
      } else {
        mParams.put("password", password);
      }
    }
    if (!TextUtils.isEmpty(provider)) {
      mParams.put("provider", provider);
    }
    if (!TextUtils.isEmpty(accountType)) {
      mParams.put("account_type", accountType);
    }
    if (!TextUtils.isEmpty(host)) {
      mParams.put("server_host", host);
    }
    if (!TextUtils.isEmpty(imapUsername)) {
      mParams.put("imap_username", imapUsername);
    }
    if (!TextUtils.isEmpty(imapHost)) {
      mParams.put("imap_server_host", imapHost);
    }
    if (!TextUtils.isEmpty(imapPort)) {
      mParams.put("imap_server_port", imapPort);
    }
    if (!TextUtils.isEmpty(smtpUsername)) {
      mParams.put("smtp_username", smtpUsername);
    }
    if (!TextUtils.isEmpty(smtpHost)) {
      mParams.put("smtp_server_host", smtpHost);
    }
    if (!TextUtils.isEmpty(smtpPort)) {
      mParams.put("smtp_server_port", smtpPort);
    }
    if (!TextUtils.isEmpty(easUsername)) {
      mParams.put("eas_username", easUsername);
    }
    if (!TextUtils.isEmpty(easHost)) {
      mParams.put("eas_server_host", easHost);
    }
    if (!TextUtils.isEmpty(easPort)) {
      mParams.put("eas_server_port", easPort);
    }
    if (!TextUtils.isEmpty(clientId)) {
      mParams.put("client_id", clientId);
    }
    if (!TextUtils.isEmpty(redirectUri)) {
      mParams.put("redirect_uri", redirectUri);
    }
    // Added with no emptiness check and as a boolean, not a string.
    mParams.put("share_data", shareData);
  }

}
