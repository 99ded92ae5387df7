/*
 * Immutable result of a provider lookup: seven strings set once in the constructor, with field and
 * getter names that keep the reply's snake_case keys.
 */
package com.pelmezo.android.fullcloud.network.selene;

public class SeleneProviderResponse {
		
	public final String auth;
	public final String auth_url;
	public final String email_address;
	public final String provider;
	public final String account_type;
	public final String client_id;
	public final String redirect_uri;
	
	/**
	 * The email parameter is stored in email_address; the parser passes null for auth_url when the
	 * reply lacks it, and real strings for the other six.
	 */
	public SeleneProviderResponse(final String auth, final String auth_url,
			final String email, final String provider, final String account_type,
			final String client_id, final String redirect_uri) {
		this.auth = auth;
		this.auth_url = auth_url;
		this.email_address = email;
		this.provider = provider;
		this.account_type = account_type;
		this.client_id = client_id;
		this.redirect_uri = redirect_uri;
	}

	public String getAccount_type() {
		return account_type;
	}

	public String getAuth() {
		return auth;
	}

	public String getAuth_url() {
		return auth_url;
	}

	public String getClient_id() {
		return client_id;
	}

	public String getEmail_address() {
		return email_address;
	}

	public String getProvider() {
		return provider;
	}

	public String getRedirect_uri() {
		return redirect_uri;
	}
}
