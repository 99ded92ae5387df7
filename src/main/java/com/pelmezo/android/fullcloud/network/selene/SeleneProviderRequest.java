/*
 * Builds a GET request that asks the auth service which provider and login settings apply to an
 * email address.
 */
package com.pelmezo.android.fullcloud.network.selene;

import android.net.Uri;
import android.text.TextUtils;

import app.sync.request.BaseRequest;
import app.sync.request.Callback;

public class SeleneProviderRequest extends BaseRequest {

	public final String email;
	
	public SeleneProviderRequest(final String email, final Callback callback) {
		// method 0: GET
		super(0, "https://api.service.example/auth/provider?email=" + Uri.encode(email),
				new SeleneProviderResponseParser(), callback, 30);
		this.email = email;
	}
	
	@Override
	public void addParams() {
		if (!TextUtils.isEmpty(email)) {
			mParams.put("email", email);
		}
	}

}
