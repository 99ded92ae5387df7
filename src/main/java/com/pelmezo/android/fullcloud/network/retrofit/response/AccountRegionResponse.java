/*
 * Carries a single region string from a network response, with no setter.
 */
package com.pelmezo.android.fullcloud.network.retrofit.response;

public class AccountRegionResponse {
    private String region;

    public String getRegion() {
        return region;
    }
}
