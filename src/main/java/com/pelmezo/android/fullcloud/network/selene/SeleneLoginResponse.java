/*
 * Immutable holder for the account settings read from a login reply: nine strings, set once in the
 * constructor and exposed both as public final fields and through getters. No value is checked or
 * converted, so ports stay strings.
 */
package com.pelmezo.android.fullcloud.network.selene;

public class SeleneLoginResponse {

	public final String email;
	public final String password;
	public final String accountType;
	public final String imapHost;
	public final String imapPort;
	public final String smtpHost;
	public final String smtpPort;
	public final String easHost;
	public final String username;

	/**
	 * The parser calls this positionally, and all nine parameters are Strings, so swapping two
	 * arguments would still compile.
	 */
	public SeleneLoginResponse(final String email, final String password,
			final String accountType, final String imapHost, final String imapPort,
			final String smtpHost, final String smtpPort, final String easHost,
						   final String username) {
		this.email = email;
		this.password = password;
		this.accountType = accountType;
		this.imapHost = imapHost;
		this.imapPort = imapPort;
		this.smtpHost = smtpHost;
		this.smtpPort = smtpPort;
		this.easHost = easHost;
		this.username = username;
	}

	public String getAccountType() {
		return accountType;
	}

	public String getEasHost() {
		return easHost;
	}

	public String getEmail() {
		return email;
	}

	public String getImapHost() {
		return imapHost;
	}

	public String getImapPort() {
		return imapPort;
	}

	public String getPassword() { return password; }

	public String getSmtpHost() {
		return smtpHost;
	}

	public String getSmtpPort() {
		return smtpPort;
	}

	public String getUsername() { return username; }
}
