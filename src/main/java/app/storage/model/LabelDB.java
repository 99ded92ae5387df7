/*
 * Realm row for a label, keyed by id, with a name. a() returns the id, l sets the name and y reads
 * it back. No method here sets the id.
 */
package app.storage.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import app.tags.q_2;

public class LabelDB extends RealmObject implements q_2 {

    @PrimaryKey
    public String id;
    public String name;

    @Override
    public String a() {
        return id;
    }

    @Override
    public void l(final String name) {
        this.name = name;
    }

    @Override
    public String y() {
        return name;
    }
}
