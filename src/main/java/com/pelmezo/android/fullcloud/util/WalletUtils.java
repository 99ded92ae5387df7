/*
 * Holds the wallet request body type and caches one instance at a time. getInstance reuses the
 * last body while the account id stays the same and builds a new one when the id changes.
 */
package com.pelmezo.android.fullcloud.util;

import com.google.gson.annotations.SerializedName;

/**
 * The token wallet's request bodies.
 */
public class WalletUtils {

    /**
     * Request body whose accountId Gson writes as "account_id".
     */
    public static class InitialArguments {

        private static InitialArguments initialArguments;

        @SerializedName("account_id")
        private String accountId;

        private InitialArguments(String account_id) {
            accountId = account_id;
        }

        /**
         * Later calls with the same accountId return the cached instance; a different accountId
         * replaces it. There is no synchronization.
         */
        public static InitialArguments getInstance(String account_id) {
            // Null-safe comparison: with a cached null id, only a non-null argument makes a new
            // instance; otherwise equals decides. Example: the calls "a", "a", "b" create two
            // instances, and the second call reuses the first.
            if (initialArguments == null || (initialArguments.accountId == null
                    ? account_id != null : !initialArguments.accountId.equals(account_id))) {
                initialArguments = new InitialArguments(account_id);
            }
            return initialArguments;
        }
    }
}
