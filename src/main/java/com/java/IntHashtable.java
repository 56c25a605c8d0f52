package com.java;

/**
 * A table from int keys to int values. A key that was never put reads as 0, so callers that must
 * tell "absent" from a stored value store value + 1 (or a flag such as -1 or 1).
 */
public class IntHashtable {

    private static final float LOAD_FACTOR = 0.75f;

    private int[] keys;
    private int[] values;
    private boolean[] used;
    private int count;
    private int threshold;

    public IntHashtable() {
        this(16);
    }

    public IntHashtable(int initialCapacity) {
        int cap = 16;
        while (cap < initialCapacity) {
            cap <<= 1;
        }
        allocate(cap);
    }

    private void allocate(int cap) {
        keys = new int[cap];
        values = new int[cap];
        used = new boolean[cap];
        threshold = (int) (cap * LOAD_FACTOR);
    }

    private int slot(int key) {
        int h = key * 0x9E3779B9;
        return (h ^ (h >>> 16)) & (keys.length - 1);
    }

    private int find(int key) {
        int i = slot(key);
        while (used[i]) {
            if (keys[i] == key) {
                return i;
            }
            i = (i + 1) & (keys.length - 1);
        }
        return -1 - i;
    }

    /** The value stored for key, or 0 when the key was never put. */
    public int get(int key) {
        int i = find(key);
        return i >= 0 ? values[i] : 0;
    }

    public boolean containsKey(int key) {
        return find(key) >= 0;
    }

    /** Stores value for key and returns the value it replaces (0 when there was none). */
    public int put(int key, int value) {
        int i = find(key);
        if (i >= 0) {
            int old = values[i];
            values[i] = value;
            return old;
        }
        if (count >= threshold) {
            rehash();
            i = find(key);
        }
        i = -1 - i;
        used[i] = true;
        keys[i] = key;
        values[i] = value;
        count++;
        return 0;
    }

    private void rehash() {
        int[] oldKeys = keys;
        int[] oldValues = values;
        boolean[] oldUsed = used;
        allocate(oldKeys.length << 1);
        count = 0;
        for (int i = 0; i < oldKeys.length; i++) {
            if (oldUsed[i]) {
                put(oldKeys[i], oldValues[i]);
            }
        }
    }

    public int size() {
        return count;
    }

    public void clear() {
        java.util.Arrays.fill(used, false);
        count = 0;
    }
}
