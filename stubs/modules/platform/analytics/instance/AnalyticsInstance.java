// Stand-in for the analytics SDK internals (HiAnalytics, bundled under modules.platform.analytics; not served):
// an analytics instance, registered under its tag.
package modules.platform.analytics.instance;

import modules.platform.analytics.config.ConfigEntry;

public interface AnalyticsInstance {
    /** The configuration this instance holds for an event type, or null. */
    ConfigEntry getConfig(String type);
}
