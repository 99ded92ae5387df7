package com.pelmezo.android.fullcloud.parser.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InvitationSummary {

	@Expose
	public List<String> emails;
	@Expose
	@SerializedName("referral_code")
	public String referralCode;
	@Expose
	@SerializedName("referral_url")
	public String referralUrl;

	/**
	 * 
	 * @return The emails
	 */
	public List<String> getEmails() {
		return emails;
	}

	/**
	 * 
	 * @param emails
	 *            The emails
	 */
	public void setEmails(List<String> emails) {
		this.emails = emails;
	}


	/**
	 * 
	 * @return The referralCode
	 */
	public String getReferralCode() {
		return referralCode;
	}

	/**
	 * 
	 * @param referralCode
	 *            The referral_code
	 */
	public void setReferralCode(String referralCode) {
		this.referralCode = referralCode;
	}

	/**
	 * 
	 * @return The referralUrl
	 */
	public String getReferralUrl() {
		return referralUrl;
	}

	/**
	 * 
	 * @param referralUrl
	 *            The referral_url
	 */
	public void setReferralUrl(String referralUrl) {
		this.referralUrl = referralUrl;
	}

}
