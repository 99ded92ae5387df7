/*
 * Groups the profile, wallet and data-sharing flag returned for a user; Gson fills the fields by
 * name, with disabled_data_sharing mapped onto the boolean.
 */
package com.pelmezo.android.fullcloud.network.retrofit.response;

import com.google.gson.annotations.SerializedName;
import com.pelmezo.android.fullcloud.network.retrofit.params.AccountParams;

public class UserConfig {
    private AccountParams.Profile profile;
    /**
     * Left null when the JSON has no wallet object.
     */
    private Wallet wallet;
    /**
     * The key states the disabled sense, so true means sharing is off.
     */
    @SerializedName("disabled_data_sharing")
    private boolean dataSharingDisabled;

    public AccountParams.Profile getProfile() {
        return profile;
    }

    public Wallet getWallet() {
        return wallet;
    }

    public boolean isDataSharingDisabled() {
        return dataSharingDisabled;
    }

    public void setDataSharingDisabled(boolean dataSharingDisabled) {
        this.dataSharingDisabled = dataSharingDisabled;
    }

    public void setProfile(AccountParams.Profile profile) {
        this.profile = profile;
    }

    public void setWallet(Wallet wallet) {
        this.wallet = wallet;
    }
}
