/*
 * Pools byte arrays by exact length. keys holds the sizes in ascending order, with an in-use flag
 * in the high bit, and buffers holds each size's array at the same index. acquire hands out the
 * pooled array, or a fresh unpooled one when it is already out. release clears the flag, and reset
 * empties the pool.
 */
package emo.autosave;

public class BufferPool {
    private static int count = 0;
    private static int limit = 100;
    
    private static int[] charKeys = new int[limit];
    // Sorted buffer sizes; the high bit marks a slot whose buffer is handed out.
    private static int[] keys = new int[limit];
    private static char[][] charBuffers = new char[limit][];
    private static byte[][] buffers = new byte[limit][];
    
    /**
     * Binary search over the first len keys with the in-use bit masked off; returns the index of
     * an equal size, else -(insertion point) - 1. For sizes 8, 16, 32 and target 20 the search
     * ends with lo at 2 and returns -3.
     */
    private static int findSlot(int[] keys, int target, int len) {
        int lo = 0;
        int hi = len - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >> 1;
            int key = keys[mid] & 2147483647;
            if (key < target) {
                lo = mid + 1;
            } else if (key > target) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        return -1 - lo;
    }
    
    public static final void release(byte[] buf) {
        // A null buf throws NullPointerException here. Only the array stored for this size is
        // unmarked; an unpooled array matches no slot and is ignored.
        int slot = findSlot(keys, buf.length, count);
        if (slot >= 0 && buffers[slot] == buf) {
            keys[slot] &= 2147483647;
        }
    }
    
    public static final byte[] acquire(int size) {
        if (size < 0) {
            return null;
        }
        int slot = findSlot(keys, size, count);
        if (slot >= 0) {
            if ((keys[slot] & Integer.MIN_VALUE) < 0) {
                return new byte[size];
            }
            keys[slot] = keys[slot] | Integer.MIN_VALUE;
            return buffers[slot];
        }
        // When full, the count drops to four fifths, so the entries with the largest sizes fall
        // outside the searched range.
        if (count >= limit) {
            count = (4 * count) / 5;
        }
        byte[] buf = new byte[size];
        int count2 = count + 1;
        count = count2;
        if (count2 >= keys.length) {
            keys = growKeys(keys, count);
            buffers = growBuffers(buffers, count);
        }
        // Turns the negative search result back into the insertion point and shifts later entries
        // up one to keep sizes sorted; the new entry starts marked in use.
        int slot2 = -1 - slot;
        if (count > slot2 + 1) {
            int[] iArr = keys;
            System.arraycopy(iArr, slot2, iArr, slot2 + 1, (count - slot2) - 1);
            byte[][] bArr = buffers;
            System.arraycopy(bArr, slot2, bArr, slot2 + 1, (count - slot2) - 1);
        }
        keys[slot2] = Integer.MIN_VALUE | size;
        buffers[slot2] = buf;
        return buf;
    }
    
    private static int[] growKeys(int[] arr, int need) {
        int newLen;
        // Twice the old length, or need + 1 if larger, capped at limit, plus one; length 100 with
        // limit 100 gives 101.
        if (need >= arr.length * 2) {
            newLen = need + 1;
        } else {
            newLen = arr.length * 2;
        }
        if (newLen > limit) {
            newLen = limit;
        }
        int newLen2 = newLen + 1;
        int[] result = new int[newLen2];
        System.arraycopy(arr, 0, result, 0, arr.length);
        return result;
    }
    
    private static byte[][] growBuffers(byte[][] arr, int need) {
        int newLen;
        if (need >= arr.length * 2) {
            newLen = need + 1;
        } else {
            newLen = arr.length * 2;
        }
        if (newLen > limit) {
            newLen = limit;
        }
        int newLen2 = newLen + 1;
        byte[][] result = new byte[newLen2][];
        System.arraycopy(arr, 0, result, 0, arr.length);
        return result;
    }

    /**
     * Drops every pooled buffer (used after a save, so the pool does not keep large arrays alive).
     */
    public static final synchronized void reset() {
        for (int i = 0; i < count && i < buffers.length; i++) {
            buffers[i] = null;
            keys[i] = 0;
        }
        count = 0;
    }
}
