// Stand-in for Realm Java's io.realm.Case: case mode of string conditions in RealmQuery.
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
