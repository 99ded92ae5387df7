// Stand-in for the analytics SDK internals (HiAnalytics, bundled under modules.platform.analytics; not served):
// thrown when a reflective call is set up wrongly.
package modules.platform.analytics.util;

public class InvocationException extends Exception {
    public InvocationException(String message) {
        super(message);
    }
}
