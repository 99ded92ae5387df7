// Stand-in for FCM's RemoteMessage (com.google.firebase:firebase-messaging, not served): a push
// message carrying its data map. Built from the extras of the intent that delivers it, or with
// the Builder.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data;

    /** Every String extra of the bundle becomes an entry of the data map. */
    public RemoteMessage(Bundle bundle) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Every String extra is kept, including keys such as from or those starting with
            // google., which FCM leaves out of getData.
            if (value instanceof String) {
                map.put(key, (String) value);
            }
        }
        data = Collections.unmodifiableMap(map);
    }

    public Map<String, String> getData() {
        return data;
    }

    public static class Builder {
        private final Bundle bundle = new Bundle();

        /**
         * This stub drops the recipient, whereas the Firebase Builder keeps it as the message's
         * destination.
         */
        public Builder(String to) {
        }

        public Builder addData(String key, String value) {
            bundle.putString(key, value);
            return this;
        }

        public Builder setData(Map<String, String> data) {
            bundle.clear();
            for (Map.Entry<String, String> entry : data.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(bundle);
        }
    }
}
