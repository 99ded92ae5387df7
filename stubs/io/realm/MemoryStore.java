// Stand-in for the storage core of Realm Java (the native Realm file behind io.realm.Realm): the
// objects of the default Realm, kept in memory, per class, by their @PrimaryKey field. Stored
// objects are the managed objects, so a setter called on one writes through.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

final class MemoryStore {

    /**
     * One store serves every thread, and its objects are read and written with no thread check,
     * unlike Realm, which throws when a managed object is used from a thread other than its own.
     */
    static final MemoryStore DEFAULT = new MemoryStore();

    /** Held by the thread that is in a write transaction; one writer at a time. */
    final ReentrantLock writeLock = new ReentrantLock();

    /** Class -> (primary key, or the object itself for a class without one) -> stored object. */
    private final Map<Class<?>, Map<Object, RealmModel>> tables = new LinkedHashMap<>();

    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    // ---- reflection on the model classes

    /** The instance fields of a model class and its model superclasses, key field included. */
    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = FIELDS.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                        continue;
                    }
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
            FIELDS.put(clazz, fields);
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        return null;
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static boolean isList(Field field) {
        return RealmList.class.isAssignableFrom(field.getType());
    }

    /** The class a link field points at: its own type, or the element type of a RealmList. */
    static Class<?> linkedClass(Field field) {
        if (RealmModel.class.isAssignableFrom(field.getType())) {
            return field.getType();
        }
        if (isList(field)) {
            Type type = field.getGenericType();
            if (type instanceof ParameterizedType) {
                Type element = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (element instanceof Class) {
                    return (Class<?>) element;
                }
            }
        }
        return null;
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object keyOf(RealmModel object) {
        Field key = primaryKey(object.getClass());
        return key == null ? object : get(key, object);
    }

    // ---- the stored objects

    private Map<Object, RealmModel> table(Class<?> clazz) {
        Map<Object, RealmModel> table = tables.get(clazz);
        if (table == null) {
            table = new LinkedHashMap<>();
            tables.put(clazz, table);
        }
        return table;
    }

    synchronized Set<Class<?>> classes() {
        return new java.util.LinkedHashSet<>(tables.keySet());
    }

    @SuppressWarnings("unchecked")
    synchronized <E> List<E> all(Class<E> clazz) {
        return new ArrayList<>((Collection<E>) table(clazz).values());
    }

    synchronized boolean isStored(RealmModel object) {
        Map<Object, RealmModel> table = tables.get(object.getClass());
        return table != null && table.get(keyOf(object)) == object;
    }

    /**
     * Stores the object, or copies its fields onto the stored object with the same primary key,
     * and does the same for the objects it links to. Returns the stored object.
     */
    @SuppressWarnings("unchecked")
    <E extends RealmModel> E copyOrUpdate(E object, Map<RealmModel, RealmModel> done) {
        RealmModel already = done.get(object);
        if (already != null) {
            return (E) already;
        }
        RealmModel stored;
        synchronized (this) {
            Map<Object, RealmModel> table = table(object.getClass());
            Object key = keyOf(object);
            stored = table.get(key);
            if (stored == null) {
                table.put(key, object);
                stored = object;
            }
        }
        done.put(object, stored);
        for (Field field : fields(object.getClass())) {
            Object value = get(field, object);
            if (isList(field)) {
                RealmList<RealmModel> managed = new RealmList<>();
                if (value != null) {
                    for (RealmModel element : (RealmList<RealmModel>) value) {
                        managed.add(copyOrUpdate(element, done));
                    }
                }
                RealmList<RealmModel> target = (RealmList<RealmModel>) get(field, stored);
                if (target == null) {
                    set(field, stored, managed);
                } else {
                    target.clear();
                    target.addAll(managed);
                }
            } else if (value instanceof RealmModel) {
                set(field, stored, copyOrUpdate((RealmModel) value, done));
            } else if (stored != object) {
                set(field, stored, value);
            }
        }
        return (E) stored;
    }

    /** Removes the objects, and drops them from every link and link list that points at them. */
    synchronized void delete(Collection<? extends RealmModel> objects) {
        Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        for (RealmModel object : objects) {
            Map<Object, RealmModel> table = tables.get(object.getClass());
            Object key = keyOf(object);
            if (table != null && table.get(key) == object) {
                table.remove(key);
                gone.add(object);
            }
        }
        if (gone.isEmpty()) {
            return;
        }
        for (Map<Object, RealmModel> table : tables.values()) {
            for (RealmModel object : table.values()) {
                for (Field field : fields(object.getClass())) {
                    Object value = get(field, object);
                    if (value instanceof RealmList) {
                        ((RealmList<?>) value).removeIf(gone::contains);
                    } else if (value != null && gone.contains(value)) {
                        set(field, object, null);
                    }
                }
            }
        }
    }

    synchronized void deleteAll() {
        tables.clear();
    }
}
