// Stand-in for the analytics SDK internals (HiAnalytics, bundled under modules.platform.analytics; not served):
// holds the one AppConfigInfo.
package modules.platform.analytics.config;

public final class AnalyticsConfigHolder {
    private static final AnalyticsConfigHolder INSTANCE = new AnalyticsConfigHolder();

    public final AppConfigInfo config = new AppConfigInfo();

    private AnalyticsConfigHolder() {
    }

    public static AnalyticsConfigHolder getInstance() {
        return INSTANCE;
    }
}
