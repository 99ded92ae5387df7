/*
 * Upgrades the Realm schema one version at a time, from the stored file's version up through 17.
 * Each step adds any missing columns to ContactDB, MessageDB or ThreadDB. Each step checks
 * hasField first, so a column that already exists is left as it is.
 */
package app.storage.model;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class ContactDbMigration implements RealmMigration {

    /**
     * Worked example: with oldVersion 14, the 13 and 14 steps are skipped, then 15 runs (v becomes
     * 15), then 16 and 17. With oldVersion 12 every step runs. Any oldVersion below 12 matches no
     * step, and nothing changes.
     */
    public void migrate(final DynamicRealm context, final long oldVersion, final long newVersion) {
        final RealmSchema schema = context.getSchema();
        long v = oldVersion;

        // each step runs only when the current version is the one before it, then advances the version
        if (13 == v + 1) {
            if (!schema.get("ContactDB").hasField("avatarUrl")) {
                schema.get("ContactDB").addField("avatarUrl", String.class);
            }
            v++;
        }
        if (14 == v + 1) {
            if (!schema.get("ContactDB").hasField("contactId")) {
                schema.get("ContactDB").addField("contactId", String.class);
            }
            v++;
        }
        if (15 == v + 1) {
            // Adds four nullable string columns for the json recipient lists, which MessageDB
            // reads in place of its deprecated participant lists.
            final RealmObjectSchema objectSchema = schema.get("MessageDB");
            if (!objectSchema.hasField("fromListString")) {
                objectSchema.addField("fromListString", String.class);
            }
            if (!objectSchema.hasField("toListString")) {
                objectSchema.addField("toListString", String.class);
            }
            if (!objectSchema.hasField("ccListString")) {
                objectSchema.addField("ccListString", String.class);
            }
            if (!objectSchema.hasField("bccListString")) {
                objectSchema.addField("bccListString", String.class);
            }
            v++;
        }
        if (16 == v + 1) {
            if (!schema.get("ContactDB").hasField("invited")) {
                // The column is REQUIRED, so it cannot hold null. The transform writes false into
                // every existing row, and it runs only when the column was just added.
                schema.get("ContactDB").addField("invited", Boolean.class, FieldAttribute.REQUIRED);
                schema.get("ContactDB").transform(new RealmObjectSchema.Function() {
                    @Override public void apply(final DynamicRealmObject obj) {
                        obj.setBoolean("invited", false);
                    }
                });
            }
            v++;
        }
        if (17 == v + 1) {
            if (!schema.get("ThreadDB").hasField("isInInitialSync")) {
                // Same pattern as the invited step: a required boolean column with false written
                // into every existing ThreadDB row.
                schema.get("ThreadDB").addField("isInInitialSync", Boolean.class, FieldAttribute.REQUIRED);
                schema.get("ThreadDB").transform(new RealmObjectSchema.Function() {
                    @Override public void apply(final DynamicRealmObject obj) {
                        obj.setBoolean("isInInitialSync", false);
                    }
                });
            }
        }
    }
}
