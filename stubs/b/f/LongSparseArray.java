package b.f;

import java.util.Arrays;

/**
 * Stands in for androidx.collection.LongSparseArray (obfuscated package b.f): values keyed by long,
 * keys kept sorted ascending so index loops see them in order.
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

    public E get(long key) {
        return getValue(key, null);
    }

    public int size() {
        return size;
    }

    public long keyAt(int index) {
        return keys[index];
    }

    public boolean isEmpty() {
        return size == 0;
    }
}
