package androidx.collection;

/**
 * Stands in for androidx.collection.LongSparseArray: values keyed by long over the platform's
 * LongSparseArray, which keeps keys sorted ascending so index loops see them in order.
 */
public class LongSparseArray<E> {
    private final android.util.LongSparseArray<E> items = new android.util.LongSparseArray<>();

    public void clear() {
        items.clear();
    }

    public boolean containsKey(long key) {
        return items.indexOfKey(key) >= 0;
    }

    public E get(long key) {
        return items.get(key);
    }

    public E get(long key, E fallback) {
        return items.get(key, fallback);
    }

    public void put(long key, E value) {
        items.put(key, value);
    }

    public int size() {
        return items.size();
    }

    public long keyAt(int index) {
        return items.keyAt(index);
    }

    public E valueAt(int index) {
        return items.valueAt(index);
    }

    public void putAll(LongSparseArray<? extends E> other) {
        for (int n = 0; n < other.size(); n++) {
            items.put(other.keyAt(n), other.valueAt(n));
        }
    }

    public boolean isEmpty() {
        return items.size() == 0;
    }
}
