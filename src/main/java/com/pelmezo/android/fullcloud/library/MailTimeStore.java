/*
 * Acts as the app's mail data layer, created lazily as a singleton. It reads and writes threads,
 * messages, contacts and tags in the default Realm database and fetches from the mail API through
 * MailtimeAPIManager, joining the two with DataStore as RxJava observables or AsyncTask callbacks.
 * A thread list is loaded by getInitialThreads, which queries the database off the main thread
 * and, when that query is empty, falls back to syncInitialMails. That sync issues two
 * ThreadListRequests, saves the merged result and re-reads the database through
 * LoadInitialThreadFromDBAndReturnTask. Shared state is a per-account list of timestamp windows
 * indexed by list type, a set of request keys that stops an initial sync from running twice, and a
 * HandlerThread whose looper runs Realm searches. An account's windows must be created, by the
 * constructor or onAccountAdded, before any list method reads them for that account.
 */
package com.pelmezo.android.fullcloud.library;

import android.os.AsyncTask;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.pelmezo.android.fullcloud.network.retrofit.MailtimeAPIManager;
import com.pelmezo.android.fullcloud.network.retrofit.response.GeneralError;
import com.pelmezo.android.fullcloud.parser.model.Delta;
import com.pelmezo.android.fullcloud.parser.model.Deltas;
import com.pelmezo.android.fullcloud.parser.model.InvitationSummary;
import com.pelmezo.android.fullcloud.parser.model.MDTToken;
import com.pelmezo.android.fullcloud.parser.model.NylasCursor;

import h.h.a.a.tags.bus.BusHolder;
import h.h.a.a.tags.model.AccountMessage;
import h.h.a.a.tags.model.MessageSelection;
import h.h.a.a.tags.model.ThreadListMessage;
import h.h.a.a.tags.model.ThreadMessage;
import app.mail.model.Account;
import app.mail.model.Contact;
import app.mail.model.ConversationThread;
import app.mail.model.MailLabel;
import app.mail.model.MailThread;
import app.mail.model.MessageDetail;
import app.mail.model.UserProfile;
import app.mail.model.UserProfile2;
import app.mail.ui.GdprHelper;
import app.sync.request.Callback;
import app.sync.request.MessageRequest;
import app.sync.request.RequestKey;
import app.sync.request.ThreadListRequest;
import app.storage.model.ContactDB;
import app.storage.model.MessageDB;
import app.storage.model.TagDB;
import app.storage.model.ThreadDB;
import app.storage.model.ThreadSyncTask;
import app.mail.audio.ActivityChecks;
import app.mail.audio.ContactEmailCache;
import app.mail.audio.ContactSync;
import app.account.callbacks.MessageUtils;
import modules.platform.analytics.common.ChannelUtils;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * Most public methods either run Realm work in an AsyncTask and report through a Callback on the
 * main thread, or return a cold Observable that does nothing until subscribed. Every background
 * block opens its own Realm and closes it before returning, because a Realm instance may only be
 * used on the thread that opened it.
 */
public class MailTimeStore {

    /**
     * Field name of the owning account on ThreadDB, ContactDB and TagDB rows; every per-account
     * query and delete in this class filters on it with a case-sensitive match.
     */
    public static final String ACCOUNT_ID = "accountId";

    /**
     * List type codes passed by the list screens. They double as indexes into each account's
     * cursor list, which holds THREAD_LIST_UI_COUNT entries, so only codes 0 to 3 have a cursor
     * slot.
     */
    public static final int IMPORTANT_LIST_UI = 0;
    public static final int ALL_LIST_UI = 1;
    public static final int ARCHIVE_LIST_UI = 2;
    public static final int TRASH_LIST_UI= 3;
    public static final int HISTORY_LIST_UI = 4;

    /**
     * Number of cursors created per account by the constructor, onAccountAdded and
     * resetDBTimeStamp; resetDBTimeStamp also uses it to recognise a well-formed list.
     */
    public static final int THREAD_LIST_UI_COUNT = 4;


    /**
     * Volatile so that a thread reading the field sees a fully built instance once getInstance has
     * assigned it.
     */
    public volatile static MailTimeStore sMailtimeStore;

    /**
     * Window of lastMessageTimestamp values already loaded for one list of one account: start is
     * the newest thread shown and end is the oldest. Both begin at the creation time, so a fresh
     * window has start equal to end and every stored thread is older than its end.
     */
    public class DBTimestampCursor {
        public long mStartTimestamp;
        public long mEndTimestamp;

        public DBTimestampCursor(long startTimestamp, long endTimestamp) {
            this.mStartTimestamp = startTimestamp;
            this.mEndTimestamp = endTimestamp;
        }

        public long getEndTimestamp() {
            return mEndTimestamp;
        }

        public long getStartTimestamp() {
            return mStartTimestamp;
        }

        public void setEndTimestamp(long endTimestamp) {
            this.mEndTimestamp = endTimestamp;
        }

        public void setStartTimestamp(long startTimestamp) {
            this.mStartTimestamp = startTimestamp;
        }
    }

    /**
     * Re-reads an initial thread list from the database and hands it to the callback. Once it has
     * delivered, it moves the list's cursor window to span what was returned. syncInitialMails
     * starts it after network threads are saved, so the caller sees the database copy rather than
     * the raw response.
     */
    public class LoadInitialThreadFromDBAndReturnTask extends AsyncTask<Void, Integer, List<MailThread>> {
        public String mAccountId;
        public int mListType;
        public Callback<List<MailThread>> mCallBack;

        public LoadInitialThreadFromDBAndReturnTask(String accountId, int listType, Callback<List<MailThread>> callBack) {
            this.mAccountId = accountId;
            this.mListType = listType;
            this.mCallBack = callBack;
        }

        @Override
        public List<MailThread> doInBackground(Void... voids) {
            // The Realm is opened and closed inside doInBackground because the query runs on the
            // AsyncTask worker thread; the converted MailThread list is what crosses back to the
            // main thread.
            Realm realm = Realm.getDefaultInstance();
            List<MailThread> mailThreads = getInitialThreadsFromDB(mAccountId, mListType, realm);
            realm.close();
            return mailThreads;
        }

        @Override
        public void onPostExecute(List<MailThread> mailThreads) {
            super.onPostExecute(mailThreads);
            // The callback gets the list before the window moves. An empty list leaves the window
            // untouched, since there is no first or last thread to read.
            mCallBack.onSuccess(mailThreads);
            if (!mailThreads.isEmpty()) {
                Log.d("jdoe", "update:" + mailThreads.get(mailThreads.size() - 1).mLastMessageTimestamp);
                // getInitialThreadsFromDB sorts newest first, so index 0 sets the start and the
                // last index sets the end. For example, timestamps 1700, 1500 and 1200 give a
                // window from 1700 down to 1200.
                updateDBTimeStamp(mAccountId, mListType, mailThreads.get(0).mLastMessageTimestamp,
                        mailThreads.get(mailThreads.size() - 1).mLastMessageTimestamp);
            }
        }
    }


    /**
     * Started in the constructor; applySchedulers takes its looper, so searchThreadsAsync
     * subscribes on this thread.
     */
    public HandlerThread mSearchThread;
    /**
     * Account id mapped to a list of THREAD_LIST_UI_COUNT cursors, indexed by list type code. The
     * cursor helpers call get(accountId) without a null check, so an account missing from the map
     * makes them throw NullPointerException.
     */
    public Map<String,List<DBTimestampCursor>> mDBTimestampCursorList;



    /**
     * Synchronized, so two threads racing on the first call cannot both run the constructor. The
     * first call reads the registered users from shared preferences and starts a thread.
     */
    public static synchronized MailTimeStore getInstance() {
            if (sMailtimeStore == null) {
                sMailtimeStore = new MailTimeStore();
            }

            return sMailtimeStore;
    }

    /**
     * Seeds one cursor list per account that is registered at construction time. Accounts added
     * later are absent from the map until onAccountAdded runs for them.
     */
    public MailTimeStore() {
        long time = Util.getCurrentUnixTimeStamp();

        // Every window gets the same current timestamp, so all lists of all accounts start out
        // aligned.
        mDBTimestampCursorList = new HashMap<>();
        List<UserProfile2> accounts = getRegisteredUsers();

        if (accounts != null) {
            for (UserProfile2 userProfile : accounts) {
                mDBTimestampCursorList.put(userProfile.mAccount.mAccountId, new ArrayList<DBTimestampCursor>());
                for (int i = 0; i < THREAD_LIST_UI_COUNT; i++) {
                    mDBTimestampCursorList.get(userProfile.mAccount.mAccountId).add(new DBTimestampCursor(time, time));
                }

            }
        }

        // A concurrent set, because keys are added on the calling thread and removed from
        // callbacks and AsyncTask completions.
        mOngoingRequest = new CopyOnWriteArraySet<>();
        // The thread must be started before applySchedulers calls getLooper on it; the constructor
        // does both setup steps before any method can run.
        mSearchThread = new HandlerThread("com.pelmezo.thread.search");
        mSearchThread.start();
    }


    /**
     * Transformer used by searchThreadsAsync. Work is subscribed on the search thread's looper and
     * results are delivered on the main thread. The looper matters because Realm's asObservable
     * needs a Looper thread to deliver change notifications.
     */
    private <T> Observable.Transformer<T, T> applySchedulers() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                // subscribeOn decides where OnSubscribe.call runs, so the Realm opened there lives
                // on the search thread; observeOn only moves the emissions.
                return observable
                        .subscribeOn(AndroidSchedulers.from(mSearchThread.getLooper()))
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * Replaces any existing list for the account, so calling it again for a known account also
     * resets that account's four windows to the current time.
     */
    public void onAccountAdded(UserProfile2 userProfile) {
        mDBTimestampCursorList.put(userProfile.mAccount.mAccountId, new ArrayList<DBTimestampCursor>());
        long time = Util.getCurrentUnixTimeStamp();
        for (int i = 0; i < THREAD_LIST_UI_COUNT; i++) {
            mDBTimestampCursorList.get(userProfile.mAccount.mAccountId).add(new DBTimestampCursor(time, time));
        }
    }

    /**
     * Maps a list type to the tag its database query must match. ARCHIVE_LIST_UI gives the current
     * user's archive tag and TRASH_LIST_UI gives the trash tag. ALL_LIST_UI, IMPORTANT_LIST_UI,
     * HISTORY_LIST_UI and unknown codes give null. The tag always comes from the session's current
     * user, whatever account id the caller is working on.
     */
    private MailLabel initTag(int listType) {
        MailLabel label = null;
        switch(listType) {
            case ALL_LIST_UI:
            case IMPORTANT_LIST_UI:
                break;
            case ARCHIVE_LIST_UI:
                label = Session.getInstance().getCurrentUser().getArchiveTag();
                break;

            case TRASH_LIST_UI:
                label = Session.getInstance().getCurrentUser().getTrashTag();

            case HISTORY_LIST_UI:
            default:
                break;
        }
        return label;
    }

    /**
     * Builds the key that syncInitialMails stores in mOngoingRequest. The list id is "chat",
     * "archive" or "trash" for those types and "all" for everything else. For example,
     * TRASH_LIST_UI with "initial" gives the list id "trash", the request type "initial" and the
     * current user's account id.
     */
    private RequestKey createRequestTag(int listType, String requestType) {
        String listID = "all";
        switch(listType) {
            case ALL_LIST_UI:
                break;
            case IMPORTANT_LIST_UI:
                listID = "chat";
                break;
            case ARCHIVE_LIST_UI:
                listID = "archive";
                break;

            case TRASH_LIST_UI:
                listID = "trash";
                break;
            case HISTORY_LIST_UI:
            default:
                break;
        }

        // The account id comes from the session's current user, not from any parameter, so keys
        // for different accounts match only when they are built while the same user is current.
        String accountId = Session.getInstance().getCurrentUser().mAccount.mAccountId;
        return new RequestKey(listID, requestType, accountId);
    }



    /**
     * Loads a thread list from the database first and falls back to the network only when the
     * query returns nothing. In both cases the callback receives a list on the main thread.
     */
    public void getInitialThreads(final String accountId, final int listType, final Callback<List<MailThread>> callback) {
        new AsyncTask<Void, Integer, List<MailThread>>() {
            @Override
            public List<MailThread> doInBackground(Void... voids) {
                List<MailThread> mailThreads = null;

                Realm realm = Realm.getDefaultInstance();
                mailThreads = getInitialThreadsFromDB(accountId, listType, realm);
                int size = mailThreads.size();
                realm.close();

                return mailThreads;
            }

            @Override
            public void onPostExecute(List<MailThread> mailThreads) {
                super.onPostExecute(mailThreads);
                // An empty database result hands the same callback to syncInitialMails. That path
                // eventually answers through LoadInitialThreadFromDBAndReturnTask, or with an
                // empty list when a sync is already running. Passing null as the top thread means
                // no stored threads are deleted first.
                if (mailThreads.isEmpty()) {
                    syncInitialMails(accountId, listType, null, callback);
                    return;
                }

                // The list is delivered before the cursor moves, matching the order used in
                // LoadInitialThreadFromDBAndReturnTask.
                callback.onSuccess(mailThreads);
                MailThread topExpandedMailThreadFromDB = mailThreads.get(0);
                // A start of -1 tells updateDBTimeStamp to keep the current start, so only the end
                // moves down to the oldest returned thread. For example, with returned timestamps
                // 1700 down to 1200 the end becomes 1200 and the start is unchanged.
                updateDBTimeStamp(accountId, listType, -1, mailThreads.get(mailThreads.size() - 1).mLastMessageTimestamp);
            }
        }.execute();
    }

    /**
     * Picks one of four queries from the list type and the current user's inbox and sent tags,
     * sorts the rows newest first and converts at most 50 of them. The caller supplies a Realm
     * that is open on the current thread. Only the first branch reads the cursor, so that branch
     * needs the account to be in mDBTimestampCursorList.
     */
    public List<MailThread> getInitialThreadsFromDB(String accountId, int listType, Realm realm) {
        MailLabel label = initTag(listType);
        UserProfile2 currentUser = Session.getInstance().getCurrentUser();
        List<ThreadDB> loadedDBThreads;

        if (label == null) {
            // && binds tighter than ||, so this branch runs for any type other than
            // IMPORTANT_LIST_UI and ALL_LIST_UI, or for those two when the inbox or sent tag is
            // missing. For example, ALL_LIST_UI with both tags present skips it and reaches the
            // ALL branch.
            if (listType != IMPORTANT_LIST_UI && listType != ALL_LIST_UI
                    || currentUser.getInboxTag() == null || currentUser.getSentTag() == null) {
                RealmQuery<ThreadDB> query = realm.where(ThreadDB.class);
                query.equalTo(ACCOUNT_ID, accountId, Case.SENSITIVE);
                // Strictly older than the window's end, so a thread whose timestamp equals the end
                // is excluded. With a fresh window set to the current time, every thread already
                // stored matches.
                query.lessThan("lastMessageTimestamp", getEndTimeStamp(accountId, listType));
                loadedDBThreads = query.findAllSorted("lastMessageTimestamp", Sort.DESCENDING);
            } else if (listType == ALL_LIST_UI) {
                RealmQuery<ThreadDB> query = realm.where(ThreadDB.class);
                query.equalTo(ACCOUNT_ID, accountId, Case.SENSITIVE)
                        .beginGroup()
                        .equalTo("tags.id", currentUser.getInboxTag().mId, Case.SENSITIVE)
                        .or()
                        .equalTo("tags.id", currentUser.getSentTag().mId, Case.SENSITIVE)
                        .endGroup();
                loadedDBThreads = query.findAllSorted("lastMessageTimestamp", Sort.DESCENDING);
            } else {
                // IMPORTANT_LIST_UI: the same inbox-or-sent group as ALL_LIST_UI, narrowed to rows
                // whose isImportant flag is true.
                RealmQuery<ThreadDB> query = realm.where(ThreadDB.class);
                query.equalTo(ACCOUNT_ID, accountId, Case.SENSITIVE)
                        .beginGroup()
                        .equalTo("tags.id", currentUser.getInboxTag().mId, Case.SENSITIVE)
                        .or()
                        .equalTo("tags.id", currentUser.getSentTag().mId, Case.SENSITIVE)
                        .endGroup();
                query.equalTo("isImportant", Boolean.valueOf(true));
                loadedDBThreads = query.findAllSorted("lastMessageTimestamp", Sort.DESCENDING);
            }
        } else {
            // Archive or trash list: threads of the account that carry that tag's id, again with
            // no timestamp bound.
            RealmQuery<ThreadDB> query = realm.where(ThreadDB.class);
            query.equalTo(ACCOUNT_ID, accountId, Case.SENSITIVE);
            query.equalTo("tags.id", label.mId, Case.SENSITIVE);
            loadedDBThreads = query.findAllSorted("lastMessageTimestamp", Sort.DESCENDING);
        }

        // at most 50 threads are returned
        List<MailThread> mailThreads = new ArrayList<>();
        if (!loadedDBThreads.isEmpty()) {
            // Stops at the first 50 rows of the sorted results; fewer rows give a shorter list and
            // no rows give an empty list, never null.
            for (int i = 0; i < loadedDBThreads.size() && mailThreads.size() < 50; i++) {
                mailThreads.add(ThreadDB.toThread(loadedDBThreads.get(i)));
            }
        }
        return mailThreads;
    }

    /**
     * Looks the message up in the database off the main thread. A hit goes to the callback on the
     * main thread; a miss queues a MessageRequest that is given the same callback.
     */
    public void getMessageAsync(final String messageId, final Callback<MessageDetail> callback) {
        new AsyncTask<Void, Void, MessageDetail>() {
            @Override
            public MessageDetail doInBackground(Void... voids) {
                Realm realm = Realm.getDefaultInstance();
                RealmQuery<MessageDB> query = realm.where(MessageDB.class);
                query.equalTo("messageId", messageId, Case.SENSITIVE);

                MessageDB messageDB = query.findFirst();
                // The row is converted while the Realm is still open, because a managed Realm
                // object cannot be read after its Realm is closed.
                MessageDetail message = messageDB != null ? MessageDB.toMessage(messageDB) : null;

                realm.close();
                return message;
            }

            @Override
            public void onPostExecute(MessageDetail message) {
                super.onPostExecute(message);
                // A null here means no row carried this message id, and only that case reaches the
                // network.
                if (message != null) {
                    callback.onSuccess(message);
                } else {
                    // No database write happens here; the queued request receives the callback and
                    // answers it.
                    new MessageRequest(messageId, callback).addToQueue();
                }
            }
        }.execute();
    }

    /**
     * Synchronous lookup in a Realm the caller owns and keeps open. Returns null when no row has
     * the id, otherwise the converted message.
     */
    public MessageDetail getMessageSync(final String messageId, final Realm realm) {
        RealmQuery<MessageDB> query = realm.where(MessageDB.class);
        query.equalTo("messageId", messageId, Case.SENSITIVE);
        MessageDB messageDB = query.findFirst();

        if (messageDB == null) {
            return null;
        }

        MessageDetail message = MessageDB.toMessage(messageDB);
        return message;
    }

    /**
     * Finds every stored thread whose participant emails contain both strings, across all accounts
     * and without a cap, and delivers them newest first on the main thread.
     */
    public void getThreadsContainTwo(final String email1, final String email2, final Callback<List<MailThread>> callback) {
        new AsyncTask<Void, Void, List<MailThread>> () {
            @Override
            public List<MailThread> doInBackground(Void... voids) {
                Realm realm = Realm.getDefaultInstance();
                RealmQuery<ThreadDB> query = realm.where(ThreadDB.class);

                // contains is a case-sensitive substring test, and each condition on the
                // participants link can be met by a different participant. One participant whose
                // email contains both strings also satisfies both conditions.
                query.contains("participants.email", email1, Case.SENSITIVE);
                query.contains("participants.email", email2, Case.SENSITIVE);

                List<ThreadDB> loadedDBThreads = query.findAllSorted("lastMessageTimestamp", Sort.DESCENDING);

                ArrayList<MailThread> list = new ArrayList<>();
                // Converted before the Realm is closed below, for the same reason as in
                // getMessageAsync.
                for (int i = 0; i < loadedDBThreads.size(); i++) {
                    list.add(ThreadDB.toThread(loadedDBThreads.get(i)));
                }

                realm.close();

                return list;
            }

            @Override
            public void onPostExecute(List<MailThread> mailThreads) {
                super.onPostExecute(mailThreads);

                callback.onSuccess(mailThreads);
            }
        }.execute();
    }

    /**
     * Returns the newest timestamp of the list's window. It throws if the account has no cursor
     * list or the list type has no slot.
     */
    private long getStartTimeStamp(String accountId, int listType) {
        return mDBTimestampCursorList.get(accountId).get(listType).getStartTimestamp();
    }

    /**
     * Returns the oldest timestamp of the list's window; getInitialThreadsFromDB uses it as an
     * exclusive upper bound.
     */
    private long getEndTimeStamp(String accountId, int listType) {
        mDBTimestampCursorList.get(accountId).get(listType).getEndTimestamp();
        return mDBTimestampCursorList.get(accountId).get(listType).getEndTimestamp();
    }


    /**
     * Either bound is skipped when passed -1, so callers can move one side alone. For example,
     * (id, ALL_LIST_UI, -1, 1200) only sets the end to 1200.
     */
    private void updateDBTimeStamp(String accountId, int listType, long timeStamp, long endTimeStamp) {
        if (timeStamp!= -1) {
            mDBTimestampCursorList.get(accountId).get(listType).setStartTimestamp(timeStamp);
        }
        if (endTimeStamp!= -1) {
            mDBTimestampCursorList.get(accountId).get(listType).setEndTimestamp(endTimeStamp);
        }

    }

    /**
     * Sets the start unconditionally; unlike updateDBTimeStamp it has no -1 sentinel, so -1 would
     * be stored as is.
     */
    private void updateDBTimeStartStamp(String accountId, int listType, long timeStamp) {
        mDBTimestampCursorList.get(accountId).get(listType).setStartTimestamp(timeStamp);
    }

    /**
     * Resets every account's windows to the current time, so later database loads start again from
     * the newest thread. The accounts stay in the map.
     */
    public void resetDBTimeStamp() {
        long time = Util.getCurrentUnixTimeStamp();
        for (List<DBTimestampCursor> cursors: mDBTimestampCursorList.values()) {
            if (cursors != null) {
                // Only lists with exactly THREAD_LIST_UI_COUNT entries are reset in place; a null
                // list or a list of another size is left as it is.
                if (cursors.size() == THREAD_LIST_UI_COUNT) {
                    for (int i = 0; i < THREAD_LIST_UI_COUNT; i++) {
                        cursors.set(i, new DBTimestampCursor(time, time));
                    }
                }
            }
        }
    }

    /**
     * Loads the next page of threads older than lastMessageTimestamp, from the database if that
     * yields a list and otherwise from the API. The inbox label stands for inbox plus sent and
     * honours the important flag; any other label is queried by its own id.
     */
    public Observable<List<MailThread>> loadMoreThreads(final UserProfile2 userProfile, final MailLabel label, final boolean important, final long lastMessageTimestamp) {
        // Network branch. Fetched threads are written through DataStore.insertThreads on the io
        // scheduler before they are emitted. The important flag is sent only for the inbox; other
        // labels pass null.
        Observable<List<MailThread>> networkThreads = label.mName.equals("inbox")
                ? MailtimeAPIManager.getInstance().fetchThreads(userProfile.mAccount.mAccountId, new String[]{userProfile.getInboxTag().mId, userProfile.getSentTag().mId}, lastMessageTimestamp, important).subscribeOn(Schedulers.io())
                    .doOnNext(new Action1<List<MailThread>>() {
                    @Override
                    public void call(List<MailThread> mailThreads) {
                        DataStore.getInstance().insertThreads(mailThreads);
                    }
                })
                : MailtimeAPIManager.getInstance().fetchThreads(userProfile.mAccount.mAccountId, new String[]{label.mId}, lastMessageTimestamp, null).subscribeOn(Schedulers.io()).doOnNext(new Action1<List<MailThread>>() {
                    @Override
                    public void call(List<MailThread> mailThreads) {
                        DataStore.getInstance().insertThreads(mailThreads);
                    }
                });

        // Database branch, chosen by the same inbox test, so both sources cover the same set of
        // threads.
        Observable<List<MailThread>> updatedThreads = label.mName.equals("inbox")
                ? DataStore.getInstance().loadThreads(userProfile, important, lastMessageTimestamp)
                : DataStore.getInstance().loadThreads(userProfile, label, lastMessageTimestamp);

        // concat subscribes to the network observable only after the database observable
        // completes, and first() unsubscribes after the first list. The API is therefore called
        // only when the database completes without emitting. If both complete without emitting,
        // first() ends with NoSuchElementException.
        return Observable.concat
                (updatedThreads
                , networkThreads).first();
    }

    /**
     * Emits the stored list first, then the threads the API reports beyond the newest stored
     * thread. The network part reads that thread's timestamp from DataStore.loadLatestThread
     * before fetching.
     */
    public Observable<List<MailThread>> loadConcatedInitialThreads(final UserProfile2 userProfile, final MailLabel label, final boolean important) {

        Observable<List<MailThread>> networkObservable = DataStore.getInstance().loadLatestThread(userProfile, label, important).flatMap(new Func1<MailThread, Observable<List<MailThread>>>() {
            @Override
            public Observable<List<MailThread>> call(MailThread mailThread) {
                // With no stored thread the fetch is sent -1 as its timestamp; otherwise it gets
                // the newest stored lastMessageTimestamp.
                long lastMessageTimestamp = mailThread != null ? mailThread.mLastMessageTimestamp : -1;

                    Observable<List<MailThread>> networkThreads = label.mName.equals("inbox")
                            ? MailtimeAPIManager.getInstance().fetchFilteredThreads(userProfile.mAccount.mAccountId, new String[]{userProfile.getInboxTag().mId, userProfile.getSentTag().mId}, important, lastMessageTimestamp).doOnNext(new Action1<List<MailThread>>() {
                        @Override
                        public void call(List<MailThread> mailThreads) {
                            int size = mailThreads.size();
                            DataStore.getInstance().insertThreads(mailThreads);
                        }
                            })
                            : MailtimeAPIManager.getInstance().fetchFilteredThreads(userProfile.mAccount.mAccountId, new String[]{label.mId}, null, lastMessageTimestamp).doOnNext(new Action1<List<MailThread>>() {
                        @Override
                        public void call(List<MailThread> mailThreads) {
                            int size = mailThreads.size();
                            DataStore.getInstance().insertThreads(mailThreads);
                        }
                            });

                return networkThreads;
            }
        });

        // Same inbox versus label choice as the network side, with 0 as the timestamp argument for
        // an initial load.
        Observable<List<MailThread>> dbThreads = label.mName.equals("inbox")
                ? DataStore.getInstance().loadThreads(userProfile, important, 0) : DataStore.getInstance().loadThreads(userProfile, label, 0);

        // concat keeps the order: database list, then network list. onErrorReturn covers only the
        // network part, so a failed fetch becomes one empty list and the stream still completes;
        // an error from the database observable is still passed on.
        return Observable.concat(dbThreads, networkObservable.onErrorReturn(new Func1<Throwable, List<MailThread>>() {
            @Override
            public List<MailThread> call(Throwable throwable) {
                return new ArrayList<>();
            }
        }));
    }


    /**
     * Emits the stored list, then a reloaded list after the network threads have been merged into
     * the database. The network fetch covers the window that the stored list spans.
     */
    public Observable<List<MailThread>> loadMergedInitialThreads(final UserProfile2 userProfile, final MailLabel label, final boolean important) {
        Observable<List<MailThread>> dbThreads = label.mName.equals("inbox")
                ? DataStore.getInstance().loadThreads(userProfile, important, 0) : DataStore.getInstance().loadThreads(userProfile, label, 0);

        // dbThreads is subscribed twice here: once by concat for the first emission and once
        // inside flatMap to derive the fetch window. Each subscription runs its own load.
        return Observable.concat(dbThreads
                , dbThreads.flatMap(new Func1<List<MailThread>, Observable<List<MailThread>>>() {
                    @Override
                    public Observable<List<MailThread>> call(List<MailThread> mailThreads) {
                        // startStamp is the newest stored thread and endStamp the oldest; both are
                        // -1 when the database list is empty. For example, stored timestamps 1700
                        // and 1200 fetch from 1700 and reload down to 1200.
                        long startStamp = mailThreads.size() > 0 ? mailThreads.get(0).mLastMessageTimestamp : -1;
                        final long endStamp = mailThreads.size() > 0 ? mailThreads.get(mailThreads.size() - 1).mLastMessageTimestamp : -1;



                        // Unlike loadConcatedInitialThreads, this chain has no error handler, so a
                        // failed fetch or reload ends the whole stream with that error after the
                        // database list.
                        Observable<List<MailThread>> listObservable = label.mName.equals("inbox")
                        ? MailtimeAPIManager.getInstance().fetchFilteredThreads(userProfile.mAccount.mAccountId, new String[]{userProfile.getInboxTag().mId, userProfile.getSentTag().mId}, important, startStamp).flatMap(new Func1<List<MailThread>, Observable<List<MailThread>>>() {
                                    @Override
                                    public Observable<List<MailThread>> call(List<MailThread> mailThreads) {
                                        int size = mailThreads.size();
                                        Observable<List<MailThread>> loadedThreads = DataStore.getInstance().updateThreadsAndReload(mailThreads, userProfile, label, important, endStamp);
                                        return loadedThreads;
                                    }
                        })
                        : MailtimeAPIManager.getInstance().fetchFilteredThreads(userProfile.mAccount.mAccountId, new String[]{label.mId}, null, startStamp).flatMap(new Func1<List<MailThread>, Observable<List<MailThread>>>() {
                            @Override
                            public Observable<List<MailThread>> call(List<MailThread> mailThreads) {
                                int size = mailThreads.size();
                                Observable<List<MailThread>> loadedThreads = DataStore.getInstance().updateThreadsAndReload(mailThreads, userProfile, label, important, endStamp);
                                return loadedThreads;
                            }
                        });


                        return listObservable;
                    }
        }));

    }

    /**
     * Asks the API for its latest delta cursor, then stores it with DataStore.updateLatestCursor
     * and emits that call's result. The request runs on io; the flatMap step runs on the main
     * thread because of observeOn.
     */
    public Observable<String> updateCursor(final String accountId) {
        MailtimeAPIManager manager = MailtimeAPIManager.getInstance();
        String basicAuthToken = Util.getBasicAuthToken(accountId);
        // The basic auth header is built per account by Util, so each account's cursor is
        // requested with its own credentials.
        return manager.service.getLatestCursor(basicAuthToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<NylasCursor, Observable<String>>() {
                    @Override
                    public Observable<String> call(NylasCursor nylasCursor) {
                        return DataStore.getInstance().updateLatestCursor(accountId, nylasCursor.getCursor());
                    }
                });
    }

    /**
     * Updates the thread locally first through DataStore.updateThread, then asks the API to move
     * it to the label. The chain is subscribed here and the method returns nothing, so callers
     * cannot see when the move finishes or whether it fails.
     */
    public void updateThreadsTag(MailThread thread, final MailLabel label) {
        DataStore.getInstance().updateThread(thread, false)
            .flatMap(new Func1<MailThread, Observable<ConversationThread>>() {
        @Override
        public Observable<ConversationThread> call(MailThread mailThread) {
                MailtimeAPIManager manager = MailtimeAPIManager.getInstance();
                String basicAuthToken = Util.getBasicAuthToken(mailThread.maccountId);
                HashMap<String, Object> params = new HashMap<>(1);
                JSONObject body = new JSONObject();
                try {
                    // A label whose mObject is "folder" is sent as a single folder_id; any other
                    // label is sent as label_ids holding just this label's id.
                    if (label.mObject.equals("folder")) {
                        body.put("folder_id", label.mId);
                        params.put("folder_id", label.mId);
                    } else {
                        JSONArray labelIds = new JSONArray();
                        labelIds.put(label.mId);
                        body.put("label_ids", labelIds);
                        params.put("label_ids", new String[]{label.mId});
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return manager.service.moveThread(basicAuthToken, "application/json", mailThread.mThreadId, params);
                }
        })
                .subscribe(new Action1<ConversationThread>() {
                    @Override
                    public void call(ConversationThread conversationThread) {
                        new StringBuilder("Thread: ").append(conversationThread.mSubject).append(" || Tag: ").append(conversationThread.mTags).toString();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.getMessage();
                    }
                });
    }

    public void moveMessage(String messageId, String toTagId) {

    }

    /**
     * Pulls every change since the stored cursor, announces each one on the event bus, and emits
     * the changed threads that were not deleted, newest first. It stores the cursor's end only
     * after the stream completes, so a failed run leaves the old cursor and the same changes are
     * fetched again next time.
     */
    public Observable<List<MailThread>> syncWithDeltas(final String accountId) {
        // One handler per sync, shared by every step below; handleThread is called twice for each
        // thread change, once to post the bus event and once to build the emitted list.
        final DeltasHandler deltasHandler = new DeltasHandler();

        // observeOn(io) moves the delta request and all the bus posting and conversion below off
        // the thread that the cursor lookup emitted on.
        return DataStore.getInstance().getNylasCursorId(accountId)
                .observeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<Deltas>>() {
                    @Override
                    public Observable<Deltas> call(String cursor) {
                        MailtimeAPIManager manager = MailtimeAPIManager.getInstance();
                        String basicAuthToken = Util.getBasicAuthToken(accountId);
                        // Requests expanded objects for five types. Message changes are then
                        // dropped by the first filter, so they never reach the bus or the result.
                        return manager.service.getDeltas(basicAuthToken, cursor, "expanded",
                                TextUtils.join(",", new String[]{"thread", "message", "contact", "label", "folder"}));
                    }
                })
                .flatMap(new Func1<Deltas, Observable<List<MailThread>>>() {
                    @Override
                    public Observable<List<MailThread>> call(final Deltas deltas) {
                        return Observable.from(deltas.getDeltas())
                                .doOnNext(new Action1<Delta>() {
                                    @Override
                                    public void call(Delta delta) {
                                    }
                                })
                                .filter(new Func1<Delta, Boolean>() {
                                    @Override
                                    public Boolean call(Delta delta) {
                                        return delta.getObject().equals("thread") ||
                                                delta.getObject().equals("contact") ||
                                                delta.getObject().equals("folder") ||
                                                delta.getObject().equals("label");
                                    }
                                })
                                .doOnNext(new Action1<Delta>() {
                                    @Override
                                    public void call(Delta delta) {
                                        // A thread change posts ThreadMessage only for "modify";
                                        // "create" and "delete" post nothing here, and a null from
                                        // handleThread posts nothing.
                                        if (delta.getObject().equals("thread")) {

                                            MailThread thread = deltasHandler.handleThread(delta);
                                            if (thread != null) {
                                                // The switch runs on the event string; an event
                                                // outside the listed cases falls to default and does
                                                // nothing.
                                                switch (delta.getEvent()) {
                                                    case "delete": {
                                                        break;
                                                    }
                                                    case "modify": {
                                                        BusHolder.post(new ThreadMessage(thread));
                                                        break;
                                                    }
                                                    case "create":
                                                    default:
                                                        break;
                                                }
                                            }

                                        } else if (delta.getObject().equals("contact")) {

                                            // Contact changes post MessageSelection with true for
                                            // "delete" and false for "modify" or "create"; any
                                            // other event posts nothing.
                                            Contact contact = deltasHandler.handleContact(delta);
                                            if (contact != null) {
                                                switch (delta.getEvent()) {
                                                    case "delete": {
                                                        BusHolder.post(new MessageSelection(contact, true));
                                                        break;
                                                    }
                                                    case "modify":
                                                    case "create": {
                                                        BusHolder.post(new MessageSelection(contact, false));
                                                        break;
                                                    }
                                                    default:
                                                        break;
                                                }
                                            }
                                        } else if (delta.getObject().equals("folder") || delta.getObject().equals("label")) {

                                            String eventType = delta.getEvent();
                                            MailLabel tag = deltasHandler.handleTag(delta);

                                            if (tag != null) {
                                                // Folders and labels both become a MailLabel and
                                                // post AccountMessage, with true for "delete" and
                                                // false for "modify" or "create".
                                                switch (delta.getEvent()) {
                                                    case "delete": {
                                                        BusHolder.post(new AccountMessage(tag, true));
                                                        break;
                                                    }
                                                    case "modify":
                                                    case "create": {
                                                        BusHolder.post(new AccountMessage(tag, false));
                                                        break;
                                                    }
                                                    default:
                                                        break;
                                                }
                                            }
                                        }
                                    }
                                })
                                .filter(new Func1<Delta, Boolean>() {
                                    @Override
                                    public Boolean call(Delta delta) {
                                        // Only thread changes that are not deletions continue, so
                                        // a deleted thread is announced by no event and is not in
                                        // the emitted list.
                                        return delta.getObject().equals("thread")
                                                && !delta.getEvent().equals("delete");
                                    }
                                }).map(new Func1<Delta, MailThread>() {
                                    @Override
                                    public MailThread call(Delta delta) {
                                        return deltasHandler.handleThread(delta);
                                    }
                                }).filter(new Func1<MailThread, Boolean>() {
                                    @Override
                                    public Boolean call(MailThread mailThread) {
                                        return mailThread != null;
                                    }
                                }).toSortedList(new Func2<MailThread, MailThread, Integer>() {
                                    @Override
                                    public Integer call(MailThread mailThread, MailThread mailThread2) {
                                        return (int)(mailThread2.mLastMessageTimestamp - mailThread.mLastMessageTimestamp);
                                    }
                                }, 10)
                                .doOnNext(new Action1<List<MailThread>>() {
                                    @Override
                                    public void call(List<MailThread> mailThreads) {
                                        BusHolder.post(new ThreadListMessage(mailThreads));
                                    }
                                }).doOnCompleted(new Action0() {
                                    @Override
                                    public void call() {
                                        // cursor_end from this response replaces the stored
                                        // cursor, so the next sync asks only for later changes.
                                        // The inner subscribe starts that write, and nothing waits
                                        // for it.
                                        DataStore.getInstance().updateLatestCursor(accountId, deltas.getCursorEnd()).subscribe();
                                    }
                                });
                    }
                });
    }

    /**
     * Runs one initial network sync per request key. It asks for inbox and sent threads twice,
     * with the boolean flag false and then true, merges both answers, saves them, and answers the
     * callback from the database. A call made while the same key is still running gets an empty
     * list at once.
     */
    public void syncInitialMails(final String accountId, final int listType, final MailThread topExpandedMailThreadFromDB, final Callback<List<MailThread>> callback) {
        final RequestKey requestKey = createRequestTag(listType, "initial");

        // The key is built from the session's current user, not from accountId, so two accounts
        // share a key only when they are synced while the same user is current.
        if (!mOngoingRequest.contains(requestKey)) {
            mOngoingRequest.add(requestKey);

            // Receives the merged answer. Every path through it removes the key: directly on error
            // or on an empty list, otherwise after the background save has finished.
            final Callback generalCallback = new Callback<List<MailThread>>() {
                @Override
                public void onError(Exception e) {
                    mOngoingRequest.remove(requestKey);
                    callback.onError(e);
                }

                @Override
                public void onSuccess(final List<MailThread> mailThreads) {
                    // Nothing to store, so the empty list is passed straight to the caller and the
                    // database is not read again.
                    if (mailThreads.isEmpty()) {
                        mOngoingRequest.remove(requestKey);
                        callback.onSuccess(mailThreads);
                        return;
                    }

                    new AsyncTask<Void, Integer, Long>() {
                        @Override
                        public Long doInBackground(Void... voids) {
                            Realm realm = Realm.getDefaultInstance();

                            // The last element of the merged list is treated as the newest thread.
                            MailThread newestMailThread = mailThreads.get(mailThreads.size() - 1);
                            // When a top thread was given and the network's newest thread is
                            // newer, every stored ThreadDB row is deleted, across all accounts,
                            // before the new threads are saved. getInitialThreads passes null, so
                            // that path never deletes.
                            if (topExpandedMailThreadFromDB != null && newestMailThread.mLastMessageTimestamp > topExpandedMailThreadFromDB.mLastMessageTimestamp) {
                                realm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        realm.delete(ThreadDB.class);
                                    }
                                });

                            }

                            // The initial-sync flag is read once from the account of the first
                            // thread and applied to every thread in the list.
                            if (mailThreads != null && !mailThreads.isEmpty()) {
                                // Each thread gets its snippet refreshed from its last message and
                                // is saved by its own ThreadSyncTask.
                                boolean isInitialSyncing = Session.getInstance().getUserByAccountId(mailThreads.get(0).maccountId).mAccount.isInitialSyncing();
                                for (MailThread thread : mailThreads) {
                                    thread.updateSnippet(thread.getLastMessage());
                                    thread.mIsInInitialSync = isInitialSyncing;
                                    new ThreadSyncTask(thread).execute();
                                }
                            }
                            realm.close();
                            return null;
                        }

                        @Override
                        public void onPostExecute(Long aVoid) {
                            super.onPostExecute(aVoid);
                            // The key is removed before the database is re-read, so a new sync for
                            // this list can start while the reload runs.
                            mOngoingRequest.remove(requestKey);
                            // return list from local DB
                            new LoadInitialThreadFromDBAndReturnTask(accountId, listType, callback).execute();
                        }
                    }.execute();
                }
            };


            // Collects the answers of both requests in arrival order.
            final List<MailThread> concatResponse = new ArrayList<>();
            final int totalListRequest = 2;
            // Index 0 counts outstanding successes and index 1 counts errors. Both start at 2, and
            // arrays are used because the anonymous callback can only capture effectively final
            // variables.
            final int[] responseStatus = new int[]{totalListRequest, totalListRequest};

            Callback responseCallback = new Callback<List<MailThread>>() {
                @Override
                public void onError(Exception e) {
                    // Only the first error passes the check: it compares 2 with 2 and then drops
                    // the counter to 1, so a second error compares 2 with 1 and is ignored. If one
                    // request fails and the other succeeds, the success count stops at 1, so only
                    // onError reaches the caller.
                    if (totalListRequest == responseStatus[1]--) {
                        generalCallback.onError(e);
                    }
                }

                @Override
                public void onSuccess(List<MailThread> mailThreads) {
                    if (mailThreads != null) {
                        concatResponse.addAll(mailThreads);
                    }

                    // Only the second success reaches generalCallback, with the lists from both
                    // requests merged.
                    if (--responseStatus[0] == 0) {
                        generalCallback.onSuccess(concatResponse);
                    }
                }
            };

            UserProfile2 userProfile = Session.getInstance().getUserByAccountId(accountId);
            // Both requests ask for the same inbox and sent labels with the same -1, -1, 50
            // arguments and differ only in the boolean flag; the first has it false and the second
            // true.
            new ThreadListRequest(new MailLabel[]{userProfile.getInboxTag(), userProfile.getSentTag()}, -1, -1, 50, false, responseCallback).addToQueue();
            new ThreadListRequest(new MailLabel[]{userProfile.getInboxTag(), userProfile.getSentTag()}, -1, -1, 50, true, responseCallback).addToQueue();
        } else {
            // A duplicate call still gets an answer, so a caller waiting on the callback is not
            // left hanging.
            callback.onSuccess(new ArrayList<MailThread>());
        }
    }

    /**
     * Case-sensitive substring search over subject, snippet, participant emails and names, and
     * messagesString within one account. Results are delivered newest first on the main thread,
     * with no cap.
     */
    public void searchLocalThreads(final String prefix, final Callback<List<ConversationThread>> callback, final String accountId) {
        new AsyncTask<Void, Void, List<ConversationThread>>() {
            @Override
            public List<ConversationThread> doInBackground(Void... voids) {
                Realm realm = Realm.getDefaultInstance();
                RealmQuery<ThreadDB> query = realm.where(ThreadDB.class);

                // The group makes the five contains tests alternatives while the account filter
                // applies to all of them; without beginGroup and endGroup the account test would
                // join only the first alternative.
                query.equalTo(ACCOUNT_ID, accountId, Case.SENSITIVE)
                        .beginGroup()
                        .contains("subject", prefix, Case.SENSITIVE)
                        .or()
                        .contains("snippet", prefix, Case.SENSITIVE)
                        .or()
                        .contains("participants.email", prefix, Case.SENSITIVE)
                        .or()
                        .contains("participants.name", prefix, Case.SENSITIVE)
                        .or()
                        .contains("messagesString", prefix, Case.SENSITIVE)
                        .endGroup();

                List<ThreadDB> loadedDBThreads = query.findAllSorted("lastMessageTimestamp", Sort.DESCENDING);

                List<ConversationThread> conversationList = new ArrayList<>();
                for (int i = 0; i < loadedDBThreads.size(); i++) {
                    ConversationThread mailThread = ThreadDB.toThread(loadedDBThreads.get(i));
                    // Each result is rebuilt as a plain ConversationThread from the converted
                    // thread's fields, so the callback receives ConversationThread instances
                    // whatever toThread returns.
                    conversationList.add(new ConversationThread(mailThread.mThreadId, mailThread.maccountId, mailThread.mSubject, mailThread.mLastMessageTimestamp, mailThread.mFirstMessageTimestamp, mailThread.mParticipants, mailThread.mSnippet, mailThread.mTags, mailThread.mUnRead, mailThread.mStarred, mailThread.mArchived, mailThread.mVersion, mailThread.mMessageIdList));
                }

                realm.close();
                return conversationList;
            }

            @Override
            public void onPostExecute(List<ConversationThread> mailThreads) {
                super.onPostExecute(mailThreads);
                callback.onSuccess(mailThreads);
            }
        }.execute();
    }

    /**
     * Case-insensitive version of searchLocalThreads that returns an Observable. It queries on the
     * search HandlerThread, emits one list on the main thread, then completes.
     */
    public Observable<List<MailThread>> searchThreadsAsync(String prefix, final String account) {
        final String searchText = prefix;
        return Observable.create(new Observable.OnSubscribe<List<MailThread>>() {
            @Override
            public void call(final Subscriber<? super List<MailThread>> subscriber) {
                // Opened inside OnSubscribe.call, which applySchedulers runs on the search thread,
                // and closed from the completion or error handler on that same thread.
                final Realm realm = Realm.getDefaultInstance();
                RealmQuery<ThreadDB> query = realm.where(ThreadDB.class);

                query.equalTo(ACCOUNT_ID, account, Case.SENSITIVE)
                        .beginGroup()
                        .contains("subject", searchText, Case.INSENSITIVE)
                        .or()
                        .contains("snippet", searchText, Case.INSENSITIVE)
                        .or()
                        .contains("participants.email", searchText, Case.INSENSITIVE)
                        .or()
                        .contains("participants.name", searchText, Case.INSENSITIVE)
                        .or()
                        .contains("messagesString", searchText, Case.INSENSITIVE)
                        .endGroup();

                    // asObservable emits again whenever the results change, so the isLoaded filter
                    // and first() take one loaded snapshot and then unsubscribe, which lets toList
                    // complete.
                    query.findAllSorted("lastMessageTimestamp", Sort.DESCENDING).asObservable()
                            .filter(new Func1<RealmResults<ThreadDB>, Boolean>() {
                                @Override
                                public Boolean call(RealmResults<ThreadDB> threadDBs) {
                                    return threadDBs.isLoaded();
                                }
                            })
                            .first()
                            .flatMap(new Func1<RealmResults<ThreadDB>, Observable<ThreadDB>>() {
                                @Override
                                public Observable<ThreadDB> call(RealmResults<ThreadDB> threadDBs) {
                                    return Observable.from(threadDBs);
                                }
                            })
                            .map(new Func1<ThreadDB, MailThread>() {
                                @Override
                                public MailThread call(ThreadDB threadDB) {
                                    return ThreadDB.toThread(threadDB);
                                }
                            })
                            .toList()
                            .subscribe(new Action1<List<MailThread>>() {
                                @Override
                                public void call(List<MailThread> mailThreads) {
                                    // Every row is converted in the map step above, before the
                                    // Realm is closed in the completion handler.
                                    subscriber.onNext(mailThreads);
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // On error the Realm is closed before the error is passed on,
                                    // so the instance is released on both paths.
                                    realm.close();
                                    subscriber.onError(throwable);
                                }
                            }, new Action0() {
                                @Override
                                public void call() {
                                    // onCompleted always follows the single onNext, because toList
                                    // emits once and then completes.
                                    realm.close();
                                    subscriber.onCompleted();
                                }
                            });

            }
        }).compose(this.<List<MailThread>>applySchedulers());
    }


    /**
     * Reads every contact row of the account from a Realm the caller owns and keeps open. It fills
     * a UserProfile from each row and wraps it in a Contact; an account with no rows gives an
     * empty list.
     */
    public List<Contact> getAllContactsFromDB(final String accountId, Realm realm) {

            RealmQuery<ContactDB> query = realm.where(ContactDB.class);
            query.equalTo(ACCOUNT_ID, accountId, Case.SENSITIVE);
            RealmResults<ContactDB> result = query.findAll();

            List<Contact> dbContacts = new ArrayList<>();
            for (int i = 0; i < result.size(); i++) {
                ContactDB cdb = result.get(i);
                UserProfile userProfile = new UserProfile();
                userProfile.email = cdb.b();
                userProfile.displayName = cdb.c();
                userProfile.avatarUrl = cdb.D();
                userProfile.accountId = cdb.a();
                userProfile.userId = cdb.A();
                userProfile.enabled = cdb.q();
                dbContacts.add(new Contact(userProfile));
            }
            return dbContacts;
    }

    /**
     * Delegates to DataStore and moves emissions onto the io scheduler, so subscribers receive the
     * thread off the main thread.
     */
    public Observable<MailThread> loadThread(String threadId) {
        return DataStore.getInstance().loadThread(threadId).observeOn(Schedulers.io());
    }

    /**
     * Fetches the message body from the API, writes it into the passed message object, and saves
     * it with DataStore.updateMessage. The caller's object is changed even if that save later
     * fails.
     */
    public Observable<MessageDetail> fetchMessageBody(String accountId, final MessageDetail message) {
        MailtimeAPIManager manager = MailtimeAPIManager.getInstance();
        String messageId = message.mMessageId;
        String basicAuthToken = Util.getBasicAuthToken(accountId);
        return manager.service.getMessageBody(basicAuthToken, messageId)
                .flatMap(new Func1<String, Observable<MessageDetail>>() {
                    @Override
                    public Observable<MessageDetail> call(String body) {
                        // The body is set on the caller's object before the update, so the object
                        // DataStore saves already holds the new body.
                        message.mBody = body;
                        return DataStore.getInstance().updateMessage(message);
                    }
                });
    }

    /**
     * Fetches the whole message again, but copies only the body and contact list onto the caller's
     * object before saving it; all other fields of the caller's copy are kept.
     */
    public Observable<MessageDetail> reloadMessage(String accountId, final MessageDetail message) {
        MailtimeAPIManager manager = MailtimeAPIManager.getInstance();
        String messageId = message.mMessageId;
        String basicAuthToken = Util.getBasicAuthToken(accountId);
        return manager.service.getMessage(basicAuthToken, messageId)
                .flatMap(new Func1<MessageDetail, Observable<MessageDetail>>() {
                    @Override
                    public Observable<MessageDetail> call(MessageDetail loadedMessage) {
                        message.mBody = loadedMessage.mBody;
                        message.mContactList = loadedMessage.mContactList;
                        return DataStore.getInstance().updateMessage(message);
                    }
                });
    }

    /**
     * Fetches labels when the account's organization unit is "label" and folders otherwise, then
     * stores them with DataStore.insertTags and emits what that returns. The whole chain is
     * subscribed on io.
     */
    public Observable<List<MailLabel>> fetchTags(Account account) {
        MailtimeAPIManager manager = MailtimeAPIManager.getInstance();
        String basicAuthToken = Util.getBasicAuthToken(account.mAccountId);
        // One chain serves both kinds because both endpoints return a List of MailLabel.
        return (account.mOrganizationUnit.equals("label") ? manager.service.getLabels(basicAuthToken)
                : manager.service.getFolders(basicAuthToken))
                .flatMap(new Func1<List<MailLabel>, Observable<List<MailLabel>>>() {
                    @Override
                    public Observable<List<MailLabel>> call(List<MailLabel> tags) {
                        // An empty answer becomes an error, so the stored tags are not touched
                        // when the server returns none.
                        if (tags.size() == 0) {
                            return Observable.error(new Throwable("No tags fetched"));
                        }
                        return DataStore.getInstance().insertTags(tags);
                    }
                }).subscribeOn(Schedulers.io());
    }

    /**
     * Inserts or updates one contact of an account inside a Realm transaction on a worker thread.
     * Rows are matched on email and account id, both case-sensitive.
     */
    public void addContactToDB(final Contact contact, final String accountId) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            public Void doInBackground(Void... voids) {
                Realm realm = Realm.getDefaultInstance();
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        RealmQuery<ContactDB> query = realm.where(ContactDB.class);
                        query.equalTo("email", contact.mEmail, Case.SENSITIVE);
                        query.equalTo(ACCOUNT_ID, accountId, Case.SENSITIVE);
                        // findFirst picks one row; if several rows share this email and account,
                        // only that one is changed.
                        ContactDB cdb = query.findFirst();

                        // A missing contact is created through ContactDB.fromContact; an existing
                        // row is updated in place instead, so no second row is created.
                        if (cdb == null) {
                            ContactDB.fromContact(contact, accountId, realm);
                        } else {
                            cdb.b(contact.mName);
                            cdb.e(contact.mEmail);
                            cdb.a(accountId);
                            cdb.g(contact.mAvatarUrl);
                            cdb.a(Util.getAvatarId(contact.mEmail));
                        }
                    }
                });

                realm.close();
                return null;
            }

        }.execute();

    }

    /**
     * Deletes every contact row of the account with this exact email. Nothing happens when none
     * match.
     */
    public void removeContactFromDB(final Contact contact, final String accountId) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            public Void doInBackground(Void... voids) {
                Realm realm = Realm.getDefaultInstance();
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        RealmQuery<ContactDB> query = realm.where(ContactDB.class);
                        query.equalTo("email", contact.mEmail, Case.SENSITIVE);
                        query.equalTo(ACCOUNT_ID, accountId, Case.SENSITIVE);
                        // deleteAllFromRealm must run inside the transaction; executeTransaction
                        // commits it when the block returns.
                        query.findAll().deleteAllFromRealm();

                    }
                });

                realm.close();
                return null;
            }

        }.execute();
    }

    /**
     * For each email, flags the account's existing contact rows, or creates an invited contact
     * when none exists. All rows are written in one transaction, so a failure part way through
     * commits none of them.
     */
    public void markContactsInvited(final List<String> emails, final String accountId) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            public Void doInBackground(Void... voids) {
                Realm realm = Realm.getDefaultInstance();

                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        for (String email : emails) {
                            RealmQuery<ContactDB> query = realm.where(ContactDB.class);
                            query.equalTo("email", email, Case.SENSITIVE);
                            query.equalTo(ACCOUNT_ID, accountId, Case.SENSITIVE);
                            RealmResults<ContactDB> cdbs = query.findAll();

                            // Every matching row is flagged, not just the first.
                            if (cdbs != null && !cdbs.isEmpty()) {
                                for (ContactDB cdb : cdbs) {
                                    cdb.f(true);
                                }
                            } else {
                                // The name is the text before the first "@"; an email with no "@"
                                // keeps the whole string as its name.
                                Contact contact = Contact.create(email, email.split("@")[0]);
                                contact.mInvited = true;
                                ContactDB.fromContact(contact, accountId, realm);
                                // Only newly created contacts are added to the session, the synced
                                // email set and the email cache; this runs inside the transaction,
                                // on the worker thread.
                                Session.getInstance().addContact(contact, accountId);
                                ContactSync.syncedEmails.add(contact.mEmail);
                                ContactEmailCache.cacheEmail(contact);
                            }
                        }

                    }
                });

                realm.close();
                return null;
            }

        }.execute();

    }


    /**
     * Deletes every contact row of one account; other accounts' contacts are kept.
     */
    public void clearContactsInDB(final String accountId) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            public Void doInBackground(Void... voids) {
                Realm realm = Realm.getDefaultInstance();
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        RealmQuery<ContactDB> query = realm.where(ContactDB.class);
                        query.equalTo(ACCOUNT_ID, accountId, Case.SENSITIVE);
                        query.findAll().deleteAllFromRealm();

                    }
                });

                realm.close();
                return null;
            }

        }.execute();
    }

    /**
     * Deletes every object in the default Realm for all accounts. The in-memory cursor windows and
     * ongoing request keys are not reset.
     */
    public void clearDB() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            public Void doInBackground(Void... voids) {
                Realm realm = Realm.getDefaultInstance();
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // deleteAll empties every table of the Realm in one transaction.
                        realm.deleteAll();
                    }
                });

                realm.close();
                return null;
            }

        }.execute();

    }

    /**
     * Deletes only the account's thread rows; MessageDB, ContactDB and TagDB rows are kept.
     */
    public void clearMessageThreadCache(final String accountId) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            public Void doInBackground(Void... voids) {
                Realm realm = Realm.getDefaultInstance();
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        RealmQuery<ThreadDB> query = realm.where(ThreadDB.class);
                        query.equalTo(ACCOUNT_ID, accountId, Case.SENSITIVE);
                        // Filtering on the account id leaves other accounts' threads in place.
                        query.findAll().deleteAllFromRealm();

                    }
                });

                realm.close();
                return null;
            }

        }.execute();

    }

    /**
     * Deletes the stored tags of one account.
     */
    public void clearTagsInDB(final String accountId) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            public Void doInBackground(Void... voids) {
                Realm realm = Realm.getDefaultInstance();
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        RealmQuery<TagDB> query = realm.where(TagDB.class);
                        query.equalTo(ACCOUNT_ID, accountId, Case.SENSITIVE);
                        query.findAll().deleteAllFromRealm();

                    }
                });

                realm.close();
                return null;
            }

        }.execute();

    }

    /** Gets all the {@link com.pelmezo.android.fullcloud.parser.model.MDTToken} from across user accounts*/

    public Observable<MDTToken> getAllMDTTokens() {
        // Starts with the current account's token and appends each other registered account's
        // token with concat. The fetches run one after another, and one that fails adds nothing
        // without stopping the rest.
        UserProfile2 currentUserProfile = Session.getInstance().getCurrentUser();
        final String currentAcctId = currentUserProfile.mAccount.mAccountId;
        Observable<MDTToken> allTokens = MailTimeStore.getInstance().getMDTToken(currentAcctId, currentUserProfile.mAccount.mEmailAddress);

        // The current account is skipped by comparing ids, so its token is not requested twice.
        for (UserProfile2 userProfile : MailTimeStore.getInstance().getRegisteredUsers()) {
            if (!TextUtils.equals(userProfile.mAccount.mAccountId, currentAcctId)) {
                Observable<MDTToken> token = MailTimeStore.getInstance().getMDTToken(userProfile.mAccount.mAccountId, userProfile.mAccount.mEmailAddress);
                allTokens = Observable.concat(allTokens, token);
            }
        }

        return allTokens;
    }


    /** Gets the {@link com.pelmezo.android.fullcloud.parser.model.MDTToken} of the User's account,
     * from the session if it is cached there, else from the API; API errors end the stream empty */

     public Observable<MDTToken> getMDTToken(final String acctId, final String email) {
         // The session cache is looked up by email, not by account id; a fetched token is given
         // its email before being cached, so the next lookup for that email finds it.
         MDTToken token = Session.getInstance().getMDTToken(email);
         if (token == null) {
             // request if not contained
             MailtimeAPIManager manager = MailtimeAPIManager.getInstance();
             String basicAuthToken = Util.getBasicAuthToken(acctId);
             Observable<MDTToken> ret = manager.service.getMDTToken(basicAuthToken);
             // subscribeOn(io) applies to the whole upstream chain, so both the request and this
             // caching step run on io.
             return ret.map(new Func1<MDTToken, MDTToken>() {
                 @Override
                 public MDTToken call(MDTToken mdtToken) {
                     // The token as returned carries no email; setting it here ties it to the
                     // account whose credentials fetched it.
                     mdtToken.setEmail(email);
                     Session.getInstance().updateMDTToken(mdtToken);
                     return mdtToken;
                 }
             }).subscribeOn(Schedulers.io())
                     .onErrorResumeNext(new Func1<Throwable, Observable<? extends MDTToken>>() {
                         @Override
                         public Observable<? extends MDTToken> call(Throwable throwable) {
                             // Returning empty turns any failure into completion without a token,
                             // which lets getAllMDTTokens continue with the next account.
                             return Observable.empty();
                         }
                     });
         }

         // return list with one item in it if contained
         List<MDTToken> tokenList = new ArrayList<>();
         // A cached token is emitted synchronously as a single item, with no network call.
         tokenList.add(token);
         return Observable.from(tokenList);
    }

    /**
     * Gson needs the TypeToken subclass to keep the generic element type, which erasure would
     * otherwise drop, so the stored JSON is read back as UserProfile2 objects.
     */
    public List<UserProfile2> getRegisteredUsers() {
        return (List<UserProfile2>) SharedPreferencesManager.getList("user_list", new TypeToken<List<UserProfile2>>(){}.getType());
    }

    /**
     * Writes under the same key and type that getRegisteredUsers reads.
     */
    public void saveUserList(List<UserProfile2> accountIds) {
        SharedPreferencesManager.putList("user_list", accountIds, new TypeToken<List<UserProfile2>>(){}.getType());
    }

    /**
     * Returns the stored position, 0 when nothing is stored.
     */
    public int getCurrentUserPosition() {
        int ret = SharedPreferencesManager.getInt("current_user_id", 0);
        // A negative stored value is clamped to 0; no upper bound is checked against the number of
        // registered users.
        if (ret < 0) {
            ret = 0;
        }
        return ret;
    }

    public void saveCurrentUserPosition(int pos) {
        SharedPreferencesManager.putInt("current_user_id", pos);
    }

    /** Gets all the {@link InvitationSummary} across user accounts*/

    public Observable<InvitationSummary> getAllReferralObservable() {
        // Same pattern as getAllMDTTokens: the current account first, then the others in registry
        // order, fetched one after another with concat.
        UserProfile2 currentUserProfile = Session.getInstance().getCurrentUser();
        final String currentAcctId = currentUserProfile.mAccount.mAccountId;
        Observable<InvitationSummary> allTokens = getReferralObservable(currentAcctId);

        // Accounts are compared by id, so the current account is not fetched twice.
        for (UserProfile2 userProfile : MailTimeStore.getInstance().getRegisteredUsers()) {
            if (!TextUtils.equals(userProfile.mAccount.mAccountId, currentAcctId)) {
                Observable<InvitationSummary> token = getReferralObservable(userProfile.mAccount.mAccountId);
                allTokens = Observable.concat(allTokens, token);
            }
        }

        return allTokens;
    }

    /**
     * Requests one account's invitation summary on io. A failure ends the stream empty, so
     * getAllReferralObservable moves on to the next account.
     */
    public Observable<InvitationSummary> getReferralObservable(final String acctId) {
        MailtimeAPIManager manager = MailtimeAPIManager.getInstance();
        // Unlike the other calls here, this auth header also takes the password from
        // ActivityChecks.getAuthPassword().
        String basicAuthToken = Util.getBasicAuthToken(acctId, ActivityChecks.getAuthPassword());
        // onErrorResumeNext with empty turns a network or server failure into completion with no
        // summary.
        return manager.service.fetchInvitationList(basicAuthToken).subscribeOn(Schedulers.io())
                .onErrorResumeNext(Observable.<InvitationSummary>empty());
    }



    /**
     * Keys of initial syncs currently running, added before the two ThreadListRequests are queued
     * and removed by each completion path of generalCallback in syncInitialMails.
     */
    public Set<RequestKey> mOngoingRequest;


    /**
     * Saves a thread's messages in one transaction on a worker thread, keeping each already stored
     * message's local id so that copyToRealmOrUpdate updates the stored row. The passed
     * MessageDetail objects are changed, since their mLocalMessageId is set here.
     */
    public void saveThreadMessageGroup(final String threadId, final List<MessageDetail> messages) {

        new AsyncTask<Void, Integer, Long> () {
            @Override
            public Long doInBackground(Void... voids) {
                Realm realm = Realm.getDefaultInstance();
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        RealmQuery<MessageDB> query = realm.where(MessageDB.class);
                        query.equalTo("threadId", threadId, Case.SENSITIVE);
                        RealmResults<MessageDB> results = query.findAll();

                        // Each incoming message is compared with all stored messages of the
                        // thread, so the cost grows with the product of the two counts.
                        for (MessageDetail message : messages) {
                            boolean isFound = false;
                            // The loop does not stop at a match; if several stored rows match, the
                            // last one's local id is kept.
                            for (MessageDB messageDB : results) {
                                if (TextUtils.equals(messageDB.L(), message.mMessageId)) {
                                    isFound = true;
                                    message.mLocalMessageId = messageDB.x();
                                }
                            }

                            // A message not yet stored gets a fresh id from
                            // MessageUtils.nextLocalMessageId().
                            if (!isFound) {
                                message.mLocalMessageId = MessageUtils.nextLocalMessageId();
                            }

                            // copyToRealmOrUpdate overwrites an existing row with the same primary
                            // key instead of failing on a duplicate.
                            realm.copyToRealmOrUpdate(MessageDB.fromMessage(message, realm));
                        }
                    }
                });

                realm.close();
                return null;
            }
        }.execute();

    }


    /**
     * Runs the caller's query sorted newest first and converts every row, with no 50-thread cap
     * and no cursor bound. No rows give an empty list.
     */
    public List<MailThread> getInitialThreadsFromDB(RealmQuery<ThreadDB> query) {

        List<MailThread> mailThreads = new ArrayList<>();

        // The query's Realm must still be open on this thread while the rows are converted.
        List<ThreadDB> loadedDBThreads = query.findAllSorted("lastMessageTimestamp", Sort.DESCENDING);
        for (ThreadDB threadDB : loadedDBThreads) {
            if (!loadedDBThreads.isEmpty()) {
                mailThreads.add(ThreadDB.toThread(threadDB));
            }
        }

        return mailThreads;
    }


    /** Fetches the thread's older messages from the API, leaves out its first known message,
     * and stores the rest together with the updated thread */

    public Observable<List<MessageDetail>> loadUnsyncMessage(final MailThread expandedMailThread) {
        // The first entry of mMessages is the reference, and its mDate is the upper bound for the
        // fetch, so the thread must hold at least one message.
        final MessageDetail message = expandedMailThread.mMessages.get(0);
        MailtimeAPIManager manager = MailtimeAPIManager.getInstance();
        String basicAuthToken = Util.getBasicAuthToken(expandedMailThread.maccountId);

        // The API returns the thread's messages before that date in one list, which flatMap then
        // splits into single items.
        return manager.service.fetchMessagesInThreadBefore(basicAuthToken, expandedMailThread.mThreadId, message.mDate)
                .flatMap(new Func1<List<MessageDetail>, Observable<MessageDetail>>() {
                    @Override
                    public Observable<MessageDetail> call(final List<MessageDetail> messageList) {
                        Observable<MessageDetail> msgObservable = Observable.from(messageList);
                        return msgObservable;
                    }
                })
                .filter(new Func1<MessageDetail, Boolean>() {
                    @Override
                    public Boolean call(MessageDetail messageDetail) {
                        // Messages are matched by id; if every returned message is filtered out,
                        // toList still emits an empty list and the save below still runs.
                        return !TextUtils.equals(messageDetail.mMessageId, message.mMessageId);
                    }
                })
                .toList()
                .flatMap(new Func1<List<MessageDetail>, Observable<List<MessageDetail>>>() {
                    @Override
                    public Observable<List<MessageDetail>> call(final List<MessageDetail> messages) {
                         // DataStore saves the messages and updates the thread in one step, and
                         // its result is what subscribers get.
                         return DataStore.getInstance().updateServerMessagesAndThread(expandedMailThread, messages);
                    }
                }).subscribeOn(Schedulers.io());
    }



    /**
     * Delegates to DataStore.loadRecentContacts for the profile and duration and returns its
     * sorted set of string-to-count entries.
     */
    public Observable<SortedSet<Map.Entry<String, Integer>>> loadRecentThreads(UserProfile2 userProfile, int duration) {
        return DataStore.getInstance().loadRecentContacts(userProfile, duration);
    }

    /**
     * Delegates to DataStore and moves emissions onto io, so each message reaches subscribers off
     * the main thread.
     */
    public Observable<MessageDetail> loadMessages(MailThread thread) {
        return DataStore.getInstance().loadMessages(thread).observeOn(Schedulers.io());
    }

    /**
     * Tells the API that this account no longer shares data and records locally that the choice
     * was uploaded. It returns null, not an Observable, when the choice is already recorded, so
     * callers must check for null.
     */
    public Observable<Void> stopSharingData(final Account account) {
        // The flag is stored per email address, which is why the account's email is passed to both
        // the check and GdprHelper.
        if (SharedPreferencesManager.getBoolean("com.pelmezo.android.preference.gdpr_option_uploaded", false, account.mEmailAddress)) {
            return null;
        }

        MailtimeAPIManager manager = MailtimeAPIManager.getInstance();
        String basicAuthToken = Util.getBasicAuthToken(account.mAccountId);
        HashMap<String, Object> params = new HashMap<>(1);
        // The only field sent is share_data set to false.
        params.put("share_data", false);

        // Success records the upload, so later calls return null without a request.
        return manager.service.updateAccount(basicAuthToken, params).doOnNext(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        GdprHelper.setGdprOptionUploaded(account.mEmailAddress);
                    }
                }).doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        // Only a 403 response is inspected. A parsed status of 40301 or 40302 also
                        // records the upload; any other error leaves the flag unset, so a later
                        // call tries again. doOnError only observes, so the error still reaches
                        // subscribers.
                        if (ChannelUtils.getHttpErrorCode(error) == HttpURLConnection.HTTP_FORBIDDEN) {
                            GeneralError responseError = (GeneralError) ChannelUtils.parseHttpErrorBody(error, GeneralError.class);

                            // -1 is used when the error body cannot be parsed, so it matches
                            // neither case.
                            int code = responseError != null ? responseError.getStatusCode() : -1;
                            switch (code) {
                                case 40301:
                                case 40302:
                                    GdprHelper.setGdprOptionUploaded(account.mEmailAddress);
                                    break;
                            }
                        }
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Chains stopSharingData for the current account and then every other registered account with
     * concat, skipping those that return null. The result is null when every account has already
     * uploaded its choice.
     */
    public Observable<Void> stopSharingAllData() {
        UserProfile2 current = Session.getInstance().getCurrentUser();
        Observable<Void> result = MailTimeStore.getInstance().stopSharingData(current.mAccount);

        // The current account is skipped by id because its call was made above.
        for (UserProfile2 other : MailTimeStore.getInstance().getRegisteredUsers()) {
            if (TextUtils.equals(other.mAccount.mAccountId, current.mAccount.mAccountId)) {
                continue;
            }

            Observable<Void> nextResult = MailTimeStore.getInstance().stopSharingData(
                    other.mAccount);
            // A null result means that account is already done. For example, if the current
            // account is done and one other is not, result starts as null and becomes that other
            // account's observable.
            if (nextResult != null) {
                if (result != null) {
                    result = Observable.concat(result, nextResult);
                } else {
                    result = nextResult;
                }
            }
        }

        return result;
    }

}
