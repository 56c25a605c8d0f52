package emo.wp.chunklist;

import java.util.ArrayList;

/**
 * A list kept in chunks of at most chunkSize elements, so that inserting or removing near the
 * front of a long list (the children of a document view, the style cache) moves one chunk, not
 * the whole list.
 */
public class ChunkedList {

    private final int chunkSize;
    private final ArrayList<ArrayList<Object>> chunks = new ArrayList<ArrayList<Object>>();
    private int size;

    public ChunkedList(int chunkSize) {
        this.chunkSize = Math.max(chunkSize, 2);
    }

    public int size() {
        return size;
    }

    public Object get(int index) {
        checkIndex(index, size);
        for (ArrayList<Object> chunk : chunks) {
            if (index < chunk.size()) {
                return chunk.get(index);
            }
            index -= chunk.size();
        }
        throw new IndexOutOfBoundsException();
    }

    public void add(Object o) {
        insert(size, o);
    }

    /** Inserts o before index (index == size appends). */
    public void insert(int index, Object o) {
        checkIndex(index, size + 1);
        int c = 0;
        int local = index;
        while (c < chunks.size() && local > chunks.get(c).size()) {
            local -= chunks.get(c).size();
            c++;
        }
        if (c == chunks.size()) {
            if (c > 0 && chunks.get(c - 1).size() < chunkSize && local == 0) {
                c--;
                local = chunks.get(c).size();
            } else {
                chunks.add(new ArrayList<Object>(chunkSize));
            }
        }
        ArrayList<Object> chunk = chunks.get(c);
        chunk.add(local, o);
        if (chunk.size() > chunkSize) {
            // split the full chunk in two halves
            int half = chunk.size() / 2;
            ArrayList<Object> tail = new ArrayList<Object>(chunk.subList(half, chunk.size()));
            chunk.subList(half, chunk.size()).clear();
            chunks.add(c + 1, tail);
        }
        size++;
    }

    /** Removes count elements from index on. */
    public void removeRange(int index, int count) {
        if (count <= 0) {
            return;
        }
        checkIndex(index, size);
        count = Math.min(count, size - index);
        int c = 0;
        int local = index;
        while (local >= chunks.get(c).size()) {
            local -= chunks.get(c).size();
            c++;
        }
        int left = count;
        while (left > 0) {
            ArrayList<Object> chunk = chunks.get(c);
            int n = Math.min(left, chunk.size() - local);
            chunk.subList(local, local + n).clear();
            left -= n;
            if (chunk.isEmpty()) {
                chunks.remove(c);
            } else {
                c++;
            }
            local = 0;
        }
        size -= count;
    }

    public void clear() {
        chunks.clear();
        size = 0;
    }

    private static void checkIndex(int index, int limit) {
        if (index < 0 || index >= limit) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + limit);
        }
    }
}
