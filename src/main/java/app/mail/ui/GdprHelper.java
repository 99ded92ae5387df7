/*
 * Decides region-specific consent handling and records the user's consent choices. The region
 * checks read the country of the current configuration locale. The consent methods write true
 * flags to shared preferences, and hasGdprDecision reads them back to tell whether the user has
 * answered either way.
 */
package app.mail.ui;

import android.content.Context;
import android.text.TextUtils;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.library.SharedPreferencesManager;

public class GdprHelper {

    public static boolean isInChina(Context context) {
        // Uses the configuration locale's country code, not the device's position.
        String currentCountry = context.getResources().getConfiguration().locale.getCountry();
        String chinaCode = "CN";
        return TextUtils.equals(currentCountry, chinaCode);
    }

    public static boolean isInEuropeanUnion(Context context) {
        String currentCountry = context.getResources().getConfiguration().locale.getCountry();

        // The codes come from an app resource array; an empty array makes this return false for
        // every locale.
        String[] euCountryCodes = context.getResources().getStringArray(R.array.eu_country_codes);

        for (String euCountry : euCountryCodes) {
            if (TextUtils.equals(currentCountry, euCountry)) {
                return true;
            }
        }
        return false;
    }

    public static void setGdprAccepted() {
        SharedPreferencesManager.putBoolean("com.pelmezo.android.preference.gdpr_accepted", true);
    }

    public static void setGdprDeclined() {
        SharedPreferencesManager.putBoolean("com.pelmezo.android.preference.gdpr_declined", true);
    }

    public static void setTncAccepted() {
        SharedPreferencesManager.putBoolean("com.pelmezo.android.preference.tnc_accepted", true);
    }

    public static boolean isGdprDeclined() {
        return SharedPreferencesManager.getBoolean("com.pelmezo.android.preference.gdpr_declined", false);
    }

    public static void setGdprOptionUploaded(String accountId) {
        // This flag is stored per account, unlike the other flags here.
        SharedPreferencesManager.putBoolean("com.pelmezo.android.preference.gdpr_option_uploaded", true, accountId);
    }

    public static boolean hasGdprDecision() {
        // True once either the accepted or the declined flag is set, so a decline counts as a
        // decision.
        return SharedPreferencesManager.getBoolean("com.pelmezo.android.preference.gdpr_accepted", false) || isGdprDeclined();
    }
}
