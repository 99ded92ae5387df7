/*
 * Turns a login reply body into a SeleneLoginResponse by reading nine keys with getString; two
 * keys differ from the field names: email_address becomes email and server_host becomes easHost.
 */
package com.pelmezo.android.fullcloud.network.selene;

import app.api.parsers.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class SeleneLoginResponseParser implements JsonParser<SeleneLoginResponse> {

	@Override
	public SeleneLoginResponse parse(String json) throws JSONException {
		JSONObject jsonObj = new JSONObject(json);
		// getString throws JSONException when a key is absent, so a reply missing any one of the
		// nine fails the whole parse instead of yielding nulls.
		String email = jsonObj.getString("email_address");
		String password = jsonObj.getString("password");
		String accountType = jsonObj.getString("account_type");
		String imapHost = jsonObj.getString("imap_server_host");
		String imapPort = jsonObj.getString("imap_server_port");
		String smtpHost = jsonObj.getString("smtp_server_host");
		String smtpPort = jsonObj.getString("smtp_server_port");
		String easHost = jsonObj.getString("server_host");
		String username = jsonObj.getString("username");
		return new SeleneLoginResponse(email, password, accountType, imapHost, imapPort, smtpHost, smtpPort, easHost, username);
	}
}
