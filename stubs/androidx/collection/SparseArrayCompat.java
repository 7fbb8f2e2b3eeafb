package androidx.collection;

import android.util.SparseArray;

/**
 * Stands in for androidx.collection.SparseArrayCompat: get with a default, put, clear.
 */
public class SparseArrayCompat<E> {
    private final SparseArray<E> items;

    public SparseArrayCompat(int capacity) {
        items = new SparseArray<>(capacity);
    }

    public E get(int key, E fallback) {
        return items.get(key, fallback);
    }

    public void put(int key, E value) {
        items.put(key, value);
    }

    public void clear() {
        items.clear();
    }
}
