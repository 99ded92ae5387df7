// Stand-in for the analytics SDK internals (HiAnalytics, bundled under modules.platform.analytics; not served):
// the app-wide configuration shared by all analytics instances.
package modules.platform.analytics.config;

public class AppConfigInfo {
    /** The app's channel; empty until ChannelUtils.getChannel finds one. */
    public String channel = "";
}
