package com.pelmezo.android.fullcloud.library;

import android.os.HandlerThread;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import app.storage.model.LabelDB;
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

import io.realm.RealmFieldType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import app.tags.c0;
import app.tags.d0;
import app.tags.e0;
import app.tags.u;
import app.tags.y;

import r.g_2;
import r.m_2;
import r.q.b;
import r.q.n_2;

import rx.schedulers.Schedulers;

/**
 * This class performs all the db operations
 */
public class DataStore {

    /**
     * Shared instance created on first call to getInstance(). The field is public, so it can also
     * be set or replaced directly.
     */
    public static DataStore mInstance = null;
    public HandlerThread ioThread;

    /**
     * Each new instance starts its own HandlerThread. getInstance() is synchronized, so instances
     * made through it are created only once.
     */
    public DataStore() {
        if (ioThread == null) {
            ioThread = new HandlerThread("com.example.thread.realm");
            ioThread.start();
        }
    }

    /**
     * Synchronized so that concurrent first calls cannot both see null and each start a separate
     * HandlerThread.
     */
    public static synchronized DataStore getInstance() {
        if (mInstance == null) {
            mInstance = new DataStore();
        }

        return mInstance;
    }

    /**
     * Every observable this class returns passes through this transformer, which is built from
     * ioThread's looper. ioThread must already be started, which the constructor guarantees.
     */
    private <T> g_2.c<T, T> applySchedulers() {
        return new g_2.c<T, T>() {
            @Override
            public g_2<T> call(g_2<T> tObservable) {
                return tObservable
                        .b(r.o.b.a_2.a(ioThread.getLooper()));
            }
        };
    }

    /**
     * Saves the given threads and their messages, then queries the stored threads for the label
     * again. The reload runs inside the same write block, so it sees the rows written just above.
     * With no match, only completion is emitted.
     */
    public g_2<List<MailThread>> updateThreadsAndReload(final List<MailThread> threads, final UserProfile2 user,
                                                        final MailLabel tag, final boolean important, final long timeStamp) {

        return g_2.a(new g_2.a_2<List<MailThread>>() {
            @Override
            public void call(final m_2<? super List<MailThread>> sub) {
                u realm = u.t();
                realm.a(new u.b() {
                    @Override
                    public void execute(u realm) {
                        for (MailThread thread : threads) {
                            // Refreshes the thread's last-message fields from its current last
                            // message before saving, so the stored summary matches the message
                            // list.
                            thread.updateLastMessage(thread.getLastMessage());
                            ThreadDB.save(thread, realm);
                            insertOrUpdateMessageDbInThread(thread, realm);
                        }
                        //now reload all thread from db
                        u backgroundRealm = u.t();
                        backgroundRealm.p();
                        c0<ThreadDB> query = new c0<>(backgroundRealm, ThreadDB.class);
                        query.b("accountId", user.mAccount.mAccountId, k.b.g_2.SENSITIVE);

                        // The inbox shows threads tagged inbox or sent, then filters them by the
                        // important flag. Any other label matches only its own tag id, and the
                        // important flag is ignored.
                        if (tag.mName.equals("inbox")) {
                            //for inbox: (tags.id == inbox tag OR tags.id == sent tag) and the important flag
                            query.e.q();
                            query.b("tags.id", user.getInboxTag().mId, k.b.g_2.SENSITIVE);
                            query.e.s();
                            query.b("tags.id", user.getSentTag().mId, k.b.g_2.SENSITIVE);
                            query.e.a();
                            query.a("isImportant", Boolean.valueOf(important));
                        } else {
                            query.b("tags.id", tag.mId, k.b.g_2.SENSITIVE);
                        }

                        // A negative timeStamp skips the timestamp condition. Zero still applies
                        // it, unlike loadThreads, which skips it for zero as well.
                        if (timeStamp >= 0) {
                            long[] columnIndices = query.d.a("lastMessageTimestamp", RealmFieldType.INTEGER);
                            query.e.b(columnIndices, timeStamp);
                        }

                        // Newest first, by lastMessageTimestamp.
                        final d0<ThreadDB> dbThreads = query.a("lastMessageTimestamp", e0.DESCENDING);
                        if (dbThreads.isEmpty()) {
                            sub.a();
                            return;
                        }

                        final List<MailThread> threads = new ArrayList<>();
                        for (ThreadDB threadDB : dbThreads) {
                            threads.add(ThreadDB.toMailThread(threadDB));
                        }

                        threads.size();
                        //success
                        if (!sub.a.b) {
                            sub.a(threads);
                            sub.a();
                        }
                    }
                });

                realm.close();
            }

        }).a(applySchedulers());
    }

    /**
     * Defaults to a page of 50 threads.
     */
    public g_2<List<MailThread>> loadThreads(final UserProfile2 user, final boolean important, final long timeStamp) {

        return loadThreads(user, important, timeStamp, 50);
    }

    /**
     * Loads inbox or sent threads for the user that match the important flag, newest first, capped
     * at count.
     */
    public g_2<List<MailThread>> loadThreads(final UserProfile2 user, final boolean important,
                                             final long timeStamp, final int count) {

        String userInfo = "user's = " + user + "tag = " + user.mCanonicalTags.size();
        String global = "user's = " + user + "tag = " + Session.getInstance().getCurrentUser().mCanonicalTags.size();

        return g_2.a(new g_2.a_2<List<MailThread>>() {
            @Override
            public void call(final m_2<? super List<MailThread>> sub) {

                final u realm = u.t();
                realm.p();
                c0<ThreadDB> query = new c0<>(realm, ThreadDB.class);
                query.b("accountId", user.mAccount.mAccountId, k.b.g_2.SENSITIVE);
                query.e.q();
                query.b("tags.id", user.getInboxTag().mId, k.b.g_2.SENSITIVE);
                query.e.s();
                query.b("tags.id", user.getSentTag().mId, k.b.g_2.SENSITIVE);
                query.e.a();
                query.a("isImportant", Boolean.valueOf(important));
                // The timestamp condition is applied only for a positive timeStamp. Zero or a
                // negative value loads without it.
                if (timeStamp > 0)
                    query.a("lastMessageTimestamp", timeStamp);

                final d0<ThreadDB> dbThreads = query.a("lastMessageTimestamp", e0.DESCENDING);
                if (dbThreads.isEmpty()) {
                    sub.a();
                    return;
                }

                final List<MailThread> threads = new ArrayList<>();
                for (ThreadDB threadDB : dbThreads) {
                    threads.add(ThreadDB.toMailThread(threadDB));
                    // The size check runs after each add, so a count of 0 or less still returns
                    // one thread. A count of 3 returns at most the newest 3.
                    if (threads.size() >= count)
                        break;
                }

                threads.size();

                //success
                sub.a(threads);
                sub.a();
            }
        }).a(applySchedulers());
    }

    /**
     * Loads every thread carrying the given tag for the user's account, newest first. There is no
     * cap on the number of threads.
     */
    public g_2<List<MailThread>> loadThreads(final UserProfile2 user, final MailLabel tag, final long timeStamp) {

        return g_2.a(new g_2.a_2<List<MailThread>>() {
            @Override
            public void call(final m_2<? super List<MailThread>> sub) {
                u backgroundRealm = u.t();
                backgroundRealm.p();
                c0<ThreadDB> query = new c0<>(backgroundRealm, ThreadDB.class);

                query.b("accountId", user.mAccount.mAccountId, k.b.g_2.SENSITIVE);
                query.b("tags.id", tag.mId, k.b.g_2.SENSITIVE);
                // As in the other loaders, a timeStamp of 0 or less means no timestamp condition.
                if (timeStamp > 0)
                    query.a("lastMessageTimestamp", timeStamp);

                final d0<ThreadDB> dbThreads = query.a("lastMessageTimestamp", e0.DESCENDING);
                if (dbThreads.isEmpty()) {
                    sub.a();
                    return;
                }

                final List<MailThread> threads = new ArrayList<>();
                for (ThreadDB threadDB : dbThreads) {
                    threads.add(ThreadDB.toMailThread(threadDB));
                }

                threads.size();

                //success
                if (!sub.a.b) {
                    sub.a(threads);
                    sub.a();
                }
            }
        }).a(applySchedulers());
    }

    /**
     * Inserts the threads and their messages in db
     * @param threads
     */
    public void insertThreads(final List<MailThread> threads) {
        // Fire-and-forget: the write is scheduled and subscribed here, and the caller gets no
        // result.
        g_2.a(new g_2.a_2<MailThread>() {
            @Override
            public void call(final m_2<? super MailThread> sub) {

                u realm = u.t();
                realm.a(new u.b() {
                    @Override
                    public void execute(u realm) {
                        // A null or empty list returns before the Session lookup. The first
                        // thread's account id picks the user, so every thread in the list is
                        // treated as belonging to that one account.
                        if (threads == null || threads.isEmpty()) return;
                        boolean isUserSyncing = Session.getInstance().getUserByAccountId(threads.get(0).maccountId).mAccount.isSyncing();

                        for (MailThread thread : threads) {
                            thread.updateLastMessage(thread.getLastMessage());
                            // Every thread records whether its account was still syncing at the
                            // moment it was stored.
                            thread.mIsInInitialSync = isUserSyncing;// user is still syncing
                            ThreadDB.save(thread, realm);
                            insertOrUpdateMessageDbInThread(thread, realm);
                        }
                    }
                });
                realm.close();
            }
        })
                .a(applySchedulers())
                .d();
    }

    /**
     * Gives every message in the thread a local id before saving it. A message already stored
     * under the same messageId keeps that row's local id. Otherwise a new local id is assigned,
     * either through updateLocalId or generateLocalId. A thread with a null message list is left
     * unchanged.
     */
    public void insertOrUpdateMessageDbInThread(MailThread thread, u realm) {
        if (thread.mMessages != null) {
            List<MessageDetail> messages = thread.mMessages;
            for (MessageDetail msg : messages) {
                //if message is already exist
                realm.p();
                c0<MessageDB> query = new c0<>(realm, MessageDB.class);
                query.b("messageId", msg.mMessageId, k.b.g_2.SENSITIVE);
                d0<MessageDB> dd = query.a();
                if (dd.isEmpty()) {
                    //check if a stored server message already uses this local id
                    boolean localMessage = false;
                    // A local id of 0 or less is never looked up, so the message always gets a
                    // freshly generated id.
                    if (msg.mLocalMessageId > 0) {
                        realm.p();
                        c0<MessageDB> query1 = new c0<>(realm, MessageDB.class);
                        query1.a("localMessageId", Long.valueOf(msg.mLocalMessageId));
                        // messageId is not null
                        long[] columnIndices = query1.d.a("messageId", new RealmFieldType[0]);
                        query1.e.a(columnIndices);
                        d0<MessageDB> local = query1.a();
                        if (!local.isEmpty()) {
                            //found a message with same local id, update the local id
                            localMessage = true;
                            // The stored row keeps the clashing local id, and the incoming message
                            // gets its id renewed through MessageUtils instead of a generated one.
                            MessageUtils.updateLocalId(msg);
                        }
                    }
                    if (!localMessage) {
                        msg.mLocalMessageId = MessageUtils.generateLocalId();
                    }
                } else {
                    //update local message with message from server
                    MessageDB localMsg = dd.c();
                    // Reusing the stored local id keeps the saved message on the same local
                    // identity as the earlier copy.
                    msg.mLocalMessageId = localMsg.getLocalMessageId();
                }

                MessageDB.save(msg, realm);
            }

        }
    }

    /**
     * Fire-and-forget delete of every thread row with this threadId. The messages stored for it
     * are not touched here.
     */
    public void deleteThread(final String threadId) {
        g_2.a(new g_2.a_2<Object>() {
            @Override
            public void call(m_2<? super Object> sub) {
                u realm = u.t();
                realm.a(new u.b() {
                    @Override
                    public void execute(u realm) {
                        realm.p();
                        c0<ThreadDB> query = new c0<>(realm, ThreadDB.class);
                        query.b("threadId", threadId, k.b.g_2.SENSITIVE);
                        final d0<ThreadDB> dd = query.a();
                        dd.b();
                    }
                });
                realm.close();
            }
        }).a(applySchedulers()).d();
    }

    /**
     * Reads every thread of the account and touches subject and first tag name. Nothing is emitted
     * to the caller. Errors are printed and sent to Analytics.
     */
    public void listAllThreads(final String accountId) {
        g_2.a(new g_2.a_2<MailThread>() {
                        @Override
                        public void call(m_2<? super MailThread> sub) {

                            u realm = u.t();
                            realm.p();
                            c0<ThreadDB> query = new c0<>(realm, ThreadDB.class);
                            query.b("accountId", accountId, k.b.g_2.SENSITIVE);
                            query.a()
                                    .a()
                                    .b(new n_2<d0<ThreadDB>, Boolean>() {
                                        @Override
                                        public Boolean call(d0<ThreadDB> realmResults) {
                                            return realmResults.e();
                                        }
                                    })
                                    .b()
                                    .c(new n_2<d0<ThreadDB>, g_2<ThreadDB>>() {
                                        @Override
                                        public g_2<ThreadDB> call(d0<ThreadDB> threadDBs) {
                                            return g_2.a(threadDBs);
                                        }
                                    })
                                    .a(new b<ThreadDB>() {
                                        @Override
                                        public void call(ThreadDB threadDB) {
                                            threadDB.getSubject();
                                            // The first tag is read only when one is present.
                                            if (threadDB.getTags().b() != null)
                                                threadDB.getTags().b().getName();

                                        }
                                    }, new b<Throwable>() {
                                        @Override
                                        public void call(Throwable o) {
                                            o.printStackTrace();
                                            Analytics.logException(o);
                                        }
                                    });
                        }
                    }
        ).a(applySchedulers()).d();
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
        // Runs synchronously on the calling thread, not through applySchedulers.
        u realm = u.t();

        realm.p();
        c0<TagDB> query = new c0<>(realm, TagDB.class);
        query.b("object", accountId, k.b.g_2.SENSITIVE);
        query.b("id", oldTagId, k.b.g_2.SENSITIVE);
        TagDB tagDB = query.b();

        // When no tag matches both account and id, null is returned and nothing is deleted.
        if (tagDB == null) return null;

        // The label is copied out before the delete block, so the returned value does not depend
        // on the deleted record.
        final MailLabel oldTag = TagDB.toLabel(tagDB);

        // The same two conditions are queried again inside the write block, so every matching row
        // is deleted, not only the first one.
        realm.a(new u.b() {
            @Override
            public void execute(u realm) {

                //delete old label
                realm.p();
                c0<TagDB> query = new c0<>(realm, TagDB.class);
                query.b("object", accountId, k.b.g_2.SENSITIVE);
                query.b("id", oldTagId, k.b.g_2.SENSITIVE);
                query.a().b();

            }
        });
        realm.close();
        return oldTag;
    }

    /**
     * Saves every tag in one write block, then emits the same list that was passed in. A null list
     * fails at the loop.
     */
    public g_2<List<MailLabel>> insertTags(final List<MailLabel> tags) {
        return g_2.a(new g_2.a_2<List<MailLabel>>() {
            @Override
            public void call(final m_2<? super List<MailLabel>> sub) {
                u realm = u.t();
                realm.a(new u.b() {
                    @Override
                    public void execute(u realm) {
                        for (MailLabel tag : tags) {
                            TagDB.save(tag, realm);
                        }
                    }
                });
                realm.close();
                // Emission happens only after the write block has finished and the instance is
                // closed.
                sub.a(tags);
                sub.a();
            }
        }).a(applySchedulers());
    }

    /**
     * Emits one MailLabel per stored tag of the account, then completion. Errors are forwarded to
     * the subscriber.
     */
    public g_2<MailLabel> loadAllTags(final String accountId) {
        return g_2.a(new g_2.a_2<MailLabel>() {
            @Override
            public void call(final m_2<? super MailLabel> subscriber) {

                u realm = u.t();
                realm.p();
                c0<TagDB> query = new c0<>(realm, TagDB.class);
                query.b("accountId", accountId, k.b.g_2.SENSITIVE);
                query.a()
                        .a()
                        .b(new n_2<d0<TagDB>, Boolean>() {
                            @Override
                            public Boolean call(d0<TagDB> realmResults) {
                                return realmResults.e();
                            }
                        })
                        .b()
                        .c(new n_2<d0<TagDB>, g_2<TagDB>>() {
                            @Override
                            public g_2<TagDB> call(d0<TagDB> tagDBs) {
                                return g_2.a(tagDBs);
                            }
                        })
                        .a(new b<TagDB>() {
                            @Override
                            public void call(TagDB tagDB) {
                                subscriber.a(new MailLabel(tagDB));

                            }
                        }, new b<Throwable>() {
                            @Override
                            public void call(Throwable o) {
                                subscriber.a(o);
                            }
                        }, new r.q.a_2() {
                            @Override
                            public void call() {
                                subscriber.a();
                            }
                        });
            }
        }).a(applySchedulers());
    }

    /**
     * Same as loadAllTags, but only tags whose isEssential flag is false.
     */
    public g_2<MailLabel> loadSubTags(final String accountId) {
        return g_2.a(new g_2.a_2<MailLabel>() {
            @Override
            public void call(final m_2<? super MailLabel> subscriber) {
                u realm = u.t();
                realm.p();
                c0<TagDB> query = new c0<>(realm, TagDB.class);
                query.b("accountId", accountId, k.b.g_2.SENSITIVE);
                query.a("isEssential", false);
                query.a()
                        .a()
                        .b(new n_2<d0<TagDB>, Boolean>() {
                            @Override
                            public Boolean call(d0<TagDB> realmResults) {
                                return realmResults.e();
                            }
                        })
                        .b()
                        .c(new n_2<d0<TagDB>, g_2<TagDB>>() {
                            @Override
                            public g_2<TagDB> call(d0<TagDB> tagDBs) {
                                return g_2.a(tagDBs);
                            }
                        })
                        .a(new b<TagDB>() {
                            @Override
                            public void call(TagDB tagDB) {
                                subscriber.a(new MailLabel(tagDB));
                            }
                        }, new b<Throwable>() {
                            @Override
                            public void call(Throwable o) {
                                subscriber.a(o);
                            }
                        }, new r.q.a_2() {
                            @Override
                            public void call() {
                                subscriber.a();
                            }
                        });

            }
        }).a(applySchedulers());
    }

    /**
     * Move-to targets: every tag of the account except the current one and the draft, trash,
     * archive, important and all tags, matched by exact name.
     */
    public g_2<MailLabel> loadTagMoveTo(String accountId, final MailLabel currentTag) {
        return loadAllTags(accountId).b(new n_2<MailLabel, Boolean>() {
            @Override
            public Boolean call(MailLabel tag) {
                return !tag.isSame(currentTag) && !tag.mName.equals("draft") && !tag.mName.equals("trash")
                        && !tag.mName.equals("archive") && !tag.mName.equals("important")
                        && !tag.mName.equals("all");
            }
        });
    }

    /**
     * Finds the first tag of the account whose name or display name equals the given name,
     * ignoring case. With no match, an error is emitted instead of a value.
     */
    public g_2<MailLabel> getTag(final String accountId, final String name) {
        return g_2.a(new g_2.a_2<MailLabel>() {
            @Override
            public void call(final m_2<? super MailLabel> sub) {
                u realm = u.t();
                realm.p();
                c0<TagDB> query = new c0<>(realm, TagDB.class);
                query.b("accountId", accountId, k.b.g_2.SENSITIVE);
                // name or display name matches, ignoring case
                query.e.q();
                query.a("name", name, k.b.g_2.INSENSITIVE);
                query.e.s();
                query.a("displayName", name, k.b.g_2.INSENSITIVE);
                query.e.a();
                TagDB tagDB = query.b();
                if (tagDB == null) {
                    sub.a(new Throwable("Tag " + name + " not found"));
                } else {
                    sub.a(TagDB.toLabel(tagDB));
                    sub.a();
                    realm.close();
                }
            }
        }).a(applySchedulers());
    }

    /**
     * Saves only messages that have a server id not yet stored for this thread. The new messages
     * are emitted as one list, followed by completion.
     */
    public g_2<List<MessageDetail>> updateServerMessagesAndThread(final MailThread mailThread,
                                                                  final List<MessageDetail> messages) {
        return g_2.a(new g_2.a_2<List<MessageDetail>>() {
            @Override
            public void call(final m_2<? super List<MessageDetail>> subscriber) {
                final u transaction = u.t();
                transaction.a(new u.b() {
                    @Override
                    public void execute(u realm) {
                        if (messages != null) {
                            List<String> serverMessageIds = new ArrayList<>();
                            realm.p();
                            c0<MessageDB> query = new c0<>(realm, MessageDB.class);
                            query.b("threadId", mailThread.mThreadId, k.b.g_2.SENSITIVE);
                            for (MessageDB messageDB : query.a()) {
                                serverMessageIds.add(messageDB.getMessageId());
                            }

                            List<MessageDetail> newMessages = new ArrayList<>();

                            for (MessageDetail message : messages) {
                                // Messages with an empty id are skipped. Each new message is
                                // inserted at index 0 of mailThread.mMessages, so input [X, Y]
                                // ends up as [Y, X, ...old].
                                if (!TextUtils.isEmpty(message.mMessageId)
                                        && !serverMessageIds.contains(message.mMessageId)) {
                                    message.mLocalMessageId = MessageUtils.generateLocalId();
                                    MessageDB.save(message, realm);
                                    if (mailThread.mMessages == null) {
                                        mailThread.mMessages = new ArrayList<>();
                                    }
                                    mailThread.mMessages.add(0, message);
                                    newMessages.add(message);
                                }
                            }
                            Session session = Session.getInstance();
                            UserProfile2 userProfile = session.getUserByAccountId(mailThread.maccountId);

                            // The thread row is rewritten when new messages arrived. With none, it
                            // is still rewritten when the account's sync progress is "poll".
                            boolean shouldUpdateThread = false;
                            if (newMessages.size() > 0) {
                                shouldUpdateThread = true;
                            } else {
                                shouldUpdateThread = TextUtils.equals("poll", userProfile.mAccount.mSyncProgress);
                            }
                            if (shouldUpdateThread) {
                                // Refreshes the initial-sync flag from the account on every thread
                                // save.
                                mailThread.mIsInInitialSync = userProfile.mAccount.isSyncing();
                                ThreadDB.save(mailThread, realm);//update thread in db
                            }
                            if (!subscriber.a.b) {
                                subscriber.a(newMessages);
                            }
                        }
                        // Completion is emitted even when messages is null, in which case no list
                        // is emitted.
                        if (!subscriber.a.b) {
                            subscriber.a();
                        }
                    }
                });
                transaction.close();
            }
        }).a(applySchedulers());
    }

    /**
     * Saves the expanded thread and emits it back. A thread coming from the server first gets back
     * any local-only messages stored in the old row.
     */
    public g_2<MailThread> updateThread(final MailThread expandedMailThread, final boolean isThreadFromServer) {
        return g_2.a(new g_2.a_2<MailThread>() {
            @Override
            public void call(final m_2<? super MailThread> sub) {
                u realm = u.t();
                realm.p();
                c0<ThreadDB> query = new c0<>(realm, ThreadDB.class);
                query.b("threadId", expandedMailThread.mThreadId, k.b.g_2.SENSITIVE);
                ThreadDB threadDB = query.b();
                if (threadDB != null) {
                    // Stored messages are kept as JSON on the thread row and parsed here as a list
                    // of MessageDetail.
                    Type messageListType = new TypeToken<List<MessageDetail>>() {}.getType();
                    List<MessageDetail> storedMessages = Util.stringToList(threadDB.getMessagesJson(), messageListType);
                    if (isThreadFromServer) {
                        if (storedMessages != null) {
                            //keep the local-only messages and track the latest of them
                            MessageDetail latestMessage = null;
                            // Every local-only stored message is appended to the server thread.
                            // latestMessage keeps the one with the greatest timestamp. On equal
                            // timestamps the earlier one in the list is kept, because of the <=
                            // test.
                            for (MessageDetail message : storedMessages) {
                                if (MessageUtils.isLocalOnly(message)) {
                                    expandedMailThread.mMessages.add(message);
                                    if (latestMessage != null && message.getTimestamp() <= latestMessage.getTimestamp()) {
                                        continue;
                                    }
                                    latestMessage = message;
                                }
                            }
                            // The last-message fields move to a local-only message only if one was
                            // found. Otherwise the server's last message stands.
                            if (latestMessage != null) {
                                expandedMailThread.updateLastMessage(latestMessage);
                            }
                        }
                        // The thread stays in initial sync only if both the server copy and the
                        // stored row say so.
                        expandedMailThread.mIsInInitialSync = expandedMailThread.mIsInInitialSync && threadDB.isInInitialSync();
                    }
                }
                realm.a(new u.b() {
                    @Override
                    public void execute(u realm) {
                        ThreadDB.save(expandedMailThread, realm);
                    }
                });
                realm.close();
                if (!sub.a.b) {
                    sub.a(expandedMailThread);
                    String subject = expandedMailThread.mSubject;
                    sub.a();
                }
            }
        }).a(applySchedulers());
    }

    /**
     * Reconciles the stored messages of a thread with a fresh server list. Stored rows are matched
     * by server id first, then by local id. Stored server messages missing from the list are
     * deleted.
     */
    public void updateServerMessages(final List<MessageDetail> msgList, final String threadId) {
        g_2.a(new g_2.a_2<Object>() {
            @Override
            public void call(m_2<? super Object> sub) {

                final u transaction = u.t();
                transaction.a(new u.b() {
                    @Override
                    public void execute(u realm) {
                        realm.p();
                        c0<MessageDB> query = new c0<>(realm, MessageDB.class);
                        query.b("threadId", threadId, k.b.g_2.SENSITIVE);
                        d0<MessageDB> dbMsgList = query.a();
                        // Stored messages with a server id are keyed by that id. Those without one
                        // are keyed by local id, since they exist only locally.
                        Map<String, MessageDB> serverMsg = new HashMap<>();
                        Map<Long, MessageDB> localMsg = new HashMap<>();

                        //create a hashmap of local and server id of message
                        if (dbMsgList != null) {
                            for (MessageDB message : dbMsgList) {
                                if (!TextUtils.isEmpty(message.getMessageId())) {
                                    serverMsg.put(message.getMessageId(), message);
                                } else {
                                    localMsg.put(message.getLocalMessageId(), message);
                                }
                            }
                        }

                        //update messages with local id and store them
                        if (msgList != null) {
                            for (MessageDetail message : msgList) {
                                // List entries without a server id are neither saved nor matched.
                                if (!TextUtils.isEmpty(message.mMessageId)) {
                                    if (serverMsg.containsKey(message.mMessageId)) {
                                        //message is already stored
                                        message.mLocalMessageId = serverMsg.get(message.mMessageId).getLocalMessageId();
                                        // A matched entry is removed from the map, so whatever is
                                        // left afterwards was not in the new list.
                                        serverMsg.remove(message.mMessageId);
                                    } else if (message.mLocalMessageId >= 0 && localMsg.containsKey(message.mLocalMessageId)) {
                                        MessageUtils.updateLocalId(message);
                                    } else {
                                        message.mLocalMessageId = MessageUtils.generateLocalId();
                                    }
                                    MessageDB.save(message, realm);
                                }
                            }
                        }

                        //stored server messages missing from the new list are removed
                        if (dbMsgList != null && !serverMsg.isEmpty()) {
                            for (MessageDB message : serverMsg.values()) {
                                realm.p();
                                c0<MessageDB> messageQuery = new c0<>(realm, MessageDB.class);
                                messageQuery.b("messageId", message.getMessageId(), k.b.g_2.SENSITIVE);
                                d0<MessageDB> messageDBs = messageQuery.a();
                                // Remove from realm
                                messageDBs.b();
                            }
                        }
                    }
                });
                transaction.close();
            }
        }).a(applySchedulers())
                .a(new b<Object>() {
                    @Override
                    public void call(Object o) {

                    }
                }, new b<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

    }

    /**
     * For each thread tagged as trash, messages carrying the trash tag are dropped. A thread left
     * empty is deleted. Otherwise the thread loses the trash tag and is saved again.
     */
    public g_2<Void> removeMessagesInTrash(final String accountId, final String trashTagId) {
        return g_2.a(new g_2.a_2<Void>() {
            @Override
            public void call(final m_2<? super Void> sub) {
                u realm = u.t();
                realm.p();
                c0<ThreadDB> query = new c0<>(realm, ThreadDB.class);
                query.b("accountId", accountId, k.b.g_2.SENSITIVE);
                query.b("tags.id", trashTagId, k.b.g_2.SENSITIVE);
                final d0<ThreadDB> results = query.a();
                // No trash threads: completion only, with no null value emitted.
                if (results.isEmpty()) {
                    sub.a();
                    return;
                }
                realm.a(new u.b() {
                    @Override
                    public void execute(u realm) {
                        for (ThreadDB threadDB : results) {
                            MailThread thread = ThreadDB.toMailThread(threadDB);
                            List<MessageDetail> messages = thread.mMessages;
                            messages.size();
                            //drop the messages tagged as trash
                            Iterator<MessageDetail> iterator = messages.iterator();
                            while (iterator.hasNext()) {
                                for (MailLabel tag : iterator.next().mTags) {
                                    if (TextUtils.equals(tag.mId, trashTagId)) {
                                        iterator.remove();
                                        break;
                                    }
                                }
                            }
                            messages.size();
                            // A thread with no messages left is removed through its managed proxy,
                            // then skipped. A proxy that is unmanaged or lacks its row or instance
                            // throws before anything is removed.
                            if (messages.isEmpty()) {
                                //no message left, delete the thread from realm
                                if (!(threadDB instanceof k.b.j0.k_2)) {
                                    throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
                                }
                                k.b.j0.k_2 proxy = (k.b.j0.k_2) threadDB;
                                if (proxy.G().d == null) {
                                    throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
                                }
                                if (proxy.G().e == null) {
                                    throw new IllegalStateException("Object malformed: missing Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
                                }
                                proxy.G().e.p();
                                k.b.j0.m_2 row = proxy.G().d;
                                row.a().j(row.getIndex());
                                // The row reference is replaced after removal, so the object no
                                // longer points at the deleted row.
                                proxy.G().d = k.b.j0.f_2.INSTANCE;
                                continue;
                            }
                            // Every occurrence of the trash tag is removed from the thread's own
                            // tag list.
                            Iterator<MailLabel> tagIterator = thread.mTags.iterator();
                            while (tagIterator.hasNext()) {
                                if (TextUtils.equals(tagIterator.next().mId, trashTagId)) {
                                    tagIterator.remove();
                                }
                            }
                            ThreadDB.save(thread, realm);
                        }
                    }
                });
                if (!sub.a.b) {
                    sub.a((Void) null);
                    sub.a();
                }
            }
        }).a(applySchedulers());
    }

    /**
     * Runs synchronously on the caller's thread. True when at least one thread row has this id.
     */
    public boolean threadExists(String threadId) {
        u realm = u.t();
        realm.p();
        c0<ThreadDB> query = new c0<>(realm, ThreadDB.class);
        query.b("threadId", threadId, k.b.g_2.SENSITIVE);
        ThreadDB threadDB = query.b();

        return threadDB != null;
    }

    // Polling methods

    public g_2<String> getNylasCursorId(final String accountID) {

        // Emits the stored cursor for the account. When no row exists, an empty string is emitted,
        // so callers must handle that as having no cursor.
        return g_2.a(new g_2.a_2<String>() {
            @Override
            public void call(final m_2<? super String> subscriber) {

                u realm = u.t();
                realm.p();
                c0<LabelDB> query = new c0<>(realm, LabelDB.class);
                query.b("accountId", accountID, k.b.g_2.SENSITIVE);
                LabelDB labelDB = query.b();
                if (labelDB == null) {
                    subscriber.a("");
                } else {
                    subscriber.a(labelDB.getCursorId());
                }
                subscriber.a();
            }
        }).a(applySchedulers());
    }

    /**
     * Writes a LabelDB holding the account and cursor, then emits the cursor read back from the
     * object returned by the write.
     */
    public g_2<String> updateLatestCursor(final String accountID, final String cursorId) {

        return g_2.a(new g_2.a_2<String>() {
            @Override
            public void call(final m_2<? super String> sub) {
                u realm = u.t();
                LabelDB label = new LabelDB();
                label.accountId = accountID;
                label.cursorId = cursorId;

                realm.a();
                LabelDB updatedPointer = realm.b(label);
                realm.a(true);
                if (!sub.a.b) {
                    //success
                    sub.a(updatedPointer.getCursorId());
                    sub.a();
                }
                realm.close();
            }
        }).a(applySchedulers());
    }

    /**
     * The message ids are collected on the caller's thread, when the method is called. A thread
     * with no messages throws IllegalArgumentException once subscribed, because the id list is
     * empty.
     */
    @Deprecated
    public g_2<MessageDetail> loadMessages(final MailThread thread) {
        final String[] messageIds = new String[thread.mMessages.size()];

        int i = 0;
        for (MailMessage message : thread.mMessages) {
            messageIds[i] = message.mMessageId;
            i++;
        }

        return g_2.a(new g_2.a_2<MessageDetail>() {
            @Override
            public void call(final m_2<? super MessageDetail> subscriber) {

                u realm = u.t();
                realm.p();
                c0<MessageDB> query = new c0<>(realm, MessageDB.class);
                query.b("threadId", thread.mThreadId, k.b.g_2.SENSITIVE);
                String[] values = messageIds;
                k.b.g_2 casing = k.b.g_2.SENSITIVE;
                if (values == null || values.length == 0) {
                    throw new IllegalArgumentException("Non-empty 'values' must be provided.");
                }
                // messageId matches any of the ids
                query.e.q();
                query.b("messageId", values[0], casing);
                for (int idx = 1; idx < values.length; idx++) {
                    query.e.s();
                    query.b("messageId", values[idx], casing);
                }
                query.e.a();
                query.a()
                        .a()
                        .c(new n_2<d0<MessageDB>, g_2<MessageDB>>() {
                            @Override
                            public g_2<MessageDB> call(d0<MessageDB> messageDBS) {
                                if (messageDBS != null) {
                                    messageDBS.size();
                                }
                                return g_2.a(messageDBS);
                            }
                        })
                        .a(new b<MessageDB>() {
                            @Override
                            public void call(MessageDB messageDB) {
                                // A stored message with no tags, or with a null first tag, is
                                // reported as an error for that message. The error does not stop
                                // the other messages.
                                if (messageDB.getTags().isEmpty()) {
                                    subscriber.a(new Throwable("not found"));
                                    return;
                                } else if (messageDB.getTags().b() != null)
                                    subscriber.a(MessageDB.toMessageDetail(messageDB));
                                else
                                    subscriber.a(new Throwable("not found"));

                            }
                        }, new b<Throwable>() {
                            @Override
                            public void call(Throwable o) {
                                o.printStackTrace();
                                Analytics.logException(o);
                            }
                        });

            }
        }).a(applySchedulers());
    }

    /**
     * Replaces the thread's stored copy of the message with the failed version, then saves the
     * message row. A null message skips the write, but the null is still emitted.
     */
    public g_2<MessageDetail> markMessageFailedToSend(final MessageDetail messageToSend, final MailThread thread) {
        return g_2.a(new g_2.a_2<MessageDetail>() {
            @Override
            public void call(final m_2<? super MessageDetail> sub) {
                u realm = u.t();
                realm.a(new u.b() {
                    @Override
                    public void execute(u realm) {
                        if (messageToSend == null) return;

                        realm.p();
                        c0<ThreadDB> query = new c0<>(realm, ThreadDB.class);
                        query.b("threadId", messageToSend.mThreadId, k.b.g_2.SENSITIVE);
                        ThreadDB threadDB = query.b();
                        if (threadDB != null) {
                            List<MessageDetail> messageDBList = ThreadDB.parseMessages(threadDB.getMessagesJson());
                            MessageDetail localMessage = null;
                            if (messageDBList != null) {
                                // Searches from the end, so the newest matching copy is the one
                                // replaced.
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
                            // The failed message is appended at the end, so the thread snippet now
                            // comes from it.
                            messageDBList.add(messageToSend);
                            threadDB.setMessagesJson(ThreadDB.serializeMessages(messageDBList));
                            threadDB.setSnippet(messageDBList.get(messageDBList.size() - 1).mSnippet);
                            realm.b(threadDB);
                        }
                        MessageDB.save(messageToSend, realm);
                    }
                });
                realm.close();
                sub.a(messageToSend);
                sub.a();
            }
        }).a(applySchedulers());
    }

    /**
     * Despite its name, this saves synchronously on the calling thread, inside one write block.
     */
    public void updateMessageAsync(final MessageDetail mail) {
        u transaction = u.t();
        transaction.a(new u.b() {
            @Override
            public void execute(u realm) {
                MessageDB.save(mail, realm);

            }
        });
        transaction.close();
    }

    public g_2<MessageDetail> updateMessage(final MessageDetail mail) {
        return g_2.a(new g_2.a_2<MessageDetail>() {
            @Override
            public void call(final m_2<? super MessageDetail> sub) {
                updateMessageAsync(mail);

                if (!sub.a.b) {
                    //success
                    sub.a(mail);
                    sub.a();
                }
            }
        }).a(applySchedulers());
    }

    /**
     * Sets the body of the stored message with this server id. When no row matches, an error is
     * emitted and the write is ended without changes.
     */
    public g_2<MessageDetail> updateMessageBody(final String messageId, final String body) {
        return g_2.a(new g_2.a_2<MessageDetail>() {
            @Override
            public void call(final m_2<? super MessageDetail> sub) {
                u realm = u.t();
                realm.a();
                realm.p();
                c0<MessageDB> query = new c0<>(realm, MessageDB.class);
                query.b("messageId", messageId, k.b.g_2.SENSITIVE);
                MessageDB messageDB = query.b();
                if (messageDB == null) {
                    sub.a(new Throwable("message not found"));
                    realm.a(true);
                    realm.close();
                    return;
                }
                messageDB.setBody(body);
                realm.a(true);
                realm.close();
                if (!sub.a.b) {
                    sub.a(MessageDB.toMessageDetail(messageDB));
                    sub.a();
                }
            }
        }).a(applySchedulers());
    }

    /**
     * This method add new message to an existing thread in db
     *
     * @param msg
     * @param thread
     * @return
     */
    public g_2<MessageDetail> insertMessage(final MessageDetail msg, final MailThread thread) {
        return g_2.a(new g_2.a_2<MessageDetail>() {
            @Override
            public void call(final m_2<? super MessageDetail> sub) {
                u realm = u.t();
                realm.a(new u.b() {
                    @Override
                    public void execute(u realm) {
                        // A null message skips the write, yet the null is still emitted
                        // afterwards.
                        if (msg == null) return;

                        realm.p();
                        c0<ThreadDB> query = new c0<>(realm, ThreadDB.class);
                        query.b("threadId", thread.mThreadId, k.b.g_2.SENSITIVE);
                        ThreadDB threadDB = query.b();
                        if (threadDB != null) {
                            List<MessageDetail> messageDBS = ThreadDB.parseMessages(threadDB.getMessagesJson());

                            // insert before the trailing local-only messages
                            int size = messageDBS.size();
                            // Walks back from the end past each trailing local-only message, so
                            // the new message goes just before them. With [A, B, L1, L2] where L1
                            // and L2 are local-only, size ends at 2 and the result is [A, B, msg,
                            // L1, L2].
                            for (int i = size; i > 0; --i) {
                                if (MessageUtils.isLocalOnly(messageDBS.get(i - 1)))
                                    --size;
                                else
                                    break;
                            }
                            messageDBS.add(size, msg);
                            threadDB.setMessagesJson(ThreadDB.serializeMessages(messageDBS));
                            // The snippet comes from the final list entry, which may be a
                            // local-only message rather than msg.
                            threadDB.setSnippet(messageDBS.get(messageDBS.size() - 1).mSnippet);


                            realm.b(threadDB);
                        }
                        // For a thread whose version is 0, the message's tags are added to the
                        // thread's tags and the thread is saved.
                        if (thread.mVersion == 0) {
                            thread.mTags.addAll(msg.mTags);
                            ThreadDB.save(thread, realm);
                        }
                        MessageDB.save(msg, realm);
                    }
                });
                realm.close();

                //success
                sub.a(msg);
                sub.a();
            }
        }).a(applySchedulers());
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

    public g_2<MailThread> updateMessage(final MessageDetail sentMessage, final MessageDetail msg,
                                         final MailThread thread) {
        return g_2.a(new g_2.a_2<MailThread>() {
            @Override
            public void call(final m_2<? super MailThread> sub) {
                u realm = u.t();
                realm.a(new u.b() {
                    @Override
                    public void execute(u realm) {
                        if (sentMessage == null) return;

                        realm.p();
                        c0<ThreadDB> query = new c0<>(realm, ThreadDB.class);
                        query.b("threadId", sentMessage.mThreadId, k.b.g_2.SENSITIVE);
                        ThreadDB threadDB = query.b();
                        if (threadDB != null) {
                            List<MessageDetail> messageDBS = ThreadDB.parseMessages(threadDB.getMessagesJson());
                            int index = -1;
                            MessageDetail localMessage = null;
                            int size = messageDBS.size();
                            // Scans from newest to oldest for a stored copy of the sent message.
                            // size only shrinks while the local-only messages seen sit at the
                            // current tail, because size == i + 1 holds only there. For [A, L1,
                            // L2] with no match, size drops 3 to 2 to 1, and the insert lands at
                            // index 1.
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
                            // Without a stored copy, the sent message goes ahead of the trailing
                            // local-only messages. With one, it replaces that copy in place,
                            // keeping its position.
                            if (localMessage == null) {
                                //message was not stored before, insert it

                                messageDBS.add(size, sentMessage);
                            } else {
                                index = messageDBS.indexOf(localMessage);
                                messageDBS.set(index, sentMessage);
                            }

                            threadDB.setMessagesJson(ThreadDB.serializeMessages(messageDBS));

                            // The last-message fields, snippet and timestamp all come from the
                            // final entry of the list, which is not always the sent message.
                            MessageDetail messageDB = messageDBS.get(messageDBS.size() - 1);
                            thread.updateLastMessage(messageDB);
                            thread.mLastMessageTimestamp = messageDB.mDate;
                            threadDB.setSnippet(thread.mSnippet);
                            threadDB.setLastMessageTimestamp(thread.mLastMessageTimestamp);


                            // Only a version-0 thread gets the sent message's tags. A stored tag
                            // with the same id is reused. Otherwise the tag is saved first under
                            // the thread's account id.
                            if (threadDB.getVersion() == 0) {
                                List<MailLabel> mailLabels = sentMessage.mTags;
                                y<TagDB> RealmList = new y<>();
                                for (MailLabel tag : mailLabels) {
                                    //see if tag id is already exist, then used that
                                    if (tag != null) {
                                        realm.p();
                                        c0<TagDB> tagq = new c0<>(realm, TagDB.class);
                                        tagq.b("id", tag.mId, k.b.g_2.SENSITIVE);
                                        TagDB tagDB = tagq.b();
                                        if (tagDB == null) {
                                            tag.mAccountId = threadDB.getAccountId();
                                            tagDB = TagDB.save(tag, realm);
                                        }
                                        RealmList.a(tagDB);
                                    }
                                }

                                if (threadDB.getTags() != null)
                                    threadDB.getTags().addAll(RealmList);
                                else
                                    threadDB.setTags(RealmList);
                            }

                            realm.b(threadDB);
                        } else {
                            // When no thread row exists, a version-0 thread is created from the
                            // caller's thread, with the sent message's tags added.
                            if (thread.mVersion == 0) {
                                thread.mTags.addAll(sentMessage.mTags);
                                ThreadDB.save(thread, realm);
                            }
                        }
                        MessageDB.save(sentMessage, realm);
                    }
                });
                // The thread is read again after the write, so the emitted thread reflects what
                // was stored. If no row exists, the caller's thread is emitted unchanged.
                realm.p();
                c0<ThreadDB> query = new c0<>(realm, ThreadDB.class);
                query.b("threadId", sentMessage.mThreadId, k.b.g_2.SENSITIVE);
                ThreadDB th = query.b();
                //success
                sub.a(th != null ? ThreadDB.toMailThread(th) : thread);
                realm.close();
                sub.a();
            }
        }).a(applySchedulers());
    }


    /**
     * Removes the message from the thread's stored list and deletes its message row by local id.
     * Nothing is deleted when the thread row is missing.
     */
    public g_2<MessageDetail> deleteMessage(final MessageDetail message, final MailThread thread) {
        return g_2.a(new g_2.a_2<MessageDetail>() {
            @Override
            public void call(final m_2<? super MessageDetail> sub) {
                u realm = u.t();
                realm.a(new u.b() {
                    @Override
                    public void execute(u realm) {
                        if (message == null) return;

                        realm.p();
                        c0<ThreadDB> query = new c0<>(realm, ThreadDB.class);
                        query.b("threadId", thread.mThreadId, k.b.g_2.SENSITIVE);
                        ThreadDB threadDB = query.b();
                        if (threadDB != null) {
                            List<MessageDetail> messageDBList = ThreadDB.parseMessages(threadDB.getMessagesJson());
                            MessageDetail messageToDelete = null;
                            if (messageDBList != null) {
                                // Searches from the end, so the newest matching copy is removed.
                                // With no match, the list is rewritten unchanged.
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
                            threadDB.setMessagesJson(ThreadDB.serializeMessages(messageDBList));
                            threadDB.setSnippet(messageDBList.get(messageDBList.size() - 1).mSnippet);
                            realm.b(threadDB);
                            realm.p();

                            //finally delete the message from db
                            c0<MessageDB> deleteQuery = new c0<>(realm, MessageDB.class);
                            // The row is deleted by local id, not server id, so both sent and
                            // unsent messages are found.
                            deleteQuery.a("localMessageId", Long.valueOf(message.mLocalMessageId));
                            d0<MessageDB> pendingMessage = deleteQuery.a();
                            pendingMessage.b();
                        }
                    }
                });

                realm.close();
                sub.a(message);
                sub.a();
            }
        }).a(applySchedulers());
    }

    /**
     * Converts every stored message in one write block and emits progress as i / size. The 25th of
     * 100 messages gives 0.25. With no messages, only completion is emitted.
     */
    public g_2<Float> migrateMessages() {
        return g_2.a(new g_2.a_2<Float>() {
            @Override
            public void call(final m_2<? super Float> subscriber) {
                final u transaction = u.t();
                transaction.a(new u.b() {
                    @Override
                    public void execute(u realm) {
                        realm.p();
                        c0<MessageDB> search = new c0<>(realm, MessageDB.class);
                        final d0<MessageDB> allMessages = search.a();
                        Type listType = new TypeToken<List<Contact>>() {}.getType();
                        int i = 0;
                        int size = allMessages.size();
                        for (MessageDB messageDB : allMessages) {
                            i++;
                            migrateMessage(realm, messageDB, listType);
                            if (!subscriber.a.b) {
                                float progress = (((float) i) / size);
                                subscriber.a(progress);
                            }
                        }
                        if (!subscriber.a.b) {
                            subscriber.a();
                        }

                    }
                });
                transaction.close();
            }
        }).a(applySchedulers()).a(Schedulers.io());
    }

    /**
     * Moves the to, bcc, cc and reply-to relations into JSON fields. A field that already has JSON
     * is left alone. Messages with no reply-to relation are skipped entirely.
     */
    private void migrateMessage(u realm, MessageDB messageDB, Type listType) {
        if (messageDB.getReplyTo() == null) return;

        if (TextUtils.isEmpty(messageDB.getToJson())) {
            y<ParticipantDB> to = messageDB.getTo();
            List<Contact> toList = new ArrayList<>();

            if (to != null) {
                for (ParticipantDB participantDB : to) {
                    toList.add(ParticipantDB.toContact(participantDB));
                }
                // The relation is cleared once copied, so a second run finds the JSON set and
                // skips it.
                messageDB.setTo(null);
            }
            // A missing relation still gets a JSON list, which is empty.
            messageDB.setToJson(Util.listToString(toList, listType));
        }

        if (TextUtils.isEmpty(messageDB.getBccJson())) {
            y<ParticipantDB> bcc = messageDB.getBcc();
            List<Contact> bccList = new ArrayList<>();

            if (bcc != null) {
                for (ParticipantDB participantDB : bcc) {
                    bccList.add(ParticipantDB.toContact(participantDB));
                }
                messageDB.setBcc(null);
            }
            messageDB.setBccJson(Util.listToString(bccList, listType));
        }

        if (TextUtils.isEmpty(messageDB.getCcJson())) {
            y<ParticipantDB> cc = messageDB.getCc();
            List<Contact> ccList = new ArrayList<>();

            if (cc != null) {
                for (ParticipantDB participantDB : cc) {
                    ccList.add(ParticipantDB.toContact(participantDB));
                }
                messageDB.setCc(null);
            }
            messageDB.setCcJson(Util.listToString(ccList, listType));

        }

        if (TextUtils.isEmpty(messageDB.getReplyToJson())) {
            y<ParticipantDB> replyTo = messageDB.getReplyTo();
            List<Contact> toList = new ArrayList<>();

            if (replyTo != null) {
                for (ParticipantDB participantDB : replyTo) {
                    toList.add(ParticipantDB.toContact(participantDB));
                }
                messageDB.setReplyTo(null);
            }
            messageDB.setReplyToJson(Util.listToString(toList, listType));
        }
        realm.b(messageDB);
    }


    /**
     * Counts participant emails over the latest important inbox threads, most frequent first.
     */
    @SuppressWarnings("rawtypes")
    public g_2<SortedSet<Map.Entry<String, Integer>>> loadRecentContacts(final UserProfile2 user, final int value) {
        String userInfo = "user's = " + user + "tag = " + user.mCanonicalTags.size();
        String global = "user's = " + user + "tag = " + Session.getInstance().getCurrentUser().mCanonicalTags.size();

        return g_2.a(new g_2.a_2<SortedSet<Map.Entry<String, Integer>>>() {
            @Override
            public void call(final m_2<? super SortedSet<Map.Entry<String, Integer>>> subscriber) {
                u realm = u.t();
                realm.p();
                c0<ThreadDB> query = new c0<>(realm, ThreadDB.class);
                query.b("accountId", user.mAccount.mAccountId, k.b.g_2.SENSITIVE);
                query.e.q();
                query.b("tags.id", user.getInboxTag().mId, k.b.g_2.SENSITIVE);
                query.e.s();
                query.b("tags.id", user.getSentTag().mId, k.b.g_2.SENSITIVE);
                query.e.a();
                query.a("isImportant", Boolean.valueOf(true));
                d0<ThreadDB> result = query.a("lastMessageTimestamp", e0.DESCENDING);
                if (result.isEmpty()) {
                    subscriber.a(); //no data
                    return;
                }
                Map<String, Integer> emails = new HashMap<>();
                int index = 0;
                for (ThreadDB threadDB : result) {
                    // Only the first value threads, newest first, are counted. A value of 0 or
                    // less counts none and emits an empty set.
                    if (index++ >= value)
                        break;
                    y<ParticipantDB> participants = threadDB.getParticipants();
                    for (int i = 0; i < participants.size(); ++i) {
                        String email = ParticipantDB.toContact(participants.get(i)).mEmail;
                        // Each participant entry adds 1, so an email found in 3 threads gets 3.
                        if (emails.containsKey(email)) {
                            int freq = emails.get(email);
                            freq++;
                            emails.put(email, freq);
                        } else {
                            emails.put(email, 1);
                        }
                    }
                }

                SortedSet<Map.Entry<String, Integer>> sortedSet = Util.entriesSortedByValuesInDescendingOrders(emails);
                subscriber.a(sortedSet);
                subscriber.a();
            }
        })
                .a(applySchedulers());
    }

    /**
     * Emits the newest thread for the label, using the same inbox-or-sent rule as
     * updateThreadsAndReload. When none match, null is emitted before completion.
     */
    public g_2<MailThread> loadLatestThread(final UserProfile2 user, final MailLabel label, final boolean isImportant) {
        return g_2.a(new g_2.a_2<MailThread>() {
            @Override
            public void call(m_2<? super MailThread> sub) {
                u realm = u.t();
                realm.p();
                c0<ThreadDB> query = new c0<>(realm, ThreadDB.class);
                query.b("accountId", user.mAccount.mAccountId, k.b.g_2.SENSITIVE);
                if (label.mName.equals("inbox")) {
                    //for inbox: (tags.id == inbox tag OR tags.id == sent tag) and the important flag
                    query.e.q();
                    query.b("tags.id", user.getInboxTag().mId, k.b.g_2.SENSITIVE);
                    query.e.s();
                    query.b("tags.id", user.getSentTag().mId, k.b.g_2.SENSITIVE);
                    query.e.a();
                    query.a("isImportant", Boolean.valueOf(isImportant));
                } else {
                    query.b("tags.id", label.mId, k.b.g_2.SENSITIVE);
                }
                final d0<ThreadDB> dbThreads = query.a("lastMessageTimestamp", e0.DESCENDING);
                if (!dbThreads.isEmpty()) { //if any mail found
                    final MailThread thread = ThreadDB.toMailThread(dbThreads.c());
                    sub.a(thread);
                } else {
                    sub.a((MailThread) null);
                }

                sub.a();
            }
        }).a(applySchedulers());
    }

    public g_2<MessageDetail> loadMessage(final String messageID) {
        return g_2.a(new g_2.a_2<MessageDetail>() {
            @Override
            public void call(final m_2<? super MessageDetail> subscriber) {
                u realm = u.t();
                realm.p();
                c0<MessageDB> query = new c0<>(realm, MessageDB.class);
                query.b("messageId", messageID, k.b.g_2.SENSITIVE);
                MessageDB messageDB = query.b();
                if (messageDB != null) {
                    subscriber.a(MessageDB.toMessageDetail(messageDB));
                } else {
                    subscriber.a(new Throwable("not found"));
                }
                subscriber.a();
                realm.close();
            }
        }).a(applySchedulers());
    }

    /**
     * Builds the thread from its row and attaches every message row stored with the same thread
     * id.
     */
    public g_2<MailThread> loadThread(final String thread) {
        return g_2.a(new g_2.a_2<MailThread>() {
            @Override
            public void call(final m_2<? super MailThread> subscriber) {
                final u realm = u.t();
                realm.p();
                c0<ThreadDB> query = new c0<>(realm, ThreadDB.class);
                query.b("threadId", thread, k.b.g_2.SENSITIVE);
                query
                        .a()
                        .a()
                        .b(new n_2<d0<ThreadDB>, Boolean>() {
                            @Override
                            public Boolean call(d0<ThreadDB> realmResults) {
                                return realmResults.e();
                            }
                        })
                        .b()
                        .c(new n_2<d0<ThreadDB>, g_2<MailThread>>() {
                            @Override
                            public g_2<MailThread> call(d0<ThreadDB> threadDBS) {
                                realm.p();
                                c0<MessageDB> query = new c0<>(realm, MessageDB.class);
                                query.b("threadId", thread, k.b.g_2.SENSITIVE);
                                // Messages are sorted oldest first, so the thread's message list
                                // is in date order.
                                d0<MessageDB> messageDBS = query.a("date", e0.ASCENDING);
                                MailThread mailThread;

                                List<MailThread> mailThreads = new ArrayList<>();
                                if (threadDBS != null) {
                                    for (ThreadDB threadDB : threadDBS) {
                                        Type messageList = new MessageListTypeToken().getType();
                                        y<ParticipantDB> mParticipants = threadDB.getParticipants();
                                        List<Contact> participants = new ArrayList<>();
                                        for (int idx = 0; idx < mParticipants.size(); ++idx) {
                                            participants.add(ParticipantDB.toContact(mParticipants.get(idx)));
                                        }

                                        y<TagDB> mTags = threadDB.getTags();
                                        List<MailLabel> tags = new ArrayList<>();
                                        for (int idx = 0; idx < mTags.size(); ++idx) {
                                            tags.add(new MailLabel(mTags.get(idx)));
                                        }

                                        List<MessageDetail> messageList_ = new ArrayList<>();
                                        if (messageDBS != null) { //already sorted by date
                                            for (MessageDB messageDB : messageDBS) {
                                                messageList_.add(MessageDB.toMessageDetail(messageDB));
                                            }
                                        }

                                        mailThread = new MailThread(threadDB.getThreadId(), threadDB.getAccountId(), threadDB.getSubject(),
                                                threadDB.getSnippet(), threadDB.getLastMessageTimestamp(), participants,
                                                threadDB.getFirstMessageTimestamp(), tags, messageList_, threadDB.isUnread(), false,
                                                threadDB.isImportant(), threadDB.getVersion());
                                        mailThread.mIsInInitialSync = threadDB.isInInitialSync();
                                        mailThreads.add(mailThread);
                                    }
                                }

                                return g_2.a(mailThreads);
                            }

                        })
                        .a(new b<MailThread>() {
                            @Override
                            public void call(MailThread mailThread) {
                                String str = "threadDB message list: " + (mailThread.mMessages.isEmpty() ? "null" : mailThread.mMessages.size());
                                // Completion follows the first thread emitted, so a duplicate
                                // threadId row is never delivered.
                                subscriber.a(mailThread);
                                subscriber.a();
                            }
                        }, new b<Throwable>() {
                            @Override
                            public void call(Throwable o) {
                                o.printStackTrace();
                                Analytics.logException(o);
                            }
                        });

            }
        }).a(applySchedulers());
    }

}
