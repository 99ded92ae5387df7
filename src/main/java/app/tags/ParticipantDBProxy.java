/*
 * Backs a ParticipantDB record with a row in class_ParticipantDB, and exposes email (read-only),
 * name and mDefaultBackgroundId through column indices from ParticipantColumnInfo. createTable
 * adds the three columns when the table is absent, and validateTable checks an existing table
 * against that layout and yields the indices. copyOrUpdate brings an object into a RealmContext
 * and matches rows by email when update is set. The constructor pulls realm, row, column info and
 * the write flag from RealmThreadContext.objectContext, so callers fill that context first and
 * clear it afterwards. Equality and hashing follow realm path, table name and row index.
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
 * Each accessor makes sure proxyState exists, then works on proxyState.row at the index that
 * columnInfo gives for that field.
 */
public class ParticipantDBProxy extends app.storage.model.ParticipantDB
        implements ProxyObject, ParticipantModel {
    /**
     * Column indices taken from the object context in setupProxy and used by every accessor.
     */
    public ParticipantColumnInfo columnInfo;
    /**
     * Realm, row and flags for this object; null until setupProxy runs.
     */
    public ProxyState proxyState;

    static {
        // Field names in the order createTable adds their columns.
        final List<String> FIELD_NAMES = new ArrayList<String>();
        FIELD_NAMES.add("email");
        FIELD_NAMES.add("name");
        FIELD_NAMES.add("mDefaultBackgroundId");
        Collections.unmodifiableList(FIELD_NAMES);
    }

    /**
     * proxyState is always null at this point, so setupProxy runs. detach then leaves managed
     * false and excludeFields null.
     */
    public ParticipantDBProxy() {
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
     * Must run while RealmThreadContext.objectContext holds this object's realm, row and column
     * info. The cast fails if that column info belongs to another class, and writable comes from
     * acceptDefaultValue.
     */
    public final void setupProxy() {
        RealmThreadContext.ObjectContext context =
                (RealmThreadContext.ObjectContext) RealmThreadContext.objectContext.get();
        columnInfo = (ParticipantColumnInfo) context.columnInfo;
        proxyState = new ProxyState<>(app.storage.model.ParticipantDB.class, this);
        proxyState.realm = context.realm;
        proxyState.row = context.row;
        proxyState.writable = context.acceptDefaultValue;
        proxyState.excludeFields = context.excludeFields;
    }

    @Override
    public String getEmail() {
        if (proxyState == null) {
            setupProxy();
        }
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.emailIndex);
    }

    @Override
    public void setName(String value) {
        if (proxyState == null) {
            setupProxy();
        }

        if (proxyState.managed) {
            if (!proxyState.writable) {
                return;
            }
            ProxyRow row = proxyState.row;
            if (value == null) {
                row.getTable().a(columnInfo.nameIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.nameIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.realm.checkIfValid();
            if (value == null) {
                proxyState.row.setNull(columnInfo.nameIndex);
            } else {
                proxyState.row.setString(columnInfo.nameIndex, value);
            }
        }
    }

    @Override
    public String getName() {
        if (proxyState == null) {
            setupProxy();
        }
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.nameIndex);
    }

    @Override
    public int getMDefaultBackgroundId() {
        if (proxyState == null) {
            setupProxy();
        }
        proxyState.realm.checkIfValid();
        return (int) proxyState.row.getLong(columnInfo.mDefaultBackgroundIdIndex);
    }

    @Override
    public void setMDefaultBackgroundId(int value) {
        if (proxyState == null) {
            setupProxy();
        }

        if (proxyState.managed) {
            if (!proxyState.writable) {
                return;
            }
            ProxyRow row = proxyState.row;
            row.getTable().a(columnInfo.mDefaultBackgroundIdIndex, row.getIndex(), value, true);
        } else {
            proxyState.realm.checkIfValid();
            proxyState.row.setLong(columnInfo.mDefaultBackgroundIdIndex, value);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || o.getClass() != app.tags.ParticipantDBProxy.class) return false;
        app.tags.ParticipantDBProxy aParticipantDB = (app.tags.ParticipantDBProxy) o;

        String path = proxyState.realm.configuration.path;
        String otherPath = aParticipantDB.proxyState.realm.configuration.path;
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.row.getTable().f();
        String otherTableName = aParticipantDB.proxyState.row.getTable().f();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null)
            return false;

        return proxyState.row.getIndex() == aParticipantDB.proxyState.row.getIndex();
    }

    @Override
    public int hashCode() {
        String realmName = proxyState.realm.configuration.path;
        String tableName = proxyState.row.getTable().f();
        long rowIndex = proxyState.row.getIndex();

        // Worked case: with a null path, a null table name and row index 7, result goes 17, then
        // 527, then 16337, then 31*16337+7 = 506454.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public String toString() {
        if (!ModelObjects.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("ParticipantDB = [");
        stringBuilder.append("{email:");
        stringBuilder.append(getEmail() != null ? getEmail() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{name:");
        stringBuilder.append(getName() != null ? getName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mDefaultBackgroundId:");
        stringBuilder.append(getMDefaultBackgroundId());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Only an absent table gets columns. The two STRING columns are passed true as the last
     * argument and the INTEGER column false, and then table.c and table.b are applied to email. An
     * existing table is returned unchanged, and its layout is left for validateTable to check.
     */
    public static Table createTable(SharedRealm sharedRealm) {
        if (!SharedRealm.nativeHasTable(sharedRealm.b_3, "class_ParticipantDB")) {
            Table table = sharedRealm.b("class_ParticipantDB");
            table.a(RealmFieldType.STRING, "email", true);
            table.a(RealmFieldType.STRING, "name", true);
            table.a(RealmFieldType.INTEGER, "mDefaultBackgroundId", false);
            table.c(table.a("email"));
            table.b("email");
            return table;
        }
        return sharedRealm.b("class_ParticipantDB");
    }

    /**
     * Throws RealmMigrationNeededException at the first difference from the three-field layout.
     * Fewer than three columns always fail, and more pass only with allowExtra, which logs the
     * count. For example, 4 columns with allowExtra false throw with the text expected 3 but was
     * 4.
     */
    public static ParticipantColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtra) {
        if (!SharedRealm.nativeHasTable(sharedRealm.b_3, "class_ParticipantDB")) {
            throw new RealmMigrationNeededException(sharedRealm.c.path,
                    "The 'ParticipantDB' class is missing from the schema for this Realm.");
        }
        Table table = sharedRealm.b("class_ParticipantDB");
        final long columnCount = table.e();
        if (columnCount != 3) {
            if (columnCount < 3) {
                throw new RealmMigrationNeededException(sharedRealm.c.path,
                        "Field count is less than expected - expected 3 but was " + columnCount);
            }
            if (allowExtra) {
                RealmLog.a(
                        "Field count is more than expected - expected 3 but was %1$d", columnCount);
            } else {
                throw new RealmMigrationNeededException(sharedRealm.c.path,
                        "Field count is more than expected - expected 3 but was " + columnCount);
            }
        }
        // Name-to-type map, so the field checks below work whatever the column order.
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        for (long i = 0; i < columnCount; i++) {
            columnTypes.put(table.e(i), table.a(i));
        }

        // Resolves each field's index before the checks, which use those indices with table.i; the
        // same object is returned at the end.
        final ParticipantColumnInfo columnInfo = new ParticipantColumnInfo(sharedRealm.c.path, table);

        if (!columnTypes.containsKey("email")) {
            throw new RealmMigrationNeededException(sharedRealm.c.path,
                    "Missing field 'email' in existing Realm file. Either remove field or migrate " +
                            "using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("email") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.c.path,
                    "Invalid type 'String' for field 'email' in existing Realm file.");
        }
        // email is checked in order: table.i on its index, then table.g() against its column
        // index, then table.h on it.
        if (!table.i(columnInfo.emailIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.c.path,
                    "@PrimaryKey field 'email' does not support null values in the existing Realm " +
                            "file. Migrate using RealmObjectSchema.setNullable(), or mark the field as @Required.");
        }
        if (table.g() != table.a("email")) {
            throw new RealmMigrationNeededException(sharedRealm.c.path,
                    "Primary key not defined for field 'email' in existing Realm file. Add @PrimaryKey.");
        }
        if (!table.h(table.a("email"))) {
            throw new RealmMigrationNeededException(sharedRealm.c.path,
                    "Index not defined for field 'email' in existing Realm file. Either set " +
                            "@Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        // name gets the existence, type and table.i checks only.
        if (!columnTypes.containsKey("name")) {
            throw new RealmMigrationNeededException(sharedRealm.c.path,
                    "Missing field 'name' in existing Realm file. Either remove field or migrate " +
                            "using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("name") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.c.path,
                    "Invalid type 'String' for field 'name' in existing Realm file.");
        }
        if (!table.i(columnInfo.nameIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.c.path,
                    "Field 'name' is required. Either set @Required to field 'name' or migrate " +
                            "using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("mDefaultBackgroundId")) {
            throw new RealmMigrationNeededException(sharedRealm.c.path,
                    "Missing field 'mDefaultBackgroundId' in existing Realm file. Either remove field or migrate " +
                            "using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mDefaultBackgroundId") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.c.path,
                    "Invalid type 'int' for field 'mDefaultBackgroundId' in existing Realm file.");
        }
        // The condition is inverted here compared with the string fields: the check throws when
        // table.i returns true for this column.
        if (table.i(columnInfo.mDefaultBackgroundIdIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.c.path,
                    "Field 'mDefaultBackgroundId' does support null values in the existing Realm file. " +
                            "Use corresponding boxed type for field 'mDefaultBackgroundId' or migrate using " +
                            "RealmObjectSchema.setNullable().");
        }

        return columnInfo;
    }

    /**
     * Same class_-prefixed name used by createTable and validateTable.
     */
    public static String getTableName() {
        return "class_ParticipantDB";
    }

    public static app.storage.model.ParticipantDB copyOrUpdate(RealmContext realm,
                                                    app.storage.model.ParticipantDB obj,
                                                    boolean update,
                                                    Map<RealmModel, ProxyObject> cache) {
        Object row = obj;
        if (row instanceof ProxyObject
                && ((ProxyObject) row).getProxyState().realm != null
                && ((ProxyObject) row).getProxyState().realm.threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances " +
                    "in other threads cannot be copied into this Realm instance.");
        }
        if (row instanceof ProxyObject
                && ((ProxyObject) row).getProxyState().realm != null
                && ((ProxyObject) row).getProxyState().realm.configuration.path
                .equals(realm.configuration.path)) {
            return obj;
        }
        // Filled by the update branch just before constructing a proxy, because setupProxy reads
        // it.
        RealmThreadContext.ObjectContext objectContext =
                (RealmThreadContext.ObjectContext) RealmThreadContext.objectContext.get();
        ProxyObject cachedRealmObject = cache.get(obj);
        if (cachedRealmObject != null) {
            return (app.storage.model.ParticipantDB) cachedRealmObject;
        }
        ParticipantDBProxy realmObject = null;
        if (update) {
            // Reuse the existing row that has the same primary key, if any
            Table table = realm.schema.getTable(app.storage.model.ParticipantDB.class);
            long pkColumnIndex = table.g();
            long rowIndex;
            String value = obj.getEmail();
            // Null and non-null emails take different lookups on the key column.
            if (value == null) {
                rowIndex = table.d(pkColumnIndex);
            } else {
                rowIndex = table.a(pkColumnIndex, value);
            }
            // -1 means no row matched; update is switched off so that a new object is created
            // instead.
            if (rowIndex != -1L) {
                try {
                    UncheckedRow uncheckedRow = table.g(rowIndex);
                    ColumnInfo columnInfo = realm.schema.getColumnInfo(app.storage.model.ParticipantDB.class);
                    List<String> excludeFields = Collections.emptyList();
                    // Set right before the constructor; acceptDefaultValue false makes the proxy's
                    // state non-writable.
                    objectContext.realm = realm;
                    objectContext.row = uncheckedRow;
                    objectContext.columnInfo = columnInfo;
                    objectContext.acceptDefaultValue = false;
                    objectContext.excludeFields = excludeFields;
                    realmObject = new app.tags.ParticipantDBProxy();
                    cache.put(obj, realmObject);
                } finally {
                    // Cleared in finally so that the next proxy built on this thread cannot
                    // inherit this row, even if construction throws.
                    objectContext.clear();
                }
            } else {
                update = false;
            }
        }

        // email is not copied because the row was found by it. Since detach left managed false,
        // both setters write through the row.
        if (update) {
            realmObject.setName(obj.getName());
            realmObject.setMDefaultBackgroundId(obj.getMDefaultBackgroundId());
            return realmObject;
        }
        ProxyObject cachedCopy = cache.get(obj);
        app.storage.model.ParticipantDB realmObjectCopy;
        if (cachedCopy != null) {
            realmObjectCopy = (app.storage.model.ParticipantDB) cachedCopy;
        } else {
            // The new object is keyed by obj's email with no excluded fields, and it is cached
            // before its other fields are set.
            realmObjectCopy = realm.createObjectInternal(app.storage.model.ParticipantDB.class,
                    obj.getEmail(), false, Collections.<String>emptyList());
            cache.put(obj, (ProxyObject) realmObjectCopy);
            realmObjectCopy.setName(obj.getName());
            realmObjectCopy.setMDefaultBackgroundId(obj.getMDefaultBackgroundId());
        }
        return realmObjectCopy;
    }

    /**
     * Column index of each field for one table, plus indicesMap from field name to that same
     * index.
     */
    public static final class ParticipantColumnInfo extends ColumnInfo implements Cloneable {
        public long emailIndex;
        public long nameIndex;
        public long mDefaultBackgroundIdIndex;

        /**
         * Each index goes into its field and the map in one expression, so both views agree after
         * construction.
         */
        public ParticipantColumnInfo(String path, Table table) {
            final HashMap<String, Long> indicesMap = new HashMap<String, Long>(3);
            indicesMap.put("email", this.emailIndex = getValidColumnIndex(path, table, "ParticipantDB", "email"));
            indicesMap.put("name", this.nameIndex = getValidColumnIndex(path, table, "ParticipantDB", "name"));
            indicesMap.put("mDefaultBackgroundId", this.mDefaultBackgroundIdIndex = getValidColumnIndex(path, table, "ParticipantDB", "mDefaultBackgroundId"));
            this.indicesMap = indicesMap;
        }

        @Override
        public final void copyColumnInfoFrom(ColumnInfo other) {
            final ParticipantColumnInfo otherInfo = (ParticipantColumnInfo) other;
            this.emailIndex = otherInfo.emailIndex;
            this.nameIndex = otherInfo.nameIndex;
            this.mDefaultBackgroundIdIndex = otherInfo.mDefaultBackgroundIdIndex;

            this.indicesMap = otherInfo.indicesMap;
        }

        @Override
        public ColumnInfo clone() {
            return (ParticipantColumnInfo) super.clone();
        }

    }
}
