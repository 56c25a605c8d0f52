/*
 * Maps long keys to primitive long values, with a fixed defaultValue that stands for "no entry":
 * get and remove answer it for a missing key, and put answers it for a new one. Entries are
 * chained in buckets chosen by folding the key's high and low halves, and the table grows by the
 * same 2n+1 rehash once count reaches threshold.
 */
package app.doors;

/**
 * LongDefaultHashtable: 含有默认值的Hashtable
 */

public class LongDefaultHashtable {

    private int count;

    private float loadFactor;

    private LongDefaultEntry table[];

    private int threshold;

    /**
     * This value is never stored, because put throws NullPointerException for it, so a
     * defaultValue answer from get or remove always means the key is absent.
     */
    private long defaultValue;

    public LongDefaultHashtable(int initialCapacity, float loadFactor, long defaultValue) {
        // Same fallbacks as the other tables: non-positive inputs become 4 and 0.75, and a zero
        // threshold is raised to the capacity.
        if ((initialCapacity <= 0) || (loadFactor <= 0.0)) {
        initialCapacity = 4;
        loadFactor = (float) 0.75;
        }
        this.loadFactor = loadFactor;
        table = new LongDefaultEntry[initialCapacity];
        threshold = (int) (initialCapacity * loadFactor);
        if (threshold <= 0) {
        this.loadFactor = 1.0F;
        threshold = (int) ((float)initialCapacity * 1.0F);
        }
        this.defaultValue = defaultValue;
    }

    public LongDefaultHashtable(long defaultValue) {
        this(101, (float) 0.75, defaultValue);
    }

    public synchronized long get(long key) {
        LongDefaultEntry tab[] = table;
        // key ^ (key >>> 32) folds the upper 32 bits into the lower ones before the cast, so keys
        // that differ only above bit 31 can still land apart; e.g. 1L << 32 folds to 1, giving
        // bucket 1 of 101.
        int index = ((int) (key ^ (key >>> 32)) & 0x7FFFFFFF ) % tab.length;
        for (LongDefaultEntry e = tab[index]; e != null; e = e.next) {
            if (e.key == key) {
                return e.value;
            }
        }

        return defaultValue;
    }

    public synchronized long put(long key, long value) {
        if (value == defaultValue) {
            throw new NullPointerException();
        }
        LongDefaultEntry tab[] = table;
        int index = ((int) (key ^ (key >>> 32)) & 0x7FFFFFFF) % tab.length;
        for (LongDefaultEntry e = tab[index]; e != null; e = e.next) {
            if (e.key == key ) {
                long old = e.value;
                e.value = value;
                return old;
            }
        }
        // Once count reaches threshold the table grows, and the put then starts again so the index
        // is computed for the new length.
        if (count >= threshold) {
            // Rehash the table if the threshold is exceeded
            rehash();
            return put(key, value);
        }
        // Creates the new entry.
        LongDefaultEntry e = new LongDefaultEntry();
        e.key = key;
        e.value = value;
        e.next = tab[index];
        tab[index] = e;
        count++;
        // A new key answers defaultValue; an existing key answers the value it replaced.
        return defaultValue;
    }

    /**
     * Rehashes the content of the table into a bigger table. This method is
     * called automatically when the hashtable's size exceeds the threshold.
     */
    protected void rehash() {
        int oldCapacity = table.length;
        LongDefaultEntry oldTable[] = table;
        // When at most half the threshold is used, the table is not grown; only the threshold is
        // raised to the capacity.
        if (count <= (threshold>>>1)) {
            loadFactor = (float) 1.0;
            threshold = (int) (oldCapacity * 1.0F);
            return;
        }
        // e.g. 101 buckets become 203, with threshold (int)(203 * 0.75) = 152.
        int newCapacity = oldCapacity * 2 + 1;
        LongDefaultEntry newTable[] = new LongDefaultEntry[newCapacity];
        threshold = (int) (newCapacity * loadFactor);
        table = newTable;
        for (int i = oldCapacity; i-- > 0;) {
            for (LongDefaultEntry old = oldTable[i]; old != null;) {
                LongDefaultEntry e = old;
                old = old.next;
                int index = ((int) (e.key ^ (e.key >>> 32)) & 0x7FFFFFFF) % newCapacity;
                e.next = newTable[index];
                newTable[index] = e;
            }
        }

    }

    public synchronized long remove(long key) {
        LongDefaultEntry tab[] = table;
        int index = ((int) (key ^ (key >>> 32)) & 0x7FFFFFFF) % tab.length;

        for (LongDefaultEntry e = tab[index], prev = null; e != null; prev = e, e = e.next) {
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
        return defaultValue;
    }

    public synchronized void clear() {
        LongDefaultEntry tab[] = table;
        for (int index = tab.length; --index >= 0;) {
            tab[index] = null;
        }
        count = 0;
    }


}
