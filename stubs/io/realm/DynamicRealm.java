// Stand-in for Realm Java's io.realm.DynamicRealm: the Realm as a RealmMigration sees it, by class
// and field names.
package io.realm;

public class DynamicRealm {

    private final RealmSchema schema;

    DynamicRealm(MemoryStore store) {
        this.schema = new RealmSchema(store);
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
