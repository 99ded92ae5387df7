// Stand-in for the analytics SDK internals (HiAnalytics, bundled under modules.platform.analytics; not served):
// wraps one RawEntry.
package modules.platform.analytics.event.entry;

public class EntryWrapperImpl implements EntryWrapper {
    public final RawEntry entry;

    public EntryWrapperImpl(RawEntry entry) {
        this.entry = entry;
    }
}
