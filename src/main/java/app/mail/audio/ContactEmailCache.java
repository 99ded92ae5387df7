/*
 * Keeps a process-wide map from a contact's email to its Gravatar URL, filled one contact at a
 * time or from a whole list. Also offers a helper that cuts an address string down to the part
 * between any scheme separator and the first later colon.
 */
package app.mail.audio;

import android.text.TextUtils;

import app.mail.model.Contact;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactEmailCache {
    /**
     * Static and shared by every caller; caching the same email again replaces the stored URL.
     */
    public static Map<String, String> emailCache = new HashMap<>();

    public static void cacheAll(List<Contact> list) {
        if (list != null) {
            for (Contact contact : list) {
                cacheEmail(contact);
            }
        }
    }

    public static void cacheEmail(Contact contact) {
        // TextUtils.isEmpty covers both null and "", so contacts without a URL never get an entry.
        if (!TextUtils.isEmpty(contact.getGravatarUrl())) {
            emailCache.put(contact.mEmail, contact.getGravatarUrl());
        }
    }

    public static String stripScheme(String str) {
        if (str == null) {
            return null;
        }
        if (str.contains("://")) {
            str = str.substring(str.indexOf("://") + 3);
        }
        if (!str.contains(":")) {
            return str;
        }
        return str.substring(0, str.indexOf(":"));
    }
}
