/*
 * Maps long keys to non-null objects by separate chaining; the bucket is the folded key (key ^ key
 * >>> 32, sign bit masked) modulo the table length. put prepends new entries and, once count
 * reaches threshold, rehashes into a table of 2n+1 buckets before retrying. get, put and clear are
 * synchronized, and keys walks every bucket to list the stored keys.
 */
package app.doors;

/**
 * A minimal hashtable with long keys.
 */
public class LongHashtable {

    private int count;

    private float loadFactor;

    private LongEntry table[];

    private int threshold;

    public LongHashtable() {
        this(101, (float) 0.75);
    }

    public LongHashtable(int initialCapacity, float loadFactor) {
        // A non-positive capacity or load factor falls back to 4 and 0.75, and a threshold that
        // rounds to zero is raised to the capacity.
        if ((initialCapacity <= 0) || (loadFactor <= 0.0)) {
        initialCapacity = 4;
        loadFactor = (float) 0.75;
        }
        this.loadFactor = loadFactor;
        table = new LongEntry[initialCapacity];
        threshold = (int) (initialCapacity * loadFactor);
        if (threshold <= 0) {
        this.loadFactor = 1.0F;
        threshold = (int) ((float)initialCapacity * 1.0F);
        }
    }

    public synchronized Object get(long key) {
        LongEntry tab[] = table;
        // Folding makes -1L become 0xFFFFFFFF00000000, whose low int is 0, so it shares bucket 0
        // with key 0.
        int index = ((int) (key ^ (key >>> 32)) & 0x7FFFFFFF ) % tab.length;
        for (LongEntry e = tab[index]; e != null; e = e.next) {
            if (e.key == key) {
                return e.value;
            }
        }
        return null;
    }

    public synchronized Object put(long key, Object value) {
        // Rejecting null means a null from get always means the key is absent.
        if (value == null) {
            throw new NullPointerException();
        }
        LongEntry tab[] = table;
        int index = ((int) (key ^ (key >>> 32)) & 0x7FFFFFFF) % tab.length;
        for (LongEntry e = tab[index]; e != null; e = e.next) {
            if (e.key == key ) {
                Object old = e.value;
                e.value = value;
                return old;
            }
        }
        // With the default 101 buckets the 76th distinct key triggers growth, because the
        // threshold is (int)(101 * 0.75) = 75.
        if (count >= threshold) {
            // Rehash the table if the threshold is exceeded
            rehash();
            return put(key, value);
        }
        // Creates the new entry.
        LongEntry e = new LongEntry();
        e.key = key;
        e.value = value;
        e.next = tab[index];
        tab[index] = e;
        count++;
        return null;
    }

    /**
     * Rehashes the content of the table into a bigger table. This method is
     * called automatically when the hashtable's size exceeds the threshold.
     */
    protected void rehash() {
        int oldCapacity = table.length;
        LongEntry oldTable[] = table;
        // At most half the threshold in use leaves the table its size; only the threshold is
        // raised to the capacity.
        if (count <= (threshold>>>1)) {
            loadFactor = (float) 1.0;
            threshold = (int) (oldCapacity * 1.0F);
            return;
        }
        int newCapacity = oldCapacity * 2 + 1;
        LongEntry newTable[] = new LongEntry[newCapacity];
        threshold = (int) (newCapacity * loadFactor);
        table = newTable;
        for (int i = oldCapacity; i-- > 0;) {
            for (LongEntry old = oldTable[i]; old != null;) {
                LongEntry e = old;
                old = old.next;
                int index = ((int) (e.key ^ (e.key >>> 32)) & 0x7FFFFFFF) % newCapacity;
                e.next = newTable[index];
                newTable[index] = e;
            }
        }

    }

    public synchronized void clear() {
        LongEntry tab[] = table;
        for (int index = tab.length; --index >= 0;) {
            tab[index] = null;
        }
        count = 0;
    }


    public long[] keys() {
        int cnt = 0;
        // An empty table gives a fresh zero-length array; otherwise the keys come in bucket order,
        // then chain order.
        if (count == 0) {
            return new long[0];
        }
        long[] ret = new long[count];
        for (int i = 0, n = table.length; i < n; i++) {
            if (table[i] != null) {
                for (LongEntry entry = table[i]; entry != null; entry = entry.next) {
                    ret[cnt++] = entry.key;
                }
            }
        }
        return ret;
    }
}
