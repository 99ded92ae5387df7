// Stand-in for the analytics SDK internals (HiAnalytics, bundled under modules.platform.analytics; not served):
// an analytics instance keeping one ConfigEntry per event type.
package modules.platform.analytics.instance;

import java.util.HashMap;
import java.util.Map;

import modules.platform.analytics.config.ConfigEntry;

public class AnalyticsInstanceBase implements AnalyticsInstance {
    public final Map<String, ConfigEntry> configs = new HashMap<>();

    @Override
    public ConfigEntry getConfig(String type) {
        return configs.get(type);
    }
}
