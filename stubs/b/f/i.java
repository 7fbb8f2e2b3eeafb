package b.f;

import android.util.SparseArray;

/**
 * Stands in for androidx.collection.SparseArrayCompat (obfuscated b.f.i): b(int,E) get with a
 * default, c(int,E) put, clear().
 */
public class i<E> {
    private final SparseArray<E> items;

    public i(int capacity) {
        items = new SparseArray<>(capacity);
    }

    public E b(int key, E fallback) {
        return items.get(key, fallback);
    }

    public void c(int key, E value) {
        items.put(key, value);
    }

    public void clear() {
        items.clear();
    }
}
