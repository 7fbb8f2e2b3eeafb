package androidx.collection;

import java.util.Arrays;

/**
 * Stands in for androidx.collection.LongSparseArray: values keyed by long, keys kept sorted
 * ascending so index loops see them in order.
 */
public class LongSparseArray<E> {
    long[] keys = new long[4];
    Object[] values = new Object[4];
    int size;

    int indexOfKey(long key) {
        return Arrays.binarySearch(keys, 0, size, key);
    }

    void putValue(long key, E value) {
        int index = indexOfKey(key);
        if (index >= 0) {
            values[index] = value;
            return;
        }
        index = ~index;
        if (size == keys.length) {
            keys = Arrays.copyOf(keys, size * 2);
            values = Arrays.copyOf(values, size * 2);
        }
        System.arraycopy(keys, index, keys, index + 1, size - index);
        System.arraycopy(values, index, values, index + 1, size - index);
        keys[index] = key;
        values[index] = value;
        size++;
    }

    @SuppressWarnings("unchecked")
    E getValue(long key, E fallback) {
        int index = indexOfKey(key);
        return index < 0 ? fallback : (E) values[index];
    }

    public void clear() {
        Arrays.fill(values, 0, size, null);
        size = 0;
    }

    public boolean containsKey(long key) {
        return indexOfKey(key) >= 0;
    }

    public E get(long key) {
        return getValue(key, null);
    }

    public E get(long key, E fallback) {
        return getValue(key, fallback);
    }

    public void put(long key, E value) {
        putValue(key, value);
    }

    public int size() {
        return size;
    }

    public long keyAt(int index) {
        return keys[index];
    }

    @SuppressWarnings("unchecked")
    public E valueAt(int index) {
        return (E) values[index];
    }

    @SuppressWarnings("unchecked")
    public void putAll(LongSparseArray<? extends E> other) {
        for (int n = 0; n < other.size; n++) {
            putValue(other.keys[n], (E) other.values[n]);
        }
    }

    public boolean isEmpty() {
        return size == 0;
    }
}
