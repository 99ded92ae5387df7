/*
 * A value key over three nullable strings, suited to hash maps or sets of in-flight requests.
 */
package app.sync.request;

import android.text.TextUtils;

/**
 * Marks an in-flight request by list, request type and account; equal keys mean the same request.
 */
public class RequestKey {
    public final String listId;
    public final String requestType;
    public final String accountId;

    public RequestKey(String listId, String requestType, String accountId) {
        this.listId = listId;
        this.requestType = requestType;
        this.accountId = accountId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RequestKey)) {
            return false;
        }
        RequestKey key = (RequestKey) o;
        // TextUtils.equals treats two nulls as equal, so keys with the same missing fields still
        // match.
        return TextUtils.equals(listId, key.listId) && TextUtils.equals(requestType, key.requestType)
                && TextUtils.equals(accountId, key.accountId);
    }

    @Override
    public int hashCode() {
        // Equal keys build the same string, such as inbox/refresh/a1, so their hashes agree. A
        // null field appears as the text null.
        return (listId + "/" + requestType + "/" + accountId).hashCode();
    }
}
