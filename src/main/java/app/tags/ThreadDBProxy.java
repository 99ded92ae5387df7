/*
 * Binds a ThreadDB model object to one row of the "class_ThreadDB" table, so each getter and
 * setter reads or writes a cell of that row instead of a Java field. ThreadDBColumnInfo resolves
 * the 14 column indices of the table by name. initProxyState then copies those indices, the row
 * and the owning realm out of the thread-local BaseRealm.objectContext, so a proxy must be
 * constructed while that context is set. initTable creates the table, and validateTable checks an
 * existing one and returns the column info that accessors rely on. copyOrUpdate and update move
 * data from any ThreadDB into managed rows, recursing into participants and tags through a shared
 * identity cache, while equals and hashCode compare realm path, table name and row index.
 */
package app.tags;

import app.storage.model.ParticipantDB;
import app.storage.model.TagDB;
import app.storage.model.ThreadDB;
import app.tags.internal.ColumnInfo;
import app.tags.internal.ProxyObject;
import app.tags.internal.ProxyRow;
import io.realm.RealmFieldType;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.LinkView;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;
import io.realm.log.RealmLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses the model so code holding a ThreadDB reference reads and writes the stored row.
 * ProxyObject lets copyOrUpdate and setTags reach the realm and row behind any instance.
 */
public class ThreadDBProxy extends ThreadDB
        implements ProxyObject, ThreadDBInterface {

    static {
        // Collects the 14 persisted field names in the same order in which initTable adds the
        // columns and validateTable counts them.
        List<String> fieldNames = new ArrayList<>();
        fieldNames.add("threadId");
        fieldNames.add("accountId");
        fieldNames.add("subject");
        fieldNames.add("firstMessageTimestamp");
        fieldNames.add("lastMessageTimestamp");
        fieldNames.add("snippet");
        fieldNames.add("participants");
        fieldNames.add("tags");
        fieldNames.add("messagesString");
        fieldNames.add("version");
        fieldNames.add("isImportant");
        fieldNames.add("unRead");
        fieldNames.add("inSync");
        fieldNames.add("isInInitialSync");
        // the read-only view is not kept
        Collections.unmodifiableList(fieldNames);
    }

    /**
     * Holds the column index of every ThreadDB field in one table, resolved by name, so accessors
     * can address cells by number. clone and copyColumnInfoFrom let one resolved set be duplicated
     * or overwritten in place.
     */
    public static final class ThreadDBColumnInfo extends ColumnInfo
            implements Cloneable {

        /**
         * Each of these 14 indices is assigned once in the constructor or replaced by
         * copyColumnInfoFrom, and each accessor of the proxy reads exactly one of them.
         */
        public long threadIdIndex;
        public long accountIdIndex;
        public long subjectIndex;
        public long firstMessageTimestampIndex;
        public long lastMessageTimestampIndex;
        public long snippetIndex;
        public long participantsIndex;
        public long tagsIndex;
        public long messagesStringIndex;
        public long versionIndex;
        public long isImportantIndex;
        public long unReadIndex;
        public long inSyncIndex;
        public long isInInitialSyncIndex;

        /**
         * Resolves each field by name through getValidColumnIndex against the given table and
         * path, storing the result both in the matching field and in a name-to-index map. The
         * assignment inside each put call keeps the field and its map entry equal. The map is
         * sized for the 14 entries it receives.
         */
        public ThreadDBColumnInfo(String path, Table table) {
            HashMap<String, Long> indicesMap = new HashMap<String, Long>(14);
            indicesMap.put("threadId", threadIdIndex =
                    getValidColumnIndex(path, table, "ThreadDB", "threadId"));
            indicesMap.put("accountId", accountIdIndex =
                    getValidColumnIndex(path, table, "ThreadDB", "accountId"));
            indicesMap.put("subject", subjectIndex =
                    getValidColumnIndex(path, table, "ThreadDB", "subject"));
            indicesMap.put("firstMessageTimestamp", firstMessageTimestampIndex =
                    getValidColumnIndex(path, table, "ThreadDB", "firstMessageTimestamp"));
            indicesMap.put("lastMessageTimestamp", lastMessageTimestampIndex =
                    getValidColumnIndex(path, table, "ThreadDB", "lastMessageTimestamp"));
            indicesMap.put("snippet", snippetIndex =
                    getValidColumnIndex(path, table, "ThreadDB", "snippet"));
            indicesMap.put("participants", participantsIndex =
                    getValidColumnIndex(path, table, "ThreadDB", "participants"));
            indicesMap.put("tags", tagsIndex =
                    getValidColumnIndex(path, table, "ThreadDB", "tags"));
            indicesMap.put("messagesString", messagesStringIndex =
                    getValidColumnIndex(path, table, "ThreadDB", "messagesString"));
            indicesMap.put("version", versionIndex =
                    getValidColumnIndex(path, table, "ThreadDB", "version"));
            indicesMap.put("isImportant", isImportantIndex =
                    getValidColumnIndex(path, table, "ThreadDB", "isImportant"));
            indicesMap.put("unRead", unReadIndex =
                    getValidColumnIndex(path, table, "ThreadDB", "unRead"));
            indicesMap.put("inSync", inSyncIndex =
                    getValidColumnIndex(path, table, "ThreadDB", "inSync"));
            indicesMap.put("isInInitialSync", isInInitialSyncIndex =
                    getValidColumnIndex(path, table, "ThreadDB", "isInInitialSync"));

            this.indicesMap = indicesMap;
        }

        @Override
        public final void copyColumnInfoFrom(ColumnInfo other) {
            // The cast throws ClassCastException if other is a different ColumnInfo subtype, so
            // only column info built for ThreadDB may be passed in.
            final ThreadDBColumnInfo otherInfo = (ThreadDBColumnInfo) other;
            this.threadIdIndex = otherInfo.threadIdIndex;
            this.accountIdIndex = otherInfo.accountIdIndex;
            this.subjectIndex = otherInfo.subjectIndex;
            this.firstMessageTimestampIndex = otherInfo.firstMessageTimestampIndex;
            this.lastMessageTimestampIndex = otherInfo.lastMessageTimestampIndex;
            this.snippetIndex = otherInfo.snippetIndex;
            this.participantsIndex = otherInfo.participantsIndex;
            this.tagsIndex = otherInfo.tagsIndex;
            this.messagesStringIndex = otherInfo.messagesStringIndex;
            this.versionIndex = otherInfo.versionIndex;
            this.isImportantIndex = otherInfo.isImportantIndex;
            this.unReadIndex = otherInfo.unReadIndex;
            this.inSyncIndex = otherInfo.inSyncIndex;
            this.isInInitialSyncIndex = otherInfo.isInInitialSyncIndex;

            // The map reference is shared rather than copied, so both instances see the same
            // name-to-index map afterwards.
            this.indicesMap = otherInfo.indicesMap;
        }

        @Override
        public ColumnInfo clone() {
            // Delegates to ColumnInfo.clone; the cast only narrows the result, and the declared
            // return type stays ColumnInfo.
            return (ThreadDBColumnInfo) super.clone();
        }

    }

    /**
     * Set by initProxyState from the thread-local context. Accessors use it without a null check
     * of their own and rely on initProxyState having run first.
     */
    public ThreadDBColumnInfo columnInfo;
    /**
     * Carries the realm, row, managed flag, acceptDefaultValue and excludeFields for this object.
     * It is created in initProxyState, which each accessor calls first if the state is still null.
     */
    public ProxyState<ThreadDB> proxyState;
    /**
     * These are lazily built wrappers around the two link lists. Once created, getParticipants and
     * getTags return the same instance on every later call and never rebuild it.
     */
    public RealmList<ParticipantDB> participantsCache;
    public RealmList<TagDB> tagsCache;


    /**
     * The constructor reads BaseRealm.objectContext through initProxyState, so it must run on a
     * thread whose context has been set, as copyOrUpdate does around new ThreadDBProxy().
     * Construction is then marked finished on the proxy state.
     */
    public ThreadDBProxy() {
        if (proxyState == null) {
            initProxyState();
        }
        proxyState.setConstructionFinished();
    }

    /**
     * This is how copyOrUpdate and setTags reach another object's realm and row.
     */
    @Override
    public ProxyState getProxyState() {
        return proxyState;
    }

    /**
     * Each getter takes the same steps: create the proxy state if missing, run the realm's
     * checkIfValid so its validity check precedes any read, then read the cell at the field's
     * column index from the row.
     */
    @Override
    public String getThreadId() {
        if (proxyState == null) {
            initProxyState();
        }

        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.threadIdIndex);
    }

    @Override
    public String getAccountId() {
        if (proxyState == null) {
            initProxyState();
        }

        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.accountIdIndex);
    }

    /**
     * Setters take one of two paths. When proxyState.managed is true, the write happens only if
     * acceptDefaultValue is set, and it goes through the row's table with the row index and a
     * final true flag. Otherwise the realm is validity-checked and the value is written through
     * the row itself. A null string becomes a null cell on either path, which validateTable
     * permits because it requires these string columns to be nullable.
     */
    @Override
    public void setAccountId(String value) {
        if (proxyState == null) {
            initProxyState();
        }

        if (proxyState.managed) {
            // With managed set but acceptDefaultValue false, the call returns without writing, so
            // the value is dropped.
            if (!proxyState.acceptDefaultValue) {
                return;
            }

            ProxyRow row = proxyState.row;
            if (value == null) {
                row.getTable().setNull(columnInfo.accountIdIndex, row.getIndex(), true);
                return;
            }

            row.getTable().setString(columnInfo.accountIdIndex, row.getIndex(), value, true);
        } else {
            // checkIfValid runs only on this path; the managed path above writes through the table
            // without calling it.
            proxyState.realm.checkIfValid();
            if (value == null) {
                proxyState.row.setNull(columnInfo.accountIdIndex);
                return;
            }
            proxyState.row.setString(columnInfo.accountIdIndex, value);
        }
    }

    @Override
    public String getSubject() {
        if (proxyState == null) {
            initProxyState();
        }

        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.subjectIndex);
    }

    @Override
    public void setSubject(String value) {
        if (proxyState == null) {
            initProxyState();
        }

        if (proxyState.managed) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }

            ProxyRow row = proxyState.row;
            if (value == null) {
                row.getTable().setNull(columnInfo.subjectIndex, row.getIndex(), true);
                return;
            }

            row.getTable().setString(columnInfo.subjectIndex, row.getIndex(), value, true);
        } else {
            proxyState.realm.checkIfValid();
            if (value == null) {
                proxyState.row.setNull(columnInfo.subjectIndex);
                return;
            }
            proxyState.row.setString(columnInfo.subjectIndex, value);
        }
    }

    @Override
    public long getFirstMessageTimestamp() {
        if (proxyState == null) {
            initProxyState();
        }

        proxyState.realm.checkIfValid();
        return proxyState.row.getLong(columnInfo.firstMessageTimestampIndex);
    }

    /**
     * Long setters have no null case because the timestamp columns are non-nullable INTEGER
     * columns; otherwise they mirror the two paths of the string setters.
     */
    @Override
    public void setFirstMessageTimestamp(long value) {
        if (proxyState == null) {
            initProxyState();
        }

        if (proxyState.managed) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }

            ProxyRow row = proxyState.row;
            row.getTable().setLong(columnInfo.firstMessageTimestampIndex, row.getIndex(), value, true);
        } else {
            proxyState.realm.checkIfValid();
            proxyState.row.setLong(columnInfo.firstMessageTimestampIndex, value);
        }
    }

    @Override
    public long getLastMessageTimestamp() {
        if (proxyState == null) {
            initProxyState();
        }

        proxyState.realm.checkIfValid();
        return proxyState.row.getLong(columnInfo.lastMessageTimestampIndex);
    }

    @Override
    public void setLastMessageTimestamp(long value) {
        if (proxyState == null) {
            initProxyState();
        }

        if (proxyState.managed) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }

            ProxyRow row = proxyState.row;
            row.getTable().setLong(columnInfo.lastMessageTimestampIndex, row.getIndex(), value, true);
        } else {
            proxyState.realm.checkIfValid();
            proxyState.row.setLong(columnInfo.lastMessageTimestampIndex, value);
        }
    }

    @Override
    public String getSnippet() {
        if (proxyState == null) {
            initProxyState();
        }

        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.snippetIndex);
    }

    /**
     * Follows the same two-path write as setAccountId, on the snippet column.
     */
    @Override
    public void setSnippet(String value) {
        if (proxyState == null) {
            initProxyState();
        }

        if (proxyState.managed) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }

            ProxyRow row = proxyState.row;
            if (value == null) {
                row.getTable().setNull(columnInfo.snippetIndex, row.getIndex(), true);
                return;
            }

            row.getTable().setString(columnInfo.snippetIndex, row.getIndex(), value, true);
        } else {
            proxyState.realm.checkIfValid();
            if (value == null) {
                proxyState.row.setNull(columnInfo.snippetIndex);
                return;
            }
            proxyState.row.setString(columnInfo.snippetIndex, value);
        }
    }

    /**
     * On the first call, builds the RealmList from the row's link list at participantsIndex and
     * keeps it in participantsCache. Later calls skip getLinkList and return that same wrapper, so
     * all callers share one list instance per proxy.
     */
    @Override
    public RealmList<ParticipantDB> getParticipants() {
        if (proxyState == null) {
            initProxyState();
        }

        proxyState.realm.checkIfValid();
        // use the cached value if available
        if (participantsCache != null) {
            return participantsCache;
        } else {
            LinkView linkView = proxyState.row.getLinkList(columnInfo.participantsIndex);
            participantsCache = new RealmList<ParticipantDB>(ParticipantDB.class, linkView, proxyState.realm);
            return participantsCache;
        }
    }

    /**
     * Uses the same caching as getParticipants, with tagsCache and the tags link column.
     */
    @Override
    public RealmList<TagDB> getTags() {
        if (proxyState == null) {
            initProxyState();
        }

        proxyState.realm.checkIfValid();
        // use the cached value if available
        if (tagsCache != null) {
            return tagsCache;
        } else {
            LinkView linkView = proxyState.row.getLinkList(columnInfo.tagsIndex);
            tagsCache = new RealmList<TagDB>(TagDB.class, linkView, proxyState.realm);
            return tagsCache;
        }
    }

    /**
     * Replaces the whole tags link list. On a managed proxy the call is skipped when
     * acceptDefaultValue is false or when "tags" is listed in excludeFields. An unmanaged input
     * list is first rebuilt so that each non-null, non-proxy element is copied into the realm with
     * copyToRealm. After that, the existing links are cleared and each element's row index is
     * appended.
     */
    @Override
    public void setTags(RealmList<TagDB> value) {
        if (proxyState == null) {
            initProxyState();
        }

        if (proxyState.managed) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }

            if (proxyState.excludeFields.contains("tags")) {
                return;
            }
            // if the list contains unmanaged objects, convert them to managed.
            if (value != null && !value.isManaged()) {
                // The cast requires the proxy's realm to be a Realm; copyToRealm on it inserts
                // each plain TagDB as a new managed row.
                final Realm realm = (Realm) proxyState.realm;
                final RealmList<TagDB> original = value;
                value = new RealmList<TagDB>();
                for (TagDB item : original) {
                    // Null entries and items that are already proxies pass through unchanged. A
                    // null entry later fails the ProxyObject check below and raises
                    // IllegalArgumentException.
                    if (item == null || item instanceof ProxyObject) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.realm.checkIfValid();
        LinkView links = proxyState.row.getLinkList(columnInfo.tagsIndex);
        // Clearing happens before any element is checked, so an element that fails validation
        // leaves the list holding only the elements appended before it. A null value ends with an
        // empty list.
        links.clear();
        if (value == null) {
            return;
        }
        for (RealmModel linkedObject : (List<? extends RealmModel>) value) {
            // Each element must be a valid proxy of the very same realm instance, compared by
            // reference, because only its row index is stored in the link list.
            if (!(linkedObject instanceof ProxyObject)
                || !RealmObject.isValid(linkedObject)) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
            if (((ProxyObject) linkedObject).getProxyState().realm != proxyState.realm) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
            links.add(((ProxyObject) linkedObject).getProxyState().row.getIndex());
        }
    }

    @Override
    public String getMessagesString() {
        if (proxyState == null) {
            initProxyState();
        }

        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.messagesStringIndex);
    }

    @Override
    public void setMessagesString(String value) {
        if (proxyState == null) {
            initProxyState();
        }

        if (proxyState.managed) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }

            ProxyRow row = proxyState.row;
            if (value == null) {
                row.getTable().setNull(columnInfo.messagesStringIndex, row.getIndex(), true);
                return;
            }

            row.getTable().setString(columnInfo.messagesStringIndex, row.getIndex(), value, true);
        } else {
            proxyState.realm.checkIfValid();
            if (value == null) {
                proxyState.row.setNull(columnInfo.messagesStringIndex);
                return;
            }
            proxyState.row.setString(columnInfo.messagesStringIndex, value);
        }
    }

    /**
     * The column stores a long, and the cast keeps only its low 32 bits, so a stored 4294967297
     * (2^32 + 1) reads back as 1. Values written through setVersion are ints, so they round-trip
     * unchanged.
     */
    @Override
    public int getVersion() {
        if (proxyState == null) {
            initProxyState();
        }

        proxyState.realm.checkIfValid();
        return (int) proxyState.row.getLong(columnInfo.versionIndex);
    }

    @Override
    public void setVersion(int value) {
        if (proxyState == null) {
            initProxyState();
        }

        if (proxyState.managed) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }

            ProxyRow row = proxyState.row;
            row.getTable().setLong(columnInfo.versionIndex, row.getIndex(), value, true);
        } else {
            proxyState.realm.checkIfValid();
            proxyState.row.setLong(columnInfo.versionIndex, value);
        }
    }

    /**
     * Boolean setters follow the same two paths as the long setters, with no null case because
     * validateTable requires these columns to be non-nullable.
     */
    @Override
    public void setIsInInitialSync(boolean value) {
        if (proxyState == null) {
            initProxyState();
        }

        if (proxyState.managed) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }

            ProxyRow row = proxyState.row;
            row.getTable().setBoolean(columnInfo.isInInitialSyncIndex, row.getIndex(), value, true);
        } else {
            proxyState.realm.checkIfValid();
            proxyState.row.setBoolean(columnInfo.isInInitialSyncIndex, value);
        }
    }


    /**
     * Reads the isInInitialSync column that setIsInInitialSync writes.
     */
    @Override
    public boolean isInInitialSync() {
        if (proxyState == null) {
            initProxyState();
        }

        proxyState.realm.checkIfValid();
        return proxyState.row.getBoolean(columnInfo.isInInitialSyncIndex);
    }

    @Override
    public void setInSync(boolean value) {
        if (proxyState == null) {
            initProxyState();
        }

        if (proxyState.managed) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }

            ProxyRow row = proxyState.row;
            row.getTable().setBoolean(columnInfo.inSyncIndex, row.getIndex(), value, true);
        } else {
            proxyState.realm.checkIfValid();
            proxyState.row.setBoolean(columnInfo.inSyncIndex, value);
        }
    }

    @Override
    public boolean isInSync() {
        if (proxyState == null) {
            initProxyState();
        }

        proxyState.realm.checkIfValid();
        return proxyState.row.getBoolean(columnInfo.inSyncIndex);
    }

    @Override
    public void setUnRead(boolean value) {
        if (proxyState == null) {
            initProxyState();
        }

        if (proxyState.managed) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }

            ProxyRow row = proxyState.row;
            row.getTable().setBoolean(columnInfo.unReadIndex, row.getIndex(), value, true);
        } else {
            proxyState.realm.checkIfValid();
            proxyState.row.setBoolean(columnInfo.unReadIndex, value);
        }
    }


    @Override
    public boolean isUnRead() {
        if (proxyState == null) {
            initProxyState();
        }

        proxyState.realm.checkIfValid();
        return proxyState.row.getBoolean(columnInfo.unReadIndex);
    }

    @Override
    public void setIsImportant(boolean value) {
        if (proxyState == null) {
            initProxyState();
        }

        if (proxyState.managed) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }

            ProxyRow row = proxyState.row;
            row.getTable().setBoolean(columnInfo.isImportantIndex, row.getIndex(), value, true);
        } else {
            proxyState.realm.checkIfValid();
            proxyState.row.setBoolean(columnInfo.isImportantIndex, value);
        }
    }


    @Override
    public boolean isImportant() {
        if (proxyState == null) {
            initProxyState();
        }

        proxyState.realm.checkIfValid();
        return proxyState.row.getBoolean(columnInfo.isImportantIndex);
    }

    /**
     * Copies column info, realm, row, acceptDefaultValue and excludeFields from the current
     * thread's BaseRealm.objectContext into a fresh ProxyState. The cast to ThreadDBColumnInfo
     * requires the context to hold info built for this table. The context must therefore be set
     * before a proxy is constructed and before an accessor first runs.
     */
    public final void initProxyState() {
        BaseRealm.ObjectContext context = BaseRealm.objectContext.get();
        columnInfo = (ThreadDBColumnInfo) context.columnInfo;
        proxyState = new ProxyState<ThreadDB>(ThreadDB.class, this);
        proxyState.realm = context.realm;
        proxyState.row = context.row;
        proxyState.acceptDefaultValue = context.acceptDefaultValue;
        proxyState.excludeFields = context.excludeFields;
    }

    /**
     * Creates "class_ThreadDB" with all 14 columns only when it is missing; an existing table is
     * returned as it is, without checking its columns. String columns are nullable, numeric and
     * boolean ones are not, and threadId gets a search index and becomes the primary key.
     */
    public static Table initTable(SharedRealm sharedRealm) {
        if (!sharedRealm.hasTable("class_ThreadDB")) {
            Table table = sharedRealm.getTable("class_ThreadDB");
            table.addColumn(RealmFieldType.STRING, "threadId", true);
            table.addColumn(RealmFieldType.STRING, "accountId", true);
            table.addColumn(RealmFieldType.STRING, "subject", true);
            table.addColumn(RealmFieldType.INTEGER, "firstMessageTimestamp", false);
            table.addColumn(RealmFieldType.INTEGER, "lastMessageTimestamp", false);
            table.addColumn(RealmFieldType.STRING, "snippet", true);
            // The linked table must exist before addColumnLink can point at it, so a missing
            // ParticipantDB or TagDB table is first created through its own proxy's initTable.
            if (!sharedRealm.hasTable("class_ParticipantDB")) {
                ParticipantDBProxy.initTable(sharedRealm);
            }
            table.addColumnLink(RealmFieldType.LIST, "participants", sharedRealm.getTable("class_ParticipantDB"));
            if (!sharedRealm.hasTable("class_TagDB")) {
                TagDbProxy.initTable(sharedRealm);
            }
            table.addColumnLink(RealmFieldType.LIST, "tags", sharedRealm.getTable("class_TagDB"));
            table.addColumn(RealmFieldType.STRING, "messagesString", true);
            table.addColumn(RealmFieldType.INTEGER, "version", false);
            table.addColumn(RealmFieldType.BOOLEAN, "isImportant", false);
            table.addColumn(RealmFieldType.BOOLEAN, "unRead", false);
            table.addColumn(RealmFieldType.BOOLEAN, "inSync", false);
            table.addColumn(RealmFieldType.BOOLEAN, "isInInitialSync", false);
            // Adds both the search index and the primary key on threadId, the two properties that
            // validateTable later requires of that column.
            table.addSearchIndex(table.getColumnIndex("threadId"));
            table.setPrimaryKey("threadId");
            return table;
        }
        return sharedRealm.getTable("class_ThreadDB");
    }

    /**
     * Checks an existing table against the ThreadDB model and returns the resolved column info,
     * throwing RealmMigrationNeededException carrying the realm path at the first mismatch. Each
     * field is checked in turn for presence, type and nullability. threadId is additionally
     * checked for primary key and index, and each list for its link target.
     */
    public static ThreadDBColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {
        if (!sharedRealm.hasTable("class_ThreadDB")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(),
                    "The 'ThreadDB' class is missing from the schema for this Realm.");
        }
        Table table = sharedRealm.getTable("class_ThreadDB");
        final long columnCount = table.getColumnCount();
        // For example, 13 columns always fails. 15 columns fails unless allowExtraColumns is true,
        // in which case the extra count is only logged and validation continues with the named
        // fields.
        if (columnCount != 14L) {
            if (columnCount < 14L) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(),
                        "Field count is less than expected - expected 14 but was " + columnCount);
            }
            if (!allowExtraColumns) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(),
                        "Field count is more than expected - expected 14 but was " + columnCount);
            }
            RealmLog.debug("Field count is more than expected - expected 14 but was %1$d", Long.valueOf(columnCount));
        }
        // Maps each existing column name to its type, so the presence and type checks below look
        // fields up by name rather than by position.
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        for (long i = 0L; i < columnCount; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // The indices resolved here feed the nullability and link-target checks below, which
        // address columns by index.
        final ThreadDBColumnInfo columnInfo = new ThreadDBColumnInfo(sharedRealm.getPath(), table);

        if (!columnTypes.containsKey("threadId")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(),
                    "Missing field 'threadId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("threadId") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(),
                    "Invalid type 'String' for field 'threadId' in existing Realm file.");
        }
        // threadId must be nullable, matching initTable, which adds it as a nullable STRING
        // column.
        if (!table.isColumnNullable(columnInfo.threadIdIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(),
                    "@PrimaryKey field 'threadId' does not support null values in the existing Realm file. Migrate using RealmObjectSchema.setNullable(), or mark the field as @Required.");
        }
        // Compares the table's primary-key column index with the index of the column named
        // threadId; a different key column, or none at all, fails here.
        if (table.getPrimaryKey() != table.getColumnIndex("threadId")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(),
                    "Primary key not defined for field 'threadId' in existing Realm file. Add @PrimaryKey.");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("threadId"))) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(),
                    "Index not defined for field 'threadId' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("accountId")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(),
                    "Missing field 'accountId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("accountId") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(),
                    "Invalid type 'String' for field 'accountId' in existing Realm file.");
        }
        // The string fields accountId, subject, snippet and messagesString must all be nullable,
        // matching how their setters write null cells.
        if (!table.isColumnNullable(columnInfo.accountIdIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(),
                    "Field 'accountId' is required. Either set @Required to field 'accountId' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("subject")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(),
                    "Missing field 'subject' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("subject") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(),
                    "Invalid type 'String' for field 'subject' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.subjectIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(),
                    "Field 'subject' is required. Either set @Required to field 'subject' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("firstMessageTimestamp")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(),
                    "Missing field 'firstMessageTimestamp' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("firstMessageTimestamp") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(),
                    "Invalid type 'long' for field 'firstMessageTimestamp' in existing Realm file.");
        }
        // Primitive columns follow the opposite rule: a nullable INTEGER or BOOLEAN column fails,
        // because the getters return long, int or boolean and cannot represent null.
        if (table.isColumnNullable(columnInfo.firstMessageTimestampIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(),
                    "Field 'firstMessageTimestamp' does support null values in the existing Realm file. Use corresponding boxed type for field 'firstMessageTimestamp' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("lastMessageTimestamp")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(),
                    "Missing field 'lastMessageTimestamp' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("lastMessageTimestamp") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(),
                    "Invalid type 'long' for field 'lastMessageTimestamp' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.lastMessageTimestampIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(),
                    "Field 'lastMessageTimestamp' does support null values in the existing Realm file. Use corresponding boxed type for field 'lastMessageTimestamp' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("snippet")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(),
                    "Missing field 'snippet' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("snippet") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(),
                    "Invalid type 'String' for field 'snippet' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.snippetIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(),
                    "Field 'snippet' is required. Either set @Required to field 'snippet' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("participants")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'participants'");
        }
        if (columnTypes.get("participants") != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'ParticipantDB' for field 'participants'");
        }
        // A LIST column alone is not enough. The target table must exist, and the column's link
        // target must have the same schema as that table.
        if (!sharedRealm.hasTable("class_ParticipantDB")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(),
                    "Missing class 'class_ParticipantDB' for field 'participants'");
        }
        Table participantsTable = sharedRealm.getTable("class_ParticipantDB");
        if (!table.getLinkTarget(columnInfo.participantsIndex).hasSameSchema(participantsTable)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(),
                    "Invalid RealmList type for field 'participants': '" + table.getLinkTarget(columnInfo.participantsIndex).getName()
                    + "' expected - was '" + participantsTable.getName() + "'");
        }
        if (!columnTypes.containsKey("tags")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'tags'");
        }
        if (columnTypes.get("tags") != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'TagDB' for field 'tags'");
        }
        if (!sharedRealm.hasTable("class_TagDB")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing class 'class_TagDB' for field 'tags'");
        }
        Table tagsTable = sharedRealm.getTable("class_TagDB");
        // Applies the same link-target check as for participants, against the TagDB table.
        if (!table.getLinkTarget(columnInfo.tagsIndex).hasSameSchema(tagsTable)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(),
                    "Invalid RealmList type for field 'tags': '" + table.getLinkTarget(columnInfo.tagsIndex).getName()
                    + "' expected - was '" + tagsTable.getName() + "'");
        }
        if (!columnTypes.containsKey("messagesString")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(),
                    "Missing field 'messagesString' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("messagesString") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(),
                    "Invalid type 'String' for field 'messagesString' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.messagesStringIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(),
                    "Field 'messagesString' is required. Either set @Required to field 'messagesString' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("version")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(),
                    "Missing field 'version' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("version") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(),
                    "Invalid type 'int' for field 'version' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.versionIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(),
                    "Field 'version' does support null values in the existing Realm file. Use corresponding boxed type for field 'version' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("isImportant")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(),
                    "Missing field 'isImportant' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("isImportant") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(),
                    "Invalid type 'boolean' for field 'isImportant' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.isImportantIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(),
                    "Field 'isImportant' does support null values in the existing Realm file. Use corresponding boxed type for field 'isImportant' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("unRead")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(),
                    "Missing field 'unRead' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("unRead") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(),
                    "Invalid type 'boolean' for field 'unRead' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.unReadIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(),
                    "Field 'unRead' does support null values in the existing Realm file. Use corresponding boxed type for field 'unRead' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("inSync")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(),
                    "Missing field 'inSync' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("inSync") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(),
                    "Invalid type 'boolean' for field 'inSync' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.inSyncIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(),
                    "Field 'inSync' does support null values in the existing Realm file. Use corresponding boxed type for field 'inSync' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("isInInitialSync")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(),
                    "Missing field 'isInInitialSync' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("isInInitialSync") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(),
                    "Invalid type 'boolean' for field 'isInInitialSync' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.isInInitialSyncIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(),
                    "Field 'isInInitialSync' does support null values in the existing Realm file. Use corresponding boxed type for field 'isInInitialSync' or migrate using RealmObjectSchema.setNullable().");
        }
        return columnInfo;
    }

    /**
     * This is the table name that initTable and validateTable use for this model.
     */
    public static String getTableName() {
        return "class_ThreadDB";
    }

    /**
     * Returns a managed ThreadDB for object. A proxy whose realm is on another thread throws
     * IllegalArgumentException, and one whose realm has the same path is returned unchanged.
     * Otherwise, cache maps each source object to its managed copy, so an object reached more than
     * once during one copy is written only once.
     */
    public static ThreadDB copyOrUpdate(Realm realm, ThreadDB object, boolean update, Map<RealmModel, ProxyObject> cache) {
        if (object instanceof ProxyObject) {
            final ProxyState result = ((ProxyObject) object).getProxyState();
            if (result.realm != null) {
                final BaseRealm otherRealm = result.realm;
                // The thread check runs before the path check, so an object from another thread
                // fails even when both realms use the same file.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other" +
                            " threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.configuration.path.equals(realm.configuration.path)) {
                    return object;
                }
            }
        }
        // The thread context is fetched once here and reused below both to bind the found row and
        // to clear it.
        final BaseRealm.ObjectContext threadContext = BaseRealm.objectContext.get();
        ProxyObject cachedProxy = cache.get(object);
        if (cachedProxy != null) {
            return (ThreadDB) cachedProxy;
        } else {
            // stays true only when an existing row with the same primary key is found
            boolean canUpdate = update;
            // With update true, the row is looked up by primary key: findFirstNull for a null
            // threadId, findFirstString otherwise. A result of -1 means no row matched.
            if (canUpdate) {
                Table table = realm.schema.getTable(ThreadDB.class);
                long pkColumnIndex = table.getPrimaryKey();
                long rowIndex = -1;
                String value = object.getThreadId();
                if (value == null)  {
                    rowIndex = table.findFirstNull(pkColumnIndex);
                } else {
                    rowIndex = table.findFirstString(pkColumnIndex, value);
                }
                if (rowIndex != -1) {
                    try {
                        // Sets the thread-local context so that new ThreadDBProxy() binds to the
                        // found row with acceptDefaultValue false and no excluded fields. The
                        // finally block clears the context, so a later proxy built on this thread
                        // does not pick up this row.
                        threadContext.set(realm, table.getUncheckedRow(rowIndex), realm.schema.getColumnInfo(ThreadDB.class), false, Collections.<String> emptyList());
                        cachedProxy = new ThreadDBProxy();
                        cache.put(object, cachedProxy);
                    } finally {
                        threadContext.clear();
                    }
                } else {
                    // No row has this key, so the object is inserted as new even though an update
                    // was requested.
                    canUpdate = false;
                }
            }

            ThreadDB realmObject = null;
            if (canUpdate) {
                realmObject = update(realm, (ThreadDBProxy) cachedProxy, object, cache);
            } else {
                // The cache is checked again before inserting.
                cachedProxy = cache.get(object);
                if (cachedProxy != null) {
                    return (ThreadDB) cachedProxy;
                } else {
                    // The primary key is passed directly to createObject. The new proxy is cached
                    // before the lists are copied, so any nested copy that reaches this same
                    // source object finds it in the cache instead of inserting it again.
                    realmObject = realm.createObject(ThreadDB.class, object.getThreadId(), false, Collections.<String>emptyList());
                    cache.put(object, (ProxyObject) realmObject);
                    realmObject.setAccountId(object.getAccountId());
                    realmObject.setSubject(object.getSubject());
                    realmObject.setFirstMessageTimestamp(object.getFirstMessageTimestamp());
                    realmObject.setLastMessageTimestamp(object.getLastMessageTimestamp());
                    realmObject.setSnippet(object.getSnippet());

                    RealmList<ParticipantDB> participantsList = object.getParticipants();
                    if (participantsList != null) {
                        RealmList<ParticipantDB> participantsRealmList = realmObject.getParticipants();
                        // Each participant is taken from the cache when it was already copied;
                        // otherwise it is copied with the same update flag this call received.
                        for (int i = 0; i < participantsList.size(); i++) {
                            ParticipantDB item = participantsList.get(i);
                            ParticipantDB cacheParticipants = (ParticipantDB) cache.get(item);
                            if (cacheParticipants != null) {
                                participantsRealmList.add(cacheParticipants);
                            } else {
                                participantsRealmList.add(ParticipantDBProxy.copyOrUpdate(realm, item, update, cache));
                            }
                        }
                    }

                    RealmList<TagDB> inTags = object.getTags();
                    if (inTags != null) {
                        RealmList<TagDB> tagsRealmList = realmObject.getTags();
                        // Tags follow the same cache-first rule, copied through
                        // TagDbProxy.copyOrUpdate.
                        for (int i = 0; i < inTags.size(); i++) {
                            TagDB item = inTags.get(i);
                            TagDB inCache = (TagDB) cache.get(item);
                            if (inCache != null) {
                                tagsRealmList.add(inCache);
                            } else {
                                tagsRealmList.add(TagDbProxy.copyOrUpdate(realm, item, update, cache));
                            }
                        }
                    }

                    realmObject.setMessagesString(object.getMessagesString());
                    realmObject.setVersion(object.getVersion());
                    realmObject.setIsImportant(object.isImportant());
                    realmObject.setUnRead(object.isUnRead());
                    realmObject.setInSync(object.isInSync());
                    realmObject.setIsInInitialSync(object.isInInitialSync());
                }
            }

            // realmObject is either the updated existing proxy or the newly created one; the early
            // returns above handle objects found in the cache.
            return realmObject;
        }
    }

    /**
     * Overwrites every non-key field of an existing managed row from newObject. threadId is left
     * untouched because it is the key that located the row.
     */
    private static ThreadDB update(Realm realm, ThreadDBProxy realmObject, ThreadDB newObject, Map<RealmModel, ProxyObject> cache) {
        realmObject.setAccountId(newObject.getAccountId());
        realmObject.setSubject(newObject.getSubject());
        realmObject.setFirstMessageTimestamp(newObject.getFirstMessageTimestamp());
        realmObject.setLastMessageTimestamp(newObject.getLastMessageTimestamp());
        realmObject.setSnippet(newObject.getSnippet());

        RealmList<ParticipantDB> participantsList = newObject.getParticipants();
        RealmList<ParticipantDB> participantsRealmList = realmObject.getParticipants();
        // The link list is cleared first, so the row ends up holding exactly newObject's
        // participants in their order, or none when newObject's list is null.
        participantsRealmList.clear();
        if (participantsList != null) {
            for (int i = 0; i < participantsList.size(); i++) {
                ParticipantDB item = participantsList.get(i);
                ParticipantDB cacheParticipants = (ParticipantDB) cache.get(item);
                if (cacheParticipants != null) {
                    participantsRealmList.add(cacheParticipants);
                } else {
                    // Nested copies always run with update true here, so a participant whose key
                    // already exists is updated rather than inserted.
                    participantsRealmList.add(ParticipantDBProxy.copyOrUpdate(realm, item, true, cache));
                }
            }
        }

        RealmList<TagDB> listTags = newObject.getTags();
        RealmList<TagDB> tagsRL = realmObject.getTags();
        // Tags are replaced the same way: cleared, then refilled from the cache or by copying with
        // update true.
        tagsRL.clear();
        if (listTags != null) {
            for (int i = 0; i < listTags.size(); i++) {
                TagDB listTagsItem = listTags.get(i);
                TagDB inCache = (TagDB) cache.get(listTagsItem);
                if (inCache != null) {
                    tagsRL.add(inCache);
                } else {
                    tagsRL.add(TagDbProxy.copyOrUpdate(realm, listTagsItem, true, cache));
                }
            }
        }

        realmObject.setMessagesString(newObject.getMessagesString());
        realmObject.setVersion(newObject.getVersion());
        realmObject.setIsImportant(newObject.isImportant());
        realmObject.setUnRead(newObject.isUnRead());
        realmObject.setInSync(newObject.isInSync());
        realmObject.setIsInInitialSync(newObject.isInInitialSync());
        return realmObject;
    }

    /**
     * Checks validity first because every getter below reads the row. Lists are printed only as
     * their size, for example "{tags:RealmList<TagDB>[3]}".
     */
    @Override
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("ThreadDB = [");
        stringBuilder.append("{threadId:");
        stringBuilder.append(getThreadId() != null ? getThreadId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{accountId:");
        stringBuilder.append(getAccountId() != null ? getAccountId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{subject:");
        stringBuilder.append(getSubject() != null ? getSubject() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{firstMessageTimestamp:");
        stringBuilder.append(getFirstMessageTimestamp());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lastMessageTimestamp:");
        stringBuilder.append(getLastMessageTimestamp());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{snippet:");
        stringBuilder.append(getSnippet() != null ? getSnippet() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{participants:");
        stringBuilder.append("RealmList<ParticipantDB>[").append(getParticipants().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{tags:");
        stringBuilder.append("RealmList<TagDB>[").append(getTags().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{messagesString:");
        stringBuilder.append(getMessagesString() != null ? getMessagesString() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{version:");
        stringBuilder.append(getVersion());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isImportant:");
        stringBuilder.append(isImportant());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{unRead:");
        stringBuilder.append(isUnRead());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{inSync:");
        stringBuilder.append(isInSync());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isInInitialSync:");
        stringBuilder.append(isInInitialSync());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Combines realm path, table name and row index with the usual 17 and 31 multipliers, so two
     * proxies on the same row hash alike regardless of Java identity. It reads proxyState directly
     * and relies on the constructor having initialised it. The row index is folded to 32 bits by
     * XOR-ing its halves: 5 stays 5, while 4294967296 (2^32) gives 1.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.realm.configuration.path;
        String tableName = proxyState.row.getTable().getName();
        long rowIndex = proxyState.row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they have exactly the same class and point at the same row index,
     * in tables of the same name, in realms with the same path. Field values are never compared.
     */
    @Override
    @SuppressWarnings("all")
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ThreadDBProxy.class != o.getClass()) return false;

        ThreadDBProxy aThreadDB = (ThreadDBProxy) o;

        String path = proxyState.realm.configuration.path;
        String otherPath = aThreadDB.proxyState.realm.configuration.path;
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.row.getTable().getName();
        String otherTableName = aThreadDB.proxyState.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Row indices are compared last, after path and table name; these are the same three
        // inputs hashCode uses, so equal objects get equal hashes.
        if (proxyState.row.getIndex() != aThreadDB.proxyState.row.getIndex()) return false;

        return true;
    }

}
