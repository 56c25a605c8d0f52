/*
 * Wraps a window of a char array, count characters starting at begin, together with the document
 * offsets it covers, and walks that window as a java.text.CharacterIterator. Segments are reused
 * through one static SegmentPool. obtain takes a pooled segment or creates a PooledSegment, init
 * fills it, and recycle returns it with its chars dropped. Only PooledSegment instances are taken
 * back by recycle.
 */
package emo.simpletext.model;

import java.io.Serializable;
import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.List;

public class TextSegment implements Serializable, Cloneable, CharacterIterator {

    /**
     * charAt, setCharAt and the iterator methods index this array absolutely, from begin up to
     * limit, not from 0.
     */
    protected char[] chars;

    public int begin;

    public int count;

    /**
     * startOffset and endOffset are the document range of the text, or both -1 when init got a
     * negative start.
     */
    public long startOffset;

    public long endOffset;

    /**
     * Exclusive end of the window in chars, begin + count.
     */
    private int limit;

    /**
     * Iterator position as an absolute index into chars.
     */
    private int index;

    public static void recycle(TextSegment ts) {
        SegmentPool.getInstance().recycle(ts);
    }

    /**
     * A single chunk is returned as it is without copying; several chunks are joined in order,
     * e.g. chunks of 3 and 2 chars give a 5-char array.
     */
    private char[] concat(char[][] array) {
        if(array == null) return null;
        int len = array.length;
        if(len==1) return array[0];
        int n = 0;
        for(int i=0;i<len;i++) {
            n += array[i].length;
        }
        char[] r = new char[n];
        int k = 0;
        for(int i=0;i<len;i++) {
            System.arraycopy(array[i], 0, r, k, array[i].length);
            k += array[i].length;
        }
        return r;
    }

    public static TextSegment obtain() {
        return SegmentPool.getInstance().obtain();
    }

    public char charAt(int i) {
        if (i < begin || i >= limit)
            throw new ArrayIndexOutOfBoundsException(i);
        return chars[i];
    }

    /**
     * Example: s 100 and l 5 give offsets 100 to 105, while a negative s sets both to -1. The
     * iterator index is not reset, and the segment is returned for chaining.
     */
    public TextSegment init(char[] c, long s, int b, int l) {
        long e;
        if(s>=0) {
            startOffset = s;
            e = s + l;
        } else {
            e = startOffset = -1;
        }
        endOffset = e;
        this.chars = c;
        this.begin = b;
        this.count = l;
        this.limit = b + l;
        return this;
    }

    public TextSegment initChunks(char[][] c, long s, int b, int l) {
        return init(concat(c), s, b, l);
    }

    public void setCharAt(int i, char c) {
        if (i < begin || i >= limit)
            throw new ArrayIndexOutOfBoundsException(i);
        chars[i] = c;
    }

    public void getChars(int begin, int end, char[] dest) {
        getChars(begin, end, dest, 0);
    }

    /**
     * begin and end here are relative to the window, unlike charAt: with begin 10 and count 5,
     * getChars(1, 3, ...) copies chars[11] and chars[12].
     */
    public void getChars(int begin, int end, char[] dest, int destBegin) {
        if (begin < 0)
            throw new StringIndexOutOfBoundsException(begin);
        if (end > count)
            throw new StringIndexOutOfBoundsException(end);
        if (begin > end)
            throw new StringIndexOutOfBoundsException(end - begin);
        System.arraycopy(chars, this.begin + begin, dest, destBegin, end - begin);
    }

    public char[] getArray(){
        return chars;
    }
    
    /**
     * Same range as charAt, but reports a StringIndexOutOfBoundsException.
     */
    public char safeCharAt(int i) {
        if (i < begin || i >= begin + count)
            throw new StringIndexOutOfBoundsException(i);
        return charAt(i);
    }

    public int length() {
        return count;
    }

    /**
     * Always returns a new array holding just the window, empty when count is 0.
     */
    public char[] toCharArray() {
        char[] strChars;
        int len = count;
        if (len > 0) {
            strChars = new char[len];
            getChars(0, len, strChars);
        } else {
            strChars = new char[0];
        }
        return strChars;
    }

    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return o;
    }

    @Override
    public char current() {
        // Returns DONE when empty or at the end index (limit), as CharacterIterator requires.
        if (count == 0 || (chars != null && index > (limit - 1)))
            return 0xFFFF;
        return chars[index];
    }

    /**
     * Copies the whole backing array rather than only the window, so begin and limit stay valid in
     * the copy.
     */
    public TextSegment copy() {
        TextSegment tseg = (TextSegment) this.clone();
        tseg.chars = chars.clone();
        tseg.begin = begin;
        tseg.count = count;
        tseg.startOffset = startOffset;
        tseg.endOffset = endOffset;
        return tseg;
    }

    @Override
    public char first() {
        // Resets the iterator to begin, returning DONE (0xFFFF) when empty.
        index = begin;
        if (count != 0) {
            return chars[index];
        }
        return 0xFFFF;
    }

    @Override
    public int getBeginIndex() {
        return begin;
    }

    @Override
    public int getEndIndex() {
        return begin + count;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public char last() {
        // Leaves index at limit - 1, or at limit when the segment is empty.
        index = limit;
        if (count != 0) {
            return chars[--index];
        }
        return 0xFFFF;
    }

    @Override
    public char next() {
        // Clamps index at limit once the end is passed.
        if (++index >= limit) {
            index = limit;
            return 0xFFFF;
        } else {
            return current();
        }
    }

    @Override
    public char previous() {
        if (index == begin) {
            return 0xFFFF;
        } else {
            index--;
            return current();
        }
    }

    @Override
    public char setIndex(int position) {
        // position may equal limit, which yields DONE without an exception.
        if (position < begin || position > limit)
            throw new IllegalArgumentException("bad position: " + position);
        index = position;
        if (position == limit || count == 0)
            return 0xFFFF;
        else
            return chars[index];
    }

    @Override
    public String toString() {
        if (chars != null)
            return new String(toCharArray());
        else
            return "";
    }

    /**
     * Single shared pool; every access to its list is synchronized on the pool instance.
     */
    private static class SegmentPool {

        private static SegmentPool instance = new SegmentPool();

        private List<TextSegment> pool;

        public SegmentPool() {
            pool = new ArrayList<>(11);
        }

        public static SegmentPool getInstance() {
            return instance;
        }

        public void recycle(TextSegment ts) {
            if (ts instanceof PooledSegment) {
                synchronized (this) {
                    // Rejects a segment that is already pooled, so obtain cannot hand the same one
                    // out twice.
                    if (pool.contains(ts))
                        return;
                    ts.chars = null;
                    ts.count = 0;
                    pool.add(ts);
                }
            }
        }

        public TextSegment obtain() {
            synchronized (this) {
                int len = pool.size();
                if (len > 0) {
                    // Hands out the most recently recycled segment first; a new PooledSegment is
                    // made only when the pool is empty.
                    return pool.remove(len - 1);
                }
            }
            return new PooledSegment();
        }
    }

    private static class PooledSegment extends TextSegment {
    }
}
