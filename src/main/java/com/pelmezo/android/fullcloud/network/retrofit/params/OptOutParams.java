/*
 * Gson writes the one public field under the JSON name account_ids, and the getter and setter only
 * pass the list through.
 */
package com.pelmezo.android.fullcloud.network.retrofit.params;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Request body that stops data sharing for the listed accounts, sent as the JSON array
 * account_ids.
 */
public class OptOutParams {
    @SerializedName("account_ids")
    public List<String> accountIds;

    public List<String> getAccountIds() {
        return accountIds;
    }

    public void setAccountIds(List<String> accountIds) {
        // The list given is stored as is, so later changes to it show in the body.
        this.accountIds = accountIds;
    }
}
