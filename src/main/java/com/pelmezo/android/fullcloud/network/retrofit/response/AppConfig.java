/*
 * Maps the app configuration returned by the server: the download link, version numbers, whether
 * an update is forced, and a nested block of UI switches. Every field carries @Expose, so all of
 * them are kept even by a Gson instance that excludes fields without that annotation. If a key is
 * missing, the field keeps its Java default of null, 0 or false.
 */
package com.pelmezo.android.fullcloud.network.retrofit.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppConfig {

    @Expose
    @SerializedName("download_url")
    public String downloadURL;
    /**
     * Read from oldest_support_version. A missing key leaves it at 0.
     */
    @Expose
    @SerializedName("oldest_support_version")
    public int minRequiredVersion;
    /**
     * Read from force_update. Nothing in this class ties it to the version numbers; it is only a
     * flag.
     */
    @Expose
    @SerializedName("force_update")
    public boolean needForceUpdate;
    /**
     * Read from the "UI" object. It stays null when the server omits that object, so callers must
     * check for null before reading any switch.
     */
    @Expose
    @SerializedName("UI")
    public AppUIConfig uiConfig;
    @Expose
    @SerializedName("latest_version")
    public int latestVersion;

    public AppConfig() { }

    public String getDownloadURL() {
        return downloadURL;
    }

    public int getMinRequiredVersion() {
        return minRequiredVersion;
    }

    public AppUIConfig getUiConfig() {
        return uiConfig;
    }

    /**
     * Despite the "is" prefix, this returns the latest_version number as an int, not a boolean.
     */
    public int isLatestVersion() {
        return latestVersion;
    }

    public boolean isNeedForceUpdate() {
        return needForceUpdate;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public void setLatestVersion(int latestVersion) {
        this.latestVersion = latestVersion;
    }

    public void setMinRequiredVersion(int minRequiredVersion) {
        this.minRequiredVersion = minRequiredVersion;
    }

    public void setNeedForceUpdate(boolean needForceUpdate) {
        this.needForceUpdate = needForceUpdate;
    }

    public void setUiConfig(AppUIConfig uiConfig) {
        this.uiConfig = uiConfig;
    }

    /**
     * A non-static inner class, so creating one in code requires an enclosing AppConfig instance,
     * for example config.new AppUIConfig().
     */
    public class AppUIConfig {

        /**
         * The three switches are read from invite_friends, promotion and wallet. Each one defaults
         * to false when its key is absent.
         */
        @Expose
        @SerializedName("invite_friends")
        public boolean enableInviteFriends;
        @Expose
        @SerializedName("promotion")
        public boolean enablePromotion;
        @Expose
        @SerializedName("wallet")
        public boolean enableWallet;

        public AppUIConfig() {
        }

        public boolean isEnableInviteFriends() {
            return enableInviteFriends;
        }

        public boolean isEnablePromotion() {
            return enablePromotion;
        }

        public boolean isEnableWallet() {
            return enableWallet;
        }

        public void setEnableInviteFriends(boolean enableInviteFriends) {
            this.enableInviteFriends = enableInviteFriends;
        }

        public void setEnablePromotion(boolean enablePromotion) {
            this.enablePromotion = enablePromotion;
        }

        public void setEnableWallet(boolean enableWallet) {
            this.enableWallet = enableWallet;
        }
    }
}
