// Stand-in for Realm Java's io.realm.DynamicRealmObject: a stored object whose fields are set by name.
package io.realm;

import java.lang.reflect.Field;

public class DynamicRealmObject {

    private final Object object;

    DynamicRealmObject(Object object) {
        this.object = object;
    }

    public void setBoolean(String fieldName, boolean value) {
        Field field = MemoryStore.field(object.getClass(), fieldName);
        if (field == null) {
            throw new IllegalArgumentException("Field '" + fieldName + "' not found in " + object.getClass().getSimpleName() + ".");
        }
        // Unlike Realm, this writes the field without checking for a write transaction.
        MemoryStore.set(field, object, value);
    }
}
