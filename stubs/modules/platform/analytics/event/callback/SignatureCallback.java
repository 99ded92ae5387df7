// Stand-in for the analytics SDK internals (HiAnalytics, bundled under modules.platform.analytics; not served):
// what ChannelUtils.generateSignature writes its signature into (an EventRecord).
package modules.platform.analytics.event.callback;

public interface SignatureCallback {
}
