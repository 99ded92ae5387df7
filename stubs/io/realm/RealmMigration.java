// Stand-in for Realm Java's io.realm.RealmMigration: a schema migration step run on a DynamicRealm.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
