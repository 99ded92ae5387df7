// Stand-in for Realm Java's io.realm.RealmQuery: conditions on the fields of a model class (read by
// reflection), combined with AND, and with OR inside beginGroup/endGroup; a dotted path such as
// "tags.id" goes through a link or link list and matches when any linked object matches.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class RealmQuery<E extends RealmModel> {

    private interface Condition {
        boolean test(Object value);
    }

    /** Conditions joined by AND, with or() starting a new AND-run; the group holds if any run does. */
    private static final class Group {
        final List<List<Condition>> runs = new ArrayList<>();

        Group() {
            runs.add(new ArrayList<Condition>());
        }

        boolean matches(Object object) {
            for (List<Condition> run : runs) {
                boolean all = true;
                for (Condition condition : run) {
                    if (!condition.test(object)) {
                        all = false;
                        break;
                    }
                }
                if (all) {
                    return true;
                }
            }
            return false;
        }
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final Deque<Group> groups = new ArrayDeque<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        groups.push(new Group());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equalTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, final String value, final Case casing) {
        return add(fieldName, new Condition() {
            @Override public boolean test(Object v) {
                if (casing == Case.INSENSITIVE && v != null && value != null) {
                    return ((String) v).equalsIgnoreCase(value);
                }
                return Objects.equals(v, value);
            }
        });
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, equal(value));
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return add(fieldName, equal(value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, equal(value));
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return contains(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String fieldName, final String value, final Case casing) {
        return add(fieldName, new Condition() {
            @Override public boolean test(Object v) {
                if (v == null || value == null) {
                    return false;
                }
                if (casing == Case.INSENSITIVE) {
                    return ((String) v).toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
                }
                return ((String) v).contains(value);
            }
        });
    }

    public RealmQuery<E> lessThan(String fieldName, final long value) {
        return add(fieldName, new Condition() {
            @Override public boolean test(Object v) {
                return v instanceof Number && ((Number) v).longValue() < value;
            }
        });
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, final long value) {
        return add(fieldName, new Condition() {
            @Override public boolean test(Object v) {
                return v instanceof Number && ((Number) v).longValue() >= value;
            }
        });
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return add(fieldName, new Condition() {
            @Override public boolean test(Object v) {
                return v != null;
            }
        });
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Group());
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().runs.add(new ArrayList<Condition>());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() == 1) {
            throw new UnsupportedOperationException("endGroup() has no matching beginGroup().");
        }
        final Group group = groups.pop();
        currentRun().add(new Condition() {
            @Override public boolean test(Object object) {
                return group.matches(object);
            }
        });
        return this;
    }

    public RealmResults<E> findAll() {
        realm.checkIfValid();
        if (groups.size() > 1) {
            throw new UnsupportedOperationException("beginGroup() has no matching endGroup().");
        }
        // The results are a list fixed when the query runs, unlike Realm's RealmResults, which are
        // live and update as the Realm changes.
        List<E> rows = new ArrayList<>();
        for (E object : realm.store.all(clazz)) {
            if (groups.getLast().matches(object)) {
                rows.add(object);
            }
        }
        return new RealmResults<>(realm, rows);
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    /** Sorted by one field of the class itself; null values come first in ascending order. */
    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        final Field field = MemoryStore.field(clazz, fieldName);
        if (field == null || MemoryStore.linkedClass(field) != null) {
            throw new IllegalArgumentException("Field '" + fieldName + "' cannot be used for sorting " + clazz.getSimpleName() + ".");
        }
        RealmResults<E> results = findAll();
        Comparator<E> comparator = new Comparator<E>() {
            @SuppressWarnings("unchecked")
            @Override public int compare(E a, E b) {
                Object x = MemoryStore.get(field, a);
                Object y = MemoryStore.get(field, b);
                if (x == null || y == null) {
                    return x == null ? (y == null ? 0 : -1) : 1;
                }
                return ((Comparable<Object>) x).compareTo(y);
            }
        };
        Collections.sort(results.rows, sortOrder == Sort.DESCENDING ? comparator.reversed() : comparator);
        return results;
    }

    /** The largest value of a numeric field over the matching objects (Long, or Double for a fraction type); null when none match. */
    public Number max(String fieldName) {
        Field field = MemoryStore.field(clazz, fieldName);
        if (field == null || !(Number.class.isAssignableFrom(field.getType()) || (field.getType().isPrimitive()
                && field.getType() != boolean.class && field.getType() != char.class))) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not a number field of " + clazz.getSimpleName() + ".");
        }
        Number max = null;
        for (E object : findAll()) {
            Number value = (Number) MemoryStore.get(field, object);
            if (value == null) {
                continue;
            }
            if (value instanceof Float || value instanceof Double) {
                if (max == null || value.doubleValue() > max.doubleValue()) {
                    max = value.doubleValue();
                }
            } else if (max == null || value.longValue() > max.longValue()) {
                max = value.longValue();
            }
        }
        return max;
    }

    private static Condition equal(final Object value) {
        return new Condition() {
            @Override public boolean test(Object v) {
                if (v instanceof Number && value instanceof Number
                        && !(v instanceof Float || v instanceof Double || value instanceof Float || value instanceof Double)) {
                    return ((Number) v).longValue() == ((Number) value).longValue();
                }
                return Objects.equals(v, value);
            }
        };
    }

    private List<Condition> currentRun() {
        List<List<Condition>> runs = groups.peek().runs;
        return runs.get(runs.size() - 1);
    }

    /** Adds a condition on the value(s) found at the field path; the path is checked against the class now. */
    private RealmQuery<E> add(String fieldName, final Condition condition) {
        final String[] names = fieldName.split("\\.");
        final Field[] path = new Field[names.length];
        Class<?> c = clazz;
        for (int i = 0; i < names.length; i++) {
            if (c == null) {
                throw new IllegalArgumentException("Invalid query: '" + names[i - 1] + "' in '" + fieldName + "' is not a link.");
            }
            path[i] = MemoryStore.field(c, names[i]);
            if (path[i] == null) {
                throw new IllegalArgumentException("Invalid query: field '" + names[i] + "' not found in " + c.getSimpleName() + ".");
            }
            c = MemoryStore.linkedClass(path[i]);
        }
        currentRun().add(new Condition() {
            @Override public boolean test(Object object) {
                return any(object, path, 0, condition);
            }
        });
        return this;
    }

    /** Follows the path from the object; true when a value at its end meets the condition. */
    private static boolean any(Object object, Field[] path, int step, Condition condition) {
        Object value = MemoryStore.get(path[step], object);
        if (step == path.length - 1) {
            return condition.test(value);
        }
        if (value instanceof RealmList) {
            for (Object element : (RealmList<?>) value) {
                if (any(element, path, step + 1, condition)) {
                    return true;
                }
            }
            return false;
        }
        return value != null && any(value, path, step + 1, condition);
    }
}
