/*
 * Assembles a URL string from path segments and query parameters added in a chain. build appends
 * each segment followed by a slash, then the parameters, adding debug=true in debug builds.
 */
package com.pelmezo.android.network;

import com.pelmezo.android.BuildConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class APIBuilder {
    private final List<String> mSegments;
    private final Map<String, String> mParams;

    public APIBuilder() {
        mSegments = new ArrayList<>();
        mParams = new HashMap<>();
    }

    public APIBuilder addSegment(String segment) {
        mSegments.add(segment);
        return this;
    }

    public APIBuilder addParam(String key, String value) {
        // Null values are dropped, and a repeated key replaces the earlier value.
        if (value != null) mParams.put(key, value);
        return this;
    }

    public String build() {
        final StringBuilder url = new StringBuilder("TOTOTOTOTOTOTOTO add url here");
        for (final String segment : mSegments) {
            url.append(segment).append('/');
        }
        if (BuildConfig.DEBUG) {
            // This writes into mParams, so the debug entry stays on the builder after build
            // returns.
            mParams.put("debug", String.valueOf(true));
        }
        // HashMap gives no fixed order, so parameter order in the URL may vary. The first
        // parameter gets ? and later ones &, e.g. a=1 and b=2 give ?a=1&b=2; values are appended
        // without URL encoding.
        for (final String key : mParams.keySet()) {
            if (url.indexOf("?") == -1) {
                url.append('?');
            } else {
                url.append('&');
            }
            url.append(key).append('=').append(mParams.get(key));
        }
        return url.toString();
    }
}
