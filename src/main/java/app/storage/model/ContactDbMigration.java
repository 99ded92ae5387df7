package app.storage.model;

import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import app.tags.j_2;
import app.tags.k_2;
import app.tags.l_2;
import app.tags.z;

public class ContactDbMigration implements z {

    /**
     * Walks the stored schema from oldVersion one step at a time, so a database several versions
     * behind gets every missing step in order.
     */
    public void a(final j_2 context, final long oldVersion, final long newVersion) {
        final RealmSchema schema = context.d;
        long v = oldVersion;

        // each step runs only when the current version is the one before it, then advances the version
        if (13 == v + 1) {
            // Each field is added only if it is missing, so running a step again on a schema that
            // already has the field does nothing.
            if (!schema.b("ContactDB").f("avatarUrl")) {
                schema.b("ContactDB").a("avatarUrl", String.class);
            }
            v++;
        }
        if (14 == v + 1) {
            if (!schema.b("ContactDB").f("contactId")) {
                schema.b("ContactDB").a("contactId", String.class);
            }
            v++;
        }
        // Adds the json recipient list fields that MessageDB reads in place of its deprecated
        // participant lists.
        if (15 == v + 1) {
            final RealmObjectSchema objectSchema = schema.b("MessageDB");
            if (!objectSchema.f("fromListString")) {
                objectSchema.a("fromListString", String.class);
            }
            if (!objectSchema.f("toListString")) {
                objectSchema.a("toListString", String.class);
            }
            if (!objectSchema.f("ccListString")) {
                objectSchema.a("ccListString", String.class);
            }
            if (!objectSchema.f("bccListString")) {
                objectSchema.a("bccListString", String.class);
            }
            v++;
        }
        if (16 == v + 1) {
            if (!schema.b("ContactDB").f("invited")) {
                // The field is REQUIRED, so every existing row is set to false right after the
                // column is added.
                schema.b("ContactDB").a("invited", Boolean.class, l_2.REQUIRED);
                schema.b("ContactDB").a(new RealmObjectSchema.c() {
                    @Override public void a(final k_2 obj) {
                        long fieldIndex = obj.a.d.getColumnIndex("invited");
                        obj.a.d.a(fieldIndex, false);
                    }
                });
            }
            v++;
        }
        // This is the last step and does not advance v; a later step must add v++ here first or it
        // will never run.
        if (17 == v + 1) {
            if (!schema.b("ThreadDB").f("isInInitialSync")) {
                schema.b("ThreadDB").a("isInInitialSync", Boolean.class, l_2.REQUIRED);
                schema.b("ThreadDB").a(new RealmObjectSchema.c() {
                    @Override public void a(final k_2 obj) {
                        long fieldIndex = obj.a.d.getColumnIndex("isInInitialSync");
                        obj.a.d.a(fieldIndex, false);
                    }
                });
            }
        }
    }
}
