/*
 * Shared steps for Robolectric tests that drive the app against a stub server. A test starts the
 * server first, then calls resetApp to drop the static state that earlier tests left in the same
 * class loader, then signs in through the app's own request classes and Session. Every wait goes
 * through waitFor, which runs the main looper while request threads post their answers to it. The
 * screen helpers build activities and poll their fields until they are loaded. The WebView and
 * push helpers hand in events that Robolectric never produces, and the fixtures and visibleTexts
 * serve the data-layer tests and the start command.
 */
package com.pelmezo.android.fullcloud;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.library.DataStore;
import com.pelmezo.android.fullcloud.library.MailTimeStore;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.network.retrofit.MailtimeAPIManager;
import com.pelmezo.android.fullcloud.push.RegistrationIntentService;
import com.pelmezo.android.stubserver.BackendState;
import com.pelmezo.android.stubserver.StubServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.account.callbacks.MessageUtils;
import app.conversation.ui.InboxFragment;
import app.conversation.ui.ThreadListFragment;
import app.mail.model.Account;
import app.mail.model.Contact;
import app.mail.model.MailLabel;
import app.mail.model.MailThread;
import app.mail.model.MessageDetail;
import app.mail.model.UserProfile2;
import app.push.PushManager;
import app.sync.request.AccountRequest;
import app.sync.request.BaseRequest;
import app.sync.request.Callback;
import app.sync.request.FoldersRequest;
import app.sync.request.ThreadRequest;
import h.h.a.a.tags.bus.BusHolder;
import io.realm.Realm;
import modules.platform.analytics.common.ChannelUtils;
import rx.schedulers.Schedulers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/**
 * The shared steps of the tests and of the start command: the stand-in server, a clean app, waiting
 * on the main looper while the app's requests run, signing in, and the steps that several screens'
 * tests take (main screen, conversation, settings, web views, push work, stored fixtures).
 */
public final class StartTestSupport {
    /**
     * Only static helpers; the class is never instantiated.
     */
    private StartTestSupport() {
    }

    // ---- the stand-in server and a clean app

    /** Starts the stand-in backend on a free port and points the app's host setting at it. */
    public static StubServer startServer() throws Exception {
        // With port 0 the server chooses a free port, so parallel or repeated runs do not clash;
        // baseUrl then carries the actual port into the host property.
        StubServer server = new StubServer().start(0);
        System.setProperty(BaseRequest.HOST_PROPERTY, server.baseUrl());
        return server;
    }

    /**
     * A new process, as far as the app is concerned. Robolectric gives each test a new Application,
     * preferences and files, but keeps the static state of one test class loader: the app's
     * singletons (re-read from this test's preferences when next asked for), the in-memory store,
     * the bus and local broadcasts (whose receivers are earlier tests' screens), the Rx schedulers
     * (where earlier tests' screens keep timers, e.g. MainActivity's delta-sync debounce),
     * FileProvider's roots (earlier tests' directories) and the message statics.
     */
    public static void resetApp() {
        // Drops the data singletons first, as restartApp does, and then clears the rest of the
        // static state listed above.
        restartApp();
        // Shutting the Rx schedulers down and starting them again discards the timers that earlier
        // tests' screens left behind.
        Schedulers.shutdown();
        Schedulers.start();
        MailtimeAPIManager.sInstance = null;
        // The old queue is stopped before it is dropped. The null check covers a class loader in
        // which no request has run yet.
        if (BaseRequest.sRequestQueue != null) {
            BaseRequest.sRequestQueue.stop();
        }
        BaseRequest.sRequestQueue = null;
        ChannelUtils.cachedChannel = "test";
        BusHolder.bus = null;
        // Both are private library fields, so clearStatic reaches them by reflection; a renamed
        // field fails the test with an AssertionError.
        clearStatic(LocalBroadcastManager.class, "mInstance");
        clearStatic(FileProvider.class, "sCache");
        MessageUtils.pendingMessages.clear();
        MessageUtils.lastLocalMessageId = -1;
        FirebaseMessaging.getInstance().topics.clear();
        // This class's own static list of captured push work; it is emptied so that
        // runEnqueuedWork sees only this test's work.
        enqueued.clear();
        // Realm allows deleteAll only inside a write transaction. The instance is closed
        // afterwards so the test holds no open reference to the default database.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.deleteAll();
        realm.commitTransaction();
        realm.close();
    }

    /**
     * A restart of the app over the same storage: the data layer's singletons are dropped, and
     * read back from the preferences and the store when next asked for; the Aliyun push SDK
     * forgets its init, as a new process does.
     */
    public static void restartApp() {
        // Only the singletons are nulled and storage is kept, so data written before this call
        // survives it, as across a process restart.
        Session.sSession = null;
        MailTimeStore.sMailtimeStore = null;
        DataStore.mInstance = null;
        PushManager.instance = null;
        try {
            // The push service's prefs field is private, so it is set to null by reflection on the
            // instance that getCloudPushService returns. A missing field becomes an AssertionError
            // that fails the test.
            Field prefs = PushServiceFactory.getCloudPushService().getClass().getDeclaredField("prefs");
            prefs.setAccessible(true);
            prefs.set(PushServiceFactory.getCloudPushService(), null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Empties a library's private static cache (a map) or drops its singleton. */
    private static void clearStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // A map is emptied in place. Any other value, such as a singleton or an already null
            // field, is set to null.
            if (field.get(null) instanceof Map) {
                ((Map<?, ?>) field.get(null)).clear();
            } else {
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    // ---- waiting on the main looper

    /**
     * Runs the main looper (advancing its clock) until the condition holds; the app's requests
     * run on their own threads and post their answers to it.
     */
    public static void waitFor(String what, BooleanSupplier condition, long timeoutMillis) {
        // The deadline is measured in real time, while each round moves the looper's clock on by
        // 100 ms. A 20000 ms wait therefore allows up to about 1000 rounds of 20 ms sleep, which
        // is up to 100 s of looper time, so the app's timers and debounces run out quickly.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            // The condition is checked before the deadline, so a condition that becomes true on
            // the last round still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The sleep gives the app's request threads time to finish and post their answers
                // to the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Once the condition holds, a final idle runs any tasks already due, such as work posted
        // by the callback that made the condition true.
        idle();
    }

    /** Runs what is due on the main looper (e.g. a dialog button's click, which is posted). */
    public static void idle() {
        // Runs only the tasks due at the looper's current time and does not move its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records the one answer of a request. */
    public static class Recorder<T> implements Callback<T> {
        /**
         * done is volatile because onSuccess and onError may run on a request thread while waitFor
         * polls on the test thread. The result or error is written before done, so a reader that
         * sees done also sees it.
         */
        public volatile boolean done;
        public T result;
        public Exception error;

        @Override
        public void onSuccess(T result) {
            // Set before done, so that no reader ever sees done without the result.
            this.result = result;
            done = true;
        }

        @Override
        public void onError(Exception e) {
            error = e;
            done = true;
        }
    }

    /** Waits until the request has answered. */
    public static <T> Recorder<T> await(String what, Recorder<T> recorder) {
        // A single 20 s limit applies to every request awaited this way.
        waitFor(what, () -> recorder.done, 20000);
        return recorder;
    }

    /** Waits for the answer, which must be a success, and returns it. */
    public static <T> T result(String what, Recorder<T> recorder) {
        await(what, recorder);
        // A failed request becomes an AssertionError with the cause attached; a success may still
        // return null.
        if (recorder.error != null) {
            throw new AssertionError(what + " failed", recorder.error);
        }
        return recorder.result;
    }

    /** Waits until the data store's io thread has run everything posted to it so far. */
    public static void drainDataStore() throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        // The looper runs messages in order, so when this count-down runs, everything posted to
        // the io thread before it has already run. The latch waits at most 10 s.
        new Handler(DataStore.getInstance().ioThread.getLooper()).post(latch::countDown);
        assertTrue("data store io thread is stuck", latch.await(10, TimeUnit.SECONDS));
    }

    /** Waits until the activity has started another one and returns that intent. */
    public static Intent waitForStarted(Activity activity, long timeoutMillis) {
        // Polling uses peek so the intent stays in place; the final getNext removes it, so a later
        // wait on the same activity sees only newer starts.
        waitFor(activity.getClass().getSimpleName() + " to start a screen",
                () -> shadowOf(activity).peekNextStartedActivity() != null, timeoutMillis);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The screen the activity started for a result. Robolectric lists it among the plainly started
     * screens too; it is taken off there, so that waitForStarted sees only what comes after.
     */
    public static ShadowActivity.IntentForResult startedForResult(Activity activity) {
        // Read before the plain list is touched; the assertion fails if nothing was started for a
        // result.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(activity.getClass().getSimpleName() + " started nothing for a result", started);
        // Drops the duplicate entry that Robolectric also put in the plain list.
        shadowOf(activity).getNextStartedActivity();
        return started;
    }

    // ---- signing in

    /** The account as the app reads it from the server (AccountRequest), for the given id. */
    public static Account fetchAccount(String accountId) {
        Recorder<Account> recorder = new Recorder<>();
        // addToQueue sends the request, and the recorder receives its one answer.
        new AccountRequest(accountId, recorder).addToQueue();
        return result("the account " + accountId, recorder);
    }

    /** Signs the account in as the app does once a login succeeds. */
    public static void register(Account account) {
        // The account id is passed as the second argument. The current user is then set to the
        // last position of the registered list, so with one user already registered the position
        // becomes 1.
        Session.getInstance().addRegisteredUser(account, account.mAccountId);
        Session.getInstance().setCurrentUserPosition(Session.getInstance().getRegisteredUserList().size() - 1);
    }

    /** Grants what the splash asks for, as a user who allows it. */
    public static void grantStartPermissions() {
        // Only these two permissions are granted; any other permission the app checks stays
        // denied.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * Seeds the account on the server and signs it in as the app does after a login: the account,
     * then its folders as the user's canonical tags (stored in the database too).
     */
    public static BackendState.Account signIn(StubServer server, String email, int threads) {
        // MainActivity's base (the splash launcher) asks for these first.
        grantStartPermissions();
        // The password is always "secret" here; the thread count decides how many threads the
        // server seeds.
        BackendState.Account seeded = server.state.seed(email, "secret", threads);
        Account account = fetchAccount(seeded.id);
        register(account);
        // The tags are fetched and stored before the Session receives them, in the same order as
        // the app's sign-in.
        Session.getInstance().addTags(fetchTags(seeded.id));
        return seeded;
    }

    /** The signed-in user of the account. */
    public static UserProfile2 user(BackendState.Account account) {
        return Session.getInstance().getUserByAccountId(account.id);
    }

    /** The account's folders from the server, stored in the database as the app stores them. */
    public static List<MailLabel> fetchTags(String accountId) {
        Recorder<List<MailLabel>> recorder = new Recorder<>();
        new FoldersRequest(accountId, recorder).addToQueue();
        // A failed folder request does not fail the test; it yields an empty list, which is still
        // stored and returned.
        List<MailLabel> tags = await("the folders of " + accountId, recorder).error == null
                ? recorder.result : new ArrayList<MailLabel>();
        final boolean[] stored = new boolean[1];
        // The one-element array is a holder the lambda can set. The insert may finish on another
        // thread, so completion is polled with waitFor, and a storage error is thrown from the
        // error callback.
        DataStore.getInstance().insertTags(tags).subscribe(saved -> stored[0] = true, e -> {
            throw new AssertionError("storing the tags failed", e);
        });
        waitFor("the stored tags", () -> stored[0], 20000);
        return tags;
    }

    /** Waits until the tutorial's first sync has finished: the bar gone, the start button shown. */
    public static void waitForFirstSync(TutorialActivity tutorial) {
        // Both parts must hold: a shown start button while the bar is still visible does not count
        // as done.
        waitFor("the first sync", () -> tutorial.startButton.getVisibility() == View.VISIBLE
                && tutorial.progressBar.getVisibility() == View.GONE, 30000);
    }

    // ---- the main screen

    /** Starts the main screen and waits until both inbox lists have loaded. */
    public static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The inbox gets 30 s, longer than a single request, because both lists load through their
        // own requests.
        waitFor("the inbox lists", () -> listsLoaded(main), 30000);
        return main;
    }

    public static boolean listsLoaded(MainActivity main) {
        InboxFragment inbox = main.inboxFragment;
        // Right after setup the fragments may not exist yet; in that case the result is "not
        // loaded", not a failure.
        if (inbox == null || inbox.getMessageFragment() == null || inbox.getNewsletterFragment() == null) {
            return false;
        }
        return loaded(inbox.getMessageFragment()) && loaded(inbox.getNewsletterFragment());
    }

    public static boolean loaded(ThreadListFragment list) {
        // A list counts as loaded once its adapter exists and it has stopped loading.
        return list.adapter != null && !list.isLoading;
    }

    public static List<String> subjects(ThreadListFragment list) {
        List<String> subjects = new ArrayList<>();
        // The subjects keep the order of the list helper's threads.
        for (MailThread thread : list.listHelper.getThreads()) {
            subjects.add(thread.mSubject);
        }
        return subjects;
    }

    /** The subjects of the server's threads of the account that carry the label, newest first. */
    public static List<String> serverSubjects(StubServer server, BackendState.Account account, String labelName,
                                              Boolean important) {
        BackendState state = server.state;
        String labelId = state.labelByName(account, labelName).id;
        List<BackendState.Thread> threads = new ArrayList<>();
        for (BackendState.Thread thread : state.threads.values()) {
            // With important null, threads of both kinds count; otherwise the flag must match.
            if (thread.accountId.equals(account.id) && thread.labelIds.contains(labelId)
                    && (important == null || thread.important == important)) {
                threads.add(thread);
            }
        }
        // b is compared before a, so the order is descending. For example, last timestamps 100,
        // 300 and 200 are listed as 300, 200, 100.
        threads.sort((a, b) -> Long.compare(state.lastTimestamp(b), state.lastTimestamp(a)));
        List<String> subjects = new ArrayList<>();
        for (BackendState.Thread thread : threads) {
            subjects.add(thread.subject);
        }
        return subjects;
    }

    // ---- conversations

    /** The server's thread of the account with this subject. */
    public static BackendState.Thread serverThread(StubServer server, BackendState.Account account, String subject) {
        for (BackendState.Thread thread : server.state.threads.values()) {
            // Returns the first match in the map's iteration order, so when two threads share a
            // subject, which one is returned is not fixed.
            if (thread.accountId.equals(account.id) && subject.equals(thread.subject)) {
                return thread;
            }
        }
        throw new AssertionError("no thread " + subject);
    }

    /** Fetches the thread from the server (ThreadRequest) and stores it as the thread lists do. */
    public static MailThread storeThread(String threadId) {
        Recorder<MailThread> recorder = new Recorder<>();
        new ThreadRequest(threadId, recorder).addToQueue();
        MailThread thread = result("the thread " + threadId, recorder);
        // As the thread lists store what they fetch: the thread row and its messages.
        DataStore.getInstance().insertThreads(Collections.singletonList(thread));
        final int count = thread.mMessages.size();
        waitFor("the stored thread " + threadId, () -> {
            // toBlocking().first() blocks the test thread until the load emits its first value.
            MailThread stored = DataStore.getInstance().loadThread(threadId).toBlocking().first();
            return stored != null && stored.mMessages.size() == count;
        }, 20000);
        return thread;
    }

    /** Opens the conversation of a stored thread and waits until its screen is built. */
    public static ConversationActivity open(String threadId) {
        return open(ConversationActivity.createIntent(RuntimeEnvironment.getApplication(), threadId, null));
    }

    /**
     * Opens the listed thread's conversation as its row does (the list's openThreadAt, whichever
     * gesture calls it), builds the screen that the list started and waits until it is built.
     */
    public static ConversationActivity openFromList(MainActivity main, ThreadListFragment list, String subject) {
        // Walks back from the last item, skipping positions that hold no thread. With duplicate
        // subjects, the lowest position that matches wins.
        int position = list.listHelper.items.size() - 1;
        while (position >= 0 && (list.listHelper.getThread(position) == null
                || !subject.equals(list.listHelper.getThread(position).mSubject))) {
            position--;
        }
        // The failure message includes the listed subjects, to show what was there instead.
        assertTrue(subject + " is not listed in " + subjects(list), position >= 0);
        list.openThreadAt(position);
        // The list starts the conversation for a result from the main screen; startedForResult
        // also removes the duplicate plain entry.
        return open(startedForResult(main).intent);
    }

    /** Hands the conversation's result back to the main screen that started it. */
    public static void returnResult(MainActivity main, ConversationActivity conversation) {
        // Robolectric looks up the request code by matching this intent to the one the main screen
        // started, so the conversation's own intent is passed as that intent.
        shadowOf(main).receiveResult(conversation.getIntent(), shadowOf(conversation).getResultCode(),
                shadowOf(conversation).getResultIntent());
        idle();
    }

    public static ConversationActivity open(Intent intent) {
        ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        // Either layout counts as built. The thread and composer must always be set, together with
        // either a conversation list whose adapter exists or a single email detail whose message
        // is set.
        waitFor("the conversation", () -> activity.thread != null && activity.composerFragment != null
                && ((activity.conversationFragment != null && activity.conversationFragment.adapter != null)
                || (activity.emailDetailFragment != null && activity.emailDetailFragment.message != null)), 30000);
        return activity;
    }

    /** The adapter's messages as "subject|type" in list order. */
    public static List<String> rows(ConversationActivity activity) {
        List<String> rows = new ArrayList<>();
        // Reads the conversation fragment's adapter, so it serves only the conversation-list
        // layout.
        List<MessageDetail> messages = activity.conversationFragment.adapter.messages;
        for (int i = 0; i < messages.size(); i++) {
            rows.add(messages.get(i).mSubject + "|" + activity.conversationFragment.adapter.getItemViewType(i));
        }
        return rows;
    }

    /** The messages that the server holds in the thread, in order. */
    public static List<BackendState.Message> serverMessages(StubServer server, String threadId) {
        // Looks the thread up by id; the server state lists its messages in order.
        return server.state.messagesOf(server.state.threads.get(threadId));
    }

    // ---- settings and the web pages they open

    /** Opens the settings screen as the drawer does. */
    public static SettingsActivity startSettings() {
        // Granted before the screen is built, because its base asks for them at start.
        grantStartPermissions();
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** The e-mail addresses of the account rows, in order. */
    public static List<String> listedEmails(SettingsActivity settings) {
        LinearLayout list = settings.findViewById(R.id.accounts_list);
        List<String> emails = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each child row is read through its R.id.email view, in child order.
            emails.add(((TextView) list.getChildAt(i).findViewById(R.id.email)).getText().toString());
        }
        return emails;
    }

    /** Opens the web page that the caller started for a result, as the system would. */
    public static SettingsWebViewActivity openWebView(Intent intent) {
        // Built with the caller's intent, so the screen sees the extras the caller set.
        return Robolectric.buildActivity(SettingsWebViewActivity.class, intent).setup().get();
    }

    /** Hands the web page's result back to the caller under the request code it used. */
    public static void returnResult(Activity caller, ShadowActivity.IntentForResult started, Activity web) {
        ShadowActivity shadowWeb = shadowOf(web);
        // Robolectric finds the request code from started.intent, so this must be the intent the
        // caller actually started.
        shadowOf(caller).receiveResult(started.intent, shadowWeb.getResultCode(), shadowWeb.getResultIntent());
    }

    // ---- a WebView's host. Robolectric's WebView loads nothing, so the tests hand in the page
    // events (through the activity's own WebViewClient) and the answers of the scripts that the
    // app runs (through the ValueCallback it passed to evaluateJavascript).

    public static WebViewClient client(WebView webView) {
        // This is the client the activity installed; without one, the page events below have
        // nowhere to go.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertNotNull("the screen set no WebViewClient", client);
        return client;
    }

    public static void pageStarted(WebView webView, String url) {
        // The favicon is passed as null. The idle afterwards runs whatever the client posted in
        // response.
        client(webView).onPageStarted(webView, url, null);
        idle();
    }

    public static void pageFinished(WebView webView, String url) {
        // Same as pageStarted: the activity's own client gets the event, and then the looper runs
        // what it posted.
        client(webView).onPageFinished(webView, url);
        idle();
    }

    /** The page's answer to the last script the app ran (JSON text, as the WebView gives it). */
    @SuppressWarnings("unchecked")
    public static void answerLastScript(WebView webView, String jsonValue) {
        ShadowWebView shadow = shadowOf(webView);
        // Only the last script's callback is kept, so answers must be given in the order the
        // scripts ran. The value is JSON text, so a string answer arrives quoted, as in "\"ok\"".
        ValueCallback<String> callback = shadow.getLastEvaluatedJavascriptCallback();
        assertNotNull("no script is waiting for an answer (last: " + shadow.getLastEvaluatedJavascript() + ")", callback);
        callback.onReceiveValue(jsonValue);
        idle();
    }

    public static String lastScript(WebView webView) {
        // The script text lets a test check what the app asked the page to run before it answers.
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    public static String lastUrl(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    // ---- push registration work. Robolectric's job scheduler only records a job and drops its
    // work item, so the work is taken at enqueueWork (ShadowJobIntentService, for tests that
    // declare it in their @Config) and run here as the job would run it.

    /** The work handed to JobIntentService.enqueueWork, in order. */
    public static final List<Intent> enqueued = new ArrayList<>();

    /** Runs each enqueued registration as its job would, on the registration service. */
    public static void runEnqueuedWork() {
        // A copy is taken and the list cleared first. Work enqueued while the copy runs stays for
        // the next call, and the loop never walks a list that is changing.
        List<Intent> work = new ArrayList<>(enqueued);
        enqueued.clear();
        for (Intent intent : work) {
            RegistrationIntentService service =
                    Robolectric.buildService(RegistrationIntentService.class, intent).create().get();
            service.onHandleWork(intent);
        }
        idle();
    }

    /** The server's push registration of the account, or null. */
    public static JsonObject registration(StubServer server, String accountId) {
        // Bodies without an account_id are skipped; when several match, the first in the map's
        // order is returned.
        for (JsonObject body : server.state.pushRegistrations.values()) {
            if (body.has("account_id") && accountId.equals(body.get("account_id").getAsString())) {
                return body;
            }
        }
        return null;
    }

    @Implements(JobIntentService.class)
    public static class ShadowJobIntentService {
        @Implementation
        protected static void enqueueWork(Context context, ComponentName component, int jobId, Intent work) {
            // Any enqueued work for another service fails the test, because only registration work
            // is run.
            assertEquals(RegistrationIntentService.class.getName(), component.getClassName());
            // The list is static and lasts across tests; resetApp empties it.
            enqueued.add(work);
        }
    }

    // ---- stored fixtures for the data-layer tests, without a server: account acc-1 and its
    // four standard labels.

    public static final MailLabel INBOX = new MailLabel("inbox", "tag-inbox", "Inbox", "label", "acc-1");
    /**
     * All four labels belong to account acc-1 and share the type "label".
     */
    public static final MailLabel SENT = new MailLabel("sent", "tag-sent", "Sent", "label", "acc-1");
    public static final MailLabel ARCHIVE = new MailLabel("archive", "tag-archive", "Archive", "label", "acc-1");
    public static final MailLabel TRASH = new MailLabel("trash", "tag-trash", "Trash", "label", "acc-1");

    public static Account account(String id, String email) {
        // Only the id, email and display name vary; the other fields are fixed.
        return new Account(id, email, "gmail", "label", "User " + id, "running", "poll");
    }

    /** Signs in account acc-1 with the four standard labels, stored only on the device. */
    public static UserProfile2 signInStored() {
        // Signs in with "token-1" and the four labels without any request, so no server is needed.
        Session.getInstance().addRegisteredUser(account("acc-1", "me@example.com"), "token-1");
        Session.getInstance().addTags(Arrays.asList(INBOX, SENT, ARCHIVE, TRASH));
        return Session.getInstance().getCurrentUser();
    }

    public static MailThread thread(String id, String subject, long lastTimestamp, boolean important,
                                    Contact participant, MailLabel... labels) {
        List<Contact> participants = new ArrayList<>();
        participants.add(Contact.create("me@example.com", "Me"));
        participants.add(participant);
        // The second timestamp is 50 less than the last one, so lastTimestamp 1000 gives 950. The
        // labels are copied into a new list that can be changed, and the thread starts with no
        // messages and the current user as its first participant.
        return new MailThread(id, "acc-1", subject, lastTimestamp, lastTimestamp - 50, participants,
                subject + " snippet", new ArrayList<>(Arrays.asList(labels)),
                new ArrayList<MessageDetail>(), false, false, important, 1);
    }

    // ---- reading a screen

    /** The texts of the shown text views (an empty edit field gives its hint), in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when this view or any of its ancestors is not visible. Returning here
        // skips the whole subtree, so hidden children contribute nothing.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty EditText contributes its hint in brackets, so a hint of Email becomes
            // "[Email]". An empty plain TextView, or an empty EditText without a hint, contributes
            // nothing.
            if ((text == null || text.length() == 0) && view instanceof EditText) {
                CharSequence hint = ((EditText) view).getHint();
                if (hint != null && hint.length() > 0) {
                    texts.add("[" + hint + "]");
                }
            } else if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        // Children are visited depth first in index order, which gives the layout order of the
        // texts.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
