// Stand-in for Realm Java's io.realm.Sort: order of RealmQuery.findAllSorted.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
