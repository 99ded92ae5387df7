// Stand-in for the analytics SDK internals (HiAnalytics, bundled under modules.platform.analytics; not served):
// one configured value (the channel) of an analytics instance, for one event type.
package modules.platform.analytics.config;

public class ConfigEntry {
    public String value;

    public ConfigEntry(String value) {
        this.value = value;
    }
}
