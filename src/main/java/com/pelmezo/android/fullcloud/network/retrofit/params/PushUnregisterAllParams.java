/*
 * Request body for removing push registrations for several accounts on one device in a single
 * call. The account ids go under the key "ids". The device and client type go under the same keys
 * that PushUnregisterParams uses.
 */
package com.pelmezo.android.fullcloud.network.retrofit.params;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PushUnregisterAllParams {
    /**
     * The list reference is stored and sent as it is. If it is never set, it stays null.
     */
    @SerializedName("ids")
    public List<String> accountIds;
    @SerializedName("device_id")
    public String deviceId;
    @SerializedName("client_type")
    public String clientType;

    /**
     * All fields start as null; the caller sets them through the setters.
     */
    public PushUnregisterAllParams() {
    }

    public List<String> getAccountIds() {
        return accountIds;
    }

    public String getClientType() {
        return clientType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setAccountIds(List<String> accountIds) {
        this.accountIds = accountIds;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
