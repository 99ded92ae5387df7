// Stand-in for the analytics SDK internals (HiAnalytics, bundled under modules.platform.analytics; not served):
// runs session tasks one at a time, in order, on its own thread. instance stays null until the
// SDK sets one up.
package modules.platform.analytics.session;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SessionHandler {
    public static SessionHandler instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void execute(SessionTask task) {
        executor.execute(task);
    }
}
