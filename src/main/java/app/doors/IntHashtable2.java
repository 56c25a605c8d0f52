/*
 * Maps int keys to non-null objects by separate chaining: a key goes to bucket (key & 0x7FFFFFFF)
 * % table.length, and a new entry is pushed onto the front of that bucket's chain. put, get,
 * containsKey, remove, clear and contains are synchronized. Once count reaches threshold, put
 * calls rehash and then calls itself again against the larger table.
 */
package app.doors;

public class IntHashtable2 {

    private int count;

    private float loadFactor;

    private IntEntry table[];

    private int threshold;

    public IntHashtable2() {
        this(101, (float) 0.75);
    }

    public IntHashtable2( int initialCapacity) {
        this(initialCapacity, (float) 0.75);
    }

    public IntHashtable2(int initialCapacity, float loadFactor) {
        // A non-positive capacity or load factor is replaced by 4 and 0.75.
        if ((initialCapacity <= 0) || (loadFactor <= 0.0)) {
        initialCapacity = 4;
        loadFactor = (float) 0.75;
        }
        this.loadFactor = loadFactor;
        table = new IntEntry[initialCapacity];
        threshold = (int) (initialCapacity * loadFactor);
        // A small capacity can round the threshold down to zero, e.g. capacity 1 at 0.75 gives
        // (int) 0.75 = 0; the load factor then becomes 1.0, so the threshold equals the capacity.
        if (threshold <= 0) {
        this.loadFactor = 1.0F;
        threshold = (int) ((float)initialCapacity * 1.0F);
        }
    }

    public int size() {
        return count;
    }

    public synchronized Object put(int key, Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
        IntEntry tab[] = table;
        int hash = key;
        // Masking the sign bit keeps the index non-negative for negative keys, e.g. -1 becomes
        // 2147483647, which is bucket 33 of 101.
        int index = (hash & 0x7FFFFFFF) % tab.length;
        for (IntEntry e = tab[index]; e != null; e = e.next) {
            if (e.key == key ) {
                Object old = e.value;
                e.value = value;
                return old;
            }
        }
        // With the default 101 buckets the threshold is (int)(101 * 0.75) = 75, so adding a 76th
        // distinct key grows the table; the recursive call recomputes the index for the new
        // length.
        if (count >= threshold) {
            // Rehash the table if the threshold is exceeded
            rehash();
            return put(key, value);
        }
        // Creates the new entry.
        IntEntry e = new IntEntry();
        e.key = key;
        e.value = value;
        e.next = tab[index];
        tab[index] = e;
        count++;
        // null means the key was new; replacing an existing key returns its old value and leaves
        // count unchanged.
        return null;
    }

    public synchronized boolean containsKey(int key) {
        IntEntry tab[] = table;
        int hash = key;
        int index = (hash & 0x7FFFFFFF) % tab.length;
        for (IntEntry e = tab[index]; e != null; e = e.next) {
            if (e.key == key) {
                return true;
            }
        }
        return false;
    }

    public synchronized Object get(int key) {
        IntEntry tab[] = table;
        int hash = key;
        int index = (hash & 0x7FFFFFFF) % tab.length;
        for (IntEntry e = tab[index]; e != null; e = e.next) {
            if (e.key == key) {
                return e.value;
            }
        }
        return null;
    }

    /**
     * Rehashes the content of the table into a bigger table. This method is
     * called automatically when the hashtable's size exceeds the threshold.
     */
    protected void rehash() {
        int oldCapacity = table.length;
        IntEntry oldTable[] = table;
        // When at most half the threshold is in use, the table keeps its size, and only the
        // threshold is raised to the capacity with load factor 1.0.
        if (count <= (threshold>>>1)) {
            loadFactor = (float) 1.0;
            threshold = (int) (oldCapacity * 1.0F);
            return;
        }
        // Capacity grows to 2n+1, e.g. 101 to 203 with threshold (int)(203 * 0.75) = 152; the
        // existing entry objects are relinked into the new buckets, not copied.
        int newCapacity = oldCapacity * 2 + 1;
        IntEntry newTable[] = new IntEntry[newCapacity];
        threshold = (int) (newCapacity * loadFactor);
        table = newTable;
        for (int i = oldCapacity; i-- > 0;) {
            for (IntEntry old = oldTable[i]; old != null;) {
                IntEntry e = old;
                old = old.next;
                int hash = e.key;
                int index = (hash & 0x7FFFFFFF) % newCapacity;
                e.next = newTable[index];
                newTable[index] = e;
            }
        }
    }

    public synchronized Object remove(int key) {
        IntEntry tab[] = table;
        int hash = key;
        int index = (hash & 0x7FFFFFFF) % tab.length;
        for (IntEntry e = tab[index], prev = null; e != null; prev = e, e = e.next) {
            if (e.key == key) {
                if (prev != null) {
                    prev.next = e.next;
                } else {
                    tab[index] = e.next;
                }
                count--;
                return e.value;
            }
        }
        return null;
    }

    public synchronized void clear() {
        IntEntry tab[] = table;
        // Only the chains are dropped; the capacity and threshold stay as they were.
        for (int index = tab.length; --index >= 0;) {
            tab[index] = null;
        }
        count = 0;
    }

    public Object[] values() {
        int cnt = 0;
        // values and keys both size their result from count and walk the buckets in the same
        // order, so position i of each belongs to the same entry.
        Object[] ret = new Object[count];
        for (int i = 0; i < table.length; i++) {
            if (table[i] != null) {
                for (IntEntry e = table[i]; e != null; e = e.next) {
                    ret[cnt++] = e.value;
                }
            }
        }
        return ret;
    }

    public int[] keys() {
        int cnt = 0;
        // An empty table gives a fresh zero-length array.
        if (count == 0) {
            return new int[0];
        }
        int[] ret = new int[count];
        for (int i = 0; i < table.length; i++) {
            if (table[i] != null) {
                for (IntEntry e = table[i]; e != null; e = e.next) {
                    ret[cnt++] = e.key;
                }
            }
        }
        return ret;
    }

    /** Whether some key maps to value (as Hashtable.contains tests the values). */
    public synchronized boolean contains(Object value) {
        // put never stores null, so null is reported absent without a scan; other values are
        // matched with equals.
        if (value == null) {
            return false;
        }
        for (int i = 0; i < table.length; i++) {
            for (IntEntry e = table[i]; e != null; e = e.next) {
                if (value.equals(e.value)) {
                    return true;
                }
            }
        }
        return false;
    }
}
