/*
 * Request body for registering this device to receive pushes. It has no constructor, so every
 * String starts as null and important_push starts as false; callers fill it through the setters.
 * When Gson serializes it, most fields keep their own names as JSON keys. Six annotated fields are
 * sent under different keys, so the Java name and the key must not be confused when a field is
 * added or renamed.
 */
package com.pelmezo.android.fullcloud.network.retrofit.params;

import com.google.gson.annotations.SerializedName;

public class PushRegisterParams {
    public String account_id;
    public String channel;
    /**
     * Sent as client_type, which is the same key that both unregister bodies use.
     */
    @SerializedName("client_type")
    public String clientType;
    public String client_version;
    public String device_id;
    public String email;
    /**
     * The Java name differs from the JSON key: this field is sent as "fiid".
     */
    @SerializedName("fiid")
    public String firebaseInstanceId;
    /**
     * This field is sent as "aaid", not under its Java name.
     */
    @SerializedName("aaid")
    public String googleAdId;
    /**
     * As a primitive, this is always sent, and it is false unless setImportant_push(true) is
     * called.
     */
    public boolean important_push;
    public String oaid;
    /**
     * These two fields use their names as keys and are set independently. No code here links them
     * to platform or push_token.
     */
    public String other_platform;
    public String other_token;
    public String platform;
    /**
     * Set only through setPush_token. It stays null if the caller never sets it.
     */
    public String push_token;
    public String region;
    public String rom;
    public String uuid;
    /**
     * The camelCase field is sent under the snake_case key ip_location.
     */
    @SerializedName("ip_location")
    public String ipLocation;
    /**
     * Sent as referral_code.
     */
    @SerializedName("referral_code")
    public String referralCode;
    /**
     * Sent as "lang", the only key here that is shorter than its field name.
     */
    @SerializedName("lang")
    public String language;

    /**
     * The getter names follow the field names, so the underscore fields get underscore getters
     * such as getAccount_id, while the renamed fields get camelCase ones.
     */
    public String getAccount_id() {
        return account_id;
    }

    public String getChannel() {
        return channel;
    }

    public String getClientType() {
        return clientType;
    }

    public String getClient_version() {
        return client_version;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getEmail() {
        return email;
    }

    public String getFirebaseInstanceId() {
        return firebaseInstanceId;
    }

    public String getGoogleAdId() {
        return googleAdId;
    }

    public String getIpLocation() {
        return ipLocation;
    }

    public String getLanguage() {
        return language;
    }

    public String getOaid() {
        return oaid;
    }

    public String getOther_platform() {
        return other_platform;
    }

    public String getOther_token() {
        return other_token;
    }

    public String getPlatform() {
        return platform;
    }

    public String getPush_token() {
        return push_token;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public String getRegion() {
        return region;
    }

    public String getRom() {
        return rom;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * For the boolean field, the getter takes the "is" prefix instead of "get".
     */
    public boolean isImportant_push() {
        return important_push;
    }

    /**
     * Every setter stores its argument as given, with no checks; a null or empty value is sent as
     * it is.
     */
    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setClient_version(String client_version) {
        this.client_version = client_version;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirebaseInstanceId(String firebaseInstanceId) {
        this.firebaseInstanceId = firebaseInstanceId;
    }

    public void setGoogleAdId(String googleAdId) {
        this.googleAdId = googleAdId;
    }

    public void setImportant_push(boolean important_push) {
        this.important_push = important_push;
    }

    public void setIpLocation(String ipLocation) {
        this.ipLocation = ipLocation;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setOther_platform(String other_platform) {
        this.other_platform = other_platform;
    }

    public void setOther_token(String other_token) {
        this.other_token = other_token;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPush_token(String push_token) {
        this.push_token = push_token;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setRom(String rom) {
        this.rom = rom;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
