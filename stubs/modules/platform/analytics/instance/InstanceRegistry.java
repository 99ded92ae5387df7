// Stand-in for the analytics SDK internals (HiAnalytics, bundled under modules.platform.analytics; not served):
// the analytics instances by tag.
package modules.platform.analytics.instance;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import modules.platform.analytics.common.ChannelUtils;
import modules.platform.analytics.config.ConfigEntry;

public final class InstanceRegistry {
    private static final InstanceRegistry INSTANCE = new InstanceRegistry();

    public final Map<String, AnalyticsInstance> instances = new ConcurrentHashMap<>();

    private InstanceRegistry() {
    }

    public static InstanceRegistry getInstance() {
        return INSTANCE;
    }

    /** The configuration of the instance registered under tag for an event type; null if none. */
    public static ConfigEntry getConfig(String tag, String type) {
        AnalyticsInstance instance = ChannelUtils.getInstanceByTag(tag);
        return instance != null ? instance.getConfig(type) : null;
    }
}
