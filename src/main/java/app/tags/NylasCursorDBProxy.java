/*
 * Backs a NylasCursorDB record with a row in the class_NylasCursorDB table, and reads and writes
 * its accountId and cursorId strings through the column indices in CursorColumnInfo. createTable
 * builds the table when it is absent, and validateTable checks an existing one and returns the
 * indices the accessors rely on. copyOrUpdate puts an object into a RealmContext. It either reuses
 * the row whose accountId matches or creates a new one, then copies cursorId across. A new proxy
 * takes its realm, row, column info and write flag from RealmThreadContext.objectContext, so that
 * context must be filled before construction and cleared after it. Equality and hashing follow
 * realm path, table name and row index, not field values.
 */
package app.tags;

import app.tags.internal.ColumnInfo;
import app.tags.internal.ProxyObject;
import app.tags.internal.ProxyRow;
import io.realm.RealmFieldType;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;
import io.realm.log.RealmLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every accessor first makes sure proxyState exists, then works on proxyState.row at the index
 * that columnInfo gives for its field.
 */
public class NylasCursorDBProxy extends app.storage.model.NylasCursorDB
        implements ProxyObject, NylasCursorModel {
    /**
     * Column indices for this table, assigned from the object context in setupProxy and read by
     * every accessor.
     */
    public CursorColumnInfo columnInfo;
    /**
     * Holds the realm, row and flags for this object; it is null until setupProxy runs.
     */
    public ProxyState proxyState;

    static {
        // Names the two persisted fields in the order createTable adds their columns.
        final List<String> FIELD_NAMES = new ArrayList<String>();
        FIELD_NAMES.add("accountId");
        FIELD_NAMES.add("cursorId");
        Collections.unmodifiableList(FIELD_NAMES);
    }

    /**
     * proxyState has no initializer, so setupProxy always runs here. detach then leaves managed
     * false and excludeFields null, whatever the context held.
     */
    public NylasCursorDBProxy() {
        if (proxyState == null) {
            setupProxy();
        }
        proxyState.detach();
    }

    @Override
    public ProxyState getProxyState() {
        return proxyState;
    }

    /**
     * Copies the current object context into a fresh ProxyState, so the context must already be
     * filled, as copyOrUpdate does. context.acceptDefaultValue becomes the writable flag, and the
     * cast fails if the context holds column info for another class.
     */
    public final void setupProxy() {
        RealmThreadContext.ObjectContext context =
                (RealmThreadContext.ObjectContext) RealmThreadContext.objectContext.get();
        columnInfo = (CursorColumnInfo) context.columnInfo;
        proxyState = new ProxyState<>(app.storage.model.NylasCursorDB.class, this);
        proxyState.realm = context.realm;
        proxyState.row = context.row;
        proxyState.writable = context.acceptDefaultValue;
        proxyState.excludeFields = context.excludeFields;
    }

    @Override
    public String getAccountId() {
        if (proxyState == null) {
            setupProxy();
        }
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.accountIdIndex);
    }

    @Override
    public String getCursorId() {
        if (proxyState == null) {
            setupProxy();
        }
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.cursorIdIndex);
    }

    @Override
    public void setCursorId(String value) {
        if (proxyState == null) {
            setupProxy();
        }

        if (proxyState.managed) {
            if (!proxyState.writable) {
                return;
            }
            ProxyRow row = proxyState.row;
            if (value == null) {
                row.getTable().a(columnInfo.cursorIdIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.cursorIdIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.realm.checkIfValid();
            if (value == null) {
                proxyState.row.setNull(columnInfo.cursorIdIndex);
            } else {
                proxyState.row.setString(columnInfo.cursorIdIndex, value);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || o.getClass() != NylasCursorDBProxy.class) return false;
        NylasCursorDBProxy aNylasCursorDB = (NylasCursorDBProxy) o;

        String path = proxyState.realm.configuration.path;
        String otherPath = aNylasCursorDB.proxyState.realm.configuration.path;
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.row.getTable().f();
        String otherTableName = aNylasCursorDB.proxyState.row.getTable().f();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null)
            return false;

        return proxyState.row.getIndex() == aNylasCursorDB.proxyState.row.getIndex();
    }

    @Override
    public int hashCode() {
        String realmName = proxyState.realm.configuration.path;
        String tableName = proxyState.row.getTable().f();
        long rowIndex = proxyState.row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into an int by XOR of its high and low halves. For example, index
        // 5 gives 5, and index 4294967297 (high half 1, low half 1) gives 0.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public String toString() {
        if (!ModelObjects.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("NylasCursorDB = [");
        stringBuilder.append("{accountId:");
        stringBuilder.append(getAccountId() != null ? getAccountId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{cursorId:");
        stringBuilder.append(getCursorId() != null ? getCursorId() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Columns are added only when nativeHasTable reports class_NylasCursorDB absent, and table.c
     * and table.b are then applied to accountId. An existing table is returned as it is, with no
     * column checks; those belong to validateTable.
     */
    public static Table createTable(SharedRealm sharedRealm) {
        if (!SharedRealm.nativeHasTable(sharedRealm.b_3, "class_NylasCursorDB")) {
            Table table = sharedRealm.b("class_NylasCursorDB");
            table.a(RealmFieldType.STRING, "accountId", true);
            table.a(RealmFieldType.STRING, "cursorId", true);
            table.c(table.a("accountId"));
            table.b("accountId");
            return table;
        }
        return sharedRealm.b("class_NylasCursorDB");
    }

    /**
     * Throws RealmMigrationNeededException, carrying the realm path, at the first difference from
     * the two-field layout. Fewer columns always fail. More columns pass only with allowExtra, and
     * then the count is just logged. For example, 3 columns pass the count check with allowExtra
     * true and throw with it false, while 1 column throws either way.
     */
    public static CursorColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtra) {
        if (!SharedRealm.nativeHasTable(sharedRealm.b_3, "class_NylasCursorDB")) {
            throw new RealmMigrationNeededException(sharedRealm.c.path,
                    "The 'NylasCursorDB' class is missing from the schema for this Realm.");
        }
        Table table = sharedRealm.b("class_NylasCursorDB");
        final long columnCount = table.e();
        if (columnCount != 2) {
            if (columnCount < 2) {
                throw new RealmMigrationNeededException(sharedRealm.c.path,
                        "Field count is less than expected - expected 2 but was " + columnCount);
            }
            if (allowExtra) {
                RealmLog.a(
                        "Field count is more than expected - expected 2 but was %1$d", columnCount);
            } else {
                throw new RealmMigrationNeededException(sharedRealm.c.path,
                        "Field count is more than expected - expected 2 but was " + columnCount);
            }
        }
        // Maps each stored column name to its type, so the checks below find fields by name
        // whatever their column order.
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        for (long i = 0; i < columnCount; i++) {
            columnTypes.put(table.e(i), table.a(i));
        }

        // Built before the per-field checks. Its constructor resolves each named field's index in
        // table, and those indices feed the table.i checks below and are what the caller gets
        // back.
        final CursorColumnInfo columnInfo = new CursorColumnInfo(sharedRealm.c.path, table);

        if (!columnTypes.containsKey("accountId")) {
            throw new RealmMigrationNeededException(sharedRealm.c.path,
                    "Missing field 'accountId' in existing Realm file. Either remove field or migrate " +
                            "using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("accountId") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.c.path,
                    "Invalid type 'String' for field 'accountId' in existing Realm file.");
        }
        // accountId is checked in a fixed order: table.i on its index, then table.g() against its
        // column index, then table.h on it. Each failure throws with its own message.
        if (!table.i(columnInfo.accountIdIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.c.path,
                    "@PrimaryKey field 'accountId' does not support null values in the existing Realm " +
                            "file. Migrate using RealmObjectSchema.setNullable(), or mark the field as @Required.");
        }
        if (table.g() != table.a("accountId")) {
            throw new RealmMigrationNeededException(sharedRealm.c.path,
                    "Primary key not defined for field 'accountId' in existing Realm file. Add @PrimaryKey.");
        }
        if (!table.h(table.a("accountId"))) {
            throw new RealmMigrationNeededException(sharedRealm.c.path,
                    "Index not defined for field 'accountId' in existing Realm file. Either set " +
                            "@Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        // cursorId gets the same existence, type and table.i checks, but no key or index checks.
        if (!columnTypes.containsKey("cursorId")) {
            throw new RealmMigrationNeededException(sharedRealm.c.path,
                    "Missing field 'cursorId' in existing Realm file. Either remove field or migrate " +
                            "using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("cursorId") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.c.path,
                    "Invalid type 'String' for field 'cursorId' in existing Realm file.");
        }
        if (!table.i(columnInfo.cursorIdIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.c.path,
                    "Field 'cursorId' is required. Either set @Required to field 'cursorId' or migrate " +
                            "using RealmObjectSchema.setNullable().");
        }

        return columnInfo;
    }

    /**
     * Same name that createTable and validateTable use, including the class_ prefix.
     */
    public static String getTableName() {
        return "class_NylasCursorDB";
    }

    /**
     * Returns an object of this realm that stands for obj. An obj bound to a realm on another
     * thread is rejected. One already in a realm with the same path comes back unchanged, and one
     * already in cache comes back as its cached copy. Otherwise, with update set, the row whose
     * accountId equals obj's is reused and cursorId is copied into it. Without update, or when no
     * row matches, a new object keyed by obj's accountId is created.
     */
    public static app.storage.model.NylasCursorDB copyOrUpdate(RealmContext realm,
                                                    app.storage.model.NylasCursorDB obj,
                                                    boolean update,
                                                    Map<RealmModel, ProxyObject> cache) {
        Object row = obj;
        if (row instanceof ProxyObject
                && ((ProxyObject) row).getProxyState().realm != null
                && ((ProxyObject) row).getProxyState().realm.threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances " +
                    "in other threads cannot be copied into this Realm instance.");
        }
        // Only the path is compared here. An obj from another RealmContext on this thread that
        // opened the same file is therefore returned as it is.
        if (row instanceof ProxyObject
                && ((ProxyObject) row).getProxyState().realm != null
                && ((ProxyObject) row).getProxyState().realm.configuration.path
                .equals(realm.configuration.path)) {
            return obj;
        }
        // The update branch fills this shared context just before building a proxy, because the
        // proxy constructor reads it.
        RealmThreadContext.ObjectContext objectContext =
                (RealmThreadContext.ObjectContext) RealmThreadContext.objectContext.get();
        ProxyObject cachedRealmObject = cache.get(obj);
        if (cachedRealmObject != null) {
            return (app.storage.model.NylasCursorDB) cachedRealmObject;
        }
        NylasCursorDBProxy realmObject = null;
        if (update) {
            // Reuse the existing row that has the same primary key, if any
            Table table = realm.schema.getTable(app.storage.model.NylasCursorDB.class);
            long pkColumnIndex = table.g();
            long rowIndex;
            String value = obj.getAccountId();
            // A null accountId and a non-null one use different lookups on the key column.
            if (value == null) {
                rowIndex = table.d(pkColumnIndex);
            } else {
                rowIndex = table.a(pkColumnIndex, value);
            }
            // -1 is treated as no matching row. update is then switched off, so control falls
            // through to creating a new object.
            if (rowIndex != -1L) {
                try {
                    UncheckedRow uncheckedRow = table.g(rowIndex);
                    ColumnInfo columnInfo = realm.schema.getColumnInfo(app.storage.model.NylasCursorDB.class);
                    List<String> excludeFields = Collections.emptyList();
                    // Filled right before the constructor reads it in setupProxy.
                    // acceptDefaultValue false gives the proxy a non-writable state.
                    objectContext.realm = realm;
                    objectContext.row = uncheckedRow;
                    objectContext.columnInfo = columnInfo;
                    objectContext.acceptDefaultValue = false;
                    objectContext.excludeFields = excludeFields;
                    realmObject = new NylasCursorDBProxy();
                    cache.put(obj, realmObject);
                } finally {
                    // Cleared in finally so that a later proxy built on this thread never picks up
                    // this row, even if the constructor throws.
                    objectContext.clear();
                }
            } else {
                update = false;
            }
        }

        // Only cursorId is copied, since the row was found by obj's accountId. With managed false
        // after detach, setCursorId writes through the row after a validity check.
        if (update) {
            realmObject.setCursorId(obj.getCursorId());
            return realmObject;
        }
        ProxyObject cachedCopy = cache.get(obj);
        app.storage.model.NylasCursorDB realmObjectCopy;
        if (cachedCopy != null) {
            realmObjectCopy = (app.storage.model.NylasCursorDB) cachedCopy;
        } else {
            // createObjectInternal gets obj's accountId as the key value and an empty exclusion
            // list. The result goes into cache before cursorId is set.
            realmObjectCopy = realm.createObjectInternal(app.storage.model.NylasCursorDB.class,
                    obj.getAccountId(), false, Collections.<String>emptyList());
            cache.put(obj, (ProxyObject) realmObjectCopy);
            realmObjectCopy.setCursorId(obj.getCursorId());
        }
        return realmObjectCopy;
    }

    /**
     * Holds the column index of each field for one table, plus indicesMap, which maps each field
     * name to the same index.
     */
    public static final class CursorColumnInfo extends ColumnInfo implements Cloneable {
        public long accountIdIndex;
        public long cursorIdIndex;

        /**
         * Each index is resolved by name through getValidColumnIndex and stored in its field and
         * in the map in one expression, so the two agree after construction.
         */
        public CursorColumnInfo(String path, Table table) {
            final HashMap<String, Long> indicesMap = new HashMap<String, Long>(2);
            indicesMap.put("accountId", this.accountIdIndex = getValidColumnIndex(path, table, "NylasCursorDB", "accountId"));
            indicesMap.put("cursorId", this.cursorIdIndex = getValidColumnIndex(path, table, "NylasCursorDB", "cursorId"));
            this.indicesMap = indicesMap;
        }

        @Override
        public final void copyColumnInfoFrom(ColumnInfo other) {
            final CursorColumnInfo otherInfo = (CursorColumnInfo) other;
            this.accountIdIndex = otherInfo.accountIdIndex;
            this.cursorIdIndex = otherInfo.cursorIdIndex;

            this.indicesMap = otherInfo.indicesMap;
        }

        @Override
        public ColumnInfo clone() {
            return (CursorColumnInfo) super.clone();
        }

    }
}
