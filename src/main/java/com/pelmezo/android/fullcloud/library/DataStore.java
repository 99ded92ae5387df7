/*
 * Keeps mail threads, messages, tags and a sync cursor in Realm and exposes most operations as
 * RxJava 1 Observables built with Observable.create. Most of those observables are composed with
 * applySchedulers, so their body runs on the looper of the shared ioThread rather than on the
 * caller's thread: opening a default Realm, querying, writing in a transaction and emitting.
 * Nothing in those observables runs until something subscribes, except that insertThreads,
 * deleteThread, listAllThreads and updateServerMessages subscribe themselves and return nothing.
 * deleteTag, threadExists, updateMessageAsync and insertOrUpdateMessageDbInThread run directly on
 * the calling thread, and the shown callers invoke the last one inside their own transaction. In
 * insertOrUpdateMessageDbInThread and updateServerMessages, local message ids are resolved against
 * stored MessageDB rows before writing, so a message coming back from the server keeps the local
 * id of its stored row.
 */
package com.pelmezo.android.fullcloud.library;

import android.os.HandlerThread;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import app.storage.model.MessageDB;
import app.storage.model.MessageListTypeToken;
import app.storage.model.ParticipantDB;
import app.storage.model.TagDB;
import app.storage.model.ThreadDB;
import app.mail.model.Contact;
import app.mail.model.MailLabel;
import app.mail.model.MailMessage;
import app.mail.model.MailThread;
import app.mail.model.MessageDetail;
import app.mail.model.UserProfile2;
import app.account.callbacks.Analytics;
import app.account.callbacks.MessageUtils;

import app.storage.model.NylasCursorDB;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

import rx.schedulers.Schedulers;

/**
 * This class performs all the db operations
 */
public class DataStore {

    /**
     * Process-wide instance handed out by getInstance, which fills it on the first call; the field
     * is public and non-final, so other code can read or replace it directly.
     */
    public static DataStore mInstance = null;
    /**
     * Background thread whose Looper backs the scheduler in applySchedulers; every observable
     * composed with that transformer is subscribed on this one thread, so their Realm work runs
     * one subscription at a time in the order it was posted.
     */
    public HandlerThread ioThread;

    /**
     * For a newly built object the field is still null, so every constructor call starts a fresh
     * HandlerThread; callers that go through getInstance share a single one.
     */
    public DataStore() {
        if (ioThread == null) {
            // start() must come before applySchedulers asks for the Looper, because
            // HandlerThread.getLooper returns null for a thread that has not been started.
            ioThread = new HandlerThread("com.example.thread.realm");
            ioThread.start();
        }
    }

    /**
     * synchronized so two threads calling at the same moment cannot both see null and each
     * construct a DataStore, which would also start two HandlerThreads.
     */
    public static synchronized DataStore getInstance() {
        if (mInstance == null) {
            mInstance = new DataStore();
        }

        return mInstance;
    }

    /**
     * Only subscribeOn is applied, so the OnSubscribe body runs on ioThread, and so do the
     * subscriber callbacks unless the caller adds observeOn. Realm instances are tied to the
     * thread that opened them, so opening, using and closing one within a single body on one
     * thread is what lets these methods use a local Realm.
     */
    private <T> Observable.Transformer<T, T> applySchedulers() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> tObservable) {
                return tObservable
                        .subscribeOn(AndroidSchedulers.from(ioThread.getLooper()));
            }
        };
    }

    /**
     * Writes the given threads and their messages in one transaction, then queries and emits the
     * stored threads of the account that match the label. For the label named exactly inbox, that
     * means threads tagged with the inbox or sent tag whose important flag equals important; any
     * other label matches threads carrying tag.mId. A timeStamp of 0 or more keeps only threads
     * whose last message is at or after it, a negative one disables that bound, and the result is
     * newest first.
     */
    public Observable<List<MailThread>> updateThreadsAndReload(final List<MailThread> threads, final UserProfile2 user,
                                                        final MailLabel tag, final boolean important, final long timeStamp) {

        return Observable.create(new Observable.OnSubscribe<List<MailThread>>() {
            @Override
            public void call(final Subscriber<? super List<MailThread>> sub) {
                Realm realm = Realm.getDefaultInstance();
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        for (MailThread thread : threads) {
                            // The snippet is refreshed from the thread's last message before
                            // fromThread, so the stored row reflects it.
                            thread.updateSnippet(thread.getLastMessage());
                            ThreadDB.fromThread(thread, realm);
                            // Resolves local ids for the thread's messages against stored
                            // MessageDB rows and writes them in this same transaction.
                            insertOrUpdateMessageDbInThread(thread, realm);
                        }
                        //now reload all thread from db
                        Realm backgroundRealm = Realm.getDefaultInstance();
                        // The reload query runs inside the transaction callback, after all the
                        // writes above were issued and before the transaction commits.
                        RealmQuery<ThreadDB> query = backgroundRealm.where(ThreadDB.class);
                        query.equalTo("accountId", user.mAccount.mAccountId, Case.SENSITIVE);

                        // The name comparison is exact and case sensitive, so a label named Inbox
                        // takes the else branch and is matched by its tag id.
                        if (tag.mName.equals("inbox")) {
                            //for inbox: (tags.id == inbox tag OR tags.id == sent tag) and the important flag
                            query.beginGroup();
                            query.equalTo("tags.id", user.getInboxTag().mId, Case.SENSITIVE);
                            query.or();
                            query.equalTo("tags.id", user.getSentTag().mId, Case.SENSITIVE);
                            query.endGroup();
                            // The important filter applies only in the inbox branch; other labels
                            // return important and other threads alike.
                            query.equalTo("isImportant", Boolean.valueOf(important));
                        } else {
                            query.equalTo("tags.id", tag.mId, Case.SENSITIVE);
                        }

                        // Inclusive lower bound: timeStamp 1000 keeps threads whose
                        // lastMessageTimestamp is 1000 or later. The loadThreads overloads use
                        // timeStamp the other way, as an exclusive upper bound.
                        if (timeStamp >= 0) {
                            query.greaterThanOrEqualTo("lastMessageTimestamp", timeStamp);
                        }

                        final RealmResults<ThreadDB> dbThreads = query.findAllSorted("lastMessageTimestamp", Sort.DESCENDING);
                        // With no match, the subscriber gets onCompleted without any onNext, not
                        // an empty list.
                        if (dbThreads.isEmpty()) {
                            sub.onCompleted();
                            return;
                        }

                        final List<MailThread> threads = new ArrayList<>();
                        for (ThreadDB threadDB : dbThreads) {
                            // Rows are converted to MailThread objects one by one, keeping the
                            // descending order of the query.
                            threads.add(ThreadDB.toThread(threadDB));
                        }

                        threads.size();
                        //success
                        if (!sub.isUnsubscribed()) {
                            // Emission happens inside the transaction callback, so without an
                            // observeOn downstream the subscriber runs on ioThread before the
                            // transaction commits and before realm.close below.
                            sub.onNext(threads);
                            sub.onCompleted();
                        }
                    }
                });

                realm.close();
            }

        }).compose(this.applySchedulers());
    }

    /**
     * Pages through the inbox view with a page size of 50.
     */
    public Observable<List<MailThread>> loadThreads(final UserProfile2 user, final boolean important, final long timeStamp) {

        return loadThreads(user, important, timeStamp, 50);
    }

    /**
     * Emits up to count threads of the account that carry the inbox or sent tag and whose
     * important flag matches, newest first. A positive timeStamp is an exclusive upper bound, so
     * passing the oldest timestamp of the previous page loads the next older page; 0 or a negative
     * value starts from the newest thread.
     */
    public Observable<List<MailThread>> loadThreads(final UserProfile2 user, final boolean important,
                                             final long timeStamp, final int count) {

        // These strings are built on the calling thread when the method is called, not on
        // subscription, and they dereference user.mCanonicalTags and the Session's current user at
        // that moment.
        String userInfo = "user's = " + user + "tag = " + user.mCanonicalTags.size();
        String global = "user's = " + user + "tag = " + Session.getInstance().getCurrentUser().mCanonicalTags.size();

        return Observable.create(new Observable.OnSubscribe<List<MailThread>>() {
            @Override
            public void call(final Subscriber<? super List<MailThread>> sub) {

                final Realm realm = Realm.getDefaultInstance();
                RealmQuery<ThreadDB> query = realm.where(ThreadDB.class);
                query.equalTo("accountId", user.mAccount.mAccountId, Case.SENSITIVE);
                query.beginGroup();
                query.equalTo("tags.id", user.getInboxTag().mId, Case.SENSITIVE);
                query.or();
                query.equalTo("tags.id", user.getSentTag().mId, Case.SENSITIVE);
                query.endGroup();
                query.equalTo("isImportant", Boolean.valueOf(important));
                // Strictly older than timeStamp: a thread whose last message has exactly that
                // timestamp is left out, so the thread that ended the previous page is not
                // returned again.
                if (timeStamp > 0)
                    query.lessThan("lastMessageTimestamp", timeStamp);

                final RealmResults<ThreadDB> dbThreads = query.findAllSorted("lastMessageTimestamp", Sort.DESCENDING);
                if (dbThreads.isEmpty()) {
                    sub.onCompleted();
                    return;
                }

                final List<MailThread> threads = new ArrayList<>();
                for (ThreadDB threadDB : dbThreads) {
                    threads.add(ThreadDB.toThread(threadDB));
                    // The size check follows the add, so count 50 over 120 matches yields the 50
                    // newest, and a count of 0 or less still yields one thread.
                    if (threads.size() >= count)
                        break;
                }

                threads.size();

                //success
                sub.onNext(threads);
                sub.onCompleted();
            }
        }).compose(this.applySchedulers());
    }

    /**
     * Loads every thread of the account that carries tag.mId, newest first, with no important
     * filter and no count limit. As in the paged overload, a positive timeStamp keeps only threads
     * strictly older than it.
     */
    public Observable<List<MailThread>> loadThreads(final UserProfile2 user, final MailLabel tag, final long timeStamp) {

        return Observable.create(new Observable.OnSubscribe<List<MailThread>>() {
            @Override
            public void call(final Subscriber<? super List<MailThread>> sub) {
                Realm backgroundRealm = Realm.getDefaultInstance();
                RealmQuery<ThreadDB> query = backgroundRealm.where(ThreadDB.class);

                query.equalTo("accountId", user.mAccount.mAccountId, Case.SENSITIVE);
                query.equalTo("tags.id", tag.mId, Case.SENSITIVE);
                if (timeStamp > 0)
                    query.lessThan("lastMessageTimestamp", timeStamp);

                final RealmResults<ThreadDB> dbThreads = query.findAllSorted("lastMessageTimestamp", Sort.DESCENDING);
                // No matching thread means completion without onNext.
                if (dbThreads.isEmpty()) {
                    sub.onCompleted();
                    return;
                }

                final List<MailThread> threads = new ArrayList<>();
                for (ThreadDB threadDB : dbThreads) {
                    threads.add(ThreadDB.toThread(threadDB));
                }

                threads.size();

                //success
                if (!sub.isUnsubscribed()) {
                    sub.onNext(threads);
                    sub.onCompleted();
                }
            }
        }).compose(this.applySchedulers());
    }

    /**
     * Inserts the threads and their messages in db
     * @param threads
     */
    public void insertThreads(final List<MailThread> threads) {
        // Fire and forget: the observable subscribes itself with no callbacks and emits nothing,
        // so the caller gets no signal when the write finishes.
        Observable.create(new Observable.OnSubscribe<MailThread>() {
            @Override
            public void call(final Subscriber<? super MailThread> sub) {

                Realm realm = Realm.getDefaultInstance();
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // A null or empty list returns from inside the transaction, which then
                        // commits with no changes.
                        if (threads == null || threads.isEmpty()) return;
                        // The syncing flag comes from the account of the first thread and is
                        // stamped on every thread in the list. If this lookup or any write below
                        // throws, executeTransaction cancels the transaction and none of the
                        // threads are kept.
                        boolean isUserSyncing = Session.getInstance().getUserByAccountId(threads.get(0).maccountId).mAccount.isInitialSyncing();

                        for (MailThread thread : threads) {
                            thread.updateSnippet(thread.getLastMessage());
                            thread.mIsInInitialSync = isUserSyncing;// user is still syncing
                            ThreadDB.fromThread(thread, realm);
                            insertOrUpdateMessageDbInThread(thread, realm);
                        }
                    }
                });
                realm.close();
            }
        })
                .compose(this.applySchedulers())
                .subscribe();
    }

    /**
     * Gives every message in the thread a local id before saving it. A message already stored
     * under the same messageId keeps that row's local id. Otherwise a new local id is assigned,
     * either through updateLocalId or nextLocalMessageId. A thread with a null message list is
     * left unchanged.
     */
    public void insertOrUpdateMessageDbInThread(MailThread thread, Realm realm) {
        // Writes through the given realm without opening a transaction, so it must be called
        // inside one, as insertThreads and updateThreadsAndReload do.
        if (thread.mMessages != null) {
            List<MessageDetail> messages = thread.mMessages;
            for (MessageDetail msg : messages) {
                //if message is already exist
                RealmQuery<MessageDB> query = realm.where(MessageDB.class);
                // The lookup is by server messageId across all threads, not only this one.
                query.equalTo("messageId", msg.mMessageId, Case.SENSITIVE);
                RealmResults<MessageDB> dd = query.findAll();
                if (dd.isEmpty()) {
                    //check if a stored server message already uses this local id
                    boolean localMessage = false;
                    // Only a positive local id is checked for clashes; 0 or a negative id goes
                    // straight to nextLocalMessageId.
                    if (msg.mLocalMessageId > 0) {
                        RealmQuery<MessageDB> query1 = realm.where(MessageDB.class);
                        query1.equalTo("localMessageId", Long.valueOf(msg.mLocalMessageId));
                        // messageId is not null
                        query1.isNotNull("messageId");
                        RealmResults<MessageDB> local = query1.findAll();
                        // Worked case: message m1 is not yet stored and has local id 7. If a
                        // stored row has localMessageId 7 and a non-null messageId, updateLocalId
                        // is used. If the only row with 7 has a null messageId, or no row has 7,
                        // the message gets nextLocalMessageId instead.
                        if (!local.isEmpty()) {
                            //found a message with same local id, update the local id
                            localMessage = true;
                            MessageUtils.updateLocalId(msg);
                        }
                    }
                    if (!localMessage) {
                        msg.mLocalMessageId = MessageUtils.nextLocalMessageId();
                    }
                } else {
                    //update local message with message from server
                    MessageDB localMsg = dd.first();
                    msg.mLocalMessageId = localMsg.x();
                }

                // Stored after the id is settled, so the row carries the resolved local id.
                MessageDB.fromMessage(msg, realm);
            }

        }
    }

    /**
     * Fire and forget: deletes every ThreadDB row with this threadId on ioThread and emits
     * nothing. MessageDB rows for that thread are not touched by this method.
     */
    public void deleteThread(final String threadId) {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> sub) {
                Realm realm = Realm.getDefaultInstance();
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        RealmQuery<ThreadDB> query = realm.where(ThreadDB.class);
                        query.equalTo("threadId", threadId, Case.SENSITIVE);
                        final RealmResults<ThreadDB> dd = query.findAll();
                        dd.deleteAllFromRealm();
                    }
                });
                realm.close();
            }
        }).compose(this.applySchedulers()).subscribe();
    }

    /**
     * Visits every thread row of the account on ioThread, calls d() on it and c() on the first
     * entry of h(), and discards the results. No value reaches the outer subscriber; errors are
     * printed and passed to Analytics.recordException2.
     */
    public void listAllThreads(final String accountId) {
        Observable.create(new Observable.OnSubscribe<MailThread>() {
                        @Override
                        public void call(Subscriber<? super MailThread> sub) {

                            Realm realm = Realm.getDefaultInstance();
                            RealmQuery<ThreadDB> query = realm.where(ThreadDB.class);
                            query.equalTo("accountId", accountId, Case.SENSITIVE);
                            query.findAll()
                                    .asObservable()
                                    .filter(new Func1<RealmResults<ThreadDB>, Boolean>() {
                                        @Override
                                        public Boolean call(RealmResults<ThreadDB> realmResults) {
                                            // RealmResults.asObservable keeps emitting on every
                                            // later change and does not complete, so the loaded
                                            // filter plus first() takes one snapshot and ends the
                                            // stream.
                                            return realmResults.isLoaded();
                                        }
                                    })
                                    .first()
                                    .flatMap(new Func1<RealmResults<ThreadDB>, Observable<ThreadDB>>() {
                                        @Override
                                        public Observable<ThreadDB> call(RealmResults<ThreadDB> threadDBs) {
                                            return Observable.from(threadDBs);
                                        }
                                    })
                                    .subscribe(new Action1<ThreadDB>() {
                                        @Override
                                        public void call(ThreadDB threadDB) {
                                            threadDB.d();
                                            // first(null) returns the given default on an empty
                                            // list instead of throwing, which this null check
                                            // relies on.
                                            if (threadDB.h().first(null) != null)
                                                ((TagDB) threadDB.h().first(null)).c();

                                        }
                                    }, new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable o) {
                                            o.printStackTrace();
                                            Analytics.recordException2(o);
                                        }
                                    });
                        }
                    }
        ).compose(this.applySchedulers()).subscribe();
    }

    // tag related methods

    /**
     * Deletes the tag with the given id and object from db.
     *
     * @param oldTagId
     * @param accountId
     * @return the deleted tag, or null if it was not found
     */
    public MailLabel deleteTag(final String oldTagId, final String accountId) {
        // Runs synchronously on the calling thread, not on ioThread. The tag is matched by the
        // field named object against accountId plus its id. It is converted to a MailLabel before
        // deletion because a deleted Realm object can no longer be read. Every matching row is
        // deleted, but only the first one is returned.
        Realm realm = Realm.getDefaultInstance();

        RealmQuery<TagDB> query = realm.where(TagDB.class);
        query.equalTo("object", accountId, Case.SENSITIVE);
        query.equalTo("id", oldTagId, Case.SENSITIVE);
        TagDB tagDB = query.findFirst();

        // Not found: returns null without opening a transaction.
        if (tagDB == null) return null;

        final MailLabel oldTag = TagDB.toTagModel(tagDB);

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                //delete old label
                RealmQuery<TagDB> query = realm.where(TagDB.class);
                query.equalTo("object", accountId, Case.SENSITIVE);
                query.equalTo("id", oldTagId, Case.SENSITIVE);
                query.findAll().deleteAllFromRealm();

            }
        });
        realm.close();
        return oldTag;
    }

    /**
     * Writes all tags in one transaction, then emits the same input list once and completes. If
     * any write throws, the transaction is cancelled, none of the tags are kept and nothing is
     * emitted.
     */
    public Observable<List<MailLabel>> insertTags(final List<MailLabel> tags) {
        return Observable.create(new Observable.OnSubscribe<List<MailLabel>>() {
            @Override
            public void call(final Subscriber<? super List<MailLabel>> sub) {
                Realm realm = Realm.getDefaultInstance();
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        for (MailLabel tag : tags) {
                            TagDB.fromTagModel(tag, realm);
                        }
                    }
                });
                realm.close();
                sub.onNext(tags);
                sub.onCompleted();
            }
        }).compose(this.applySchedulers());
    }

    /**
     * Emits one MailLabel per stored tag of the account, then completes. The inner chain takes the
     * first loaded snapshot of the query, flattens it into rows, and forwards each row, an error,
     * or the completion to the outer subscriber.
     */
    public Observable<MailLabel> loadAllTags(final String accountId) {
        return Observable.create(new Observable.OnSubscribe<MailLabel>() {
            @Override
            public void call(final Subscriber<? super MailLabel> subscriber) {

                Realm realm = Realm.getDefaultInstance();
                RealmQuery<TagDB> query = realm.where(TagDB.class);
                query.equalTo("accountId", accountId, Case.SENSITIVE);
                query.findAll()
                        .asObservable()
                        .filter(new Func1<RealmResults<TagDB>, Boolean>() {
                            @Override
                            public Boolean call(RealmResults<TagDB> realmResults) {
                                return realmResults.isLoaded();
                            }
                        })
                        .first()
                        .flatMap(new Func1<RealmResults<TagDB>, Observable<TagDB>>() {
                            @Override
                            public Observable<TagDB> call(RealmResults<TagDB> tagDBs) {
                                return Observable.from(tagDBs);
                            }
                        })
                        .subscribe(new Action1<TagDB>() {
                            @Override
                            public void call(TagDB tagDB) {
                                subscriber.onNext(new MailLabel(tagDB));

                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable o) {
                                subscriber.onError(o);
                            }
                        }, new Action0() {
                            @Override
                            public void call() {
                                subscriber.onCompleted();
                            }
                        });
            }
        }).compose(this.applySchedulers());
    }

    /**
     * Same flow as loadAllTags, restricted to tags whose isEssential field is false.
     */
    public Observable<MailLabel> loadSubTags(final String accountId) {
        return Observable.create(new Observable.OnSubscribe<MailLabel>() {
            @Override
            public void call(final Subscriber<? super MailLabel> subscriber) {
                Realm realm = Realm.getDefaultInstance();
                RealmQuery<TagDB> query = realm.where(TagDB.class);
                query.equalTo("accountId", accountId, Case.SENSITIVE);
                query.equalTo("isEssential", false);
                query.findAll()
                        .asObservable()
                        .filter(new Func1<RealmResults<TagDB>, Boolean>() {
                            @Override
                            public Boolean call(RealmResults<TagDB> realmResults) {
                                return realmResults.isLoaded();
                            }
                        })
                        .first()
                        .flatMap(new Func1<RealmResults<TagDB>, Observable<TagDB>>() {
                            @Override
                            public Observable<TagDB> call(RealmResults<TagDB> tagDBs) {
                                return Observable.from(tagDBs);
                            }
                        })
                        .subscribe(new Action1<TagDB>() {
                            @Override
                            public void call(TagDB tagDB) {
                                subscriber.onNext(new MailLabel(tagDB));
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable o) {
                                subscriber.onError(o);
                            }
                        }, new Action0() {
                            @Override
                            public void call() {
                                subscriber.onCompleted();
                            }
                        });

            }
        }).compose(this.applySchedulers());
    }

    /**
     * Filters loadAllTags down to move targets: drops the current label and any tag named exactly
     * draft, trash, archive, important or all. Matching is case sensitive, so inbox, sent and user
     * labels pass. Scheduling comes from loadAllTags.
     */
    public Observable<MailLabel> loadTagMoveTo(String accountId, final MailLabel currentTag) {
        return loadAllTags(accountId).filter(new Func1<MailLabel, Boolean>() {
            @Override
            public Boolean call(MailLabel tag) {
                return !tag.isSameLabel(currentTag) && !tag.mName.equals("draft") && !tag.mName.equals("trash")
                        && !tag.mName.equals("archive") && !tag.mName.equals("important")
                        && !tag.mName.equals("all");
            }
        });
    }

    /**
     * Emits the first tag of the account whose name or display name equals the given name,
     * ignoring case, so both inbox and Inbox find a tag named inbox. A miss is reported through
     * onError with a Throwable naming the tag.
     */
    public Observable<MailLabel> getTag(final String accountId, final String name) {
        return Observable.create(new Observable.OnSubscribe<MailLabel>() {
            @Override
            public void call(final Subscriber<? super MailLabel> sub) {
                Realm realm = Realm.getDefaultInstance();
                RealmQuery<TagDB> query = realm.where(TagDB.class);
                query.equalTo("accountId", accountId, Case.SENSITIVE);
                // name or display name matches, ignoring case
                query.beginGroup();
                query.equalTo("name", name, Case.INSENSITIVE);
                query.or();
                query.equalTo("displayName", name, Case.INSENSITIVE);
                query.endGroup();
                TagDB tagDB = query.findFirst();
                if (tagDB == null) {
                    sub.onError(new Throwable("Tag " + name + " not found"));
                } else {
                    sub.onNext(TagDB.toTagModel(tagDB));
                    sub.onCompleted();
                    realm.close();
                }
            }
        }).compose(this.applySchedulers());
    }

    /**
     * Adds to the thread those messages whose server id is not yet stored for this thread, and
     * emits only the added messages before completing. A null messages list skips all work and
     * only completes.
     */
    public Observable<List<MessageDetail>> updateServerMessagesAndThread(final MailThread mailThread,
                                                                  final List<MessageDetail> messages) {
        return Observable.create(new Observable.OnSubscribe<List<MessageDetail>>() {
            @Override
            public void call(final Subscriber<? super List<MessageDetail>> subscriber) {
                final Realm transaction = Realm.getDefaultInstance();
                transaction.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        if (messages != null) {
                            // Collects L() of every stored row of this thread; the loop below
                            // compares incoming mMessageId values against this list.
                            List<String> serverMessageIds = new ArrayList<>();
                            RealmQuery<MessageDB> query = realm.where(MessageDB.class);
                            query.equalTo("threadId", mailThread.mThreadId, Case.SENSITIVE);
                            for (MessageDB messageDB : query.findAll()) {
                                serverMessageIds.add(messageDB.L());
                            }

                            List<MessageDetail> newMessages = new ArrayList<>();

                            for (MessageDetail message : messages) {
                                // Messages with an empty id are ignored. The collected list is not
                                // extended inside this loop, so an id that appears twice in
                                // messages is stored and prepended twice.
                                if (!TextUtils.isEmpty(message.mMessageId)
                                        && !serverMessageIds.contains(message.mMessageId)) {
                                    // New messages always get a fresh local id here; unlike
                                    // insertOrUpdateMessageDbInThread, no existing local id is
                                    // reused.
                                    message.mLocalMessageId = MessageUtils.nextLocalMessageId();
                                    MessageDB.fromMessage(message, realm);
                                    if (mailThread.mMessages == null) {
                                        mailThread.mMessages = new ArrayList<>();
                                    }
                                    // Each new message goes to index 0, so new inputs a then b
                                    // leave mMessages as b, a, followed by the older entries.
                                    mailThread.mMessages.add(0, message);
                                    newMessages.add(message);
                                }
                            }
                            Session session = Session.getInstance();
                            UserProfile2 userProfile = session.getUserByAccountId(mailThread.maccountId);

                            // The thread row is rewritten when something was added. With nothing
                            // added, it is rewritten only when the account's mSyncProgress is
                            // exactly poll; TextUtils.equals treats null as unequal to poll.
                            boolean shouldUpdateThread = false;
                            if (newMessages.size() > 0) {
                                shouldUpdateThread = true;
                            } else {
                                shouldUpdateThread = TextUtils.equals("poll", userProfile.mAccount.mSyncProgress);
                            }
                            if (shouldUpdateThread) {
                                // The initial-sync flag is refreshed from the account just before
                                // the thread is written.
                                mailThread.mIsInInitialSync = userProfile.mAccount.isInitialSyncing();
                                ThreadDB.fromThread(mailThread, realm);//update thread in db
                            }
                            if (!subscriber.isUnsubscribed()) {
                                // The emitted list is empty when only the poll case applied or
                                // nothing was new.
                                subscriber.onNext(newMessages);
                            }
                        }
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onCompleted();
                        }
                    }
                });
                transaction.close();
            }
        }).compose(this.applySchedulers());
    }

    /**
     * Stores the given thread and emits it. When the thread comes from the server and a stored row
     * exists, local-only messages from the stored list are carried over into it, and its snippet
     * is taken from the newest of them, so pending local messages survive a server refresh.
     */
    public Observable<MailThread> updateThread(final MailThread expandedMailThread, final boolean isThreadFromServer) {
        return Observable.create(new Observable.OnSubscribe<MailThread>() {
            @Override
            public void call(final Subscriber<? super MailThread> sub) {
                Realm realm = Realm.getDefaultInstance();
                RealmQuery<ThreadDB> query = realm.where(ThreadDB.class);
                query.equalTo("threadId", expandedMailThread.mThreadId, Case.SENSITIVE);
                ThreadDB threadDB = query.findFirst();
                if (threadDB != null) {
                    Type messageListType = new TypeToken<List<MessageDetail>>() {}.getType();
                    // The stored list is read outside the transaction, before the thread is
                    // rewritten below.
                    List<MessageDetail> storedMessages = Util.stringToList(threadDB.F(), messageListType);
                    if (isThreadFromServer) {
                        if (storedMessages != null) {
                            //keep the local-only messages and track the latest of them
                            MessageDetail latestMessage = null;
                            for (MessageDetail message : storedMessages) {
                                if (MessageUtils.isLocalOnly(message)) {
                                    // expandedMailThread.mMessages must be non-null whenever the
                                    // stored list holds a local-only message.
                                    expandedMailThread.mMessages.add(message);
                                    // The strict comparison keeps the first of equal dates:
                                    // local-only messages dated 100, 300 and 300, in that order,
                                    // pick the first 300 one.
                                    if (latestMessage != null && message.getDateInMillis() <= latestMessage.getDateInMillis()) {
                                        continue;
                                    }
                                    latestMessage = message;
                                }
                            }
                            if (latestMessage != null) {
                                expandedMailThread.updateSnippet(latestMessage);
                            }
                        }
                        // The flag stays true only if it was already true on the incoming thread
                        // and K() of the stored row is true.
                        expandedMailThread.mIsInInitialSync = expandedMailThread.mIsInInitialSync && threadDB.K();
                    }
                }
                // fromThread is called whether or not a stored row was found.
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        ThreadDB.fromThread(expandedMailThread, realm);
                    }
                });
                realm.close();
                if (!sub.isUnsubscribed()) {
                    sub.onNext(expandedMailThread);
                    String subject = expandedMailThread.mSubject;
                    sub.onCompleted();
                }
            }
        }).compose(this.applySchedulers());
    }

    /**
     * Fire and forget on ioThread: reconciles the stored messages of one thread with the server's
     * list. It assigns local ids, writes the listed messages, and deletes stored server messages
     * that are no longer listed. Errors are only printed.
     */
    public void updateServerMessages(final List<MessageDetail> msgList, final String threadId) {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> sub) {

                final Realm transaction = Realm.getDefaultInstance();
                transaction.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        RealmQuery<MessageDB> query = realm.where(MessageDB.class);
                        query.equalTo("threadId", threadId, Case.SENSITIVE);
                        RealmResults<MessageDB> dbMsgList = query.findAll();
                        Map<String, MessageDB> serverMsg = new HashMap<>();
                        // Rows with a non-empty L() are indexed by it in serverMsg; the rest are
                        // indexed by x() in localMsg. In either map, a later row with the same key
                        // replaces an earlier one.
                        Map<Long, MessageDB> localMsg = new HashMap<>();

                        //create a hashmap of local and server id of message
                        if (dbMsgList != null) {
                            for (MessageDB message : dbMsgList) {
                                if (!TextUtils.isEmpty(message.L())) {
                                    serverMsg.put(message.L(), message);
                                } else {
                                    localMsg.put(message.x(), message);
                                }
                            }
                        }

                        //update messages with local id and store them
                        if (msgList != null) {
                            for (MessageDetail message : msgList) {
                                // Incoming messages without a server id are skipped and never
                                // written.
                                if (!TextUtils.isEmpty(message.mMessageId)) {
                                    if (serverMsg.containsKey(message.mMessageId)) {
                                        //message is already stored
                                        message.mLocalMessageId = serverMsg.get(message.mMessageId).x();
                                        serverMsg.remove(message.mMessageId);
                                    } else if (message.mLocalMessageId >= 0 && localMsg.containsKey(message.mLocalMessageId)) {
                                        MessageUtils.updateLocalId(message);
                                    } else {
                                        message.mLocalMessageId = MessageUtils.nextLocalMessageId();
                                    }
                                    MessageDB.fromMessage(message, realm);
                                }
                            }
                        }

                        //stored server messages missing from the new list are removed
                        if (dbMsgList != null && !serverMsg.isEmpty()) {
                            // With a null or empty msgList nothing was taken out of serverMsg, so
                            // every stored server message of the thread is deleted.
                            for (MessageDB message : serverMsg.values()) {
                                RealmQuery<MessageDB> messageQuery = realm.where(MessageDB.class);
                                // The delete matches on messageId alone, so rows with that id are
                                // removed whatever their threadId.
                                messageQuery.equalTo("messageId", message.L(), Case.SENSITIVE);
                                RealmResults<MessageDB> messageDBs = messageQuery.findAll();
                                // Remove from realm
                                messageDBs.deleteAllFromRealm();
                            }
                        }
                    }
                });
                transaction.close();
            }
        }).compose(this.applySchedulers())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

    }

    /**
     * Strips trash-tagged messages from every thread of the account that carries the trash tag.
     * Threads left with no message are deleted; the others lose the trash tag and are rewritten.
     * Emits a single null and then completes, or only completes when no thread matches.
     */
    public Observable<Void> removeMessagesInTrash(final String accountId, final String trashTagId) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> sub) {
                Realm realm = Realm.getDefaultInstance();
                RealmQuery<ThreadDB> query = realm.where(ThreadDB.class);
                query.equalTo("accountId", accountId, Case.SENSITIVE);
                query.equalTo("tags.id", trashTagId, Case.SENSITIVE);
                final RealmResults<ThreadDB> results = query.findAll();
                if (results.isEmpty()) {
                    sub.onCompleted();
                    return;
                }
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        for (ThreadDB threadDB : results) {
                            // The message and tag lists are edited on the converted MailThread and
                            // written back through fromThread; thread.mMessages is expected to be
                            // non-null.
                            MailThread thread = ThreadDB.toThread(threadDB);
                            List<MessageDetail> messages = thread.mMessages;
                            messages.size();
                            //drop the messages tagged as trash
                            Iterator<MessageDetail> iterator = messages.iterator();
                            // Example: messages m1 tagged trash and m2 tagged inbox leave only m2,
                            // and the thread is rewritten without the trash tag.
                            while (iterator.hasNext()) {
                                // The break after the first trash tag keeps iterator.remove to one
                                // call per message; a second call for the same element would throw
                                // IllegalStateException.
                                for (MailLabel tag : iterator.next().mTags) {
                                    if (TextUtils.equals(tag.mId, trashTagId)) {
                                        iterator.remove();
                                        break;
                                    }
                                }
                            }
                            messages.size();
                            // A thread with no messages left is removed from realm, then skipped. An
                            // unmanaged object throws before anything is removed.
                            if (messages.isEmpty()) {
                                //no message left, delete the thread from realm
                                threadDB.deleteFromRealm();
                                continue;
                            }
                            // Every trash entry is removed from the thread's own tags, not only
                            // the first.
                            Iterator<MailLabel> tagIterator = thread.mTags.iterator();
                            while (tagIterator.hasNext()) {
                                if (TextUtils.equals(tagIterator.next().mId, trashTagId)) {
                                    tagIterator.remove();
                                }
                            }
                            // Only threads that still have messages reach this write; MessageDB
                            // rows are not touched by this method.
                            ThreadDB.fromThread(thread, realm);
                        }
                    }
                });
                if (!sub.isUnsubscribed()) {
                    sub.onNext((Void) null);
                    sub.onCompleted();
                }
            }
        }).compose(this.applySchedulers());
    }

    /**
     * Runs synchronously on the calling thread; returns true when at least one ThreadDB row has
     * this threadId.
     */
    public boolean threadExists(String threadId) {
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<ThreadDB> query = realm.where(ThreadDB.class);
        query.equalTo("threadId", threadId, Case.SENSITIVE);
        ThreadDB threadDB = query.findFirst();

        return threadDB != null;
    }

    // Polling methods

    public Observable<String> getNylasCursorId(final String accountID) {

        // Emits the stored cursor for the account, or an empty string when no row exists, so the
        // subscriber receives one value followed by completion.
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {

                Realm realm = Realm.getDefaultInstance();
                RealmQuery<NylasCursorDB> query = realm.where(NylasCursorDB.class);
                query.equalTo("accountId", accountID, Case.SENSITIVE);
                NylasCursorDB labelDB = query.findFirst();
                if (labelDB == null) {
                    subscriber.onNext("");
                } else {
                    subscriber.onNext(labelDB.getCursorId());
                }
                subscriber.onCompleted();
            }
        }).compose(this.applySchedulers());
    }

    /**
     * Writes a NylasCursorDB holding the account and cursor, then emits the cursor read back from the
     * object returned by the write.
     */
    public Observable<String> updateLatestCursor(final String accountID, final String cursorId) {

        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> sub) {
                Realm realm = Realm.getDefaultInstance();
                NylasCursorDB label = new NylasCursorDB();
                label.accountId = accountID;
                label.cursorId = cursorId;

                realm.beginTransaction();
                // copyToRealmOrUpdate needs a primary key on the class; the object it returns is
                // the managed one, which is read below.
                NylasCursorDB updatedPointer = realm.copyToRealmOrUpdate(label);
                realm.commitTransaction();
                if (!sub.isUnsubscribed()) {
                    //success
                    sub.onNext(updatedPointer.getCursorId());
                    sub.onCompleted();
                }
                // Closing comes after the emission because updatedPointer is a managed object and
                // cannot be read once its Realm is closed.
                realm.close();
            }
        }).compose(this.applySchedulers());
    }

    /**
     * Emits each stored MessageDB row of the thread whose messageId is one of the thread's message
     * ids. The ids are copied into an array when the method is called, so later changes to
     * thread.mMessages are not seen at subscription.
     */
    @Deprecated
    public Observable<MessageDetail> loadMessages(final MailThread thread) {
        // thread.mMessages must be non-null at call time.
        final String[] messageIds = new String[thread.mMessages.size()];

        int i = 0;
        for (MailMessage message : thread.mMessages) {
            messageIds[i] = message.mMessageId;
            i++;
        }

        return Observable.create(new Observable.OnSubscribe<MessageDetail>() {
            @Override
            public void call(final Subscriber<? super MessageDetail> subscriber) {

                Realm realm = Realm.getDefaultInstance();
                RealmQuery<MessageDB> query = realm.where(MessageDB.class);
                query.equalTo("threadId", thread.mThreadId, Case.SENSITIVE);
                String[] values = messageIds;
                Case casing = Case.SENSITIVE;
                // A thread with no messages gives an empty array, and this exception is then
                // thrown on ioThread during subscription.
                if (values == null || values.length == 0) {
                    throw new IllegalArgumentException("Non-empty 'values' must be provided.");
                }
                // messageId matches any of the ids
                query.beginGroup();
                // Builds messageId == a OR messageId == b OR messageId == c for ids a, b, c,
                // grouped so the OR does not swallow the threadId condition.
                query.equalTo("messageId", values[0], casing);
                for (int idx = 1; idx < values.length; idx++) {
                    query.or();
                    query.equalTo("messageId", values[idx], casing);
                }
                query.endGroup();
                // There is no first() here, so this inner subscription follows later changes of
                // the results and never signals completion to the outer subscriber.
                query.findAll()
                        .asObservable()
                        .flatMap(new Func1<RealmResults<MessageDB>, Observable<MessageDB>>() {
                            @Override
                            public Observable<MessageDB> call(RealmResults<MessageDB> messageDBS) {
                                if (messageDBS != null) {
                                    messageDBS.size();
                                }
                                return Observable.from(messageDBS);
                            }
                        })
                        .subscribe(new Action1<MessageDB>() {
                            @Override
                            public void call(MessageDB messageDB) {
                                // A row is emitted only when h() has a non-null first element;
                                // otherwise the outer subscriber gets an error, which ends it.
                                if (messageDB.h().isEmpty()) {
                                    subscriber.onError(new Throwable("not found"));
                                    return;
                                } else if (messageDB.h().first(null) != null)
                                    subscriber.onNext(MessageDB.toMessage(messageDB));
                                else
                                    subscriber.onError(new Throwable("not found"));

                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable o) {
                                // Errors of the inner chain are printed and reported, not
                                // forwarded to the outer subscriber.
                                o.printStackTrace();
                                Analytics.recordException2(o);
                            }
                        });

            }
        }).compose(this.applySchedulers());
    }

    /**
     * Replaces the stored copy of a message in its thread's list with messageToSend, moved to the
     * end, then writes the message row and emits messageToSend. A null message writes nothing, yet
     * a null is still emitted before completion.
     */
    public Observable<MessageDetail> markMessageFailedToSend(final MessageDetail messageToSend, final MailThread thread) {
        return Observable.create(new Observable.OnSubscribe<MessageDetail>() {
            @Override
            public void call(final Subscriber<? super MessageDetail> sub) {
                Realm realm = Realm.getDefaultInstance();
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        if (messageToSend == null) return;

                        RealmQuery<ThreadDB> query = realm.where(ThreadDB.class);
                        query.equalTo("threadId", messageToSend.mThreadId, Case.SENSITIVE);
                        ThreadDB threadDB = query.findFirst();
                        // Without a stored thread row, only the message row is written.
                        if (threadDB != null) {
                            List<MessageDetail> messageDBList = ThreadDB.parseMessages(threadDB.F());
                            MessageDetail localMessage = null;
                            if (messageDBList != null) {
                                // Scans from the last index down, so the match nearest the end is
                                // taken.
                                for (int i = messageDBList.size(); --i >= 0; ) {
                                    MessageDetail msg = messageDBList.get(i);
                                    if (MessageUtils.isSameMessage(msg, messageToSend)) {
                                        localMessage = msg;
                                        break;
                                    }
                                }
                            }
                            if (localMessage != null) {
                                messageDBList.remove(messageDBList.indexOf(localMessage));
                            }
                            // The message is appended whether or not an older copy was found, so
                            // it ends up last. The list and the last element's snippet are then
                            // written back through k() and d().
                            messageDBList.add(messageToSend);
                            threadDB.k(ThreadDB.serializeMessages(messageDBList));
                            threadDB.d(messageDBList.get(messageDBList.size() - 1).mSnippet);
                            realm.copyToRealmOrUpdate(threadDB);
                        }
                        MessageDB.fromMessage(messageToSend, realm);
                    }
                });
                realm.close();
                sub.onNext(messageToSend);
                sub.onCompleted();
            }
        }).compose(this.applySchedulers());
    }

    /**
     * Runs synchronously on the calling thread: opens a Realm, writes the message through
     * fromMessage in a transaction and closes the Realm.
     */
    public void updateMessageAsync(final MessageDetail mail) {
        Realm transaction = Realm.getDefaultInstance();
        transaction.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                MessageDB.fromMessage(mail, realm);

            }
        });
        transaction.close();
    }

    /**
     * Does the same write on ioThread through updateMessageAsync, then emits the same
     * MessageDetail.
     */
    public Observable<MessageDetail> updateMessage(final MessageDetail mail) {
        return Observable.create(new Observable.OnSubscribe<MessageDetail>() {
            @Override
            public void call(final Subscriber<? super MessageDetail> sub) {
                updateMessageAsync(mail);

                if (!sub.isUnsubscribed()) {
                    //success
                    sub.onNext(mail);
                    sub.onCompleted();
                }
            }
        }).compose(this.applySchedulers());
    }

    /**
     * Sets a stored message's body by server id and emits the updated message converted back to a
     * MessageDetail.
     */
    public Observable<MessageDetail> updateMessageBody(final String messageId, final String body) {
        return Observable.create(new Observable.OnSubscribe<MessageDetail>() {
            @Override
            public void call(final Subscriber<? super MessageDetail> sub) {
                Realm realm = Realm.getDefaultInstance();
                // The transaction is opened by hand, so each exit path must commit and close it
                // itself.
                realm.beginTransaction();
                RealmQuery<MessageDB> query = realm.where(MessageDB.class);
                query.equalTo("messageId", messageId, Case.SENSITIVE);
                MessageDB messageDB = query.findFirst();
                if (messageDB == null) {
                    // A missing message commits the empty transaction and closes the Realm after
                    // signalling the error, so the Realm is not left inside a transaction.
                    sub.onError(new Throwable("message not found"));
                    realm.commitTransaction();
                    realm.close();
                    return;
                }
                messageDB.f(body);
                realm.commitTransaction();
                // Converted after commit but before close, since messageDB is managed and cannot
                // be read once the Realm closes.
                MessageDetail updatedMessage = MessageDB.toMessage(messageDB);
                realm.close();
                if (!sub.isUnsubscribed()) {
                    sub.onNext(updatedMessage);
                    sub.onCompleted();
                }
            }
        }).compose(this.applySchedulers());
    }

    /**
     * This method add new message to an existing thread in db
     *
     * @param msg
     * @param thread
     * @return
     */
    public Observable<MessageDetail> insertMessage(final MessageDetail msg, final MailThread thread) {
        return Observable.create(new Observable.OnSubscribe<MessageDetail>() {
            @Override
            public void call(final Subscriber<? super MessageDetail> sub) {
                Realm realm = Realm.getDefaultInstance();
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // A null msg writes nothing, yet a null is still emitted.
                        if (msg == null) return;

                        RealmQuery<ThreadDB> query = realm.where(ThreadDB.class);
                        query.equalTo("threadId", thread.mThreadId, Case.SENSITIVE);
                        ThreadDB threadDB = query.findFirst();
                        if (threadDB != null) {
                            List<MessageDetail> messageDBS = ThreadDB.parseMessages(threadDB.F());

                            // insert before the trailing local-only messages
                            int size = messageDBS.size();
                            // Walks back over the trailing run of local-only messages. For s1, s2,
                            // L1, L2 with L local-only, size drops from 4 to 2 and msg lands
                            // between s2 and L1. The snippet is then taken from the list's last
                            // element, which may be a local-only message.
                            for (int i = size; i > 0; --i) {
                                if (MessageUtils.isLocalOnly(messageDBS.get(i - 1)))
                                    --size;
                                else
                                    break;
                            }
                            messageDBS.add(size, msg);
                            threadDB.k(ThreadDB.serializeMessages(messageDBS));
                            threadDB.d(messageDBS.get(messageDBS.size() - 1).mSnippet);


                            realm.copyToRealmOrUpdate(threadDB);
                        }
                        // A thread with mVersion 0 also gets msg's tags appended and is written
                        // through fromThread, after the stored row update above.
                        if (thread.mVersion == 0) {
                            thread.mTags.addAll(msg.mTags);
                            ThreadDB.fromThread(thread, realm);
                        }
                        MessageDB.fromMessage(msg, realm);
                    }
                });
                realm.close();

                //success
                sub.onNext(msg);
                sub.onCompleted();
            }
        }).compose(this.applySchedulers());
    }

    // Send method

    /**
     * Stores a sent message in its thread and emits the updated thread.
     *
     * @param sentMessage : Message that is saved in DB after sending it
     * @param msg         : Message which was created before sending it
     * @param thread
     * @return
     */

    public Observable<MailThread> updateMessage(final MessageDetail sentMessage, final MessageDetail msg,
                                         final MailThread thread) {
        return Observable.create(new Observable.OnSubscribe<MailThread>() {
            @Override
            public void call(final Subscriber<? super MailThread> sub) {
                Realm realm = Realm.getDefaultInstance();
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        if (sentMessage == null) return;

                        RealmQuery<ThreadDB> query = realm.where(ThreadDB.class);
                        query.equalTo("threadId", sentMessage.mThreadId, Case.SENSITIVE);
                        ThreadDB threadDB = query.findFirst();
                        if (threadDB != null) {
                            List<MessageDetail> messageDBS = ThreadDB.parseMessages(threadDB.F());
                            int index = -1;
                            MessageDetail localMessage = null;
                            int size = messageDBS.size();
                            // Scans from the end for an earlier copy of the sent message. On the
                            // way, a local-only message moves the insertion point back only while
                            // it sits directly at the current end. For s1, L1, s2, L2, L3 with no
                            // match, size drops from 5 to 3 at L3 and L2, stops at s2, and L1 is
                            // not counted, so the sent message goes in at index 3.
                            for (int i = messageDBS.size() - 1; i >= 0; --i) {
                                MessageDetail msg1 = messageDBS.get(i);
                                if (MessageUtils.isSameMessage(msg1, sentMessage)) {
                                    index = i;
                                    localMessage = msg1;
                                    break;
                                } else if (MessageUtils.isLocalOnly(msg1)) {
                                    if (size == i + 1)
                                        --size;
                                }

                            }
                            if (localMessage == null) {
                                //message was not stored before, insert it

                                messageDBS.add(size, sentMessage);
                            } else {
                                // A found copy is replaced in place, keeping its position in the
                                // list.
                                index = messageDBS.indexOf(localMessage);
                                messageDBS.set(index, sentMessage);
                            }

                            threadDB.k(ThreadDB.serializeMessages(messageDBS));

                            // Snippet and last timestamp are taken from the list's last element,
                            // set on the passed thread and copied into the row through d() and
                            // b().
                            MessageDetail messageDB = messageDBS.get(messageDBS.size() - 1);
                            thread.updateSnippet(messageDB);
                            thread.mLastMessageTimestamp = messageDB.mDate;
                            threadDB.d(thread.mSnippet);
                            threadDB.b(thread.mLastMessageTimestamp);


                            // The sent message's tags are merged into the row's tag list only when
                            // z() returns 0.
                            if (threadDB.z() == 0) {
                                List<MailLabel> mailLabels = sentMessage.mTags;
                                RealmList<TagDB> sentTags = new RealmList<>();
                                for (MailLabel tag : mailLabels) {
                                    //see if tag id is already exist, then used that
                                    if (tag != null) {
                                        RealmQuery<TagDB> tagq = realm.where(TagDB.class);
                                        // Tags are looked up by id across all accounts; a missing
                                        // one is created with the thread row's a() as its account
                                        // before being added.
                                        tagq.equalTo("id", tag.mId, Case.SENSITIVE);
                                        TagDB tagDB = tagq.findFirst();
                                        if (tagDB == null) {
                                            tag.mAccountId = threadDB.a();
                                            tagDB = TagDB.fromTagModel(tag, realm);
                                        }
                                        sentTags.add(tagDB);
                                    }
                                }

                                // addAll appends without checking whether a tag is already in the
                                // list.
                                if (threadDB.h() != null)
                                    threadDB.h().addAll(sentTags);
                                else
                                    threadDB.setTags(sentTags);
                            }

                            realm.copyToRealmOrUpdate(threadDB);
                        } else {
                            // Without a stored row, the thread is written only when its mVersion
                            // is 0; otherwise only the message row is stored.
                            if (thread.mVersion == 0) {
                                thread.mTags.addAll(sentMessage.mTags);
                                ThreadDB.fromThread(thread, realm);
                            }
                        }
                        MessageDB.fromMessage(sentMessage, realm);
                    }
                });
                // The thread is read back after the commit, so the emitted value reflects what was
                // stored; the passed thread is emitted when no row exists. Conversion happens
                // before close because the row is managed.
                RealmQuery<ThreadDB> query = realm.where(ThreadDB.class);
                query.equalTo("threadId", sentMessage.mThreadId, Case.SENSITIVE);
                ThreadDB storedThread = query.findFirst();
                //success
                sub.onNext(storedThread != null ? ThreadDB.toThread(storedThread) : thread);
                realm.close();
                sub.onCompleted();
            }
        }).compose(this.applySchedulers());
    }


    /**
     * Removes a message from its thread's stored list and deletes its MessageDB rows by local id,
     * then emits the message. Nothing changes when message is null or no thread row exists.
     */
    public Observable<MessageDetail> deleteMessage(final MessageDetail message, final MailThread thread) {
        return Observable.create(new Observable.OnSubscribe<MessageDetail>() {
            @Override
            public void call(final Subscriber<? super MessageDetail> sub) {
                Realm realm = Realm.getDefaultInstance();
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        if (message == null) return;

                        RealmQuery<ThreadDB> query = realm.where(ThreadDB.class);
                        query.equalTo("threadId", thread.mThreadId, Case.SENSITIVE);
                        ThreadDB threadDB = query.findFirst();
                        if (threadDB != null) {
                            List<MessageDetail> messageDBList = ThreadDB.parseMessages(threadDB.F());
                            MessageDetail messageToDelete = null;
                            if (messageDBList != null) {
                                // The search runs from the last index down, so the match nearest
                                // the end is the one removed.
                                for (int i = messageDBList.size(); --i >= 0; ) {
                                    MessageDetail msg = messageDBList.get(i);
                                    if (MessageUtils.isSameMessage(msg, message)) {
                                        messageToDelete = msg;// we have the message to delete
                                        break;
                                    }
                                }
                            }
                            if (messageToDelete != null) {
                                messageDBList.remove(messageToDelete);
                            }
                            threadDB.k(ThreadDB.serializeMessages(messageDBList));
                            // An emptied list keeps the previous snippet, since there is no last
                            // message to take one from.
                            if (!messageDBList.isEmpty()) {
                                threadDB.d(messageDBList.get(messageDBList.size() - 1).mSnippet);
                            }
                            realm.copyToRealmOrUpdate(threadDB);

                            //finally delete the message from db
                            RealmQuery<MessageDB> deleteQuery = realm.where(MessageDB.class);
                            // Every row with this localMessageId is deleted, whatever its
                            // messageId or thread.
                            deleteQuery.equalTo("localMessageId", Long.valueOf(message.mLocalMessageId));
                            RealmResults<MessageDB> pendingMessage = deleteQuery.findAll();
                            pendingMessage.deleteAllFromRealm();
                        }
                    }
                });

                realm.close();
                sub.onNext(message);
                sub.onCompleted();
            }
        }).compose(this.applySchedulers());
    }

    /**
     * Runs migrateMessage over every stored message in a single transaction and reports progress
     * as the fraction done: 4 rows give 0.25, 0.5, 0.75 and 1.0. With no rows it only completes.
     */
    public Observable<Float> migrateMessages() {
        return Observable.create(new Observable.OnSubscribe<Float>() {
            @Override
            public void call(final Subscriber<? super Float> subscriber) {
                final Realm transaction = Realm.getDefaultInstance();
                transaction.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        RealmQuery<MessageDB> search = realm.where(MessageDB.class);
                        final RealmResults<MessageDB> allMessages = search.findAll();
                        // The Contact list type is built once and shared by every migrateMessage
                        // call.
                        Type listType = new TypeToken<List<Contact>>() {}.getType();
                        int i = 0;
                        int size = allMessages.size();
                        for (MessageDB messageDB : allMessages) {
                            i++;
                            migrateMessage(realm, messageDB, listType);
                            // Progress is emitted from inside the transaction on ioThread; the
                            // observeOn(Schedulers.io()) on the returned chain hands it to an io
                            // thread, so subscriber work does not run inside the transaction.
                            if (!subscriber.isUnsubscribed()) {
                                // i is incremented before the division, so the last row reports
                                // exactly 1.0.
                                float progress = (((float) i) / size);
                                subscriber.onNext(progress);
                            }
                        }
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onCompleted();
                        }

                    }
                });
                transaction.close();
            }
        }).compose(this.applySchedulers()).observeOn(Schedulers.io());
    }

    /**
     * Must run inside a transaction. For four participant lists in turn, when m(), t(), i() or k()
     * is empty, the ParticipantDB entries of o(), H(), B() or l() are converted to Contacts. That
     * Realm list is then cleared through its setter, and the serialized Contact list is passed to
     * s(), h(), r() or i().
     */
    private void migrateMessage(Realm realm, MessageDB messageDB, Type listType) {
        // A row whose l() is null is left entirely unchanged, including the first three lists.
        if (messageDB.l() == null) return;

        if (TextUtils.isEmpty(messageDB.m())) {
            RealmList<ParticipantDB> to = messageDB.o();
            List<Contact> toList = new ArrayList<>();

            if (to != null) {
                for (ParticipantDB participantDB : to) {
                    toList.add(ParticipantDB.toParticipant(participantDB));
                }
                messageDB.setToContacts(null);
            }
            // The serialize call runs even when the list was null, in that case with an empty
            // Contact list.
            messageDB.s(Util.listToString(toList, listType));
        }

        if (TextUtils.isEmpty(messageDB.t())) {
            RealmList<ParticipantDB> bcc = messageDB.H();
            List<Contact> bccList = new ArrayList<>();

            if (bcc != null) {
                for (ParticipantDB participantDB : bcc) {
                    bccList.add(ParticipantDB.toParticipant(participantDB));
                }
                messageDB.setBccContacts(null);
            }
            messageDB.h(Util.listToString(bccList, listType));
        }

        if (TextUtils.isEmpty(messageDB.i())) {
            RealmList<ParticipantDB> cc = messageDB.B();
            List<Contact> ccList = new ArrayList<>();

            if (cc != null) {
                for (ParticipantDB participantDB : cc) {
                    ccList.add(ParticipantDB.toParticipant(participantDB));
                }
                messageDB.setCcContacts(null);
            }
            messageDB.r(Util.listToString(ccList, listType));

        }

        if (TextUtils.isEmpty(messageDB.k())) {
            RealmList<ParticipantDB> replyTo = messageDB.l();
            List<Contact> toList = new ArrayList<>();

            if (replyTo != null) {
                for (ParticipantDB participantDB : replyTo) {
                    toList.add(ParticipantDB.toParticipant(participantDB));
                }
                messageDB.setFromContacts(null);
            }
            messageDB.i(Util.listToString(toList, listType));
        }
        // messageDB is already managed, and this call updates the row within the caller's
        // transaction.
        realm.copyToRealmOrUpdate(messageDB);
    }


    /**
     * Counts participant emails over the latest important inbox threads, most frequent first.
     */
    @SuppressWarnings("rawtypes")
    public Observable<SortedSet<Map.Entry<String, Integer>>> loadRecentContacts(final UserProfile2 user, final int value) {
        // Evaluated on the calling thread at call time, as in the paged loadThreads.
        String userInfo = "user's = " + user + "tag = " + user.mCanonicalTags.size();
        String global = "user's = " + user + "tag = " + Session.getInstance().getCurrentUser().mCanonicalTags.size();

        return Observable.create(new Observable.OnSubscribe<SortedSet<Map.Entry<String, Integer>>>() {
            @Override
            public void call(final Subscriber<? super SortedSet<Map.Entry<String, Integer>>> subscriber) {
                Realm realm = Realm.getDefaultInstance();
                RealmQuery<ThreadDB> query = realm.where(ThreadDB.class);
                query.equalTo("accountId", user.mAccount.mAccountId, Case.SENSITIVE);
                query.beginGroup();
                query.equalTo("tags.id", user.getInboxTag().mId, Case.SENSITIVE);
                query.or();
                query.equalTo("tags.id", user.getSentTag().mId, Case.SENSITIVE);
                query.endGroup();
                query.equalTo("isImportant", Boolean.valueOf(true));
                RealmResults<ThreadDB> result = query.findAllSorted("lastMessageTimestamp", Sort.DESCENDING);
                // No matching thread completes without emitting.
                if (result.isEmpty()) {
                    subscriber.onCompleted(); //no data
                    return;
                }
                Map<String, Integer> emails = new HashMap<>();
                int index = 0;
                for (ThreadDB threadDB : result) {
                    // index++ compares before incrementing, so exactly value threads are read:
                    // value 2 reads two, while value 0 or less reads none and emits an empty set.
                    if (index++ >= value)
                        break;
                    RealmList<ParticipantDB> participants = threadDB.u();
                    for (int i = 0; i < participants.size(); ++i) {
                        String email = ParticipantDB.toParticipant(participants.get(i)).mEmail;
                        // Worked case: thread A with x and y and thread B with x give x a count of
                        // 2 and y a count of 1, so x sorts first.
                        if (emails.containsKey(email)) {
                            int freq = emails.get(email);
                            freq++;
                            emails.put(email, freq);
                        } else {
                            emails.put(email, 1);
                        }
                    }
                }

                // Ordering is delegated to Util.entriesSortedByValuesInDescendingOrders; a null
                // email is counted under its own key, since HashMap allows one.
                SortedSet<Map.Entry<String, Integer>> sortedSet = Util.entriesSortedByValuesInDescendingOrders(emails);
                subscriber.onNext(sortedSet);
                subscriber.onCompleted();
            }
        })
                .compose(this.applySchedulers());
    }

    /**
     * Emits the newest thread for the label, using the same inbox or tag filter as
     * updateThreadsAndReload but no time bound, or emits null when none matches. Either way, one
     * onNext precedes completion.
     */
    public Observable<MailThread> loadLatestThread(final UserProfile2 user, final MailLabel label, final boolean isImportant) {
        return Observable.create(new Observable.OnSubscribe<MailThread>() {
            @Override
            public void call(Subscriber<? super MailThread> sub) {
                Realm realm = Realm.getDefaultInstance();
                RealmQuery<ThreadDB> query = realm.where(ThreadDB.class);
                query.equalTo("accountId", user.mAccount.mAccountId, Case.SENSITIVE);
                if (label.mName.equals("inbox")) {
                    //for inbox: (tags.id == inbox tag OR tags.id == sent tag) and the important flag
                    query.beginGroup();
                    query.equalTo("tags.id", user.getInboxTag().mId, Case.SENSITIVE);
                    query.or();
                    query.equalTo("tags.id", user.getSentTag().mId, Case.SENSITIVE);
                    query.endGroup();
                    query.equalTo("isImportant", Boolean.valueOf(isImportant));
                } else {
                    query.equalTo("tags.id", label.mId, Case.SENSITIVE);
                }
                final RealmResults<ThreadDB> dbThreads = query.findAllSorted("lastMessageTimestamp", Sort.DESCENDING);
                if (!dbThreads.isEmpty()) { //if any mail found
                    final MailThread thread = ThreadDB.toThread(dbThreads.first());
                    sub.onNext(thread);
                } else {
                    sub.onNext((MailThread) null);
                }

                sub.onCompleted();
            }
        }).compose(this.applySchedulers());
    }

    /**
     * Emits the stored message with this server id converted to a MessageDetail, or signals an
     * error when none exists; conversion happens before the Realm is closed.
     */
    public Observable<MessageDetail> loadMessage(final String messageID) {
        return Observable.create(new Observable.OnSubscribe<MessageDetail>() {
            @Override
            public void call(final Subscriber<? super MessageDetail> subscriber) {
                Realm realm = Realm.getDefaultInstance();
                RealmQuery<MessageDB> query = realm.where(MessageDB.class);
                query.equalTo("messageId", messageID, Case.SENSITIVE);
                MessageDB messageDB = query.findFirst();
                if (messageDB != null) {
                    subscriber.onNext(MessageDB.toMessage(messageDB));
                } else {
                    subscriber.onError(new Throwable("not found"));
                }
                subscriber.onCompleted();
                realm.close();
            }
        }).compose(this.applySchedulers());
    }

    /**
     * Emits the thread with this id, assembled from its ThreadDB row and from the MessageDB rows
     * of that thread sorted by ascending date. The inner chain takes one loaded snapshot of the
     * thread query, builds a MailThread per row and forwards the first one to the outer
     * subscriber.
     */
    public Observable<MailThread> loadThread(final String thread) {
        return Observable.create(new Observable.OnSubscribe<MailThread>() {
            @Override
            public void call(final Subscriber<? super MailThread> subscriber) {
                // final because the flatMap function below runs its message query on this same
                // Realm.
                final Realm realm = Realm.getDefaultInstance();
                RealmQuery<ThreadDB> query = realm.where(ThreadDB.class);
                query.equalTo("threadId", thread, Case.SENSITIVE);
                query
                        .findAll()
                        .asObservable()
                        .filter(new Func1<RealmResults<ThreadDB>, Boolean>() {
                            @Override
                            public Boolean call(RealmResults<ThreadDB> realmResults) {
                                return realmResults.isLoaded();
                            }
                        })
                        .first()
                        .flatMap(new Func1<RealmResults<ThreadDB>, Observable<MailThread>>() {
                            @Override
                            public Observable<MailThread> call(RealmResults<ThreadDB> threadDBS) {
                                RealmQuery<MessageDB> query = realm.where(MessageDB.class);
                                query.equalTo("threadId", thread, Case.SENSITIVE);
                                // Queried once per snapshot and shared by every thread row built
                                // from it.
                                RealmResults<MessageDB> messageDBS = query.findAllSorted("date", Sort.ASCENDING);
                                MailThread mailThread;

                                List<MailThread> mailThreads = new ArrayList<>();
                                if (threadDBS != null) {
                                    for (ThreadDB threadDB : threadDBS) {
                                        Type messageList = new MessageListTypeToken().getType();
                                        RealmList<ParticipantDB> mParticipants = threadDB.u();
                                        List<Contact> participants = new ArrayList<>();
                                        for (int idx = 0; idx < mParticipants.size(); ++idx) {
                                            participants.add(ParticipantDB.toParticipant(mParticipants.get(idx)));
                                        }

                                        RealmList<TagDB> mTags = threadDB.h();
                                        List<MailLabel> tags = new ArrayList<>();
                                        for (int idx = 0; idx < mTags.size(); ++idx) {
                                            tags.add(new MailLabel(mTags.get(idx)));
                                        }

                                        List<MessageDetail> messageList_ = new ArrayList<>();
                                        if (messageDBS != null) { //already sorted by date
                                            for (MessageDB messageDB : messageDBS) {
                                                messageList_.add(MessageDB.toMessage(messageDB));
                                            }
                                        }

                                        mailThread = new MailThread(threadDB.g(), threadDB.a(), threadDB.d(),
                                                threadDB.j(), threadDB.s(), participants,
                                                threadDB.f(), tags, messageList_, threadDB.C(), false,
                                                threadDB.O(), threadDB.z());
                                        // mIsInInitialSync is set from K() after construction.
                                        mailThread.mIsInInitialSync = threadDB.K();
                                        mailThreads.add(mailThread);
                                    }
                                }

                                return Observable.from(mailThreads);
                            }

                        })
                        .subscribe(new Action1<MailThread>() {
                            @Override
                            public void call(MailThread mailThread) {
                                String logMessage = "threadDB message list: " + (mailThread.mMessages.isEmpty() ? "null" : mailThread.mMessages.size());
                                // onCompleted follows the first thread immediately, so the
                                // subscriber is told the stream ended after one thread.
                                subscriber.onNext(mailThread);
                                subscriber.onCompleted();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable o) {
                                o.printStackTrace();
                                Analytics.recordException2(o);
                                // Errors are printed, reported to Analytics.recordException2 and
                                // forwarded to the outer subscriber.
                                subscriber.onError(o);
                            }
                        }, new Action0() {
                            @Override
                            public void call() {
                                // The guard covers the case where onNext already completed the
                                // subscriber; when no row matched, this is the only completion.
                                if (!subscriber.isUnsubscribed()) {
                                    subscriber.onCompleted();
                                }
                            }
                        });

            }
        }).compose(this.applySchedulers());
    }

}
