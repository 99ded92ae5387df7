package com.pelmezo.android.fullcloud.util;

import com.google.gson.annotations.SerializedName;

/**
 * Request body whose accountId Gson writes as "account_id".
 */
public class WalletUtils$InitialArguments {

    private static WalletUtils$InitialArguments initialArguments;

    @SerializedName("account_id")
    private String accountId;

    private WalletUtils$InitialArguments(String account_id) {
        accountId = account_id;
    }

    /**
     * The first call fixes the accountId. Later calls return that same instance and ignore their
     * argument. There is no synchronization.
     */
    public static WalletUtils$InitialArguments getInstance(String account_id) {
        if (initialArguments == null) {
            initialArguments = new WalletUtils$InitialArguments(account_id);
        }
        return initialArguments;
    }
}
