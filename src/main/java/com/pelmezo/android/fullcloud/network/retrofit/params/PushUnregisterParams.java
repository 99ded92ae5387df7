/*
 * Request body for removing the push registration of one account on one device. Its keys are
 * account_id, device_id and client_type, which are the same keys as the single-account fields of
 * the push register body.
 */
package com.pelmezo.android.fullcloud.network.retrofit.params;

import com.google.gson.annotations.SerializedName;

public class PushUnregisterParams {
    @SerializedName("account_id")
    public String accountId;
    @SerializedName("device_id")
    public String deviceId;
    @SerializedName("client_type")
    public String clientType;

    /**
     * Creates an empty body whose three fields are all null until the setters fill them.
     */
    public PushUnregisterParams() {
    }

    public String getAccountId() {
        return accountId;
    }

    public String getClientType() {
        return clientType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
