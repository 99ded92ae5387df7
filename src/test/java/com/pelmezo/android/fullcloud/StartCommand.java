/*
 * Runs the app end to end from a command line or through Maven. main passes an optional user
 * argument to the start test through a system property, runs that test with JUnit, prints any
 * failure traces and exits with the result. The test starts the stub server, resets the app and
 * may seed and sign in a user. It then resolves the launcher activity from the manifest and builds
 * each screen the previous one starts, for at most ten hops. Finally it prints the last screen's
 * visible texts and any dialog still showing, and it stops the server in every case.
 */
package com.pelmezo.android.fullcloud;

import static com.pelmezo.android.fullcloud.StartTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.stubserver.BackendState;
import com.pelmezo.android.stubserver.StubServer;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command: boots the app under Robolectric with the stand-in server running, launches
 * the manifest's launcher activity, follows the screens it opens until none opens another, and
 * prints the screen reached and its visible texts.
 *
 *   java -cp CLASSPATH com.pelmezo.android.fullcloud.StartCommand                 (a new user)
 *   java -cp CLASSPATH com.pelmezo.android.fullcloud.StartCommand ann@icloud.com:secret[:threads]
 *                                        (a user already signed in against the stand-in server)
 *
 * or, through Maven: mvn -q test -Dtest=StartCommand [-Dstart.user=ann@icloud.com:secret]
 */
@RunWith(RobolectricTestRunner.class)
public class StartCommand {

    public static void main(String[] args) {
        if (args.length > 0) {
            // JUnit builds the test class itself and passes it no arguments, so the user reaches
            // start() only through this property.
            System.setProperty("start.user", args[0]);
        }
        Result result = new JUnitCore().run(StartCommand.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The process exits with 0 only when the run succeeded, so a calling script can check the
        // outcome.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Port 0 lets the server choose a free port; baseUrl reports the port it actually bound.
        StubServer server = startServer();
        try {
            resetApp();
            String user = System.getProperty("start.user", "");
            if (!user.isEmpty()) {
                // Parsed as email, password and thread count. For example "x@y:pw" gives password
                // pw and the default of 5 threads, and an email alone gets the password
                // "password". A third part that is not a number makes parseInt throw, and the run
                // fails.
                String[] parts = user.split(":");
                BackendState.Account seeded = server.state.seed(parts[0], parts.length > 1 ? parts[1] : "password",
                        parts.length > 2 ? Integer.parseInt(parts[2]) : 5);
                register(fetchAccount(seeded.id));
                // As the app's sign-in leaves it: the account and its folders.
                Session.getInstance().addTags(fetchTags(seeded.id));
                System.out.println("signed in: " + seeded.email + " (" + seeded.id + ") on " + server.baseUrl());
            } else {
                System.out.println("new user; stand-in server on " + server.baseUrl());
            }
            // The user allows what the splash asks for.
            grantStartPermissions();

            Application app = RuntimeEnvironment.getApplication();
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
            // Takes the first activity that answers the launcher intent; if the manifest declares
            // none, get(0) throws.
            launch.setClassName(app, launchers.get(0).activityInfo.name);

            Activity screen = open(launch);
            System.out.println("launched " + screen.getClass().getSimpleName());
            // Capped at ten hops, so screens that keep starting one another still end the loop.
            for (int hop = 0; hop < 10; hop++) {
                Intent next = settle(screen);
                // The walk stops when no screen is started within settle's window, when the intent
                // names no component, or when it targets another package, because only this app's
                // activities can be built here.
                if (next == null || next.getComponent() == null
                        || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                    break;
                }
                screen = open(next);
                System.out.println("-> " + screen.getClass().getSimpleName());
            }

            System.out.println("screen reached: " + screen.getClass().getName());
            System.out.println("visible texts:");
            for (String text : visibleTexts(screen.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
            // Robolectric keeps the last dialog it recorded; it is printed only if it is still
            // showing over the screen.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("dialog on top:");
                for (String text : visibleTexts(dialog.getWindow().getDecorView())) {
                    System.out.println("  " + text);
                }
            }
        } finally {
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        // Loads the class that the intent names; the cast is unchecked, so a class that is not an
        // Activity only fails once Robolectric tries to build it.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through its create, start and resume steps, with the intent
        // as its own getIntent().
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Runs the screen (its timers and the answers of its requests) until it opens another screen,
     * or until 15 s pass without one; returns the intent it started, or null.
     */
    private static Intent settle(Activity screen) throws InterruptedException {
        // The deadline is wall-clock time. Each pass moves the looper's clock on by 100 ms, so
        // timers fire well before 15 real seconds pass. The 20 ms sleep gives request threads time
        // to post their answers. getNextStartedActivity removes the intent it returns, so each hop
        // sees only new starts.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }
}
