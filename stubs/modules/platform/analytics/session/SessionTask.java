// Stand-in for the analytics SDK internals (HiAnalytics, bundled under modules.platform.analytics; not served):
// a task run on the SessionHandler's thread.
package modules.platform.analytics.session;

public interface SessionTask extends Runnable {
}
