/*
 * Reads the default locale's language again on every call, so later locale changes are seen.
 */
package i18n;

import java.util.Locale;

public class Languages {
    /**
     * The language code of the device's locale, for example "en".
     */
    public static String current() {
        return Locale.getDefault().getLanguage();
    }
}
