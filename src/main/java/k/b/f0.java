/*
 * Extends TagDB so that its getters and setters read and write the columns of one row in the
 * "class_TagDB" table instead of Java fields, using the column indices held in a_2. Q fills g and
 * h_4 from the context returned by b.h_4.get(), and each accessor calls Q first if h_4 is still
 * null. The static a(SharedRealm, boolean) checks an existing table against the six expected
 * columns and returns their indices, while a(SharedRealm) creates the table when it is absent. The
 * static a(u, TagDB, boolean, Map) copies a TagDB into a realm, reusing the row with the same id
 * when update is allowed. equals and hashCode identify an instance by realm path, table name and
 * row index, not by field values.
 */
package k.b;

import app.storage.model.TagDB;
import io.realm.RealmFieldType;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;
import io.realm.log.RealmLog;
import k.b.j0.k_2;
import k.b.j0.m_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class f0
        extends TagDB
        implements k_2,
                   g0 {

    /**
     * Column indices copied from the context in Q; each accessor passes one of its fields (b for
     * id through g for isEssential) as the column argument.
     */
    public a_2 g;
    /**
     * Per-object state built in Q: d receives the row reads and writes, e gets p() before each
     * read, and the c and f flags choose the setter path.
     */
    public t h_4;

    /**
     * h_4 is always null here because it has no initializer, so Q always runs, and the context
     * must already hold the fields Q copies; the copy method below fills them just before calling
     * new f0().
     */
    public f0() {
        if (h_4 == null) {
            Q();
        }
        h_4.b();
    }

    @Override
    public t G() {
        return h_4;
    }

    /**
     * Reads the id column: h_4.e.p() runs first, then h_4.d.m is called with g.b. There is no
     * matching setter, because the copy methods supply the id when a row is looked up or created.
     */
    @Override
    public String J() {
        if (h_4 == null) {
            Q();
        }
        h_4.e.p();
        return h_4.d.m(g.b);
    }

    @Override
    public String c() {
        if (h_4 == null) {
            Q();
        }
        h_4.e.p();
        return h_4.d.m(g.c);
    }

    /**
     * Writes the name column, g.c. When h_4.c is set, the write goes through row.a() with the row
     * index and a trailing true, and it is skipped entirely unless h_4.f is also set. Otherwise
     * h_4.e.p() runs first, then null goes to i(column) and any other value goes to a(column,
     * value).
     */
    @Override
    public void b(String value) {
        if (h_4 == null) {
            Q();
        }
        if (h_4.c) {
            if (!h_4.f) {
                return;
            }
            m_2 row = h_4.d;
            if (value == null) {
                row.a().a(g.c, row.getIndex(), true);
            } else {
                row.a().a(g.c, row.getIndex(), value, true);
            }
        } else {
            h_4.e.p();
            if (value == null) {
                h_4.d.i(g.c);
            } else {
                h_4.d.a(g.c, value);
            }
        }
    }

    /**
     * Reads displayName through column g.d, with the same p() call before the read as J.
     */
    @Override
    public String v() {
        if (h_4 == null) {
            Q();
        }
        h_4.e.p();
        return h_4.d.m(g.d);
    }

    /**
     * Same two-path write as b, applied to column g.d (displayName).
     */
    @Override
    public void o(String value) {
        if (h_4 == null) {
            Q();
        }
        if (h_4.c) {
            if (!h_4.f) {
                return;
            }
            m_2 row = h_4.d;
            if (value == null) {
                row.a().a(g.d, row.getIndex(), true);
            } else {
                row.a().a(g.d, row.getIndex(), value, true);
            }
        } else {
            h_4.e.p();
            if (value == null) {
                h_4.d.i(g.d);
            } else {
                h_4.d.a(g.d, value);
            }
        }
    }

    /**
     * Reads the object column, g.e.
     */
    @Override
    public String P() {
        if (h_4 == null) {
            Q();
        }
        h_4.e.p();
        return h_4.d.m(g.e);
    }

    /**
     * Same two-path write as b, applied to column g.e (object).
     */
    @Override
    public void p(String value) {
        if (h_4 == null) {
            Q();
        }
        if (h_4.c) {
            if (!h_4.f) {
                return;
            }
            m_2 row = h_4.d;
            if (value == null) {
                row.a().a(g.e, row.getIndex(), true);
            } else {
                row.a().a(g.e, row.getIndex(), value, true);
            }
        } else {
            h_4.e.p();
            if (value == null) {
                h_4.d.i(g.e);
            } else {
                h_4.d.a(g.e, value);
            }
        }
    }

    /**
     * Reads accountId through column g.f.
     */
    @Override
    public String a() {
        if (h_4 == null) {
            Q();
        }
        h_4.e.p();
        return h_4.d.m(g.f);
    }

    /**
     * Same two-path write as b, applied to column g.f (accountId).
     */
    @Override
    public void a(String value) {
        if (h_4 == null) {
            Q();
        }
        if (h_4.c) {
            if (!h_4.f) {
                return;
            }
            m_2 row = h_4.d;
            if (value == null) {
                row.a().a(g.f, row.getIndex(), true);
            } else {
                row.a().a(g.f, row.getIndex(), value, true);
            }
        } else {
            h_4.e.p();
            if (value == null) {
                h_4.d.i(g.f);
            } else {
                h_4.d.a(g.f, value);
            }
        }
    }

    /**
     * Reads isEssential as a primitive boolean through c(g.g), so it never returns null.
     */
    @Override
    public boolean w() {
        if (h_4 == null) {
            Q();
        }
        h_4.e.p();
        return h_4.d.c(g.g);
    }

    /**
     * Same two paths as b but with no null branch, since a primitive boolean cannot be null.
     */
    @Override
    public void d(boolean value) {
        if (h_4 == null) {
            Q();
        }
        if (h_4.c) {
            if (!h_4.f) {
                return;
            }
            m_2 row = h_4.d;
            row.a().a(g.g, row.getIndex(), value, true);
        } else {
            h_4.e.p();
            h_4.d.a(g.g, value);
        }
    }

    /**
     * Holds the six column indices, looked up by field name under "TagDB", plus the name-to-index
     * map stored in the inherited field a.
     */
    public static final class a_2
            extends k.b.j0.b
            implements Cloneable {

        public long b;
        public long c;
        public long d;
        public long e;
        public long f;
        public long g;

        public a_2(String path, Table table) {
            // Each assignment sets a field and also records the same index in the map. Six entries
            // match the capacity passed here.
            Map<String, Long> indicesMap = new HashMap<>(6);
            indicesMap.put("id", this.b = a(path, table, "TagDB", "id"));
            indicesMap.put("name", this.c = a(path, table, "TagDB", "name"));
            indicesMap.put("displayName", this.d = a(path, table, "TagDB", "displayName"));
            indicesMap.put("object", this.e = a(path, table, "TagDB", "object"));
            indicesMap.put("accountId", this.f = a(path, table, "TagDB", "accountId"));
            indicesMap.put("isEssential", this.g = a(path, table, "TagDB", "isEssential"));
            this.a = indicesMap;
        }

        @Override
        public final void a(k.b.j0.b columnInfoOther) {
            final a_2 other = (a_2) columnInfoOther;
            this.b = other.b;
            this.c = other.c;
            this.d = other.d;
            this.e = other.e;
            this.f = other.f;
            this.g = other.g;
            this.a = other.a;
        }

        @Override
        public k.b.j0.b clone() {
            return (a_2) super.clone();

        }

    }

    /**
     * Context field c supplies the indices, fields a and b become h_4.e and h_4.d, and d and e
     * become h_4.f and h_4.g. The copy method fills these same context fields before constructing
     * an f0.
     */
    public final void Q() {
        b.c context = (b.c) b.h_4.get();
        this.g = (a_2) context.c;
        this.h_4 = new t<>(TagDB.class, this);
        h_4.e = context.a;
        h_4.d = context.b;
        h_4.f = context.d;
        h_4.g = context.e;
    }

    /**
     * Name of the backing table; both static schema methods use the same literal.
     */
    public static String R() {
        return "class_TagDB";
    }

    /**
     * Throws RealmMigrationNeededException at the first mismatch, using sharedRealm.c.c in every
     * exception. The checks run in this order: table present, column count, then each field's
     * presence, type and nullability.
     */
    public static a_2 a(SharedRealm sharedRealm, boolean allowExtraColumns) {
        if (!SharedRealm.nativeHasTable(sharedRealm.b_3, "class_TagDB")) {
            throw new RealmMigrationNeededException(sharedRealm.c.c, "The 'TagDB' class is missing from the schema for this Realm.");
        }
        Table table = sharedRealm.b("class_TagDB");
        final long columnCount = table.e();
        // A count of 5 always throws. A count of 7 only logs when allowExtraColumns is true and
        // throws otherwise.
        if (columnCount != 6) {
            if (columnCount < 6) {
                throw new RealmMigrationNeededException(sharedRealm.c.c, "Field count is less than expected - expected 6 but was " + columnCount);
            }
            if (allowExtraColumns) {
                RealmLog.a("Field count is more than expected - expected 6 but was %1$d", columnCount);
            } else {
                throw new RealmMigrationNeededException(sharedRealm.c.c, "Field count is more than expected - expected 6 but was " + columnCount);
            }
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<>();
        // Every column goes into the map, including any extra ones, which are never checked
        // afterwards.
        for (long i = 0; i < columnCount; i++) {
            columnTypes.put(table.e(i), table.a(i));
        }

        // Indices are looked up before the per-field checks, so a_2 is built even when a later
        // check throws.
        final a_2 columnInfo = new a_2(sharedRealm.c.c, table);

        if (!columnTypes.containsKey("id")) {
            throw new RealmMigrationNeededException(sharedRealm.c.c, "Missing field 'id' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("id") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.c.c, "Invalid type 'String' for field 'id' in existing Realm file.");
        }
        // id must pass table.i, must be the table's primary key column (table.g()), and must
        // satisfy table.h.
        if (!table.i(columnInfo.b)) {
            throw new RealmMigrationNeededException(sharedRealm.c.c, "@PrimaryKey field 'id' does not support null values in the existing Realm file. Migrate using RealmObjectSchema.setNullable(), or mark the field as @Required.");
        }
        if (table.g() != table.a("id")) {
            throw new RealmMigrationNeededException(sharedRealm.c.c, "Primary key not defined for field 'id' in existing Realm file. Add @PrimaryKey.");
        }
        if (!table.h(table.a("id"))) {
            throw new RealmMigrationNeededException(sharedRealm.c.c, "Index not defined for field 'id' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }

        if (!columnTypes.containsKey("name")) {
            throw new RealmMigrationNeededException(sharedRealm.c.c, "Missing field 'name' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("name") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.c.c, "Invalid type 'String' for field 'name' in existing Realm file.");
        }
        // Each String field passes only when table.i is true for its column, the same test applied
        // to id.
        if (!table.i(columnInfo.c)) {
            throw new RealmMigrationNeededException(sharedRealm.c.c, "Field 'name' is required. Either set @Required to field 'name' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("displayName")) {
            throw new RealmMigrationNeededException(sharedRealm.c.c, "Missing field 'displayName' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("displayName") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.c.c, "Invalid type 'String' for field 'displayName' in existing Realm file.");
        }
        if (!table.i(columnInfo.d)) {
            throw new RealmMigrationNeededException(sharedRealm.c.c, "Field 'displayName' is required. Either set @Required to field 'displayName' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("object")) {
            throw new RealmMigrationNeededException(sharedRealm.c.c, "Missing field 'object' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("object") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.c.c, "Invalid type 'String' for field 'object' in existing Realm file.");
        }
        if (!table.i(columnInfo.e)) {
            throw new RealmMigrationNeededException(sharedRealm.c.c, "Field 'object' is required. Either set @Required to field 'object' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("accountId")) {
            throw new RealmMigrationNeededException(sharedRealm.c.c, "Missing field 'accountId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("accountId") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.c.c, "Invalid type 'String' for field 'accountId' in existing Realm file.");
        }
        if (!table.i(columnInfo.f)) {
            throw new RealmMigrationNeededException(sharedRealm.c.c, "Field 'accountId' is required. Either set @Required to field 'accountId' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("isEssential")) {
            throw new RealmMigrationNeededException(sharedRealm.c.c, "Missing field 'isEssential' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("isEssential") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(sharedRealm.c.c, "Invalid type 'boolean' for field 'isEssential' in existing Realm file.");
        }
        // isEssential passes only when table.i is false, the reverse of the String fields. This
        // matches the false flag it gets when a(SharedRealm) creates the column.
        if (table.i(columnInfo.g)) {
            throw new RealmMigrationNeededException(sharedRealm.c.c, "Field 'isEssential' does support null values in the existing Realm file. Use corresponding boxed type for field 'isEssential' or migrate using RealmObjectSchema.setNullable().");
        }

        return columnInfo;
    }

    /**
     * When the table exists it is returned as is, without any schema check. Otherwise the five
     * String columns are added with true as the third argument and isEssential with false.
     */
    public static Table a(SharedRealm sharedRealm) {
        if (!SharedRealm.nativeHasTable(sharedRealm.b_3, "class_TagDB")) {
            Table table = sharedRealm.b("class_TagDB");
            table.a(RealmFieldType.STRING, "id", true);
            table.a(RealmFieldType.STRING, "name", true);
            table.a(RealmFieldType.STRING, "displayName", true);
            table.a(RealmFieldType.STRING, "object", true);
            table.a(RealmFieldType.STRING, "accountId", true);
            table.a(RealmFieldType.BOOLEAN, "isEssential", false);
            // Runs after all columns exist, because table.a("id") looks up the column added above.
            table.c(table.a("id"));
            table.b("id");
            return table;
        }
        return sharedRealm.b("class_TagDB");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class equality is required, so instances of any other class never compare equal.
        if (o == null || f0.class != o.getClass()) return false;

        f0 aTagDB = (f0) o;

        String path = h_4.e.b_3.c;
        String otherPath = aTagDB.h_4.e.b_3.c;
        // Paths are compared null-safely: two null paths count as equal.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = h_4.d.a().f();
        String otherTableName = aTagDB.h_4.d.a().f();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Distinct f0 instances over the same row compare equal. Field values are never compared.
        if (h_4.d.getIndex() != aTagDB.h_4.d.getIndex()) return false;

        return true;
    }

    @Override
    public int hashCode() {
        String realmName = h_4.e.b_3.c;
        String tableName = h_4.d.a().f();
        long index = h_4.d.getIndex();
        int result = 17;
        result = 31 * result + (realmName != null ? realmName.hashCode() : 0);
        result = 31 * result + (tableName != null ? tableName.hashCode() : 0);
        // The xor folds the high 32 bits of the index into the low ones. For index 4294967297 the
        // xor gives 4294967296, whose int cast is 0.
        result = 31 * result + (int) (index ^ (index >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // Returns "Invalid object" before any accessor runs when b0.a(this) is false.
        if (!b0.a(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("TagDB = [");
        stringBuilder.append("{id:");
        // Each String getter is called twice, once for the null test and once to append. The
        // output looks like "TagDB = [{id:x},{name:y},...,{isEssential:false}]".
        stringBuilder.append(J() != null ? J() : "null");
        stringBuilder.append("}")
                .append(",");
        stringBuilder.append("{name:");
        stringBuilder.append(c() != null ? c() : "null");
        stringBuilder.append("}")
                .append(",");
        stringBuilder.append("{displayName:");
        stringBuilder.append(v() != null ? v() : "null");
        stringBuilder.append("}")
                .append(",");
        stringBuilder.append("{object:");
        stringBuilder.append(P() != null ? P() : "null");
        stringBuilder.append("}")
                .append(",");
        stringBuilder.append("{accountId:");
        stringBuilder.append(a() != null ? a() : "null");
        stringBuilder.append("}")
                .append(",");
        stringBuilder.append("{isEssential:");
        stringBuilder.append(w());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    static {
        // Lists the six field names in the same order as the indices in a_2.
        List<String> fieldNames = new ArrayList<>();
        fieldNames.add("id");
        fieldNames.add("name");
        fieldNames.add("displayName");
        fieldNames.add("object");
        fieldNames.add("accountId");
        fieldNames.add("isEssential");
        Collections.unmodifiableList(fieldNames);
    }

    public static TagDB a(u realm, TagDB object, boolean update, Map<a0, k_2> cache) {
        // Throws IllegalArgumentException when the source's e.a differs from realm.a, before any
        // other check.
        if (object instanceof k_2 && ((k_2) object).G().e != null && ((k_2) object).G().e.a != realm.a) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        // A source whose e.b_3.c equals realm.b_3.c is returned unchanged, and nothing is copied.
        if (object instanceof k_2 && ((k_2) object).G().e != null && ((k_2) object).G().e.b_3.c.equals(realm.b_3.c)) {
            return object;
        }
        final b.c threadContext = (b.c) b.h_4.get();
        // The cache maps each source to its copy, so a source seen earlier in the same run yields
        // the same result.
        k_2 cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (TagDB) cachedRealmObject;
        }
        f0 realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.d.b(TagDB.class);
            final long primaryKeyIndex = table.g();
            String value = object.J();
            // Looks up the row by id, using d for a null id and a(index, value) otherwise. A
            // result of -1 means no row, which switches to the insert path.
            long index = value == null ? table.d(primaryKeyIndex) : table.a(primaryKeyIndex, value);
            if (index != -1) {
                try {
                    // These context fields are set only so the constructor can read them through
                    // Q. threadContext.a() runs in finally even if construction throws.
                    threadContext.a = realm;
                    threadContext.b = table.g(index);
                    threadContext.c = realm.d.a(TagDB.class);
                    threadContext.d = false;
                    threadContext.e = Collections.emptyList();
                    realmObject = new f0();
                    cache.put(object, realmObject);
                } finally {
                    threadContext.a();
                }
            } else {
                canUpdate = false;
            }
        }
        // The update path copies every field except id, which already matches the found row.
        if (canUpdate) {
            TagDB realmObjectSource = object;
            f0 realmObjectCopy = realmObject;
            realmObjectCopy.b(realmObjectSource.c());
            realmObjectCopy.o(realmObjectSource.v());
            realmObjectCopy.p(realmObjectSource.P());
            realmObjectCopy.a(realmObjectSource.a());
            realmObjectCopy.d(realmObjectSource.w());
            return realmObjectCopy;
        } else {
            k_2 cachedRealmObjectCheck = cache.get(object);
            if (cachedRealmObjectCheck != null) {
                return  (TagDB) cachedRealmObjectCheck;
            } else {
                // Creates a new row through realm.a with the source's id and caches it before
                // copying the remaining fields onto it.
                TagDB realmObjectCopy = realm.a(TagDB.class, object.J(), false, Collections.emptyList());
                cache.put(object, (k_2) realmObjectCopy);
                TagDB realmObjectSource = object;
                TagDB realmObjectCopyCheck = realmObjectCopy;
                realmObjectCopyCheck.b(realmObjectSource.c());
                realmObjectCopyCheck.o(realmObjectSource.v());
                realmObjectCopyCheck.p(realmObjectSource.P());
                realmObjectCopyCheck.a(realmObjectSource.a());
                realmObjectCopyCheck.d(realmObjectSource.w());
                return realmObjectCopy;
            }
        }
    }
}
