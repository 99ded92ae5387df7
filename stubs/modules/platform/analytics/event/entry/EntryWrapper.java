// Stand-in for the analytics SDK internals (HiAnalytics, bundled under modules.platform.analytics; not served):
// an event entry prepared for upload.
package modules.platform.analytics.event.entry;

public interface EntryWrapper {
}
