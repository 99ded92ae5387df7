// Stand-in for the analytics SDK internals (HiAnalytics, bundled under modules.platform.analytics; not served):
// a failed encryption.
package modules.platform.analytics.event.crypto;

public class CryptoException extends Exception {
    public CryptoException() {
        super();
    }
}
