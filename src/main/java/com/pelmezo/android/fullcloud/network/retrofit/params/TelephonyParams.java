/*
 * Holds TelephonyManager values gathered by AndroidExtras.getInstance, serialized under the Java
 * field names because no field carries @SerializedName. A field whose lookup threw keeps its Java
 * default, so a 0 here cannot tell a failed call from a real 0, and a null string means either no
 * value or a failed call.
 */
package com.pelmezo.android.fullcloud.network.retrofit.params;

/**
 * Has setters but no getters, so code can write values here but cannot read them back through
 * methods.
 */
public class TelephonyParams {
    private int activeModemCount;
    /**
     * Taken from getCardIdForDefaultEuicc as an int card id; 0 also results when that call fails.
     */
    private int cardIdForDefaultEuicc;
    private int carrierIdFromSimMccMnc;
    /**
     * The boolean fields in this class keep false until their setters are called, regardless of
     * what the device supports.
     */
    private boolean concurrentVoiceAndDataSupported;
    private int dataActivity;
    private int dataState;
    private boolean dataCapable;
    private boolean hearingAidCompatibilitySupported;
    private String manufacturerCode;
    private String mmsUAProfUrl;
    private String mmsUserAgent;
    private String networkCountryIso;
    private String networkOperator;
    private String networkOperatorName;
    private String networkSpecifier;
    /**
     * phoneCount, activeModemCount and supportedModemCount come from separate getters, each of
     * which can fail alone, so one may be 0 while the others are filled.
     */
    private int phoneCount;
    private int phoneType;
    private boolean networkRoaming;
    /**
     * Stored as the text of SignalStrength.toString() rather than the object, so its layout is
     * whatever that method produces.
     */
    private String signalStrength;
    private int simCarrierId;
    /**
     * Kept as CharSequence to match getSimCarrierIdName; how it serializes depends on the runtime
     * class of the value returned.
     */
    private CharSequence simCarrierIdName;
    private String simCountryIso;
    private String simOperator;
    private String simOperatorName;
    private int simSpecificCarrierId;
    private CharSequence simSpecificCarrierIdName;
    /**
     * Raw SIM state constant from getSimState, stored as an int without mapping it to a name.
     */
    private int simState;
    private boolean smsCapable;
    private boolean rttSupported;
    private boolean ttyModeSupported;
    /**
     * Filled from the getTypeAllocationCode overload that takes no slot index.
     */
    private String typeAllocationCode;
    private int supportedModemCount;
    private boolean worldPhone;
    private boolean voiceCapable;
    /**
     * Filled from getSubscriptionId of the default TelephonyManager instance obtained in
     * getInstance.
     */
    private int subscriptionId;

    public void setActiveModemCount(int activeModemCount) {
        this.activeModemCount = activeModemCount;
    }

    public void setCardIdForDefaultEuicc(int cardIdForDefaultEuicc) {
        this.cardIdForDefaultEuicc = cardIdForDefaultEuicc;
    }

    public void setCarrierIdFromSimMccMnc(int carrierIdFromSimMccMnc) {
        this.carrierIdFromSimMccMnc = carrierIdFromSimMccMnc;
    }

    public void setConcurrentVoiceAndDataSupported(boolean concurrentVoiceAndDataSupported) {
        this.concurrentVoiceAndDataSupported = concurrentVoiceAndDataSupported;
    }

    public void setDataActivity(int dataActivity) {
        this.dataActivity = dataActivity;
    }

    public void setDataCapable(boolean dataCapable) {
        this.dataCapable = dataCapable;
    }

    public void setDataState(int dataState) {
        this.dataState = dataState;
    }

    public void setHearingAidCompatibilitySupported(boolean hearingAidCompatibilitySupported) {
        this.hearingAidCompatibilitySupported = hearingAidCompatibilitySupported;
    }

    public void setManufacturerCode(String manufacturerCode) {
        this.manufacturerCode = manufacturerCode;
    }

    public void setMmsUAProfUrl(String mmsUAProfUrl) {
        this.mmsUAProfUrl = mmsUAProfUrl;
    }

    public void setMmsUserAgent(String mmsUserAgent) {
        this.mmsUserAgent = mmsUserAgent;
    }

    public void setNetworkCountryIso(String networkCountryIso) {
        this.networkCountryIso = networkCountryIso;
    }

    public void setNetworkOperator(String networkOperator) {
        this.networkOperator = networkOperator;
    }

    public void setNetworkOperatorName(String networkOperatorName) {
        this.networkOperatorName = networkOperatorName;
    }

    public void setNetworkRoaming(boolean networkRoaming) {
        this.networkRoaming = networkRoaming;
    }

    public void setNetworkSpecifier(String networkSpecifier) {
        this.networkSpecifier = networkSpecifier;
    }

    public void setPhoneCount(int phoneCount) {
        this.phoneCount = phoneCount;
    }

    public void setPhoneType(int phoneType) {
        this.phoneType = phoneType;
    }

    public void setRttSupported(boolean rttSupported) {
        this.rttSupported = rttSupported;
    }

    public void setSignalStrength(String signalStrength) {
        this.signalStrength = signalStrength;
    }

    public void setSimCarrierId(int simCarrierId) {
        this.simCarrierId = simCarrierId;
    }

    public void setSimCarrierIdName(CharSequence simCarrierIdName) {
        this.simCarrierIdName = simCarrierIdName;
    }

    public void setSimCountryIso(String simCountryIso) {
        this.simCountryIso = simCountryIso;
    }

    public void setSimOperator(String simOperator) {
        this.simOperator = simOperator;
    }

    public void setSimOperatorName(String simOperatorName) {
        this.simOperatorName = simOperatorName;
    }

    public void setSimSpecificCarrierId(int simSpecificCarrierId) {
        this.simSpecificCarrierId = simSpecificCarrierId;
    }

    public void setSimSpecificCarrierIdName(CharSequence simSpecificCarrierIdName) {
        this.simSpecificCarrierIdName = simSpecificCarrierIdName;
    }

    public void setSimState(int simState) {
        this.simState = simState;
    }

    public void setSmsCapable(boolean smsCapable) {
        this.smsCapable = smsCapable;
    }

    public void setSubscriptionId(int subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public void setSupportedModemCount(int supportedModemCount) {
        this.supportedModemCount = supportedModemCount;
    }

    public void setTtyModeSupported(boolean ttyModeSupported) {
        this.ttyModeSupported = ttyModeSupported;
    }

    public void setTypeAllocationCode(String typeAllocationCode) {
        this.typeAllocationCode = typeAllocationCode;
    }

    public void setVoiceCapable(boolean voiceCapable) {
        this.voiceCapable = voiceCapable;
    }

    public void setWorldPhone(boolean worldPhone) {
        this.worldPhone = worldPhone;
    }

}
