/*
 * Builds the request body describing an account and its device, with fields named by Gson's
 * @SerializedName where present and by their Java names otherwise. A caller fills the top-level
 * object through setters, attaching a Profile, a PushParams, an AdIds and a Device. Constructing
 * AdIds or Device reads identifiers and system values at that moment, and Device in turn calls
 * AndroidExtras.getInstance. That method gathers telephony and subscription values into
 * TelephonyParams and SubscriptionParams, skipping any lookup that throws. Profile also reports
 * whether its required fields are filled, using an income rule read from the Session singleton.
 */
package com.pelmezo.android.fullcloud.network.retrofit.params;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;
import com.pelmezo.android.fullcloud.library.Session;

import app.account.callbacks.Analytics;
import app.mail.audio.ActivityChecks;

import java.io.Serializable;

/**
 * Nothing is set at construction, so each reference field stays null until its setter runs; with
 * Gson's default settings null fields are left out of the JSON.
 */
public class AccountParams {
    /**
     * Sent under the key firebase_reference, although it carries all three identifiers held by
     * AdIds.
     */
    @SerializedName("firebase_reference")
    private AdIds adIds;
    @SerializedName("app_id")
    private String appId;
    private String channel;
    @SerializedName("client_version")
    private String clientVersion;
    private Device device;
    /**
     * This top-level device_id is separate from Device's own device_id, which Device's constructor
     * fills from its advertisingId argument.
     */
    @SerializedName("device_id")
    private String deviceId;
    private String email;
    @SerializedName("lang")
    private String language;

    private String os;
    private Profile profile;
    private PushParams push;
    private String region;
    /**
     * A primitive int, so it is always serialized, as 0 when setVersionCode was never called.
     */
    @SerializedName("version_code")
    private int versionCode;

    public void setAdIds(AdIds adIds) {
        this.adIds = adIds;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public void setPush(PushParams push) {
        this.push = push;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * Unlike the other nested types here, Profile implements Serializable, and it is the only one
     * with getters.
     */
    public static class Profile implements Serializable {

        /**
         * isCompleted treats an income tier at or below this value as unset; the int field starts
         * at this value.
         */
        public static final int INVALID_INCOME_LEVEL = 0;

        /**
         * The gender field is a plain String, so setGender accepts values other than these two
         * constants.
         */
        public static final String GENDER_FEMALE = "female";
        public static final String GENDER_MALE = "male";
        @SerializedName("birth_date")
        private String birthDate;
        private String gender;
        @SerializedName("income_tier")
        private int incomeLevel;
        private String name;
        private String region;

        /**
         * Name, birth date and gender must be non-empty (TextUtils.isEmpty treats null and ""
         * alike); when incomNecessary is true, region must also be non-empty and incomeLevel above
         * 0. Example: name, birth date and gender set, region empty, incomeLevel 2 gives true with
         * incomNecessary false and false with it true.
         */
        private boolean isCompleted(boolean incomNecessary) {
            return !TextUtils.isEmpty(name)
                    && !TextUtils.isEmpty(birthDate)
                    && !TextUtils.isEmpty(gender)
                    && (!incomNecessary || (!TextUtils.isEmpty(region) && incomeLevel > INVALID_INCOME_LEVEL));
        }

        /**
         * Reads the income flag from the Session singleton on every call, so the same profile can
         * give different answers if that flag changes between calls.
         */
        public boolean areAllRequiredFieldsCompleted() {
            return isCompleted(Session.getInstance().isIncomeNecessary());
        }

        public String getBirthDate() {
            return birthDate;
        }

        public String getGender() {
            return gender;
        }

        public int getIncomeLevel() {
            return incomeLevel;
        }

        public String getName() {
            return name;
        }

        public String getRegion() {
            return region;
        }

        public void setBirthDate(String birthDate) {
            this.birthDate = birthDate;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public void setIncomeLevel(int incomeLevel) {
            this.incomeLevel = incomeLevel;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRegion(String region) {
            this.region = region;
        }

    }

    /**
     * Advertising and instance identifiers, copied when the object is built. Later
     * changes to them are not picked up; build a new instance or call the setters.
     */
    public static class AdIds {
        /**
         * All three identifiers are read once in the constructor and serialized under the short
         * keys fiid, aaid and oaid.
         */
        @SerializedName("fiid")
        private String firebaseInstanceId;
        @SerializedName("aaid")
        private String googleAdId;
        private String oaid;

        /**
         * Takes the Firebase instance ID and the two static fields on Analytics as they stand at
         * this moment, so values assigned to those statics afterwards are not reflected here.
         */
        public AdIds() {
            setFirebaseInstanceId(FirebaseInstanceId.getInstance().getId());
            setGoogleAdId(Analytics.advertisingId);
            setOaid(Analytics.oaid);
        }

        public void setFirebaseInstanceId(String firebaseInstanceId) {
            this.firebaseInstanceId = firebaseInstanceId;
        }

        public void setGoogleAdId(String googleAdId) {
            this.googleAdId = googleAdId;
        }

        public void setOaid(String oaid) {
            this.oaid = oaid;
        }
    }

    /**
     * Snapshot of device facts taken once in the constructor; the setters can overwrite any of
     * them afterwards.
     */
    public static class Device {
        @SerializedName("android_extras")
        private AndroidExtras androidExtras;
        private String brand;
        private String carrier;
        @SerializedName("device_id")
        private String deviceId;
        @SerializedName("device_name")
        private String deviceName;
        private String manufacturer;
        private String model;
        @SerializedName("network_type")
        private String networkType;
        private String rom;
        @SerializedName("system_name")
        private String systemName;
        @SerializedName("system_version")
        private String systemVersion;

        public Device(Context context, String advertisingId) {
            setBrand(Build.BRAND);
            setManufacturer(Build.MANUFACTURER);
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Falls back to "unknown" only when the telephony service is null; an empty operator
            // name is stored as is.
            setCarrier(telephonyManager != null ? telephonyManager.getNetworkOperatorName() : "unknown");
            // The caller's advertisingId becomes this object's device_id, not a hardware
            // identifier.
            setDeviceId(advertisingId);
            // Settings.Global.getString returns null when the setting is absent, so deviceName may
            // be null and then left out of the JSON.
            setDeviceName(Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME));
            setModel(Build.MODEL);
            setSystemName("Android");
            setSystemVersion(Build.VERSION.RELEASE);
            setRom(ActivityChecks.getRomType());
            // Uses the static helper below, so the value reflects the network active at
            // construction time.
            setNetworkType(networkType(context));
            // Fetches the telephony service again inside getInstance, where each lookup is guarded
            // on its own.
            setAndroidExtras(AndroidExtras.getInstance(context));
        }

        /**
         * The type name of the active network (e.g. "WIFI", "MOBILE"), or "none" when offline.
         */
        public static String networkType(Context context) {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when no network is active; otherwise getTypeName
            // gives the legacy label of the network type.
            return info != null ? info.getTypeName() : "none";
        }

        public void setAndroidExtras(AndroidExtras androidExtras) {
            this.androidExtras = androidExtras;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public void setCarrier(String carrier) {
            this.carrier = carrier;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public void setManufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setNetworkType(String networkType) {
            this.networkType = networkType;
        }

        public void setRom(String rom) {
            this.rom = rom;
        }

        public void setSystemName(String systemName) {
            this.systemName = systemName;
        }

        public void setSystemVersion(String systemVersion) {
            this.systemVersion = systemVersion;
        }
    }

    /**
     * Pairs the telephony and subscription snapshots under telephony_info and subscription_info;
     * the private constructor leaves getInstance as the only way to build one.
     */
    public static class AndroidExtras {
        @SerializedName("telephony_info")
        TelephonyParams telephonyParams;
        @SerializedName("subscription_info")
        SubscriptionParams subscriptionParams;

        private AndroidExtras(TelephonyParams telephonyParams, SubscriptionParams subscriptionParams) {
            this.telephonyParams = telephonyParams;
            this.subscriptionParams = subscriptionParams;
        }

        public static AndroidExtras getInstance(Context context) {
            // Each lookup may be unavailable on this API level or lack permission; failures are skipped
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Each getter gets its own try block so a single failure (a NoSuchMethodError on an
            // older API level, a SecurityException without permission, or a null manager) leaves
            // just that field at its default of 0, null or false while the rest are still filled.
            TelephonyParams telephonyParams = new TelephonyParams();
            try {
                telephonyParams.setActiveModemCount(telephonyManager.getActiveModemCount());
            } catch (Throwable ignored) {
            }
            try {
                telephonyParams.setCardIdForDefaultEuicc(telephonyManager.getCardIdForDefaultEuicc());
            } catch (Throwable ignored) {
            }
            try {
                telephonyParams.setCarrierIdFromSimMccMnc(telephonyManager.getCarrierIdFromSimMccMnc());
            } catch (Throwable ignored) {
            }
            try {
                telephonyParams.setDataActivity(telephonyManager.getDataActivity());
            } catch (Throwable ignored) {
            }
            try {
                telephonyParams.setDataState(telephonyManager.getDataState());
            } catch (Throwable ignored) {
            }
            try {
                telephonyParams.setManufacturerCode(telephonyManager.getManufacturerCode());
            } catch (Throwable ignored) {
            }
            try {
                telephonyParams.setMmsUAProfUrl(telephonyManager.getMmsUAProfUrl());
            } catch (Throwable ignored) {
            }
            try {
                telephonyParams.setMmsUserAgent(telephonyManager.getMmsUserAgent());
            } catch (Throwable ignored) {
            }
            try {
                telephonyParams.setNetworkCountryIso(telephonyManager.getNetworkCountryIso());
            } catch (Throwable ignored) {
            }
            try {
                telephonyParams.setNetworkOperator(telephonyManager.getNetworkOperator());
            } catch (Throwable ignored) {
            }
            try {
                telephonyParams.setNetworkOperatorName(telephonyManager.getNetworkOperatorName());
            } catch (Throwable ignored) {
            }
            try {
                telephonyParams.setNetworkSpecifier(telephonyManager.getNetworkSpecifier());
            } catch (Throwable ignored) {
            }
            try {
                telephonyParams.setPhoneCount(telephonyManager.getPhoneCount());
            } catch (Throwable ignored) {
            }
            try {
                telephonyParams.setPhoneType(telephonyManager.getPhoneType());
            } catch (Throwable ignored) {
            }
            try {
                // getSignalStrength can return null, in which case toString throws, the error is
                // caught and signalStrength stays null.
                telephonyParams.setSignalStrength(telephonyManager.getSignalStrength().toString());
            } catch (Throwable ignored) {
            }
            try {
                telephonyParams.setSimCarrierId(telephonyManager.getSimCarrierId());
            } catch (Throwable ignored) {
            }
            try {
                // This getter returns a CharSequence, which is why the matching TelephonyParams
                // fields are CharSequence rather than String.
                telephonyParams.setSimCarrierIdName(telephonyManager.getSimCarrierIdName());
            } catch (Throwable ignored) {
            }
            try {
                telephonyParams.setSimCountryIso(telephonyManager.getSimCountryIso());
            } catch (Throwable ignored) {
            }
            try {
                telephonyParams.setSimOperator(telephonyManager.getSimOperator());
            } catch (Throwable ignored) {
            }
            try {
                telephonyParams.setSimOperatorName(telephonyManager.getSimOperatorName());
            } catch (Throwable ignored) {
            }
            try {
                telephonyParams.setSimSpecificCarrierId(telephonyManager.getSimSpecificCarrierId());
            } catch (Throwable ignored) {
            }
            try {
                telephonyParams.setSimSpecificCarrierIdName(telephonyManager.getSimSpecificCarrierIdName());
            } catch (Throwable ignored) {
            }
            try {
                telephonyParams.setSimState(telephonyManager.getSimState());
            } catch (Throwable ignored) {
            }
            try {
                telephonyParams.setSubscriptionId(telephonyManager.getSubscriptionId());
            } catch (Throwable ignored) {
            }
            try {
                telephonyParams.setSupportedModemCount(telephonyManager.getSupportedModemCount());
            } catch (Throwable ignored) {
            }
            try {
                telephonyParams.setTypeAllocationCode(telephonyManager.getTypeAllocationCode());
            } catch (Throwable ignored) {
            }
            // The subscription lookups follow the same pattern: one try block per call, failures
            // leaving the field at its default.
            SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
            SubscriptionParams subscriptionParams = new SubscriptionParams();
            try {
                // The platform SubscriptionInfo objects are stored as returned, so their
                // serialized shape follows that class's own fields.
                subscriptionParams.setAccessibleSubscriptionInfoList(subscriptionManager.getAccessibleSubscriptionInfoList());
            } catch (Throwable ignored) {
            }
            try {
                subscriptionParams.setActiveSubscriptionInfoCountMax(subscriptionManager.getActiveSubscriptionInfoCountMax());
            } catch (Throwable ignored) {
            }
            try {
                subscriptionParams.setCompleteActiveSubscriptionInfoList(subscriptionManager.getCompleteActiveSubscriptionInfoList());
            } catch (Throwable ignored) {
            }
            // Returns an object even when every lookup failed, with both holders left at their
            // defaults.
            return new AndroidExtras(telephonyParams, subscriptionParams);
        }
    }

    /**
     * The two booleans are primitives, so they are always serialized and default to false; the
     * push token is sent under the key token.
     */
    public static class PushParams {
        private boolean disable;
        @SerializedName("important_push")
        private boolean importantPush;
        private String platform;
        @SerializedName("token")
        private String pushToken;

        public void setDisable(boolean disable) {
            this.disable = disable;
        }

        public void setImportantPush(boolean importantPush) {
            this.importantPush = importantPush;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public void setPushToken(String pushToken) {
            this.pushToken = pushToken;
        }
    }
}
