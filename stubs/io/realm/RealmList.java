// Stand-in for Realm Java's io.realm.RealmList: a link list field of a model, an ordered list of
// model objects that takes no null.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmList<E extends RealmModel> extends AbstractList<E> {

    private final List<E> items = new ArrayList<>();

    public RealmList() {
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public void add(int location, E object) {
        checkNotNull(object);
        items.add(location, object);
        modCount++;
    }

    @Override
    public E set(int location, E object) {
        checkNotNull(object);
        return items.set(location, object);
    }

    @Override
    public E remove(int location) {
        modCount++;
        return items.remove(location);
    }

    public E first(E defaultValue) {
        return items.isEmpty() ? defaultValue : items.get(0);
    }

    private static void checkNotNull(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("RealmList does not accept null values");
        }
    }
}
