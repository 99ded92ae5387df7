// Stand-in for Realm Java's io.realm.RealmObjectSchema: the fields of one stored class, as a
// migration reads and changes them. A stored field is a field of the model class.
package io.realm;

public class RealmObjectSchema {

    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    private final MemoryStore store;
    private final Class<?> clazz;

    RealmObjectSchema(MemoryStore store, Class<?> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    public boolean hasField(String fieldName) {
        return MemoryStore.field(clazz, fieldName) != null;
    }

    /** The model class holds every field it stores, so only a field it declares can be added. */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        // Adds nothing, and throws only for a field the class lacks; Realm instead adds a column
        // and throws if the field already exists.
        if (!hasField(fieldName)) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not a field of " + clazz.getName() + ".");
        }
        return this;
    }

    /** Runs the function on every stored object of the class. */
    public RealmObjectSchema transform(Function function) {
        for (Object object : store.all(clazz)) {
            function.apply(new DynamicRealmObject(object));
        }
        return this;
    }
}
