// Stand-in for the analytics SDK internals (HiAnalytics, bundled under modules.platform.analytics; not served):
// one stored event entry.
package modules.platform.analytics.event.entry;

public class RawEntry {
}
