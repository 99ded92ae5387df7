// Stand-in for the analytics SDK internals (HiAnalytics, bundled under modules.platform.analytics; not served):
// an event record whose header carries the request signature and the time it was made at.
package modules.platform.analytics.event.record;

import modules.platform.analytics.event.callback.SignatureCallback;

public class EventRecord implements SignatureCallback {
    public final Header header = new Header();

    public static class Header {
        public String timestamp;
        public String signature;
    }
}
