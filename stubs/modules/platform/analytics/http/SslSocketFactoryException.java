// Stand-in for the analytics SDK internals (HiAnalytics, bundled under modules.platform.analytics; not served):
// no SSL socket factory to open an https connection with.
package modules.platform.analytics.http;

public class SslSocketFactoryException extends Exception {
    public SslSocketFactoryException(String message) {
        super(message);
    }
}
