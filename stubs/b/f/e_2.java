package b.f;

import java.util.Arrays;

/**
 * Stands in for androidx.collection.LongSparseArray under its obfuscated member names:
 * a() clear, a(long) containsKey, b(long)/b(long,E) get, c(long,E) put, e() size, a(int) keyAt,
 * b(int) valueAt, a(e_2) putAll, c() isEmpty.
 */
public class e_2<E> extends LongSparseArray<E> {
    public void a() {
        Arrays.fill(values, 0, size, null);
        size = 0;
    }

    public boolean a(long key) {
        return indexOfKey(key) >= 0;
    }

    public E b(long key) {
        return getValue(key, null);
    }

    public E b(long key, E fallback) {
        return getValue(key, fallback);
    }

    public void c(long key, E value) {
        putValue(key, value);
    }

    public int e() {
        return size;
    }

    public long a(int index) {
        return keys[index];
    }

    @SuppressWarnings("unchecked")
    public E b(int index) {
        return (E) values[index];
    }

    @SuppressWarnings("unchecked")
    public void a(e_2<? extends E> other) {
        for (int n = 0; n < other.size; n++) {
            putValue(other.keys[n], (E) other.values[n]);
        }
    }

    public boolean c() {
        return size == 0;
    }
}
