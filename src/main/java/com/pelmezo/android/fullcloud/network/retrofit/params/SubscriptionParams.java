/*
 * Holds SubscriptionManager results for AndroidExtras: the accessible and complete active
 * subscription lists plus the maximum active count, each set only when its lookup succeeds.
 */
package com.pelmezo.android.fullcloud.network.retrofit.params;

import android.telephony.SubscriptionInfo;

import java.util.List;

public class SubscriptionParams {
    private List<SubscriptionInfo> accessibleSubscriptionInfoList;
    /**
     * Stays 0 when its lookup throws.
     */
    private int activeSubscriptionInfoCountMax;
    private List<SubscriptionInfo> completeActiveSubscriptionInfoList;

    public void setAccessibleSubscriptionInfoList(List<SubscriptionInfo> accessibleSubscriptionInfoList) {
        this.accessibleSubscriptionInfoList = accessibleSubscriptionInfoList;
    }

    public void setActiveSubscriptionInfoCountMax(int activeSubscriptionInfoCountMax) {
        this.activeSubscriptionInfoCountMax = activeSubscriptionInfoCountMax;
    }

    public void setCompleteActiveSubscriptionInfoList(List<SubscriptionInfo> completeActiveSubscriptionInfoList) {
        this.completeActiveSubscriptionInfoList = completeActiveSubscriptionInfoList;
    }
}
